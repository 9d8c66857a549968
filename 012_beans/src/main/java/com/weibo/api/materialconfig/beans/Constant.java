/*
 * Holds the shared key string request_id as a public static field.
 */
package com.weibo.api.materialconfig.beans;

public class Constant {
    public static String MDC_KEY_REQUEST_ID = "request_id";
}

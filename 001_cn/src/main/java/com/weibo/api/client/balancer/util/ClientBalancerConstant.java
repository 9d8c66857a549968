/*
 * Holds the default host address watch interval, a mutable static equal to 60000.
 */
package com.weibo.api.client.balancer.util;

public class ClientBalancerConstant {
    /**
     * 默认DNS 检查间隔
     */
    public static int DEFAULT_HOST_ADDRESS_WATCH_INTERVAL = 60 * 1000;
}

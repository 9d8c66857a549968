/*
 * Integer codes for a limit's kind: overall, per user, per IP.
 */
package com.weibo.api.auth.limit.conf;

public class ApiRateLimitConfigType {
	
    public static final int TOTAL = 0;
    public static final int USER = 1;
    public static final int IP = 2;

}

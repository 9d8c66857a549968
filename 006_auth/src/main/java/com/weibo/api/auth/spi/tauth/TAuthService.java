package com.weibo.api.auth.spi.tauth;

/**
 * Time arguments are strings in TAUTH_DATE_FORMAT: six digits, two each for year, month and day.
 */
public interface TAuthService {
    /** 记录时间的格式 :yyMMdd */
    public static final String TAUTH_DATE_FORMAT = "yyMMdd";

    /**
     * Get tokenStr by token
     * 
     * @param token
     * @param time
     * @return
     */
    String getTokenStr(String token, String time);

    /**
     * Get tokenStr by token
     * 
     * @param token
     * @return
     */
    String getTokenStrV4(String token);

    /**
     * Authorize the token and uid
     * 
     * @param uid
     * @param token
     * @param time
     * @return
     */
    boolean checkTAuthUser(long uid, String token, String time);

    /**
     * Reset appkey's token
     * 
     * @param token
     * @return
     */
    String resetToken(String token);
}

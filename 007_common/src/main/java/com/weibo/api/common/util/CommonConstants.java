/*
 * Holds shared millisecond durations and a fixed app key string; TIME_MINUTES_5 is 300000 and
 * TIME_MINUTES_10 is 600000, computed as int products and widened to long, and the five-minute
 * value is the window length CommonHitCounter uses.
 */
package com.weibo.api.common.util;

/**
 * 
 * 公共常量类
 */
public class CommonConstants {
    
    /**
     * 50ms
     */
    public static final long TIME_MILLIS_50 = 50L;
    
    /**
     * 100ms
     */
    public static final long TIME_MILLIS_100 = 100L;
    
    /**
     * 200ms
     */
    public static final long TIME_MILLIS_200 = 200L;
    
    /**
     * 250ms
     */
    public static final long TIME_MILLIS_250 = 250L;
    
    /**
     * 300ms
     */
    public static final long TIME_MILLIS_300 = 300L;
    
    /**
     * 400ms
     */
    public static final long TIME_MILLIS_400 = 400L;
    
    /**
     * 500ms
     */
    public static final long TIME_MILLIS_500 = 500L;
    
    /**
     * 600ms
     */
    public static final long TIME_MILLIS_600 = 600L;
    
    /**
     * 5min
     */
    public static final long TIME_MINUTES_5 = 5 * 60 * 1000;

    /**
     * 10min
     */
    public static final long TIME_MINUTES_10 = 10 * 60 * 1000;
    
    /**
     * QA测试专用App Key
     */
    public static final String QA_APP_KEY = "YOUR_QA_APP_KEY";

    /**
     * Private so the class cannot be instantiated from outside; its members are static constants
     * used by name.
     */
    private CommonConstants() {
    	
    }
    
}

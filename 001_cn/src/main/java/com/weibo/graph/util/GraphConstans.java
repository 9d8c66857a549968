/*
 * Holds fixed values shared across the graph code: time spans, limits, type codes, filter codes
 * and network defaults. Each Date here stores a length of time as milliseconds from the epoch, not
 * a point in time.
 */
package com.weibo.graph.util;

import cn.galvevio.api.data.util.ObjectTypeMapping;

import java.util.Date;

/*
 * For changing not frequently vars
 * For static final
 * 
 * */
public final class GraphConstans {
    
    /**
     * Scales 1250208000 seconds to milliseconds; the long operand keeps the product from
     * overflowing int.
     */
    public static final long SINA_WEIBO_MILESTONE = 1250208000L * 1000;
    public static final long SINA_WEIBO_MILESTONE_SECONDS = (long) 1250208000;
    public static final int FIFTEEN_DAYS_AS_SECONDS = 1296000;
    /**
     * 1296000 seconds is 15 days. Times 1000 gives 1,296,000,000 ms, computed in int arithmetic,
     * which still fits under the int maximum of 2,147,483,647.
     */
    public static final Date FIFTEEN_DAYS = new Date(FIFTEEN_DAYS_AS_SECONDS * 1000);
    public static final Date RECOVERY_TIME = new Date(60 * 60 * 1000);
    public static final Date ONE_DAY = new Date(24 * 60 * 60 * 1000);
    /**
     * Int arithmetic: 86,400,000 × 3 = 259,200,000 ms, which is within int range.
     */
    public static final Date THREE_DAY = new Date(24 * 60 * 60 * 1000 * 3);
    public static final Date TWELVE_HOURS = new Date(12 * 60 * 60 * 1000);
    public static final int TEN_MINUTES_AS_SECONDS = 600;
    public static final Date TEN_MINUTES = new Date(TEN_MINUTES_AS_SECONDS * 1000);
    public static final int TWENTY_MINUTES_AS_SECONDS = 1200;
    public static final Date TWENTY_MINUTES = new Date(TWENTY_MINUTES_AS_SECONDS * 1000);
    public static final long ONE_HUNDRED_MILIS_TIMESTAMP = 100; //100 MILISECOND
    public static final int SINA_WEIBO_MAINSITE_APPID = 174;
    public static final int SINA_WEIBO_UNASSIGNED_APPID = -1;
    public static final String TEST_CACHE_KEY = "#test#";
    
    public static final long IP_LONG_RANGE_START = 0l;
    /**
     * Inclusive range of IPv4 addresses as unsigned 32-bit values held in a long.
     */
    public static final long IP_LONG_RANGE_STOP = 0xffffffffL;
    /**
     * 0x7F000001, the numeric form of LOOPBACK_IP_STRING.
     */
    public static final long LOOPBACK_IP = 2130706433;
    public static final String LOOPBACK_IP_STRING = "127.0.0.1";
    public static final int LOCAL_PORT = 8080;
    
    public static final int FOLLOWERS_VERSION = 3;
    public static final int FOLLOWERS_LEVEL1_UPPER_LIMIT = 400;
    public static final int FOLLOWERS_LEVEL2_UPPER_LIMIT = 5000;
    /**
     * 100 above FOLLOWERS_LEVEL2_UPPER_LIMIT.
     */
    public static final int FOLLOWERS_LEVEL2_UPPER_LIMIT_ESCORT = 5100;
    
    public static final int FEED_FILTER = 1;
    public static final int BOTH_FRIEND_FEED_FILTER = 3;
    public static final int BOTH_FRIEND_FEED_REV_FILTER = 4;
    public static final int BOTH_FRIEND_FEED_BE_REV_FILTER = 5;
    public static final int PAGE_TOPIC_FEED_FILTER = 6;
    
    public static final int PAGE_ALL_TYPE = 0;
    public static final int PAGE_TOPIC_TYPE = 1;
    public static final int PAGE_WEBPAGE_TYPE = 15;
    /**
     * All eight low bits set.
     */
    public static final int PAGE_STATUS_TYPE = 255; // 1111 1111
    /**
     * Resolved by a lookup when this class initializes, unlike the literal codes above.
     */
    public static final int PAGE_GROUP_TYPE = ObjectTypeMapping.getObjectType("group");
    
    public static final long GET_OBJECT_UUID_TIMEOUT = 100;
    
    /**
     * The largest 10-digit second value and the largest 13-digit millisecond value.
     */
    public static final long MAX_SECOND_TIMESTAMP = 9999999999L;
    public static final long MAX_MILLISECOND_TIMESTAMP = 9999999999999L;
    public static final int API_TIMEOUT_TIME = 2000;
    
    public static final int[] RECOMM_ARR = new int[]{2, 6, 7, 8, 9, 10, 11, 13, 15, 16, 17, 18, 19, 
            21, 22, 23, 24, 26, 27, 28, 29, 30, 31, 32, 35, 36};
    
    public static final int[] ASSEMBLED_ONLY_RECOMM_ARR = new int[]{1, 14, 25};
    
    public static final int MAX_NEW_USER = 70; //注册新用户70天
    
    public static final int MIN_NEW_USER = 35;
    
    public static final int URANK_NEW_USER = 5;
    
    public static final int USERKIND_NEW_0 = 0;
    public static final int USERKIND_OLD = 1;
    public static final int USERKIND_NEW_1 = 2;

}

/*
 * Tiered limit set for app levels 0 to 4: per-IP and per-app-user maximums come from fixed arrays
 * after clamping the level, and per-API limits are built fresh on each call as hourly and daily
 * ApiRateLimitConfigBean entries. An auth record resolves to its data type as the level, or to
 * level 0 when the app is unpublished. The constructor sets the time window for the per-IP and
 * per-user limits, and it defaults to hours.
 */
package com.weibo.api.auth.limit.conf;

import com.weibo.api.auth.limit.RateLimitConfig;
import com.weibo.api.core.service.MblogAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 默认的API限制配置信息<br/>
 */
public class DefaultRateLimitConfig implements RateLimitConfig {

    private static final int[] IP_LIMITS = {1000, 10000, 20000, 30000, 40000};
    /**
     * Each array is indexed by level, so level 0 allows 1000 calls per IP and 150 per app user,
     * while the level 4 per-user limit is effectively unbounded.
     */
    private static final int[] USER_LIMITS = {150, 2000, 2000, 2000, Integer.MAX_VALUE};
    private static final String[] HOURS_LIMIT_APIS = { "/statuses/update", "/comments/create",
            "/direct_messages/new", "/friendships/create" };
    private static final String[] DAY_LIMIT_APIS = {  "/friendships/create", "/statuses/update","/comments/create"   };
    /**
     * Row i holds the five level limits for HOURS_LIMIT_APIS[i], so the two arrays must keep the
     * same length and order.
     */
    private static final int[][] HOURS_MAX_API_LIMITS = { { 15, 60, 60, 60, 120 }, { 15, 60, 60, 60, 240 },
            { 15, 60, 120, 180, 240 }, { 15, 60, 60, 60, 240 } };
    /**
     * Rows pair with DAY_LIMIT_APIS in order, so /friendships/create uses the first row, e.g. 200
     * a day at level 1.
     */
    private static final int[][] DAY_MAX_API_LIMITS = { {50, 200, 200, 200, 300}, 
                                           {50, Integer.MAX_VALUE,Integer.MAX_VALUE,Integer.MAX_VALUE ,Integer.MAX_VALUE },
                                           {50, Integer.MAX_VALUE,Integer.MAX_VALUE,Integer.MAX_VALUE ,Integer.MAX_VALUE } };

    /**
     * Used for the hourly per-API entries even when the constructor gets another unit.
     */
    private static TimeUnit DEFAULT_TIME_UNIT = TimeUnit.HOURS;
    private TimeUnit limitTime;

    public DefaultRateLimitConfig() {
        this(DEFAULT_TIME_UNIT);
    }

    public DefaultRateLimitConfig(TimeUnit limitTime) {
        this.limitTime = limitTime;
    }

    private int checkAppLevel(int appLevel) {
        if (appLevel < 0) {
            appLevel = 0;
        }
        if (appLevel > 4) {
            appLevel = 4;
        }
        return appLevel;
    }

    @Override
    public int getMaxLimitPerIP(int appLevel) {
        appLevel = checkAppLevel(appLevel);
        return IP_LIMITS[appLevel];
    }

    @Override
    public int getMaxLimitPerIP(MblogAuth mblogAuth) {
        int level = mblogAuth.getDatatype();
        if(!mblogAuth.isPublish()){  //测试应用，默认0级别
            level = 0;
        }
        return getMaxLimitPerIP(level);
    }

    @Override
    public int getMaxLimitPerAppUser(int appLevel) {
        appLevel = checkAppLevel(appLevel);
        return USER_LIMITS[appLevel];
    }

    @Override
    public int getMaxLimitPerAppUser(MblogAuth mblogAuth) {
        int level = mblogAuth.getDatatype();
        if(!mblogAuth.isPublish()){
            level = 0;
        }
        return getMaxLimitPerAppUser(level);
    }

    @Override
    public TimeUnit getLimitTime() {
        return limitTime;
    }

    @Override
    public List<ApiRateLimitConfig> getApiRateLimitConfigs() {
        List<ApiRateLimitConfig> configs = new ArrayList<ApiRateLimitConfig>();
        for (int i = 0; i < HOURS_LIMIT_APIS.length; i++) {
            String api = HOURS_LIMIT_APIS[i];
            int[] maxLimits = HOURS_MAX_API_LIMITS[i];
            // For example, a level-2 app on /comments/create gets HOURS_MAX_API_LIMITS[1][2],
            // which is 60 per hour.
            configs.add(new ApiRateLimitConfigBean(api, DEFAULT_TIME_UNIT, maxLimits));
        }
        
        for (int i = 0; i < DAY_LIMIT_APIS.length; i++) {
            String api = DAY_LIMIT_APIS[i];
            int[] maxLimits = DAY_MAX_API_LIMITS[i];
            configs.add(new ApiRateLimitConfigBean(api, TimeUnit.DAYS, maxLimits));
        }
        return configs;
    }

}

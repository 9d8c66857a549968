/*
 * Holds one API's limit as a path, a window and an array of maximums indexed by app level, from
 * which both lookup methods pick one entry.
 */
package com.weibo.api.auth.limit.conf;

import com.weibo.api.core.service.MblogAuth;

import java.util.concurrent.TimeUnit;

/**
 * API限制相关配置Bean实现<br/>
 */
public class ApiRateLimitConfigBean implements ApiRateLimitConfig {

    private static final long serialVersionUID = 4114418698933582332L;
    private String api;
    private TimeUnit limitTime;
    /**
     * Stored by reference, not copied; the index is the app level.
     */
    private int[] maxApiLimit;

    public ApiRateLimitConfigBean(String api, TimeUnit limitTime, int[] maxApiLimit) {
        if(api == null ||limitTime == null || maxApiLimit == null){
            throw new NullPointerException("args");
        }
        if(maxApiLimit.length == 0){
            throw new IllegalArgumentException("maxApiLimit can not be empty.");
        }
        this.api = api;
        this.limitTime = limitTime;
        this.maxApiLimit = maxApiLimit;
    }

    @Override
    public String getApi() {
        return api;
    }

    @Override
    public TimeUnit getLimitTime() {
        return limitTime;
    }

    @Override
    public int getMaxApiLimit(int appLevel) {
        // Out-of-range levels are clamped: a negative level reads index 1, and a level past the
        // end reads the last entry, e.g. level 9 on a five-entry array gives index 4.
        if (appLevel < 0) {
            appLevel = 1;
        }
        if (appLevel >= maxApiLimit.length) {
            appLevel = maxApiLimit.length - 1; //最后元素
        }
        return maxApiLimit[appLevel];
    }

    @Override
    public int getMaxApiLimit(MblogAuth mblogAuth) {
        // The auth record's data type serves as the level.
        int level = mblogAuth.getDatatype();
        if(!mblogAuth.isPublish()){  //测试应用，默认0级别
            level = 0;
        }
        return getMaxApiLimit(level);
    }
}

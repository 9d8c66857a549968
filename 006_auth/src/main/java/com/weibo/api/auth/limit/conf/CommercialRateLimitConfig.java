/*
 * Fixed limit set that returns 50000 for both the per-IP and per-app-user checks at any level,
 * counted per hour, with no per-API limits.
 */
package com.weibo.api.auth.limit.conf;

import com.weibo.api.auth.limit.RateLimitConfig;
import com.weibo.api.core.service.MblogAuth;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 商用限流配置<br/>
 */
public class CommercialRateLimitConfig implements RateLimitConfig{

    private static final int MAX_LIMIT_PER_IP = 50000;
    @Override
    public int getMaxLimitPerIP(int appLevel) {
        return MAX_LIMIT_PER_IP ;
    }

    @Override
    public int getMaxLimitPerIP(MblogAuth mblogAuth) {
        return MAX_LIMIT_PER_IP;
    }

    @Override
    public int getMaxLimitPerAppUser(int appLevel) {
        return MAX_LIMIT_PER_IP;
    }

    @Override
    public int getMaxLimitPerAppUser(MblogAuth mblogAuth) {
        return MAX_LIMIT_PER_IP;
    }

    @Override
    public List<ApiRateLimitConfig> getApiRateLimitConfigs() {
        // Returns no per-API entries, so only the per-IP and per-app-user values come from this
        // config.
        return Collections.emptyList();
    }

    @Override
    public TimeUnit getLimitTime() {
        return TimeUnit.HOURS;
    }

}

/*
 * Names the built-in limit sets; each constant holds one shared instance created when the enum
 * loads.
 */
package com.weibo.api.auth.limit.conf;

import com.weibo.api.auth.limit.RateLimitConfig;

/**
 * 限流配置的项<br/>
 */
public enum RateLimitConfigs {

    DEFAULT(new DefaultRateLimitConfig()), COMMERCIAL(new CommercialRateLimitConfig());

    private RateLimitConfig limitConfig;

    RateLimitConfigs(RateLimitConfig limitConfig) {
        this.limitConfig = limitConfig;
    }

    public static RateLimitConfig getRateLimitConfigByName(String name) {
        // Case-insensitive lookup, e.g. "commercial" gives COMMERCIAL; an unknown name makes
        // valueOf throw IllegalArgumentException.
        return RateLimitConfigs.valueOf(name.toUpperCase()).limitConfig;
    }
}

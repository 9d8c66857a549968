/*
 * Describes one API's rate limit: its path, time window, kind, and a maximum count chosen by app
 * level or auth.
 */
package com.weibo.api.auth.limit.conf;

import com.weibo.api.core.service.MblogAuth;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public interface ApiRateLimitConfig extends Serializable {
    public String getApi();
    public TimeUnit getLimitTime();
    public int getMaxApiLimit(int appLevel);
    public int getMaxApiLimit(MblogAuth mblogAuth);
    public int getType();
}

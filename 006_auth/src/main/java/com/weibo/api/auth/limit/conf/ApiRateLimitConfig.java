/*
 * Describes one API's call limit: the API path, the time window it counts over, and the most calls
 * allowed for an app level or for an app's auth record.
 */
package com.weibo.api.auth.limit.conf;

import com.weibo.api.core.service.MblogAuth;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 * 特定API限制配置信息<br/>
 */
public interface ApiRateLimitConfig extends Serializable {

    /**
     * 限制的API
     * @return
     */
    String getApi();

    /**
     * 指定的时间区间
     * @return
     */
    TimeUnit getLimitTime();

    /**
     * 指定app级别的最大API调用次数
     * @param appLevel
     * @return
     */
    int getMaxApiLimit(int appLevel);

    int getMaxApiLimit(MblogAuth mblogAuth);

}

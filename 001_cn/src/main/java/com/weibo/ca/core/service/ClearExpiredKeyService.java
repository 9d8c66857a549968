package com.weibo.ca.core.service;

/**
 * Scheduled cleanup of Redis keys that belong to expired periods.
 */
public interface ClearExpiredKeyService {
    /**
     * 定时任务清除过期的redis key
     * @throws Exception
     */
    void clearExpiredRedisKey() throws Exception;
}

/*
 * Declares a generic counter keyed by a business id and a count item, with calls to read one or
 * several counts, set a value per platform, or increment by given steps.
 */
package com.weibo.api.common.generalcounter.service;

/**
 * 通用计数服务
 * 
 */
public interface GeneralCounterRPCService {

    /**
     * @param bizId 业务id，可以是uid
     * @param countId 计数项
     */
    public String getCount(String bizId, String countId, long platform);

    public String getCountBatch(String bizId, String countIds, String platforms);

    public boolean setCount(String bizId, String countId, long platform, int count);

    public boolean incrCount(String bizId, String countId, String steps);

}

package com.weibo.api.status.service;

import cn.galvevio.api.Status;

import java.util.List;

/**
 * Reads, writes and deletes a per-status darwin tag string keyed by status id.
 */
public interface StatusDarwinTagService {
    /**
     * 
     * @param statusId
     * @return
     */
    public String get(long statusId);

    /**
     * 
     * @param statusId
     * @param tag
     * @return
     */
    public boolean set(long statusId, String tag);
    
    /**
     * 
     * @param statusId
     * @return
     */
    public boolean delete(long statusId);
    
    /**
     * 批量存入darwinTag
     * @param status
     */
    public void aggregateDarwinTags(List<Status> status);
}

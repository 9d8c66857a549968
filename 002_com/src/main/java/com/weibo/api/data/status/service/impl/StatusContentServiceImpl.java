/*
 * Reads and writes status content through two backends: a byte-array storage proxy holding
 * protobuf-encoded statuses under content_id_status_pb keys, and a FeedStorageService to which the
 * content save, delete, update and raw-read methods forward unchanged. Cache reads decode with
 * StatusPBUtil.parseFromPB and cache writes encode with toCachePB, with or without an expiry date.
 */
package com.weibo.api.data.status.service.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.model.StatusFlagUtil;
import cn.galvevio.api.data.model.StatusPBUtil;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.StorageProxy;

import com.weibo.api.data.status.service.StatusContentService;
import com.weibo.api.status.service.FeedStorageService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StatusContentServiceImpl implements StatusContentService {
    private StorageProxy<byte[]> statusContentStorageProxy;
    private FeedStorageService feedStorageService;

    @Override
    public Map<Long, Status> gets(long[] ids) {
        // Returns an empty map rather than null, so callers can iterate the result directly.
        if (ids == null || ids.length < 1) {
            ApiLogger.info("statusContentService gets ids is null or length < 1");
            return new HashMap<Long, Status>(1);
        }
        Map<Long, Status> result = new HashMap<Long, Status>();
        int len = ids.length;
        // Keys are built in the order of ids, and each is looked up by key in the batch result.
        String[] keys = StorageAble.getCacheKeys(ids, StorageAble.Type.content_id_status_pb);
        Map<String, byte[]> values = statusContentStorageProxy.getMulti(keys);
        for (int i = 0; i < len; i++) {
            byte[] v = values.get(keys[i]);
            // An entry that parseFromPB turns into null is dropped, so the map can hold fewer
            // entries than ids, and it is keyed by the decoded status id.
            Status status = StatusPBUtil.parseFromPB(v);
            if (status != null) {
            	result.put(status.id, status);
            }
        }
        return result;
    }

    @Override
    public Status get(long id) {
        // Non-positive ids return null without any storage access.
        if (id <= 0) {
            ApiLogger.info("statusContentService get id is illegal: " + id);
            return null;
        }
        String statusKey = StorageAble.getCacheKey(id, StorageAble.Type.content_id_status_pb);
        return StatusPBUtil.parseFromPB(statusContentStorageProxy.get(statusKey));
    }

    @Override
    public Status getFromCache(long id) {
        // Same id check and key as get, but the bytes come from the proxy's getIfAvailable.
        if (id <= 0) {
            ApiLogger.info("statusContentService get id is illegal: " + id);
            return null;
        }
        String statusKey = StorageAble.getCacheKey(id, StorageAble.Type.content_id_status_pb);
        return StatusPBUtil.parseFromPB(statusContentStorageProxy.getIfAvailable(statusKey));
    }

    @Override
    public void saveToCache(Status status) {
        // A null expiry makes the other overload use the set call that takes no expiry date.
        saveToCache(status, null);
    }

    @Override
    public void saveToCache(Status status, Date expireDate) {
        // Only apiState 2 passes this test; it marks the POSITION_SELF feature on the caller's
        // Status object itself before encoding, so the flag change outlives this call.
        if (1 != status.apiState &&
                2 == status.apiState) {
            status.flag = StatusFlagUtil.markFeature(status.flag, StatusFlagUtil.FeaturePosition.POSITION_SELF);
        }
        String pbKey = StorageAble.getCacheKey(status.id, StorageAble.Type.content_id_status_pb);
        if (expireDate != null) {
            statusContentStorageProxy.set(pbKey, StatusPBUtil.toCachePB(status), expireDate);
        } else {
            statusContentStorageProxy.set(pbKey, StatusPBUtil.toCachePB(status));
        }
    }

    @Override
    public boolean delFromCache(long id) {
        // Uses the same key scheme as the reads and writes, so deleting here removes what
        // saveToCache stored for that id.
        String key = StorageAble.getCacheKey(id, StorageAble.Type.content_id_status_pb);
        return statusContentStorageProxy.delete(key);
    }

    @Override
    public boolean saveContent(Status status) {
        return feedStorageService.saveContent(status);
    }

    @Override
    public boolean deleteContent(long statusId) {
        return feedStorageService.deleteContent(statusId);
    }

    @Override
    public boolean updateContent(Status status) {
        return feedStorageService.updateContent(status);
    }

    @Override
    public Status getRawStatus(long id, boolean isLocked) {
        return feedStorageService.getRawStatus(id, isLocked);
    }

    public void setStatusContentStorageProxy(
            StorageProxy<byte[]> statusContentStorageProxy) {
        this.statusContentStorageProxy = statusContentStorageProxy;
    }

    public void setFeedStorageService(FeedStorageService feedStorageService) {
        this.feedStorageService = feedStorageService;
    }
}

/*
 * Keeps each user's suggestion groups in a byte cache, serialized with
 * UserSuggestionGroupNewPBUtil, under a key built from the user id and a fixed suffix. The cache
 * is injected through the setter. Until it is set, reads return null and writes return false.
 */
package com.weibo.graph.service;

import cn.galvevio.api.data.model.UserSuggestionGroupNew;
import cn.galvevio.api.data.model.UserSuggestionGroupNewPBUtil;
import cn.galvevio.api.data.storage.StorageAble;

import com.weibo.api.commons.memcache.CacheAble;

import java.util.Date;

import org.apache.commons.lang.ArrayUtils;

public class SuggestionGroupServiceImpl implements SuggestionGroupService {
    private CacheAble<byte[]> suggestionGroupMc;
    private String keySuffix = ".sg";
    /**
     * 32 days in milliseconds (2,764,800,000). It is added to the current time to give the
     * absolute expiry date passed to the cache.
     */
    private long expire = 32 * 86400 * 1000L;

    public CacheAble<byte[]> getSuggestionGroupMc() {
        return suggestionGroupMc;
    }

    public void setSuggestionGroupMc(CacheAble<byte[]> suggestionGroupMc) {
        this.suggestionGroupMc = suggestionGroupMc;
    }

    public UserSuggestionGroupNew getUserSuggestionGroupNew(long uid) {
        if (suggestionGroupMc != null) {
            byte[] value = suggestionGroupMc.get(StorageAble.getCacheKey(uid, keySuffix));
            // A missing or empty cached value means no data and yields null rather than a parse
            // attempt.
            if (ArrayUtils.isNotEmpty(value))
                return UserSuggestionGroupNewPBUtil.parseFromBytes(value);
        }
        return null;
    }

    public boolean setUserSuggestonGroupNew(long uid, UserSuggestionGroupNew ugroupList) {
        // A null group list or a missing cache makes the write report false without touching the
        // cache.
        if (suggestionGroupMc != null && ugroupList != null) {
            byte[] value = UserSuggestionGroupNewPBUtil.tobytes(ugroupList);
            // Empty serialized bytes are never stored, and the method reports false instead.
            if (ArrayUtils.isNotEmpty(value)) {
                return suggestionGroupMc.set(StorageAble.getCacheKey(uid, keySuffix), value,
                        new Date(expire + System.currentTimeMillis()));
            }
        }
        return false;
    }

}

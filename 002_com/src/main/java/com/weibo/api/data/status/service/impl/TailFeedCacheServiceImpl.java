/*
 * Supplies the abstract feed cache base class with a storage client and key for each sort mode.
 * SortMode.ATT maps to tailAttCache with keys ending ".tack"; every other mode maps to
 * tailFeedCache with ".tfck". Both caches are set through the setters.
 */
package com.weibo.api.data.status.service.impl;

import cn.galvevio.api.data.storage.cache.MemCacheStorage;

import com.weibo.api.data.status.model.SortMode;
import com.weibo.api.data.status.service.AbstractFeedCacheService;

public class TailFeedCacheServiceImpl extends AbstractFeedCacheService {

    private MemCacheStorage<byte[]> tailFeedCache;
    private MemCacheStorage<byte[]> tailAttCache;
    
    private static final String TAIL_FEED_CACHE_KEY = ".tfck";
    private static final String TAIL_ATT_CACHE_KEY = ".tack";
    
    @Override
    protected MemCacheStorage<byte[]> getCacheClient(SortMode mode) {
        // Any mode other than ATT, including null, falls through to tailFeedCache.
        return mode == SortMode.ATT ? tailAttCache : tailFeedCache;
    }

    @Override
    protected String getCacheKey(long uid, SortMode mode) {
        // Uses the same ATT test as getCacheClient so key and client always match, e.g. uid 42 in
        // ATT mode gives "42.tack".
        return  mode == SortMode.ATT ? uid + TAIL_ATT_CACHE_KEY : uid + TAIL_FEED_CACHE_KEY;
    }

    /**
     * @return the tailFeedCache
     */
    public MemCacheStorage<byte[]> getTailFeedCache() {
        return tailFeedCache;
    }

    /**
     * @param tailFeedCache the tailFeedCache to set
     */
    public void setTailFeedCache(MemCacheStorage<byte[]> tailFeedCache) {
        this.tailFeedCache = tailFeedCache;
    }

    /**
     * @return the tailAttCache
     */
    public MemCacheStorage<byte[]> getTailAttCache() {
        return tailAttCache;
    }

    /**
     * @param tailAttCache the tailAttCache to set
     */
    public void setTailAttCache(MemCacheStorage<byte[]> tailAttCache) {
        this.tailAttCache = tailAttCache;
    }
}

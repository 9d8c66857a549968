/*
 * Keeps values in an in-process cache from CacheFactory, keyed by string. Counters are stored as
 * AtomicLong objects, so increments within one JVM are atomic without extra locking.
 */
package com.weibo.api.weiservice.cache.datasource;

import cn.galvevio.api.commons.cache.local.Cache;
import cn.galvevio.api.commons.cache.local.CacheFactory;
import cn.galvevio.api.commons.util.ApiLogger;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class LocalCacheDataSource extends AbstractCacheDataSource {
    private Cache<String, Object> localCache;

    /**
     * Creates a named cache capped by entry count and lifetime; the second constructor wraps an
     * existing cache as given.
     */
    public LocalCacheDataSource(String name, int maxCacheSize, int maxLifetime) {
        localCache = CacheFactory.createCache(name);
        localCache.setMaxCacheSize(maxCacheSize);
        localCache.setMaxLifetime(maxLifetime);
    }

    public LocalCacheDataSource(Cache<String, Object> localCache) {
        this.localCache = localCache;
    }

    @Override
    public Object get(String key) {
        return localCache.get(key);
    }

    @Override
    public void set(String key, Object value) {
        localCache.put(key, value);
    }

    @Override
    public void set(String key, Object value, Date expire) {
        // The expire date is not passed on; the entry lasts as long as the cache's own size and
        // lifetime limits allow.
        localCache.put(key, value);
    }

    @Override
    public void delete(String key) {
        localCache.remove(key);
    }

    @Override
    public void initCount(String key) {
        initCount(key, 0, null);
    }

    @Override
    public void initCount(String key, Date expire) {
        initCount(key, 0, expire);
    }

    @Override
    public void initCount(String key, int initValue, Date expire) {
        // Replaces any existing value under the key; the expire date is not applied here either.
        localCache.put(key, new AtomicLong(initValue));
    }

    @Override
    public long incr(String key) {
        return incr(key, 1);
    }

    @Override
    public long incr(String key, int count) {
        // A missing key gives a null AtomicLong and a non-counter value gives a failed cast; both
        // are logged and reported as -1.
        try {
            AtomicLong value = (AtomicLong) this.localCache.get(key);
            return value.addAndGet(count);
        } catch (Exception e) {
            ApiLogger.warn("incr fail:" + e.getMessage());
            return -1;
        }
    }

    @Override
    public long getCount(String key) {
        AtomicLong value = (AtomicLong) this.localCache.get(key);
        return value == null ? -1 : value.get();
    }
}

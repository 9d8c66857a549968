/*
 * Layers two data sources. Reads try the current source first and fall back to the next one;
 * writes and deletes go to both, current first; every counter call goes only to the next source.
 * Both sources are required, and a null for either throws at construction.
 */
package com.weibo.api.weiservice.cache.datasource;

import java.util.Date;

public class ChainCacheDataSource extends AbstractCacheDataSource {
    private CacheDataSource current;
    private CacheDataSource next;
    /**
     * When true, a value found only in the next source is copied into the current one on read.
     */
    private boolean writeBack = false;

    public ChainCacheDataSource(CacheDataSource current, CacheDataSource next) {
        this(current, next, false);
    }

    public ChainCacheDataSource(CacheDataSource current, CacheDataSource next, boolean writeBack) {
        if (current == null || next == null) {
            throw new NullPointerException("current or next");
        }
        this.current = current;
        this.next = next;
        this.writeBack = writeBack;
    }

    @Override
    public Object get(String key) {
        Object value = current.get(key);
        if (value == null) {
            value = next.get(key);
            if (value != null && writeBack) {
                // The copy is stored without an expiry date, even if the original write carried
                // one.
                current.set(key, value);
            }
        }
        return value;
    }

    @Override
    public void set(String key, Object value) {
        current.set(key, value);
        next.set(key, value);
    }

    @Override
    public void set(String key, Object value, Date expire) {
        current.set(key, value, expire);
        next.set(key, value, expire);
    }

    @Override
    public void delete(String key) {
        current.delete(key);
        next.delete(key);
    }

    @Override
    public void initCount(String key) {
        // Counters live only in the next source, so increments are never split between the two
        // layers.
        next.initCount(key);
    }

    @Override
    public void initCount(String key, Date expire) {
        next.initCount(key, expire);
    }

    @Override
    public void initCount(String key, int initValue, Date expire) {
        next.initCount(key, initValue, expire);
    }

    @Override
    public long incr(String key) {
        return next.incr(key);
    }

    @Override
    public long incr(String key, int count) {
        return next.incr(key, count);
    }

    @Override
    public long getCount(String key) {
        return next.getCount(key);
    }
}

/*
 * Adapts a MemcacheClient to the data source contract. Each method catches any exception, logs it
 * and returns a fallback (null from get, 0 from incr, -1 from getCount), so a cache failure in
 * these calls does not reach the caller. Counters and typed values are written as decimal strings,
 * the textual form memcached's incr works on, and the inherited getters parse them back.
 */
package com.weibo.api.weiservice.cache.datasource;

import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.galvevio.api.commons.util.ApiLogger;

import java.util.Date;

import org.apache.commons.lang.math.NumberUtils;

public class MemCacheDataSource extends AbstractCacheDataSource {
    private MemcacheClient memcache;

    public MemCacheDataSource(MemcacheClient memcache) {
        this.memcache = memcache;
    }

    @Override
    public Object get(String key) {
        try {
            return memcache.get(key);
        } catch (Exception e) {
            // A failed read is reported as a miss, which ChainCacheDataSource handles like an
            // absent key and falls back on.
            ApiLogger.error(e);
            return null;
        }
    }

    @Override
    public void set(String key, Object value) {
        try {
            memcache.set(key, value);
        } catch (Exception e) {
            ApiLogger.error(e);
        }
    }

    @Override
    public void set(String key, Object value, Date expire) {
        try {
            memcache.set(key, value, expire);
        } catch (Exception e) {
            ApiLogger.error(e);
        }
    }

    @Override
    public void delete(String key) {
        try {
            memcache.delete(key);
        } catch (Exception e) {
            ApiLogger.error(e);
        }
    }

    @Override
    public void initCount(String key) {
        try {
            // No expiry is given here, unlike the two overloads below that pass a date.
            memcache.set(key, Integer.toString(0));
        } catch (Exception e) {
            ApiLogger.error(e);
        }
    }

    @Override
    public void initCount(String key, Date expire) {
        try {
            initCount(key, 0, expire);
        } catch (Exception e) {
            ApiLogger.error(e);
        }
    }

    @Override
    public void initCount(String key, int initValue, Date expire) {
        try {
            memcache.set(key, Integer.toString(initValue), expire);
        } catch (Exception e) {
            ApiLogger.error(e);
        }
    }

    @Override
    public long incr(String key) {
        try {
            return incr(key, 1);
        } catch (Exception e) {
            ApiLogger.error(e);
            return 0;
        }
    }

    @Override
    public long incr(String key, int count) {
        try {
            // Returns the server's new counter value; on an exception the result is 0.
            return memcache.incr(key, count);
        } catch (Exception e) {
            ApiLogger.error(e);
            return 0;
        }
    }

    @Override
    public long getCount(String key) {
        try {
            // toLong falls back to -1 when the stored string is null or not a number, so a missing
            // key reads as -1 and "17" as 17. A non-String value fails the cast and also yields
            // -1.
            return NumberUtils.toLong((String) memcache.get(key), -1);
        } catch (Exception e) {
            ApiLogger.warn("get count key:" + key + ",error:" + e.getMessage());
            return -1;
        }
    }

    @Override
    public void setLong(String key, Long value) {
        try {
            // Storing toString rather than the Long keeps the value usable by incr and getCount; a
            // null value throws here and is only logged.
            memcache.set(key, value.toString());
        } catch (Exception e) {
            ApiLogger.error(e);
        }
    }

    @Override
    public void setInteger(String key, Integer value) {
        try {
            memcache.set(key, value.toString());
        } catch (Exception e) {
            ApiLogger.error(e);
        }
    }

    @Override
    public void setBoolean(String key, Boolean value) {
        try {
            memcache.set(key, value.toString());
        } catch (Exception e) {
            ApiLogger.error(e);
        }
    }

    @Override
    public void setLong(String key, Long value, Date expire) {
        try {
            memcache.set(key, value.toString(), expire);
        } catch (Exception e) {
            ApiLogger.error(e);
        }
    }

    @Override
    public void setInteger(String key, Integer value, Date expire) {
        try {
            memcache.set(key, value.toString(), expire);
        } catch (Exception e) {
            ApiLogger.error(e);
        }
    }
}

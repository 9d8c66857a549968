/*
 * Supplies typed getters and setters on top of the untyped get and set of each concrete data
 * source. A getter accepts the value either already in its type or as any object whose toString
 * parses, so a source that stores numbers as strings still reads back a Long or Integer. The
 * setters only forward.
 */
package com.weibo.api.weiservice.cache.datasource;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.Date;

public abstract class AbstractCacheDataSource implements CacheDataSource {
    @Override
    public Long getLong(String key) {
        Object o = get(key);
        if (o == null) {
            return null;
        }
        if (o instanceof Long) {
            return (Long) o;
        }
        try {
            // Example: a stored "42" is not a Long, so it is parsed to 42L. A stored "abc" fails
            // to parse, is logged with its key, and yields null.
            return Long.parseLong(o.toString());
        } catch (NumberFormatException e) {
            ApiLogger.warn(String.format("cache-data-error,key:%s,data:%s,e:%s", key, o.toString(), e.getMessage()));
            return null;
        }
    }

    @Override
    public Integer getInteger(String key) {
        Object o = get(key);
        if (o == null) {
            return null;
        }
        if (o instanceof Integer) {
            return (Integer) o;
        }
        try {
            return Integer.parseInt(o.toString());
        } catch (NumberFormatException e) {
            ApiLogger.warn(String.format("cache-data-error,key:%s,data:%s,e:%s", key, o.toString(), e.getMessage()));
            return null;
        }
    }

    @Override
    public Boolean getBoolean(String key) {
        Object o = get(key);
        if (o == null) {
            return null;
        }
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        try {
            // parseBoolean does not throw: "true" in any letter case gives true, and any other
            // text, such as "yes", gives false.
            return Boolean.parseBoolean(o.toString());
        } catch (NumberFormatException e) {
            ApiLogger.warn(String.format("cache-data-error,key:%s,data:%s,e:%s", key, o.toString(), e.getMessage()));
            return null;
        }
    }

    @Override
    public void setLong(String key, Long value) {
        set(key, value);
    }

    @Override
    public void setInteger(String key, Integer value) {
        set(key, value);
    }

    @Override
    public void setBoolean(String key, Boolean value) {
        set(key, value);
    }

    @Override
    public void setLong(String key, Long value, Date expire) {
        set(key, value, expire);
    }

    @Override
    public void setInteger(String key, Integer value, Date expire) {
        set(key, value, expire);
    }

}

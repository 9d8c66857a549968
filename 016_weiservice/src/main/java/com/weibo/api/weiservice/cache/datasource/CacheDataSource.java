/*
 * Key-value cache contract shared by the local, memcache and chained sources. It covers untyped
 * get, set and delete with an optional expiry date, typed getters and setters, and numeric
 * counters that are initialised, incremented and read by key.
 */
package com.weibo.api.weiservice.cache.datasource;

import java.util.Date;

public interface CacheDataSource {

    public Object get(String key);

    public Long getLong(String key);

    public Integer getInteger(String key);

    public Boolean getBoolean(String key);

    public void setLong(String key, Long value);

    public void setLong(String key, Long value, Date expire);

    public void setInteger(String key, Integer value);

    public void setInteger(String key, Integer value, Date expire);

    public void setBoolean(String key, Boolean value);

    public void set(String key, Object value);

    public void set(String key, Object value, Date expire);

    public void delete(String key);

    /** 将计数器初始化为0 */
    public void initCount(String key);

    /** 将计数器初始化为0 */
    public void initCount(String key, Date expire);

    public void initCount(String key, int initValue, Date expire);

    /**
     * Counters are expected to be set up by initCount first; the local source returns -1 from incr
     * or getCount when they were not.
     */
    public long incr(String key);

    public long incr(String key, int count);

    public long getCount(String key);

}

/*
 * Declares what the local, memcached and chained caches share: plain and typed get and set with an
 * optional expiry Date, delete, and counters set up with initCount before incr and getCount use
 * them.
 */
package com.weibo.api.auth.cache;

import java.util.Date;
import java.util.Map;

public interface CacheDataSource {

	public abstract Object get(String key);

	public Map<String, Object> getMulti(String[] keys);

	public Long getLong(String key);

	public Integer getInteger(String key);

	public Boolean getBoolean(String key);

	public void setLong(String key, Long data);

	public void setLong(String key, Long data, Date expire);

	public void setInteger(String key, Integer data);

	public void setInteger(String key, Integer data, Date expire);

	public void setBoolean(String key, Boolean data);

	public abstract void set(String key, Object value);

	public abstract void set(String key, Object value, Date expire);

	public abstract void delete(String key);

	public abstract void initCount(String key);

	public abstract void initCount(String key, Date expire);

	public abstract void initCount(String key, int initValue, Date expire);

	/**
	 * Returns the counter after the increase; implementations report failure with a sentinel such
	 * as -1 or 0, not an exception.
	 */
	public abstract long incr(String key);

	public abstract long incr(String key, int count);

	public abstract long getCount(String key);

}

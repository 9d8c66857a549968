/*
 * Gives every cache backend typed getters and setters built on the untyped get and set that each
 * subclass supplies. A getter returns the stored object as is when it already has the wanted type.
 * Otherwise it parses the object's text form, and a missing entry or unparsable text becomes null.
 */
package com.weibo.api.auth.cache;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractCacheDataSource implements CacheDataSource {

	@Override
	public Long getLong(String key) {
		Object data = get(key);
		if (data == null) {
			return null;
		}
		if (data instanceof Long) {
			return (Long) data;
		}
		// Text such as "42" parses to 42L; text such as "4x" is logged with its key and data and
		// gives null instead of an exception.
		try {
			return Long.parseLong(data.toString());
		} catch (NumberFormatException e) {
			ApiLogger.warn(String.format("cache-data-error,key:%s,data:%s,e:%s", key, data.toString(),
					e.getMessage()));
			return null;
		}
	}

	@Override
	public Integer getInteger(String key) {
		Object data = get(key);
		if (data == null) {
			return null;
		}
		if (data instanceof Integer) {
			return (Integer) data;
		}
		try {
			return Integer.parseInt(data.toString());
		} catch (NumberFormatException e) {
			ApiLogger.warn(String.format("cache-data-error,key:%s,data:%s,e:%s", key, data.toString(),
					e.getMessage()));
			return null;
		}
	}

	@Override
	public Boolean getBoolean(String key) {
		Object data = get(key);
		if (data == null) {
			return null;
		}
		if (data instanceof Boolean) {
			return (Boolean) data;
		}
		// Boolean.parseBoolean yields true only for "true" in any letter case, so stored text such
		// as "yes" or "1" reads as false rather than null.
		try {
			return Boolean.parseBoolean(data.toString());
		} catch (NumberFormatException e) {
			ApiLogger.warn(String.format("cache-data-error,key:%s,data:%s,e:%s", key, data.toString(),
					e.getMessage()));
			return null;
		}
	}

	@Override
	public void setLong(String key, Long data) {
		set(key, data);		
	}

	@Override
	public void setInteger(String key, Integer data) {
		set(key, data);
	}

	@Override
	public void setBoolean(String key, Boolean data) {
		set(key, data);
	}

	@Override
	public void setLong(String key, Long data, Date expire) {
		set(key, data, expire);
	}

	@Override
	public void setInteger(String key, Integer data, Date expire) {
		set(key, data, expire);
	}
	
	@Override
	public Map<String, Object> getMulti(String[] keys) {
		// A subclass that does not override this finds no keys, so ChainCacheDataSource then asks
		// its next source for every key.
		return new HashMap<String, Object>();
	}

}

/*
 * Adapts a MemcacheClient to CacheDataSource, logging every client exception and returning a
 * fallback instead of throwing. Reads fall back to null, writes do nothing, incr gives 0 and
 * getCount gives -1. Counters and typed values are stored as decimal strings, which memcached's
 * incr needs and which the inherited getLong, getInteger and getBoolean parse back.
 */
package com.weibo.api.auth.cache;

import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.galvevio.api.commons.util.ApiLogger;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

public class MemCacheDataSource extends AbstractCacheDataSource {

	private MemcacheClient memcache;

	public MemCacheDataSource(MemcacheClient memcache) {
		this.memcache = memcache;
	}

	@Override
	public Object get(String key) {
		try {
			return this.memcache.get(key);
		} catch (Exception e) {
			ApiLogger.error(e);
		}
		return null;
	}
	
	@Override
	public Map<String,Object> getMulti(String[] keys){
		try {
			Map<String,Object> resultMap = this.memcache.getMulti(keys);
			Iterator<Map.Entry<String,Object>> it = resultMap.entrySet().iterator();
			while(it.hasNext()){
				// Keys the client reports with null values are removed, so ChainCacheDataSource
				// treats them as missing and asks its next source; on any failure null is
				// returned.
				if(it.next().getValue() == null){
					it.remove();
				}
			}
			return resultMap;
		} catch (Exception e) {
			ApiLogger.error(e);
		}
		return null;
	}

	@Override
	public void set(String key, Object data) {
		try {
			this.memcache.set(key, data);
		} catch (Exception e) {
			ApiLogger.error(e);
		}
	}

	@Override
	public void set(String key, Object data, Date date) {
		try {
			this.memcache.set(key, data, date);
		} catch (Exception e) {
			ApiLogger.error(e);
		}
		
	}

	@Override
	public void delete(String key) {
		try {
			this.memcache.delete(key);
		} catch (Exception e) {
			ApiLogger.error(e);
		}
	}

	@Override
	public void initCount(String key) {
		try {
			// Without an expiry Date this stores the text "0" through the plain set.
			this.memcache.set(key, Integer.toString(0));
		} catch (Exception e) {
			ApiLogger.error(e);
		}
	}

	@Override
	public void initCount(String key, Date expire) {
		try {
			this.initCount(key, 0, expire);
		} catch (Exception e) {
			ApiLogger.error(e);
		}
	}

	@Override
	public void initCount(String key, int initValue, Date expire) {
		try {
			this.memcache.set(key, Integer.toString(initValue), expire);
		} catch (Exception e) {
			ApiLogger.error(e);
		}
	}

	@Override
	public long incr(String key) {
		try {
			return this.incr(key, 1);
		} catch (Exception e) {
			ApiLogger.error(e);
		}
		// 0 is also what a failed incr(key, count) returns, since that call catches its own
		// errors.
		return 0l;
	}

	@Override
	public long incr(String key, int count) {
		try {
			return this.memcache.incr(key, count);
		} catch (Exception e) {
			ApiLogger.error(e);
		}

		return 0l;
	}

	@Override
	public long getCount(String key) {
		try {
			// The stored value must be a String. Null or non-numeric text gives -1 through
			// NumberUtils, and a non-String value fails the cast, which is logged and also gives
			// -1.
			return NumberUtils.toLong((String) this.memcache.get(key), -1l);
		} catch (Exception e) {
			ApiLogger.warn("get count key:" + key + ",error:" + e.getMessage());
		}
		return -1L;
	}

	@Override
	public void setLong(String key, Long data) {
		try {
			// These overrides store numbers and booleans as text, e.g. 42L as "42". A null data
			// throws inside the try and is only logged.
			this.memcache.set(key, data.toString());
		} catch (Exception e) {
			ApiLogger.error(e);
		}
	}

	@Override
	public void setInteger(String key, Integer data) {
		try {
			this.memcache.set(key, data.toString());
		} catch (Exception e) {
			ApiLogger.error(e);
		}
	}

	@Override
	public void setBoolean(String key, Boolean data) {
		try {
			this.memcache.set(key, data.toString());
		} catch (Exception e) {
			ApiLogger.error(e);
		}
	}

	@Override
	public void setLong(String key, Long data, Date expire) {
		try {
			this.memcache.set(key, data.toString(),expire);
		} catch (Exception e) {
			ApiLogger.error(e);
		}
	}

	@Override
	public void setInteger(String key, Integer data, Date expire) {
		try {
			this.memcache.set(key, data.toString(),expire);
		} catch (Exception e) {
			ApiLogger.error(e);
		}
	}

}

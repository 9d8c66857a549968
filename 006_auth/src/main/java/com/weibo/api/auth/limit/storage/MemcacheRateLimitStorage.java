package com.weibo.api.auth.limit.storage;

import cn.galvevio.api.commons.cache.MemcacheClient;

import java.util.Date;

/**
 * API限流的memcached存储实现<br/>
 */
public class MemcacheRateLimitStorage implements RateLimitStorage {

	
	private MemcacheClient memcache;
	
	public MemcacheRateLimitStorage(MemcacheClient memcache){
		this.memcache = memcache;
	}
	
	@Override
	public int setLimit(String key, int currentValue, long time, int incrValue) {
		int retValue = 0;
		// A zero currentValue creates the key with incrValue and an expiry of Date(time), read as
		// epoch milliseconds; a failed set returns 0.
		if (currentValue == 0) {
			if (memcache.set(key, Integer.toString(incrValue), new Date(time))) {
				retValue = incrValue;
			} else {
				//TODO anyway set failed, the retValue should be current value
				retValue = currentValue;
			}
		} else {
			retValue = (int) memcache.incr(key, incrValue);
		}
		return retValue;
	}

	@Override
	public int getLimit(String key) {
		Object value = convertInt(memcache.get(key));
		return value == null ? 0 : (Integer)value;
	}

	@Override
	public void clearLimit(String key) {
		memcache.delete(key);
	}

	/**
	 * A null or non-numeric value falls into the catch and reads as 0.
	 */
	private static int convertInt(Object value){
		try {
			return Integer.parseInt(value.toString());
		} catch (Exception e) {
			return 0;
		}
	}
}

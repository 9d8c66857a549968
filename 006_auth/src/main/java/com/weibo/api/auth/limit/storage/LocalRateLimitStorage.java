package com.weibo.api.auth.limit.storage;

import cn.galvevio.api.commons.cache.local.Cache;
import cn.galvevio.api.commons.cache.local.CacheFactory;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts calls per key in a process-local cache whose entries live at most aliveTime; a missing
 * key reads as 0.
 */
public class LocalRateLimitStorage implements RateLimitStorage{

	private Cache<String, AtomicInteger> cache;
	
	public LocalRateLimitStorage(long aliveTime){
    	cache = CacheFactory.createCache("local.rate.limit");
    	cache.setMaxLifetime(aliveTime);
    }
	
	/**
	 * The time argument is not used here; expiry comes only from the cache lifetime.
	 */
	@Override
	public int setLimit(String key, int currentValue, long time, int incrValue) {
	    // Locks on the interned key string, so calls serialize whenever they pass equal keys.
	    synchronized (key.intern()) {  //对于同一个key，add一个原子的限流器
            AtomicInteger value = cache.get(key);
            if (value == null) {
                // The first hit on a key starts at currentValue plus incrValue, e.g. 0 and 1 give
                // 1; later hits add incrValue to the stored counter.
                value = new AtomicInteger(currentValue + incrValue);
            } else {
                value.addAndGet(incrValue);
            }
            cache.put(key, value);
            return value.get();
        }
	}
	@Override
	public int getLimit(String key) {
		AtomicInteger value = cache.get(key);
		return value == null ? 0 : value.get();
	}
	@Override
	public void clearLimit(String key) {
		cache.remove(key);
	}
	
}

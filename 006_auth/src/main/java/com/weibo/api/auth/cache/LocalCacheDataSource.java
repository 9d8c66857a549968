/*
 * Keeps cache entries in an in-process Cache that is either created by name with a size cap and
 * lifetime or handed in ready made. Counters are AtomicLong objects stored under their key, so
 * incr changes them in place without a second put.
 */
package com.weibo.api.auth.cache;

import cn.galvevio.api.commons.cache.local.Cache;
import cn.galvevio.api.commons.cache.local.CacheFactory;
import cn.galvevio.api.commons.util.ApiLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class LocalCacheDataSource extends AbstractCacheDataSource {

	private Cache<String, Object> localCache;

	public LocalCacheDataSource(String name,int maxCacheSize,int maxLifetime) {
		this.localCache = CacheFactory.createCache(name);
		this.localCache.setMaxCacheSize(maxCacheSize);
		this.localCache.setMaxLifetime(maxLifetime);
	}
	
	public LocalCacheDataSource(Cache<String, Object> localCache) {
		this.localCache = localCache;
	}

	@Override
	public Object get(String key) {
		return this.localCache.get(key);
	}

	@Override
	public Map<String,Object> getMulti(String[] keys){
		Map<String,Object> valueMap = new HashMap<String,Object>();
		for(String key:keys){
			Object obj = this.localCache.get(key);
			if(obj != null){
				valueMap.put(key, obj);
			}
		}
		return valueMap;
	}

	@Override
	public void set(String key, Object data) {
		this.localCache.put(key, data);
	}
	
	@Override
	public void set(String key, Object data, Date date) {
		// The expire Date is not passed on; entries leave only through the cache's own size and
		// lifetime limits.
		this.localCache.put(key, data);
	}

	@Override
	public void delete(String key) {
		this.localCache.remove(key);
	}

	@Override
	public void initCount(String key) {
		this.initCount(key, 0, null);
	}

	@Override
	public void initCount(String key, Date expire) {
		this.initCount(key, 0, expire);
	}

	@Override
	public void initCount(String key, int initValue, Date expire) {
		// 只支持初始化
		AtomicLong value = new AtomicLong(initValue);
		// Any existing entry under the key is replaced, so re-initialising resets the counter; the
		// expire Date is not used.
		this.localCache.put(key, value);
	}

	@Override
	public long incr(String key) {
		return this.incr(key, 1);
	}

	@Override
	public long incr(String key, int count) {
		try {
			// A key with no counter yields null and addAndGet throws; a key holding another kind
			// of object fails the cast. Both cases are logged and give -1.
			AtomicLong value = (AtomicLong) this.localCache.get(key);
			return value.addAndGet(count);
		} catch (Exception e) {
			ApiLogger.warn("incr fail:" + e.getMessage());
		}

		return -1l;
	}

	@Override
	public long getCount(String key) {
		AtomicLong value = (AtomicLong) this.localCache.get(key);
		// A missing counter reads as -1, the same value incr returns on failure.
		return value == null ? -1l : value.get();
	}

}

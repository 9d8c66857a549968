/*
 * Stores and reads single per-user values in the cache under a key made of the uid followed by a
 * caller-given suffix. Each call times itself and warns above 100 ms. Exceptions are logged and
 * absorbed, and the call returns -1 or false instead.
 */
package cn.galvevio.dm.storage.impl;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.commons.memcache.CacheAble;

public class CommonStorage {
	private CacheAble<Object> cacheStorage;
	
	/**
	 * Returns -1 for a missing key or any failure, so a stored -1 looks the same as absence. The
	 * cached value must be an Integer, or the cast throws into the catch.
	 */
	public int getInteger(long uid, String cacheKeySuffix){
		try {
			long start = System.currentTimeMillis();
			
			String key = buildKey(uid, cacheKeySuffix);
			Integer value = (Integer) cacheStorage.get(key);
			if (value == null)
				return -1;
			
			long end = System.currentTimeMillis();
			if (end - start > 100)
				ApiLogger.warn(new StringBuilder(64).append("CommonStorage " + cacheKeySuffix + "  get , cost time=").append(end - start));
			
			return value;
		} catch (Exception e) {
			ApiLogger.error("CommonStorage " + cacheKeySuffix + "  get fail, uid=" + uid,e);
		}
		return -1;
	}
	
	public boolean set(long uid, String cacheKeySuffix, Object value){
		try {
			long start = System.currentTimeMillis();
			
			// A null value is refused before the cache is touched.
			if (value == null)
				return false;
			
			String key = buildKey(uid, cacheKeySuffix);
			boolean result = cacheStorage.set(key, value);	
				
			long end = System.currentTimeMillis();
			if (end - start > 100)
				ApiLogger.warn(new StringBuilder(64).append("CommonStorage " + cacheKeySuffix + " set , cost time=").append(end - start));
			return result;
		} catch (Exception e) {
			ApiLogger.error("CommonStorage " + cacheKeySuffix + "  set fail, uid=" + uid,e);
		}
		return false;
	}
	 
	/**
	 * Plain concatenation with no separator: uid 42 with suffix ".cnt" gives "42.cnt".
	 */
	private String buildKey(long uid, String suffix) {
		return  uid + suffix;
	}
	
	public CacheAble<Object> getCacheStorage() {
		return cacheStorage;
	}
	public void setCacheStorage(CacheAble<Object> cacheStorage) {
		this.cacheStorage = cacheStorage;
	}
}

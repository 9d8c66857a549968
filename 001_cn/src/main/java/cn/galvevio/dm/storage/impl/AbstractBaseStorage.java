/*
 * Provides storage classes with a shared injected cache handle and a key delete. The delete logs
 * calls slower than 100 ms and turns any exception into false.
 */
package cn.galvevio.dm.storage.impl;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.commons.memcache.CacheAble;

public abstract class AbstractBaseStorage {
	/**
	 * Must be set through the setter before use; delete and the subclasses shown here call it
	 * directly.
	 */
	protected CacheAble<Object> cacheStorage;
	
	protected static final int CAS_RETRY_TIMES = 2;
	
	public CacheAble<Object> getCacheStorage() {
		return cacheStorage;
	}
	public void setCacheStorage(CacheAble<Object> cacheStorage) {
		this.cacheStorage = cacheStorage;
	}

	/**
	 * Returns false both when the cache reports nothing deleted and when it throws, so callers
	 * cannot tell the two apart.
	 */
	public boolean delete(String key) {
		try {
			long start = System.currentTimeMillis();
			boolean result = cacheStorage.delete(key);
			long end = System.currentTimeMillis();
			if (end - start > 100)
				ApiLogger.warn(new StringBuilder(256).append(getClass().getName() + " deleteByKey , cost time=").append(end - start));
			return result;
		} catch (Exception e) {
			ApiLogger.error(getClass().getName() + " deleteByKey fail, [key]=[" + key + "]", e);
		}
		return false;
	}
	
	public static enum UpdateType{
		add, delete
	}
}

/*
 * Stores and fetches a user's id vector in a memcache store, serialized through IdVectorPBUtil.
 * Each subclass picks the store and the key for a sort mode through getCacheClient and
 * getCacheKey. Every get, set and delete resolves both the client and the key from the same (uid,
 * mode) pair, so the two hooks must agree. A readOnly flag, false by default, turns set, delete
 * and deleteAll into logged no-ops, while get still goes through.
 */
package com.weibo.api.data.status.service;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;

import com.weibo.api.data.status.model.IdVector;
import com.weibo.api.data.status.model.IdVectorPBUtil;
import com.weibo.api.data.status.model.SortMode;

/**
 * 
 * 用户feed缓存服务基类
 * 
 */
public abstract class AbstractFeedCacheService implements FeedCacheService {
	
	private boolean readOnly = false;
	
	public IdVector get(long uid, SortMode mode) {
		MemCacheStorage<byte[]> client = getCacheClient(mode);
		String key = getCacheKey(uid, mode);
		byte[] bytes = client.get(key);
		return IdVectorPBUtil.parseFromPB(bytes);
	}

	public void set(long uid, SortMode mode, IdVector vector) {
		if(readOnly) {
			ApiLogger.warn("FeedCacheService set failed, Cache is readOnly");
			return;
		}
		MemCacheStorage<byte[]> client = getCacheClient(mode);
		String key = getCacheKey(uid, mode);
		byte[] data = IdVectorPBUtil.toPB(vector);
		client.set(key, data);
	}

	public void delete(long uid, SortMode mode) {
		if(readOnly) {
			ApiLogger.warn("FeedCacheService delete failed, Cache is readOnly");
			return;
		}
		MemCacheStorage<byte[]> client = getCacheClient(mode);
		String key = getCacheKey(uid, mode);
		client.delete(key);
	}
	
	public void deleteAll(long uid) {
		if(readOnly) {
			ApiLogger.warn("FeedCacheService deleteAll failed, Cache is readOnly");
			return;
		}
		// Clears only the ATT and FEED entries. The flag is checked here as well as inside each
		// delete call.
		delete(uid, SortMode.ATT);
		delete(uid, SortMode.FEED);
	}
	
	/**
	 * 获取缓存key
	 */
	abstract protected String getCacheKey(long uid, SortMode mode);
	
	/**
	 * 获取对应类型的缓存服务
	 */
	abstract protected MemCacheStorage<byte[]> getCacheClient(SortMode mode);
	

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

}

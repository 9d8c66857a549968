/*
 * Maintains cached SortedObjectVector lists keyed by a user id and a StorageAble.Type, with keys
 * built by StorageAble.getCacheKey and values held in a MemCacheStorage. Single-element adds and
 * deletes run a getCas, modify, cas loop bounded by Constants.CAS_TIME and only touch lists that
 * are already cached. Whole-list set, delete and reads go straight through to storage. When
 * cacheEnable is false each method returns before reaching storage, giving false for writes and
 * null for reads.
 */
package cn.galvevio.api.data.storage.cache;

import cn.galvevio.api.commons.collection.SortedObjectVector;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.HashMap;
import java.util.Map;

public class SortedObjectVectorCache<T> {

    // 是否启用缓存
	private boolean cacheEnable = true;
	
	/**
	 * Must be injected through setVectorObjectStorage before any call made while the cache is
	 * enabled.
	 */
	private MemCacheStorage<SortedObjectVector<T>> vectorObjectStorage;
	
	/**
	 * 把指定对象加入到有序列表缓存
	 * 
	 * @param uid
	 * @param keyType
	 * @param t
	 * @return
	 */
	public boolean addTo(long uid, StorageAble.Type keyType, T t) {

		if(!cacheEnable)
			return false;
		String key = StorageAble.getCacheKey(uid, keyType);
		int tryTime = 0;
		boolean success = false;
		// cas操作
		while (!success && tryTime++ < Constants.CAS_TIME) {
			// tryTime is post-incremented, so with CAS_TIME of 3 the loop makes attempts 1, 2 and
			// 3, and the log shows that 1-based count. Each attempt re-reads the CasValue so the
			// next cas uses a fresh id.
			CasValue<SortedObjectVector<T>> vectorCas = vectorObjectStorage.getCas(key);
			// 缓存命中则更新,未命中不处理
			if (vectorCas != null) {
                vectorCas.getValue().add(t);
				// Fails when another writer changed the key since getCas, and the loop then starts
				// over with a fresh read.
				success = vectorObjectStorage.cas(key, vectorCas);
			} else {
				// A miss counts as success, because nothing is cached that could go stale.
				success = true;
			}
			if (!success)
				ApiLogger.warn("sortedObjectVectorCache add casFalse tryTime:" + tryTime + ", key:" + key
						+ ", object:" + t);
				
		}
		// False only when every attempt lost its cas race or when the cache is disabled.
		return success;
	}

	/**
	 * 把指定对象从有序列表缓存中删除
	 * 
	 * @param uid
	 * @param keyType
	 * @param object
	 * @return
	 */
	public boolean deleteFrom(long uid, StorageAble.Type keyType, T object) {

		if(!cacheEnable)
			return false;
		String key = StorageAble.getCacheKey(uid, keyType);
		int tryTime = 0;
		boolean success = false;
		// cas操作
		while (!success && tryTime++ < Constants.CAS_TIME) {
			// Same bounded loop as addTo, removing the object instead of adding it; a miss again
			// counts as success.
			CasValue<SortedObjectVector<T>> vectorCas = vectorObjectStorage.getCas(key);
			// 缓存命中则更新,未命中不处理
			if (vectorCas != null) {
                vectorCas.getValue().delete(object);
				success = vectorObjectStorage.cas(key, vectorCas);
			} else {
				success = true;
			}
			if (!success)
				ApiLogger.warn("sortedObjectVectorCache delete casFalse tryTime:" + tryTime + ", key:" + key
						+ ", object:" + object);
		}
		return success;
	}

	/**
	 * 向有序缓存列表设置缓存
	 * 
	 * @param uid
	 * @param keyType
	 * @param vector
	 * @return
	 */
	public boolean set(long uid, StorageAble.Type keyType, SortedObjectVector<T> vector) {

		if(!cacheEnable)
			return false;
		String key = StorageAble.getCacheKey(uid, keyType);
		// Overwrites any cached list unconditionally, with no CAS id involved.
		return vectorObjectStorage.set(key, vector);
	}
	
	/**
	 * 删除有序缓存列表
	 * 
	 * @param uid
	 * @param keyType
	 * @return
	 */
	public boolean delete(long uid, StorageAble.Type keyType) {

		if(!cacheEnable)
			return false;
		String key = StorageAble.getCacheKey(uid, keyType);
		return vectorObjectStorage.delete(key);
	}

	/**
	 * 获得指定的有序缓存列表
	 * 
	 * @param uid
	 * @param keyType
	 * @return
	 */
	public SortedObjectVector<T> get(long uid, StorageAble.Type keyType) {

		if(!cacheEnable)
			return null;
		String key = StorageAble.getCacheKey(uid, keyType);
		SortedObjectVector<T> vector = vectorObjectStorage.get(key);
		return vector;
	}
	
	/**
	 * 获得指定的一组有序缓存列表
	 * 
	 * @param uids
	 * @param keyType
	 * @return
	 */
	public Map<Long, SortedObjectVector<T>> gets(long[] uids, StorageAble.Type keyType) {

		// A disabled cache yields null here, not an empty map, so callers must handle both.
		if(!cacheEnable)
			return null;
		int len = uids.length;
		String[] keys = new String[len];
		for (int i = 0; i < len; i++) {
			keys[i] = StorageAble.getCacheKey(uids[i], keyType);
		}
		Map<String, SortedObjectVector<T>> values = vectorObjectStorage.getMulti(keys);
		
		Map<Long, SortedObjectVector<T>> vectorMap = new HashMap<Long, SortedObjectVector<T>>();
		// Results are mapped back to uids by index, and misses are skipped; a uid given twice ends
		// up as a single entry.
		for (int i = 0; i < len; i++) {
			SortedObjectVector<T> value = values.get(keys[i]);
			if (value != null) {
				vectorMap.put(uids[i], value);
			}
		}
		return vectorMap;
	}

	public void setCacheEnable(boolean cacheEnable) {
		this.cacheEnable = cacheEnable;
	}
	
    public void setVectorObjectStorage(
            MemCacheStorage<SortedObjectVector<T>> vectorObjectStorage) {
        this.vectorObjectStorage = vectorObjectStorage;
    }
}

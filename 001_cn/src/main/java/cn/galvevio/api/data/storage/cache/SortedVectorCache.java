/*
 * Maintains cached SortedVector lists of long ids, keyed by an id and a StorageAble.Type through
 * StorageAble.getCacheKey, and stored in a MemCacheStorage. Single-id adds and deletes use a
 * getCas, modify, cas loop of at most Constants.CAS_TIME attempts. That loop normally leaves
 * uncached lists alone, while addToPrepared seeds a missing list from a vector the caller
 * supplies. Whole-list set, delete, get and gets go straight to storage. Disabling through
 * setCacheEnable makes writes return false and reads return null.
 */
package cn.galvevio.api.data.storage.cache;

import cn.galvevio.api.commons.collection.SortedVector;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.HashMap;
import java.util.Map;

public class SortedVectorCache {

    // 是否启用缓存
	private boolean cacheEnable = true;
	
	/**
	 * Must be injected through setVectorStorage before use while the cache is enabled.
	 */
	private MemCacheStorage<SortedVector> vectorStorage;
	
	/**
	 * 把指定id加入到有序列表缓存
	 * 
	 * @param keyId
	 * @param keyType
	 * @param id
	 * @return
	 */
	public boolean addTo(long keyId, StorageAble.Type keyType, long id) {

		if(!cacheEnable)
			return false;
		String key = StorageAble.getCacheKey(keyId, keyType);
		int tryTime = 0;
		boolean success = false;
		// cas操作
		while (!success && tryTime++ < Constants.CAS_TIME) {
			// The post-incremented tryTime allows exactly CAS_TIME attempts, each starting from a
			// fresh getCas; failed rounds are logged at info level.
			CasValue<SortedVector> vectorCas = vectorStorage.getCas(key);
			// 缓存命中则更新,未命中不处理
			if (vectorCas != null) {
                vectorCas.getValue().add(id);
				// Fails if the stored list changed since getCas, which sends the loop around
				// again.
				success = vectorStorage.cas(key, vectorCas);
			} else {
				// A miss is success: there is no cached list to update.
				success = true;
			}
			if (!success)
				ApiLogger.info("SortedVectorCache add casFalse tryTime:" + tryTime + ", key:" + key + ", id:" + id);
				
		}
		return success;
	}

	/**
	 * 把指定id加入到有序列表缓存,缓存未命中时用预备的列表加入id后写入缓存
	 * 
	 * @param keyId
	 * @param keyType
	 * @param id
	 * @param preparedSortedVector
	 * @return
	 */
	public boolean addToPrepared(long keyId, StorageAble.Type keyType, long id, SortedVector preparedSortedVector) {

		if(!cacheEnable)
			return false;
		String key = StorageAble.getCacheKey(keyId, keyType);
		int tryTime = 0;
		boolean success = false;
		// cas操作
		while (!success && tryTime++ < Constants.CAS_TIME) {
			// Same bounded loop as addTo; only the miss branch differs.
			CasValue<SortedVector> vectorCas = vectorStorage.getCas(key);
			// 缓存命中则cas更新
			if (vectorCas != null) {
                vectorCas.getValue().add(id);
				success = vectorStorage.cas(key, vectorCas);
			} else if(preparedSortedVector != null) {
                // On a miss the caller's prepared vector gets the id and is written with a plain
                // set, so the caller's own object is modified.
                preparedSortedVector.add(id);
                success = vectorStorage.set(key, preparedSortedVector);
            }
			// When the key is missing and preparedSortedVector is null, success stays false, so
			// all attempts are used up, each one is logged, and false is returned.
			if (!success)
				ApiLogger.info("SortedVectorCache add casFalse tryTime:" + tryTime + ", key:" + key + ", id:" + id);
				
		}
		return success;
	}
	
	/**
	 * 把指定id从有序列表缓存中删除
	 * 
	 * @param keyId
	 * @param keyType
	 * @param id
	 * @return
	 */
	public boolean deleteFrom(long keyId, StorageAble.Type keyType, long id) {

		if(!cacheEnable)
			return false;
		String key = StorageAble.getCacheKey(keyId, keyType);
		int tryTime = 0;
		boolean success = false;
		// cas操作
		while (!success && tryTime++ < Constants.CAS_TIME) {
			// Mirrors addTo, removing the id instead of adding it; a missing list counts as
			// success.
			CasValue<SortedVector> vectorCas = vectorStorage.getCas(key);
			// 缓存命中则更新,未命中不处理
			if (vectorCas != null) {
                vectorCas.getValue().delete(id);
				success = vectorStorage.cas(key, vectorCas);
			} else {
				success = true;
			}
			if (!success)
				ApiLogger.info("SortedVectorCache delete casFalse tryTime:" + tryTime + ", key:" + key + ", id:" + id);
		}
		return success;
	}

	/**
	 * 向有序缓存列表设置缓存
	 * 
	 * @param keyId
	 * @param keyType
	 * @param vector
	 * @return
	 */
	public boolean set(long keyId, StorageAble.Type keyType, SortedVector vector) {

		if(!cacheEnable)
			return false;
		String key = StorageAble.getCacheKey(keyId, keyType);
		// Unconditional overwrite with no CAS id.
		return vectorStorage.set(key, vector);
	}
	
	/**
	 * 删除有序缓存列表
	 * 
	 * @param keyId
	 * @param keyType
	 * @return
	 */
	public boolean delete(long keyId, StorageAble.Type keyType) {

		if(!cacheEnable)
			return false;
		String key = StorageAble.getCacheKey(keyId, keyType);
		return vectorStorage.delete(key);
	}

	/**
	 * 获得指定的有序缓存列表
	 * 
	 * @param keyId
	 * @param keyType
	 * @return
	 */
	public SortedVector get(long keyId, StorageAble.Type keyType) {

		if(!cacheEnable)
			return null;
		String key = StorageAble.getCacheKey(keyId, keyType);
		SortedVector vector = vectorStorage.get(key);
		return vector;
	}
	
	/**
	 * 获得指定的一组有序缓存列表
	 * 
	 * @param keyIds
	 * @param keyType
	 * @return
	 */
	public Map<Long, SortedVector> gets(long[] keyIds, StorageAble.Type keyType) {

		// Null rather than an empty map when disabled, so callers must handle both.
		if(!cacheEnable)
			return null;
		int len = keyIds.length;
		String[] keys = new String[len];
		for (int i = 0; i < len; i++) {
			keys[i] = StorageAble.getCacheKey(keyIds[i], keyType);
		}
		Map<String, SortedVector> values = vectorStorage.getMulti(keys);
		
		Map<Long, SortedVector> vectorMap = new HashMap<Long, SortedVector>();
		// Each hit is mapped back to its keyId by index; misses are left out, and repeated keyIds
		// collapse into one entry.
		for (int i = 0; i < len; i++) {
			SortedVector value = values.get(keys[i]);
			if (value != null) {
				vectorMap.put(keyIds[i], value);
			}
		}
		return vectorMap;
	}

	public void setCacheEnable(boolean cacheEnable) {
		this.cacheEnable = cacheEnable;
	}

    public void setVectorStorage(MemCacheStorage<SortedVector> vectorStorage) {
        this.vectorStorage = vectorStorage;
    }
}

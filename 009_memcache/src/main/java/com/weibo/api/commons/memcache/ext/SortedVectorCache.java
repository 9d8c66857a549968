/*
 * Wraps a CacheAble of SortedVector values holding long elements, keyed by a numeric id plus a
 * suffix. It exposes whole-vector get, set and delete, a batch get that returns a map keyed by id,
 * and single-element add or delete. Element changes use a bounded CAS loop: getCas, change the
 * vector, then cas, retried up to MemCacheUtil.CAS_TIME times, with a plain get/set when no CAS
 * value comes back. Setting cacheEnable to false turns every method into a no-op returning false
 * or null. vectorCacheAble must be set before use.
 */
package com.weibo.api.commons.memcache.ext;

import cn.galvevio.api.commons.collection.SortedVector;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.api.commons.memcache.MemCacheUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 采用sortedVector集合来包装底层的memcache的调用
 * 
 * 
 */
public class SortedVectorCache {

	/**
	 * Read on every call, so toggling it takes effect from the next operation onward.
	 */
	private boolean cacheEnable = true;

	/** 核心引用 */
	private CacheAble<SortedVector> vectorCacheAble;

	// Retries via CAS; without a CAS value, falls back to a plain get/set (a missing entry counts as success).
	public boolean addTo(long keyId, String keySuffix, long object) {
		if (!cacheEnable) {
			return false;
		}

		String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
		int tryTime = 0;
		boolean success = false;

		// The loop stops at the first successful write or when the attempt limit is used up; a
		// failed cas leads to a fresh getCas on the next pass.
		while (!success && tryTime++ < MemCacheUtil.CAS_TIME) {
			CasValue<SortedVector> vectorCas = vectorCacheAble.getCas(key);
			if (vectorCas != null) {
				(vectorCas.getValue()).add(object);
				success = vectorCacheAble.cas(key, vectorCas);
			} else {
				SortedVector vector = vectorCacheAble.get(key);
				if (vector != null) {
					vector.add(object);
					success = vectorCacheAble.set(key, vector);
				} else {
					// With no cached vector there is nothing to update, so the loop stops and the
					// element is not written.
					success = true;
				}
				ApiLogger.info("sortedVectorCache addTo casFalse so set, tryTime:" + tryTime + ", key:" + key
						+ ", success:" + success + ", object:" + object);
			}
			// This warns after every failed attempt, not just the last, so one call can log up to
			// CAS_TIME warnings.
			if (!success) {
				ApiLogger.warn("sortedVectorCache addTo casFalse tryTime:" + tryTime + ", key:" + key + ", object:"
						+ object);
			}
		}

		if (tryTime >= MemCacheUtil.CAS_TIME) {
		}
		// Once enabled, the outcome of the last attempt is returned.
		return success;
	}

	// Without a CAS value, the prepared vector is used to initialise the entry.
	public boolean addToPrepared(long keyId, String keySuffix, long object, SortedVector preparedSortedVector) {
		if (!cacheEnable) {
			return false;
		}

		String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
		int tryTime = 0;
		boolean success = false;

		// Unlike addTo, a missing entry is created from the caller's vector; without one, every
		// attempt fails.
		while (!success && tryTime++ < MemCacheUtil.CAS_TIME) {
			CasValue<SortedVector> vectorCas = vectorCacheAble.getCas(key);
			if (vectorCas != null) {
				(vectorCas.getValue()).add(object);
				success = vectorCacheAble.cas(key, vectorCas);
			} else if (preparedSortedVector != null) {
				preparedSortedVector.add(object);
				success = vectorCacheAble.set(key, preparedSortedVector);
			}
			if (!success)
				ApiLogger.info("sortedVectorCache add casFalse tryTime:" + tryTime + ", key:" + key + ", object:" + object);
		}

		if (tryTime >= MemCacheUtil.CAS_TIME) {
		}
		return success;
	}

	public boolean deleteFrom(long keyId, String keySuffix, long object) {
		if (!cacheEnable) {
			return false;
		}

		String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
		int tryTime = 0;
		boolean success = false;

		while (!success && tryTime++ < MemCacheUtil.CAS_TIME) {
			CasValue<SortedVector> vectorCas = vectorCacheAble.getCas(key);
			if (vectorCas != null) {
				(vectorCas.getValue()).delete(object);
				// The cas call rejects the write if the entry changed after getCas, which keeps
				// concurrent deletes and adds from overwriting each other on this path.
				success = vectorCacheAble.cas(key, vectorCas);
			} else {
                SortedVector vector = vectorCacheAble.get(key);
				if (vector != null) {
				    vector.delete(object);
					success = vectorCacheAble.set(key, vector);
				} else {
					// Removing from an absent vector is treated as already done.
					success = true;
				}
				ApiLogger.info("sortedVectorCache deleteFrom casFalse so set, tryTime:" + tryTime + ", key:" + key
						+ ", success:" + success + ", object:" + object);
			}
			if (!success) {
				ApiLogger.warn("sortedVectorCache deleteFrom casFalse tryTime:" + tryTime + ", key:" + key + ", object:"
						+ object);
			}
		}

		if (tryTime >= MemCacheUtil.CAS_TIME) {
		}
		return success;

	}

	public boolean set(long keyId, String keySuffix, SortedVector vector) {
		if (!cacheEnable) {
			return false;
		}

		String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
		// The given vector replaces any cached value outright; no CAS token is involved.
		return vectorCacheAble.set(key, vector);
	}

	public boolean delete(long keyId, String keySuffix) {
		if (!cacheEnable) {
			return false;
		}

		String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
		return vectorCacheAble.delete(key);
	}

	public SortedVector get(long keyId, String keySuffix) {
		if (!cacheEnable) {
			return null;
		}

		String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
		SortedVector vector = vectorCacheAble.get(key);
		return vector;
	}

	public Map<Long, SortedVector> gets(long[] keyIds, String keySuffix) {
		if (!cacheEnable) {
			return null;
		}

		int len = keyIds.length;
		String[] keys = new String[len];
		for (int i = 0; i < len; i++) {
			keys[i] = MemCacheUtil.toKey(String.valueOf(keyIds[i]), keySuffix);
		}
		// The result map is keyed by the built string keys; they are mapped back to numeric ids by
		// position in the loop below.
		Map<String, SortedVector> values = vectorCacheAble.getMulti(keys);

		Map<Long, SortedVector> vectorMap = new HashMap<Long, SortedVector>();
		for (int i = 0; i < len; i++) {
			SortedVector value = values.get(keys[i]);
			if (value != null) {
				// Only hits are stored. For example, ids {7, 8} with only 7 cached give a
				// one-entry map, and the debug line below reports 2 against 1.
				vectorMap.put(keyIds[i], value);
			}
		}
		if (len != vectorMap.size() && MemCacheUtil.isDebugEnabled())
		    ApiLogger.debug("sortedVectorCache gets result size diff keyIds.length:" + len + ", vectorMap.size():"
                    + vectorMap.size() + ", keys:" + Arrays.toString(keys));
		return vectorMap;
	}

	public void setCacheEnable(boolean cacheEnable) {
		this.cacheEnable = cacheEnable;
	}

	public void setVectorCacheAble(CacheAble<SortedVector> vectorCacheAble) {
		this.vectorCacheAble = vectorCacheAble;
	}

}

/*
 * Stores one SortedObjectVector per key in a CacheAble. The key is built from a numeric id plus a
 * suffix. The class offers whole-value get, set and delete, a batch get, and single-element add or
 * delete by read-modify-write. Element updates fetch the value with its CAS token, change the
 * vector locally and write it back with cas, retrying up to MemCacheUtil.CAS_TIME times while the
 * write fails. The cacheEnable flag gates every method: when it is false, writes return false and
 * reads return null without calling the cache. objectVectorCacheAble must be injected through its
 * setter before any call, since no method checks it for null.
 */
package com.weibo.api.commons.memcache.ext;

import cn.galvevio.api.commons.collection.SortedObjectVector;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.api.commons.memcache.MemCacheUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SortedObjectVectorCache<T> {

	/**
	 * Starts true, so the cache is active until setCacheEnable(false) is called.
	 */
	private boolean cacheEnable = true;
     
     private CacheAble<SortedObjectVector<T>> objectVectorCacheAble;

    // Retries via CAS; without a CAS value, falls back to a plain get/set (a missing entry counts as success).
    public boolean addTo(long keyId, String keySuffix, T object) {
        if (!cacheEnable) {
            return false;
        }

        // Every method builds keys the same way from the decimal id and suffix, so add, delete and
        // get on the same (keyId, keySuffix) reach the same entry.
        String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
        int tryTime = 0;
        boolean success = false;

        // tryTime is post-incremented, so attempts 1 through CAS_TIME run. With a limit of 3, for
        // example, a first-try success leaves tryTime at 1, and three failures leave it at 4 when
        // the check fails.
        while (!success && tryTime++ < MemCacheUtil.CAS_TIME) {
            CasValue<SortedObjectVector<T>> vectorCas = objectVectorCacheAble.getCas(key);
            if (vectorCas != null) {
                (vectorCas.getValue()).add(object);
                success = objectVectorCacheAble.cas(key, vectorCas);
            } else {
                // With no CAS value, a plain get is followed by an unconditional set.
                SortedObjectVector<T> vector = objectVectorCacheAble.get(key);
                if (vector != null) {
                    vector.add(object);
                    success = objectVectorCacheAble.set(key, vector);
                } else {
                    // An absent entry is treated as done, so the loop ends without creating the
                    // entry or storing the object.
                    success = true;
                }
                ApiLogger.info("sortedObjectVectorCache addTo casFalse so set, tryTime:" + tryTime + ", key:" + key
                        + ", success:" + success + ", object:" + object);
            }
            if (!success) {
                ApiLogger.warn("sortedObjectVectorCache addTo casFalse tryTime:" + tryTime + ", key:" + key
                        + ", object:" + object);
            }
        }

        if (tryTime >= MemCacheUtil.CAS_TIME) {
        }
        // Once enabled, the outcome of the last attempt is returned.
        return success;
    }

    // Without a CAS value, the prepared vector is used to initialise the entry.
    public boolean addToPrepared(long keyId, String keySuffix, T object, SortedObjectVector<T> preparedSortedVector) {
        if (!cacheEnable) {
            return false;
        }

        String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
        int tryTime = 0;
        boolean success = false;

        // The prepared vector is used only when getCas returns null. If it is null too, success
        // stays false, every attempt runs, and the method returns false.
        while (!success && tryTime++ < MemCacheUtil.CAS_TIME) {
            CasValue<SortedObjectVector<T>> vectorCas = objectVectorCacheAble.getCas(key);
            if (vectorCas != null) {
                (vectorCas.getValue()).add(object);
                success = objectVectorCacheAble.cas(key, vectorCas);
            } else if (preparedSortedVector != null) {
                // The caller's vector is changed in place, and add is called on it again on each
                // retry that reaches this branch.
                preparedSortedVector.add(object);
                success = objectVectorCacheAble.set(key, preparedSortedVector);
            }
            if (!success)
                ApiLogger.info("sortedVectorCache add casFalse tryTime:" + tryTime + ", key:" + key + ", object:" + object);
        }

        if (tryTime >= MemCacheUtil.CAS_TIME) {
        }
        return success;
    }

    public boolean deleteFrom(long keyId, String keySuffix, T object) {
        if (!cacheEnable) {
            return false;
        }

        String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
        int tryTime = 0;
        boolean success = false;

        while (!success && tryTime++ < MemCacheUtil.CAS_TIME) {
            CasValue<SortedObjectVector<T>> vectorCas = objectVectorCacheAble.getCas(key);
            if (vectorCas != null) {
                (vectorCas.getValue()).delete(object);
                success = objectVectorCacheAble.cas(key, vectorCas);
            } else {
            	SortedObjectVector<T> vector = objectVectorCacheAble.get(key);
                if (vector != null) {
                    vector.delete(object);
                    success = objectVectorCacheAble.set(key, vector);
                } else {
                    // A missing entry counts as a successful delete, since there is no vector to
                    // remove the object from.
                    success = true;
                }
                ApiLogger.info("sortedObjectVectorCache deleteFrom casFalse so set, tryTime:" + tryTime + ", key:" + key
                        + ", success:" + success + ", object:" + object);
            }
            if (!success) {
                ApiLogger.warn("sortedObjectVectorCache deleteFrom casFalse tryTime:" + tryTime + ", key:" + key
                        + ", object:" + object);
            }
        }

        if (tryTime >= MemCacheUtil.CAS_TIME) {
        }
        return success;

    }

    public boolean set(long keyId, String keySuffix, SortedObjectVector<T> vector) {
        if (!cacheEnable) {
            return false;
        }

        String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
        return objectVectorCacheAble.set(key, vector);
    }

    public boolean delete(long keyId, String keySuffix) {
        if (!cacheEnable) {
            return false;
        }

        String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
        return objectVectorCacheAble.delete(key);
    }

    public SortedObjectVector<T> get(long keyId, String keySuffix) {
        if (!cacheEnable) {
            return null;
        }

        String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
        SortedObjectVector<T> vector = objectVectorCacheAble.get(key);
        return vector;
    }

    public Map<Long, SortedObjectVector<T>> gets(long[] keyIds, String keySuffix) {
        if (!cacheEnable) {
            return null;
        }

        int len = keyIds.length;
        String[] keys = new String[len];
        for (int i = 0; i < len; i++) {
            keys[i] = MemCacheUtil.toKey(String.valueOf(keyIds[i]), keySuffix);
        }
        // Keys are passed in the same order as keyIds, so index i links each result back to its
        // numeric id below.
        Map<String, SortedObjectVector<T>> values = objectVectorCacheAble.getMulti(keys);

        // Ids missing from the cache are left out rather than mapped to null, and repeated ids in
        // keyIds collapse into one map entry.
        Map<Long, SortedObjectVector<T>> vectorMap = new HashMap<Long, SortedObjectVector<T>>();
        for (int i = 0; i < len; i++) {
        	SortedObjectVector<T> value = values.get(keys[i]);
            if (value != null) {
                vectorMap.put(keyIds[i], value);
            }
        }
        // The size test runs first, so the key list is formatted only when some ids missed (or
        // repeated) and debug logging is on.
        if (len != vectorMap.size() && MemCacheUtil.isDebugEnabled())
            ApiLogger.debug("sortedObjectVectorCache gets result size diff keyIds.length:" + len + ", vectorMap.size():"
                    + vectorMap.size() + ", keys:" + Arrays.toString(keys));
        return vectorMap;
    }

    public void setCacheEnable(boolean cacheEnable) {
        this.cacheEnable = cacheEnable;
    }

	public void setObjectVectorCacheAble(CacheAble<SortedObjectVector<T>> objectVectorCacheAble) {
		this.objectVectorCacheAble = objectVectorCacheAble;
	}

}

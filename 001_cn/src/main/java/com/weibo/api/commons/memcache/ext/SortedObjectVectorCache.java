/*
 * Keeps sorted object vectors in a cache under keys built from a numeric id and a suffix, and
 * edits them in place with read-modify-write loops. addTo, addToPrepared and deleteFrom fetch a
 * value with a CAS token, change it, and write it back conditionally. They retry up to
 * MemCacheUtil.CAS_TIME times, and when no CAS value comes back they fall back to a plain get and
 * set. set, delete, get and gets pass straight through to the injected CacheAble. Every public
 * operation first checks cacheEnable, and the CacheAble must be injected through its setter before
 * any call.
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
     * Backing store for every operation. It is null until setObjectVectorCacheAble is called, so
     * an operation reached before then, with caching enabled, throws a NullPointerException.
     */
    private CacheAble<SortedObjectVector<T>> objectVectorCacheAble;

    /**
     * When false, each method returns false for writes or null for reads without contacting the
     * cache.
     */
    private boolean cacheEnable = true;

    public boolean addTo(final long keyId, final String keySuffix, final T object) {

        if(!cacheEnable ) {
            return false;
        }

        final String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
        int tryTime = 0;
        boolean success = false;
        // tryTime++ is a post-increment. With a CAS_TIME of 3, three failed attempts leave tryTime
        // at 4. A first-try success stops the loop with tryTime at 1, because !success
        // short-circuits before the increment.
        while (!success && tryTime++ < MemCacheUtil.CAS_TIME) { // CAS 重试 CAS_TIME 次仍不成功 就不再重试了
            final CasValue<SortedObjectVector<T>> vectorCas = objectVectorCacheAble.getCas(key);
            if (vectorCas != null) {
                // The object is added to the fetched copy first. The cas result decides whether
                // that change is stored, and a false result sends the loop round to fetch afresh.
                vectorCas.getValue().add(object);
                success = objectVectorCacheAble.cas(key, vectorCas);
            } else {
                // No CAS value came back, so the value is re-read with a plain get and written
                // with an unconditional set.
                final SortedObjectVector<T> vector = objectVectorCacheAble.get(key);
                if (vector != null) {
                    vector.add(object);
                    success = objectVectorCacheAble.set(key, vector);
                } else {
                    success = true; // 缓存中不存在,无需更新
                }
                ApiLogger.info("sortedObjectVectorCache addTo casFalse so set, tryTime:" + tryTime + ", key:" + key  + ", success:" + success + ", object:" + object);
            }
            if(!success) {
                ApiLogger.warn("sortedObjectVectorCache addTo casFalse tryTime:" + tryTime + ", key:" + key + ", object:" + object);
            }
        }
        if(tryTime >= MemCacheUtil.CAS_TIME) {
        }

        return success;
    }


    public boolean addToPrepared(final long keyId, final String keySuffix, final T object, final SortedObjectVector<T> preparedSortedVector) {

        if(!cacheEnable ) {
            return false;
        }

        final String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
        int tryTime = 0;
        boolean success = false;
        while (!success && tryTime++ < MemCacheUtil.CAS_TIME) { // CAS 重试 CAS_TIME 次仍不成功 就不再重试了
            final CasValue<SortedObjectVector<T>> vectorCas = objectVectorCacheAble.getCas(key);
            if (vectorCas != null) {
                vectorCas.getValue().add(object);
                success = objectVectorCacheAble.cas(key, vectorCas);
            } else {
                // On a miss, the caller's vector seeds the key. If that vector is null, success
                // stays false and the loop keeps calling getCas until CAS_TIME runs out, then
                // returns false.
                if (preparedSortedVector != null) {
                    // add is called on the caller's own instance, so that vector holds the new
                    // object after the call.
                    preparedSortedVector.add(object);
                    success = objectVectorCacheAble.set(key, preparedSortedVector);
                }
            }
            if(!success) {
                ApiLogger.info("sortedVectorCache add casFalse tryTime:" + tryTime + ", key:" + key + ", object:" + object);
            }
        }
        if(tryTime >= MemCacheUtil.CAS_TIME) {
        }

        return success;
    }

    public boolean deleteFrom(final long keyId, final String keySuffix, final T object) {

        if(!cacheEnable ) {
            return false;
        }

        final String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
        int tryTime = 0;
        boolean success = false;
        while (!success && tryTime++ < MemCacheUtil.CAS_TIME) { // CAS 重试 CAS_TIME 次仍不成功 就不再重试了
            final CasValue<SortedObjectVector<T>> vectorCas = objectVectorCacheAble.getCas(key);
            if (vectorCas != null) {
                // This is the same loop as addTo, with delete in place of add. A miss still counts
                // as success, so deleting from an absent key returns true.
                vectorCas.getValue().delete(object);
                success = objectVectorCacheAble.cas(key, vectorCas);
            } else {
                final SortedObjectVector<T> vector = objectVectorCacheAble.get(key);
                if (vector != null) {
                    vector.delete(object);
                    success = objectVectorCacheAble.set(key, vector);
                } else {
                    success = true; // 缓存中不存在,无需更新
                }
                ApiLogger.info("sortedObjectVectorCache deleteFrom casFalse so set, tryTime:" + tryTime + ", key:" + key  + ", success:" + success + ", object:" + object);
            }
            if(!success) {
                ApiLogger.warn("sortedObjectVectorCache deleteFrom casFalse tryTime:" + tryTime + ", key:" + key + ", object:" + object);
            }
        }
        if(tryTime >= MemCacheUtil.CAS_TIME) {
        }

        return success;
    }


    public boolean set(final long keyId, final String keySuffix, final SortedObjectVector<T> vector) {

        if(!cacheEnable ) {
            return false;
        }

        final String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
        return objectVectorCacheAble.set(key, vector);
    }

    public boolean delete(final long keyId, final String keySuffix) {

        if(!cacheEnable ) {
            return false;
        }

        final String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
        return objectVectorCacheAble.delete(key);
    }

    /**
     * Returns null both when the cache is disabled and when the key is absent, so callers cannot
     * tell the two cases apart.
     */
    public SortedObjectVector<T> get(final long keyId, final String keySuffix) {

        if(!cacheEnable ) {
            return null;
        }

        final String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
        final SortedObjectVector<T> vector = objectVectorCacheAble.get(key);
        return vector;
    }


    /**
     * Builds one key per id, reads them all with one getMulti call, and maps the results back by
     * array index. Missing keys are left out of the map, and duplicate ids collapse into one
     * entry; either makes the size differ from keyIds.length. Returns null when disabled and an
     * empty map when nothing is found.
     */
    public Map<Long, SortedObjectVector<T>> gets(final long[] keyIds, final String keySuffix) {

        if(!cacheEnable ) {
            return null;
        }

        final int len = keyIds.length;
        final String[] keys = new String[len];
        for(int i=0; i<len; i++) {
            keys[i] = MemCacheUtil.toKey(String.valueOf(keyIds[i]), keySuffix);
        }

        final Map<String, SortedObjectVector<T>> values = objectVectorCacheAble.getMulti(keys);
        final Map<Long, SortedObjectVector<T>> vectorMap = new HashMap<Long, SortedObjectVector<T>>();
        for(int i=0; i<len; i++) {
            final SortedObjectVector<T> value = values.get(keys[i]);
            if(value != null) {
                vectorMap.put(keyIds[i], value);
            }
        }
        if(len != vectorMap.size()) {
            if(MemCacheUtil.isDebugEnabled()) {
                ApiLogger.debug("sortedObjectVectorCache gets result size diff keyIds.length:" + len + ", vectorMap.size():" + vectorMap.size() + ", keys:" + Arrays.toString(keys));
            }
        }

        return vectorMap;
    }


    /**
     * 是否开启缓存
     */
    public void setCacheEnable(boolean cacheEnable) {
        this.cacheEnable = cacheEnable;
    }

    public void setObjectVectorCacheAble(CacheAble<SortedObjectVector<T>> objectVectorCacheAble) {
        this.objectVectorCacheAble = objectVectorCacheAble;
    }


}

/*
 * Caches sorted vectors of long values under keys formed from a numeric id and a suffix. addTo,
 * addToPrepared and deleteFrom run a bounded optimistic loop: getCas, modify the returned vector,
 * cas it back, and repeat up to MemCacheUtil.CAS_TIME times while the write is refused. set,
 * delete, get and gets build the key and then delegate directly to the injected CacheAble.
 * cacheEnable gates every call, and setVectorCacheAble must run before any use.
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

public class SortedVectorCache {

    /**
     * Every operation checks this first. Turning it off makes writes return false and reads return
     * null.
     */
    private boolean cacheEnable = true;

    /**
     * Injected store. An enabled operation reached while this is still null fails with a
     * NullPointerException.
     */
    private CacheAble<SortedVector> vectorCacheAble;

    public boolean addTo(final long keyId, final String keySuffix, final long object) {

        if(!cacheEnable ) {
            return false;
        }

        final String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
        int tryTime = 0;
        boolean success = false;
        // The loop stops on the first success; otherwise at most CAS_TIME attempts run. With a
        // CAS_TIME of 2, two failures are followed by the check 2 < 2, which is false, so the
        // method returns false.
        while (!success && tryTime++ < MemCacheUtil.CAS_TIME) { // CAS 重试 CAS_TIME 次仍不成功 就不再重试了
            final CasValue<SortedVector> vectorCas = vectorCacheAble.getCas(key);
            if (vectorCas != null) {
                vectorCas.getValue().add(object);
                success = vectorCacheAble.cas(key, vectorCas);
            } else {
                // Without a CAS value, the vector is re-read and stored with a plain set. A key
                // absent from the cache stays absent and is reported as success, so this method
                // never fills a miss.
                final SortedVector vector = vectorCacheAble.get(key);
                if (vector != null) {
                    vector.add(object);
                    success = vectorCacheAble.set(key, vector);
                } else {
                    success = true; // 缓存中不存在,无需更新
                }
                ApiLogger.info("sortedVectorCache addTo casFalse so set, tryTime:" + tryTime + ", key:" + key  + ", success:" + success + ", object:" + object);
            }
            if(!success) {
                ApiLogger.warn("sortedVectorCache addTo casFalse tryTime:" + tryTime + ", key:" + key + ", object:" + object);
            }
        }
        if(tryTime >= MemCacheUtil.CAS_TIME) {
        }

        return success;
    }


    public boolean addToPrepared(final long keyId, final String keySuffix, final long object, final SortedVector preparedSortedVector) {

        if(!cacheEnable ) {
            return false;
        }

        final String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
        int tryTime = 0;
        boolean success = false;
        while (!success && tryTime++ < MemCacheUtil.CAS_TIME) { // CAS 重试 CAS_TIME 次仍不成功 就不再重试了
            final CasValue<SortedVector> vectorCas = vectorCacheAble.getCas(key);
            if (vectorCas != null) {
                vectorCas.getValue().add(object);
                success = vectorCacheAble.cas(key, vectorCas);
            } else {
                // Unlike addTo, a miss is filled with the caller's vector plus the new element,
                // which creates a cold key. A null prepared vector leaves success false on every
                // attempt.
                if (preparedSortedVector != null) {
                    preparedSortedVector.add(object);
                    success = vectorCacheAble.set(key, preparedSortedVector);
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

    public boolean deleteFrom(final long keyId, final String keySuffix, final long object) {

        if(!cacheEnable ) {
            return false;
        }

        final String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
        int tryTime = 0;
        boolean success = false;
        while (!success && tryTime++ < MemCacheUtil.CAS_TIME) { // CAS 重试 CAS_TIME 次仍不成功 就不再重试了
            final CasValue<SortedVector> vectorCas = vectorCacheAble.getCas(key);
            if (vectorCas != null) {
                // delete is applied to the fetched copy before the conditional write. A rejected
                // cas discards this change, and the next round re-reads the latest stored vector.
                vectorCas.getValue().delete(object);
                success = vectorCacheAble.cas(key, vectorCas);
            } else {
                final SortedVector vector = vectorCacheAble.get(key);
                if (vector != null) {
                    vector.delete(object);
                    success = vectorCacheAble.set(key, vector);
                } else {
                    success = true; // 缓存中不存在,无需更新
                }
                ApiLogger.info("sortedVectorCache deleteFrom casFalse so set, tryTime:" + tryTime + ", key:" + key  + ", success:" + success + ", object:" + object);
            }
            if(!success) {
                ApiLogger.warn("sortedVectorCache deleteFrom casFalse tryTime:" + tryTime + ", key:" + key + ", object:" + object);
            }
        }
        if(tryTime >= MemCacheUtil.CAS_TIME) {
        }

        return success;
    }


    /**
     * Writes unconditionally, without a CAS check, and replaces whatever vector is stored under
     * the key.
     */
    public boolean set(final long keyId, final String keySuffix, final SortedVector vector) {

        if(!cacheEnable ) {
            return false;
        }

        final String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
        return vectorCacheAble.set(key, vector);
    }

    public boolean delete(final long keyId, final String keySuffix) {

        if(!cacheEnable ) {
            return false;
        }

        final String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
        return vectorCacheAble.delete(key);
    }

    /**
     * A null result means either caching is disabled or the key is not cached.
     */
    public SortedVector get(final long keyId, final String keySuffix) {

        if(!cacheEnable ) {
            return null;
        }

        final String key = MemCacheUtil.toKey(String.valueOf(keyId), keySuffix);
        final SortedVector vector = vectorCacheAble.get(key);
        return vector;
    }


    /**
     * keyIds must not be null, because its length is read at once. Results are matched to ids by
     * position in keys, so each id maps to the value stored under its own key. Ids with no cached
     * value are simply absent, and a size mismatch is only logged at debug level.
     */
    public Map<Long, SortedVector> gets(final long[] keyIds, final String keySuffix) {

        if(!cacheEnable ) {
            return null;
        }

        final int len = keyIds.length;
        final String[] keys = new String[len];
        for(int i=0; i<len; i++) {
            keys[i] = MemCacheUtil.toKey(String.valueOf(keyIds[i]), keySuffix);
        }

        final Map<String, SortedVector> values = vectorCacheAble.getMulti(keys);
        final Map<Long, SortedVector> vectorMap = new HashMap<Long, SortedVector>();
        for(int i=0; i<len; i++) {
            final SortedVector value = values.get(keys[i]);
            if(value != null) {
                vectorMap.put(keyIds[i], value);
            }
        }
        if(len != vectorMap.size()) {
            if(MemCacheUtil.isDebugEnabled()) {
                ApiLogger.debug("sortedVectorCache gets result size diff keyIds.length:" + len + ", vectorMap.size():" + vectorMap.size() + ", keys:" + Arrays.toString(keys));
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

    public void setVectorCacheAble(CacheAble<SortedVector> vectorCacheAble) {
        this.vectorCacheAble = vectorCacheAble;
    }

}

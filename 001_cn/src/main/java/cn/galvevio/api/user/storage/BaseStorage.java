/*
 * Has the same shape as BaseCacheAble, but wraps the project's own StorageAble instead of a
 * CacheAble client. It provides expiry constants, an UpdateType enum and a delete that times the
 * storage call and turns failures into false. The protected cacheStorage field must be filled
 * through setCacheStorage before delete runs.
 */
package cn.galvevio.api.user.storage;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.user.storage.cache.StorageAble;

import java.util.Date;

public abstract class BaseStorage<T> {

    public static final String nullValue4Cache = "nll";
    
    /**
     * Expiry durations are in milliseconds: 10 * 60 * 1000 = 600,000 for ten minutes, and 30 * 60
     * * 1000 = 1,800,000 for thirty minutes.
     */
    public static final long CACHE_EXPDATE_5M = 5 * 60 * 1000L;

    public static final long CACHE_EXPDATE_10M = 10 * 60 * 1000L;

    public static final long CACHE_EXPDATE_30M = 30 * 60 * 1000L;

    public static final long CACHE_EXPDATE_120H = 120 * 60 * 60 * 1000L;
    
    public static final Date CACHE_EXPDATE_5M_DATE = new Date(CACHE_EXPDATE_5M);

    public static final Date CACHE_EXPDATE_10M_DATE = new Date(CACHE_EXPDATE_10M);
    
    public static final Date CACHE_EXPDATE_30M_DATE = new Date(CACHE_EXPDATE_30M);

    public static final Date CACHE_EXPDATE_120H_DATE = new Date(CACHE_EXPDATE_120H);

    public enum UpdateType {
        add, delete
    };

    protected StorageAble<T> cacheStorage;

    protected static final int CAS_RETRY_TIMES = 5;

    public StorageAble<T> getCacheStorage() {
        return cacheStorage;
    }

    public void setCacheStorage(StorageAble<T> cacheStorage) {
        this.cacheStorage = cacheStorage;
    }
    
    public boolean delete(String key) {
        try {
            long start = System.currentTimeMillis();
            boolean result = this.cacheStorage.delete(key);
            long end = System.currentTimeMillis();
            // Deletes slower than 500 ms are logged with their cost, for example cost time=730.
            // The result is returned either way.
            if (end - start > 500) {
                ApiLogger.logForTest(new StringBuilder(256).append(this.getClass().getName()
                        + " deleteByKey , cost time=").append(end - start));
            }
            return result;
        } catch (Exception e) {
            ApiLogger.error(this.getClass().getName() + " deleteByKey fail, " + "[key]=[" + key + "]", e);
            // With no storage set, the NullPointerException is caught here as well. Every
            // exception is logged with the key and reported as false.
            return false;
        }
    }
}

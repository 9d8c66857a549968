/*
 * A base for cache-backed stores. It holds an injected CacheAble client, shared expiry constants
 * and an UpdateType enum. Its delete wraps the client call with timing and error handling.
 * Subclasses reach the client through the protected cacheStorage field, which setCacheStorage must
 * fill before delete is called.
 */
package cn.galvevio.api.user.storage;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.commons.memcache.CacheAble;

import java.util.Date;

public abstract class BaseCacheAble<T> {

    public static final String nullValue4Cache = "nll";
    
    /**
     * Expiry durations are in milliseconds: 5 * 60 * 1000 = 300,000 for five minutes, and 120 * 60
     * * 60 * 1000 = 432,000,000 for 120 hours.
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

    protected CacheAble<T> cacheStorage;

    protected static final int CAS_RETRY_TIMES = 5;

    public CacheAble<T> getCacheStorage() {
        return cacheStorage;
    }

    public void setCacheStorage(CacheAble<T> cacheStorage) {
        this.cacheStorage = cacheStorage;
    }
    
    public boolean delete(String key) {
        try {
            long start = System.currentTimeMillis();
            boolean result = this.cacheStorage.delete(key);
            long end = System.currentTimeMillis();
            // A call that takes over 500 ms is logged with its cost and still returns its result.
            // For example, a 620 ms delete logs cost time=620.
            if (end - start > 500) {
                ApiLogger.logForTest(new StringBuilder(256).append(this.getClass().getName()
                        + " deleteByKey , cost time=").append(end - start));
            }
            return result;
        } catch (Exception e) {
            ApiLogger.error(this.getClass().getName() + " deleteByKey fail, " + "[key]=[" + key + "]", e);
            // Any exception from the client, including the NullPointerException thrown when no
            // storage was set, is logged with the key and returned as false, so false covers both
            // a failed call and an unsuccessful delete.
            return false;
        }
    }
}

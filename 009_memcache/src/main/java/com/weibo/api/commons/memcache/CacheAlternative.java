/*
 * Routes every CacheAble operation to one of two delegate caches, choosing per call through a
 * runtime switcher, and optionally logs the target and outcome of each call. init must run after
 * both caches are set: it rejects a missing cache and registers the switcher under the configured
 * name and default value. Each operation calls getCache, forwards its arguments unchanged to the
 * chosen cache, logs when tracing is on, and returns the delegate's result as is. No operation
 * falls back to the other cache on failure, so exceptions from the delegate propagate to the
 * caller.
 */
package com.weibo.api.commons.memcache;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.norvanor.memcached.CasValue;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.Date;
import java.util.Map;

public class CacheAlternative<T> implements CacheAble<T> {
    
    /**
     * 优先使用cache
     */
    protected CacheAble<T> preferredCache;
    
    /**
     * 备者cache
     */
    protected CacheAble<T> backupCache;
    
    /**
     * 跟踪日志开关
     */
    private boolean traceEnable = true;
    
    /**
     * 备者cache切换名称
     */
    private String useBackupSwitcherName = "feature.cache.alternative.backup.enable";
    
    /**
     * 备者cache切换默认值
     */
    private boolean useBackupSwitcherDefault = false;
    
    /**
     * 备者cache切换
     */
    private Switcher useBackupSwitcher = null;

    public CacheAble<T> getPreferredCache() {
        return preferredCache;
    }

    public void setPreferredCache(CacheAble<T> preferredCache) {
        this.preferredCache = preferredCache;
    }

    public CacheAble<T> getBackupCache() {
        return backupCache;
    }

    public void setBackupCache(CacheAble<T> backupCache) {
        this.backupCache = backupCache;
    }

    public String getUseBackupSwitcherName() {
        return useBackupSwitcherName;
    }

    public void setUseBackupSwitcherName(String useBackupSwitcherName) {
        this.useBackupSwitcherName = useBackupSwitcherName;
    }

    public boolean isUseBackupSwitcherDefault() {
        return useBackupSwitcherDefault;
    }

    public void setUseBackupSwitcherDefault(boolean useBackupSwitcherDefault) {
        this.useBackupSwitcherDefault = useBackupSwitcherDefault;
    }

    public Switcher getUseBackupSwitcher() {
        return useBackupSwitcher;
    }

    public void setUseBackupSwitcher(Switcher useBackupSwitcher) {
        this.useBackupSwitcher = useBackupSwitcher;
    }

    public boolean isTraceEnable() {
        return traceEnable;
    }

    public void setTraceEnable(boolean traceEnable) {
        this.traceEnable = traceEnable;
    }

    /**
     * Must run before the switcher can take effect. Until then, useBackupSwitcher is null unless
     * it was injected directly, and getCache picks the preferred cache.
     */
    public void init() {
        if (preferredCache ==null || backupCache == null) {
            throw new IllegalArgumentException("preferredCache and backupCache must not be null.");
        }
        // A null name skips registration and keeps any switcher injected through
        // setUseBackupSwitcher. A non-null name replaces that switcher with the registered one.
        if (useBackupSwitcherName != null) {
            SwitcherManager switcherManager = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();
            this.useBackupSwitcher = switcherManager.registerSwitcher(useBackupSwitcherName, useBackupSwitcherDefault);
        }
        ApiLogger.info("CacheAlternative.init, preferredCache : " + preferredCache + ", backupCache : " + backupCache + ", useBackupSwitcher : " + useBackupSwitcher);
    }
    
    /**
     * The switcher is read on every call, so flipping it at runtime redirects later calls without
     * re-initialising. An open switcher selects the backup cache; a null or closed switcher
     * selects the preferred cache.
     */
    protected CacheAble<T> getCache() {
        if (useBackupSwitcher!=null && useBackupSwitcher.isOpen()) {
            return backupCache;
        }
        return preferredCache;
    }
    
    @Override
    public T get(String key) {
        // The cache is resolved once and reused for both the call and the log line. The log
        // therefore names the cache that actually served the request, even if the switcher flips
        // during the call.
        CacheAble<T> cache = getCache();
        T obj = cache.get(key);
        if (traceEnable) {
            ApiLogger.info("CacheAlternative.get, key : " + key + ", from : " + cache + ", result : " + (obj != null));
        }
        return obj;
    }

    @Override
    public Map<String, T> getMulti(String[] keys) {
        CacheAble<T> cache = getCache();
        Map<String, T> map = cache.getMulti(keys);
        if (traceEnable) {
            // Only sizes are logged, not the keys, and a null array or null map counts as zero.
            // For example, 5 keys with 3 hits logs "keys : 5" and "result : 3".
            int keySize = keys != null ? keys.length : 0;
            int mapSize = map != null ? map.size() : 0;
            ApiLogger.info("CacheAlternative.getMulti, keys : " + keySize + ", from : " + cache + ", result : " + mapSize);
        }
        return map;

    }

    @Override
    public boolean set(String key, T value) {
        CacheAble<T> cache = getCache();
        boolean result =  cache.set(key, value);
        if (traceEnable) {
            ApiLogger.info("CacheAlternative.set, key : " + key + ", to : " + cache + ", result : " + result);
        }
        return result;
    }

    @Override
    public boolean set(String key, T value, Date expdate) {
        CacheAble<T> cache = getCache();
        // The expiry date is passed through untouched, so any validation of expiry is left to the
        // delegate.
        boolean result =  cache.set(key, value, expdate);
        if (traceEnable) {
            ApiLogger.info("CacheAlternative.set, key : " + key + ", to : " + cache + ", result : " + result);
        }
        return result;
    }

    @Override
    public boolean add(String key, T value) {
        CacheAble<T> cache = getCache();
        boolean result =  cache.add(key, value);
        if (traceEnable) {
            ApiLogger.info("CacheAlternative.add, key : " + key + ", to : " + cache + ", result : " + result);
        }
        return result;
    }

    @Override
    public boolean add(String key, T value, Date expdate) {
        CacheAble<T> cache = getCache();
        boolean result =  cache.add(key, value, expdate);
        if (traceEnable) {
            ApiLogger.info("CacheAlternative.add, key : " + key + ", to : " + cache + ", result : " + result);
        }
        return result;
    }

    @Override
    public CasValue<T> getCas(String key) {
        CacheAble<T> cache = getCache();
        // The CAS token comes from whichever cache is current. If the switcher flips before the
        // matching cas call, that call is sent to the other cache.
        CasValue<T> obj = cache.getCas(key);
        if (traceEnable) {
            ApiLogger.info("CacheAlternative.getCas, key : " + key + ", from : " + cache + ", result : " + (obj != null));
        }
        return obj;
    }

    @Override
    public boolean cas(String key, CasValue<T> value) {
        CacheAble<T> cache = getCache();
        boolean result =  cache.cas(key, value);
        if (traceEnable) {
            ApiLogger.info("CacheAlternative.cas, key : " + key + ", to : " + cache + ", result : " + result);
        }
        return result;
    }

    @Override
    public boolean cas(String key, CasValue<T> value, Date expdate) {
        CacheAble<T> cache = getCache();
        boolean result =  cache.cas(key, value, expdate);
        if (traceEnable) {
            ApiLogger.info("CacheAlternative.cas, key : " + key + ", to : " + cache + ", result : " + result);
        }
        return result;
    }

    @Override
    public boolean delete(String key) {
        CacheAble<T> cache = getCache();
        // Deletes only from the selected cache, so any copy of the key in the other cache remains.
        boolean result =  cache.delete(key);
        if (traceEnable) {
            ApiLogger.info("CacheAlternative.delete, key : " + key + ", from : " + cache + ", result : " + result);
        }
        return result;
    }

}

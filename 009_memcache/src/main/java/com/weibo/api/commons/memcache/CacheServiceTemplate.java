/*
 * Presents a direct memcache client and a backup CacheAble as one CacheAble, and can rebuild the
 * backup from pool configuration pushed by a cache-service notifier. Each operation wraps its work
 * in a Callable and hands it to callable(). callable() uses the direct client only when the client
 * is set and both this instance's switcher and a process-wide global switcher are on, retrying on
 * the backup after a RuntimeException. Otherwise it uses the backup and records timing stats. init
 * must run after the setters: it registers the instance switcher when a client exists and, when no
 * backup was given but a notifier was, subscribes so that call() can build the backup. Writes
 * replace expiry dates that fall strictly between maxLowerExpireDate and maxUpperExpireDate with
 * maxLowerExpireDate.
 */
package com.weibo.api.commons.memcache;

import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.galvevio.api.commons.cache.driver.VikaCacheClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.motan.client.memcache.CacheServerConf;
import com.weibo.api.motan.client.memcache.CacheServerPoolConf;
import com.weibo.api.motan.client.memcache.CacheServiceRecoveryConfigNotifer;
import com.weibo.api.motan.client.memcache.CacheServiceRecoveryNotifyCallback;
import com.weibo.api.motan.client.memcache.util.CacheServiceRecoveryClientUtil;
import com.weibo.api.motan.util.StatsUtil;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * 使用cacheservice cacheable控制cache切换。
 * 开关关闭时使用backup cache。
 */
public class CacheServiceTemplate<T> implements CacheAble<T>, CacheServiceRecoveryNotifyCallback{
    
    
    /**
     * name() is appended to vikaStatPrefix to form the stats key recorded on the backup path, for
     * example the prefix followed by GET.
     */
    private enum MethodType {SET, SET_CAS, CAS, GET, GETS, GET_MULTI, ADD, DELETE}

    /**
     * 开关打开时使用的client
     */
    private MemcacheClient memcachedClient;
    
    /**
     * 备份cache：开关关闭时使用，或memcachedClient调用异常时作为fallback。
     */
    private CacheAble<T> backupCache;
    
    /**
     * 开关
     */
    private Switcher motanMcSwitcher;
    /**
     * 全局开关：与单独的开关同时打开时才使用memcachedClient
     */
    private static final String globalMotanMcSwitcherName = "feature.cacheservice.cacheable.all";
    /**
     * Registered once when the class loads, defaulting to on, and shared by every instance.
     * Turning it off sends all instances to the backup path whatever their own switcher says.
     */
    private static final Switcher globalSwitcher = SwitcherManagerFactoryLoader
            .getSwitcherManagerFactory().getSwitcherManager()
            .registerSwitcher(globalMotanMcSwitcherName, Boolean.TRUE);
    
    /**
     * 开关配置名称
     */
    private String motanMcSwitcherName = "feature.cacheservice.cacheable.default";
    
    /**
     * 开关默认值
     */
    private boolean useMotanMcClient = false;

    /**
     * write过期时间
     */
    private Date expireTime;
    
    /**
     * 过期时间设置值
     */
    private long expire = 0;

    /**
     * 以字符串存储查询时是否判断原始类型Primitive
     */
    private boolean primitiveAsString = false;
    
    /**
     * 连接池大小
     */
    private int minConnections = 1;
    /**
     * Together with minConnections and primitiveAsString, copied into every CacheServerConf built
     * by createBackupCache. Changes affect only backups built afterwards.
     */
    private int maxConnections = 10;

    /**
     * MemCacheTemplate属性
     */
    private Boolean readOnly;
    /**
     * These Boolean fields, like readOnly, stay null until their setter runs. createBackupCache
     * copies only the non-null ones into a new MemCacheTemplate.
     */
    private Boolean updateSlaveL1;
    private Boolean forceWriteAll;
    private Boolean updateMasterL1;

    /**
     * 服务发现依赖属性
     */
    private String group;
    private String namespace;
    /**
     * When set and no backup was injected, init subscribes through it with group and namespace,
     * and destroy unsubscribes with the same pair.
     */
    private CacheServiceRecoveryConfigNotifer cacheServiceRecoveryConfigNotifer;
    /**
     * A single-thread scheduler, static and shared by all instances, that runs the delayed
     * destruction of replaced backup caches.
     */
    private static ScheduledExecutorService scheduleExecutor = Executors.newScheduledThreadPool(1);
    
    /**
     * 统计前缀
     */
    private static final String vikaStatPrefix = "memcache://" + VikaCacheClient.class.getName() + ".";


    public void init() {
        // The instance switcher is registered only when a direct client is present. Without a
        // client, motanMcSwitcher stays null and callable() never takes the client path.
        if (memcachedClient != null) {
            // motanMcSwitcher 初始化
            motanMcSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
                    .getSwitcherManager().registerSwitcher(motanMcSwitcherName, useMotanMcClient);
        }

        // Discovery is used only when no backup was injected, and it registers this object as the
        // callback so configuration pushes reach call(). Until call() has run, backupCache is null
        // and any operation reaching the backup path throws.
        if (backupCache == null && cacheServiceRecoveryConfigNotifer != null) {
            // 参数检查
            if (StringUtils.isBlank(group) || StringUtils.isBlank(namespace)) {
                throw new IllegalArgumentException("CacheServiceTemplate init error: group is null or namespace is null");
            }
            // 使用服务发现的client
            cacheServiceRecoveryConfigNotifer.subscribe(group, namespace, this);
        }
    }

    /**
     * Only unsubscribes. The clients held by the current backup cache are not destroyed here.
     */
    public void destroy() {
        if (cacheServiceRecoveryConfigNotifer != null) {
            cacheServiceRecoveryConfigNotifer.unSubscribe(group, namespace, this);
        }
    }
    
    @Override
    public T get(final String key) {
        // The client path passes a null backup and the backup path passes a null client, so each
        // run of the callback targets exactly one store.
        return callable(new Callable<T>() {
            public T callable(MemcacheClient client, CacheAble backupCache) {
                if (client != null) {
                    return (T) client.get(key);
                } else if (backupCache != null) {
                    return (T) backupCache.get(key);
                } else {
                    return null;
                }
            }
        }, MethodType.GET);
    }

    @Override
    public Map<String, T> getMulti(final String[] keys) {
        return callable(new Callable<Map<String, T>>() {
            public Map<String, T> callable(MemcacheClient client, CacheAble backupCache) {
                if (client != null) {
            		Map<String, T> result  = (Map) client.getMulti(keys);
            		// Entries whose value is null are pruned, so callers see only hits: requested
            		// a, b, c with a result of {a:1, b:null} returns {a:1}. The loop walks the
            		// requested keys rather than the map, which avoids removing from the map while
            		// iterating it.
            		if(result != null && !result.isEmpty()){
            			for(String key:keys){
            				if (result.get(key) == null) {
            					result.remove(key);
            				}
            			}
            		}
                    return result;
                } else if (backupCache != null) {
                    return backupCache.getMulti(keys);
                } else {
                    return null;
                }
            }
        }, MethodType.GET_MULTI);
    }

    @Override
    public boolean set(final String key, final T value) {
        // expireTime is null until setExpire runs, in which case a null date is passed on to the
        // target.
        return this.set(key, value, this.expireTime);
    }

    @Override
    public boolean set(final String key, final T value, final Date date) {
        final Date expdate;
        // Only dates strictly between the two bounds are replaced. Null, dates at or below
        // maxLowerExpireDate, and dates at or above maxUpperExpireDate pass through unchanged.
        if (date != null && date.getTime() > maxLowerExpireDate.getTime() && date.getTime() < maxUpperExpireDate.getTime()) {
            ApiLogger.warn("CacheServiceTemplate add invalid expdate, expdate'minute:" + (date.getTime() / 1000 / 60) + ", so use maxLowerExpire:" + 43200);
            expdate = maxLowerExpireDate;
        } else {
            expdate = date;
        }
        return callable(new Callable<Boolean>() {
            public Boolean callable(MemcacheClient client, CacheAble backupCache ) {
                if (client != null) {
                    return client.set(key, value, expdate);
                } else if (backupCache != null) {
                    return backupCache.set(key, value, expdate);
                } else {
                    return false;
                }
            }
        }, MethodType.SET);
    }

    @Override
    public boolean add(String key, T value) {
        return this.add(key, value, this.expireTime);
    }

    @Override
    public boolean add(final String key, final T value, final Date date) {
        final Date expdate;
        // Same window check as set, applied before either target sees the date.
        if (date != null && date.getTime() > maxLowerExpireDate.getTime() && date.getTime() < maxUpperExpireDate.getTime()) {
            ApiLogger.warn("CacheServiceTemplate add invalid expdate, expdate'minute:" + (date.getTime() / 1000 / 60) + ", so use maxLowerExpire:" + 43200);
            expdate = maxLowerExpireDate;
        } else {
            expdate = date;
        }
        return callable(new Callable<Boolean>() {
            public Boolean callable(MemcacheClient client, CacheAble backupCache ) {
                if (client != null) {
                    return client.add(key, value, expdate);
                } else if (backupCache != null) {
                    return backupCache.add(key, value, expdate);
                } else {
                    return false;
                }
            }
        }, MethodType.ADD);
    }

    @Override
    public CasValue<T> getCas(final String key) {
        return callable(new Callable<CasValue<T>>() {
            @Override
            public CasValue<T> callable(MemcacheClient client, CacheAble backupCache) {
                if (client != null) {
                    // The client's gets result is cast to CasValue; the token it carries is what
                    // cas later sends back.
                    return (CasValue) client.gets(key);
                } else if (backupCache != null) {
                    return backupCache.getCas(key);
                } else {
                    return null;
                }
            }
        }, MethodType.GETS);
    }

    @Override
    public boolean cas(String key, CasValue<T> value) {
        return this.cas(key, value, this.expireTime);
    }

    @Override
    public boolean cas(final String key, final CasValue<T> value, final Date date) {
        final Date expdate;
        // Same expiry window as set and add, so a CAS write cannot keep a date that those methods
        // would replace.
        if (date != null && date.getTime() > maxLowerExpireDate.getTime() && date.getTime() < maxUpperExpireDate.getTime()) {
            ApiLogger.warn("CacheServiceTemplate add invalid expdate, expdate'minute:" + (date.getTime() / 1000 / 60) + ", so use maxLowerExpire:" + 43200);
            expdate = maxLowerExpireDate;
        } else {
            expdate = date;
        }
        return callable(new Callable<Boolean>() {
            public Boolean callable(MemcacheClient client, CacheAble backupCache ) {
                if (client != null) {
                    return client.cas(key, (CasValue) value, expdate);
                } else if (backupCache != null) {
                    return backupCache.cas(key, value, expdate);
                } else {
                    return false;
                }
            }
        }, MethodType.CAS);
    }

    @Override
    public boolean delete(final String key) {
        return callable(new Callable<Boolean>() {
            public Boolean callable(MemcacheClient client, CacheAble backupCache  ) {
                if (client != null) {
                    return client.delete(key);
                } else if (backupCache != null) {
                    return backupCache.delete(key);
                } else {
                    return false;
                }
            }
        }, MethodType.DELETE);
    }

    private <V> V callable(Callable<V> callable, MethodType type) {
        // The client path needs all four conditions: a registered instance switcher, that switcher
        // on, a client, and the global switcher on.
        if (this.motanMcSwitcher != null && this.motanMcSwitcher.booleanValue() && memcachedClient != null && globalSwitcher.booleanValue()) {
            try {
                return callable.callable(memcachedClient, null);
            } catch (RuntimeException e) {
                // A RuntimeException from the client is retried once on the backup when one exists
                // and is rethrown otherwise. The retry is not timed or recorded in stats.
                if (backupCache != null) {
                    return callable.callable(null, backupCache);
                } else {
                    throw e;
                }
            }
        } else if (backupCache != null) {
            // Stats are recorded only on the normal backup path. The call passes the end time and
            // the elapsed milliseconds twice, always with NORMAL status. An exception from the
            // backup skips the stats call.
            long start = System.currentTimeMillis();
            V result = callable.callable(null, backupCache);
            long end = System.currentTimeMillis();
            StatsUtil.accessStatistic(vikaStatPrefix + type.name(), end, end - start, end - start, StatsUtil.AccessStatus.NORMAL);
            return result;
        } else {
            // Reached when the client path is not enabled and no backup exists, for example before
            // discovery has delivered a configuration.
            throw new NullPointerException("CacheServiceTemplate backupCache is null");
        }
    }

    /**
     * cache回调接口
     */
    @Override
    public synchronized void call(final CacheServerPoolConf poolConf) {
        // The old backup is captured before the field is replaced so its clients can be released
        // later. The method is synchronized so concurrent pushes do not interleave, but operations
        // read backupCache without the lock. The 500 ms delay lets calls that already picked up
        // the old instance finish before its clients are destroyed.
        final MemCacheTemplate<T> backup = (MemCacheTemplate<T>) backupCache;
        backupCache = createBackupCache(poolConf);
        scheduleExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    destroyBackupCache(backup);
                } catch (Exception e) {
                    ApiLogger.warn("destroyBackupCache false in cs callback", e);
                }
            }
        }, 500, TimeUnit.MILLISECONDS);
        ApiLogger.info("CacheServiceTemplate createBackupCache success: " + poolConf.toString());
    }

    /**
     * 创建备使用的cache
     */
    private CacheAble<T> createBackupCache(CacheServerPoolConf poolConf) {
        // Builds a fresh MemCacheTemplate from the pushed pool configuration. Every client gets
        // its pool's distribution and hash plus the shared primitiveAsString and connection
        // limits. Master and slave are optional; an absent one is left unset.
        MemCacheTemplate<T> backup = new MemCacheTemplate<T>();
        // 设置过期时间
        backup.setExpire(expire);
        // 设置Master
        if (poolConf.getMaster() != null) {
            CacheServerConf masterServerConf = new CacheServerConf(
                    poolConf.getMaster(), 
                    poolConf.getPoolDistribution(poolConf.getMaster()), 
                    poolConf.getPoolHash(poolConf.getMaster()),
                    primitiveAsString, minConnections, maxConnections);
            backup.setMaster(CacheServiceRecoveryClientUtil.createClient(masterServerConf));
        }
        // 设置Slave
        if (poolConf.getSlave() != null) {
            CacheServerConf slaveServerConf = new CacheServerConf(
                    poolConf.getSlave(), 
                    poolConf.getPoolDistribution(poolConf.getSlave()), 
                    poolConf.getPoolHash(poolConf.getSlave()),
                    primitiveAsString, minConnections, maxConnections);
            backup.setSlave(CacheServiceRecoveryClientUtil.createClient(slaveServerConf));
        }
        // 设置MasterL1
        if (poolConf.getMasterL1s() != null && !poolConf.getMasterL1s().isEmpty()) {
            List<MemcacheClient> masterL1s = new ArrayList<MemcacheClient>();
            for (String serverPort : poolConf.getMasterL1s()) {
                // 去除与master相同的，无意义
                if (StringUtils.equals(poolConf.getMaster(), serverPort)) {
                    continue;
                }
                // 创建Client
                CacheServerConf serverConf = new CacheServerConf(
                        serverPort, 
                        poolConf.getPoolDistribution(serverPort), 
                        poolConf.getPoolHash(serverPort),
                        primitiveAsString, minConnections, maxConnections);
                masterL1s.add(CacheServiceRecoveryClientUtil.createClient(serverConf));
            }
            // The list can be empty when every L1 address matched the master.
            backup.setMasterL1List(masterL1s);
        }
        // 设置SlaveL1
        if (poolConf.getSlaveL1s() != null && !poolConf.getSlaveL1s().isEmpty()) {
            List<MemcacheClient> slaveL1s = new ArrayList<MemcacheClient>();
            for (String serverPort : poolConf.getSlaveL1s()) {
                // 去除与slave相同的，无意义
                if (StringUtils.equals(poolConf.getSlave(), serverPort)) {
                    continue;
                }
                // 创建Client
                CacheServerConf serverConf = new CacheServerConf(serverPort, 
                        poolConf.getPoolDistribution(serverPort), 
                        poolConf.getPoolHash(serverPort),
                        primitiveAsString, minConnections, maxConnections);
                slaveL1s.add(CacheServiceRecoveryClientUtil.createClient(serverConf));
            }
            backup.setSlaveL1List(slaveL1s);
        }
        // 其它配置
        if(readOnly != null) {
            // Applying the flags last means each backup built by call() inherits whatever the
            // setters have stored so far.
            backup.setReadOnly(readOnly);
        }
        if(updateSlaveL1 != null) {
            backup.setUpdateSlaveL1(updateSlaveL1);
        }
        if(forceWriteAll != null) {
             backup.setForceWriteAll(forceWriteAll);
        }
        if(updateMasterL1 != null) {
            backup.setUpdateMasterL1(updateMasterL1);
        }
        return backup;
    }

    /**
     * 销毁旧备份cache中的所有client，单个client出错不影响其它client
     */
    private void destroyBackupCache(MemCacheTemplate<T> backup) {
        // The old backup is null on the first push, when no earlier backup existed.
        if (backup == null) {
            return ;
        }
        // Each client is cast to VikaCacheClient because destroy is called through that type.
        // Master, slave and both L1 lists are released in that order.
        if (backup.getMaster() != null) {
            try {
                ((VikaCacheClient) backup.getMaster()).destroy();
            } catch (Exception e) {
                ApiLogger.error("CacheServiceTemplate destroyBackupCache error: destroy master error group " + group + " " + namespace, e);
            }
        }
        if (backup.getSlave() != null) {
            try {
                ((VikaCacheClient) backup.getSlave()).destroy();
            } catch (Exception e) {
                ApiLogger.error("CacheServiceTemplate destroyBackupCache error: destroy slave error group " + group + " " + namespace, e);
            }
        }
        if (backup.getMasterL1List() != null) {
            for (MemcacheClient client : backup.getMasterL1List()) {
                try {
                    ((VikaCacheClient) client).destroy();
                } catch (Exception e) {
                    ApiLogger.error("CacheServiceTemplate destroyBackupCache error: destroy master_l1 error group " + group + " " + namespace, e);
                }
            }
        }
        if (backup.getSlaveL1List() != null) {
            for (MemcacheClient client : backup.getSlaveL1List()) {
                try {
                    ((VikaCacheClient) client).destroy();
                } catch (Exception e) {
                    ApiLogger.error("CacheServiceTemplate destroyBackupCache error: destroy slave_l1 error group " + group + " " + namespace, e);
                }
            }
        }
    }

    /**
     * expire is in minutes: 10 becomes a Date of 600000 ms since the epoch. Values below 0 or
     * above 43200 are replaced by a clone of maxLowerExpireDate, and expire is set to 43200.
     * expire feeds backups built later; expireTime is the default date for the two-argument set,
     * add and cas.
     */
    public void setExpire(long expire) {
        expireTime = null;
        if (expire < 0 || expire > 43200L) {
            ApiLogger.warn("CacheServiceTemplate setExpire invalid, expire:" + expire + ", so use maxLowerExpire:" + 43200);
            expireTime = (Date)maxLowerExpireDate.clone();
            this.expire = 43200L;
        } else {
            expireTime = new Date(60 * 1000 * expire);
            this.expire = expire;
        }
    }

    /**
     * Must be set before init, because init registers the instance switcher only when a client is
     * present.
     */
    public void setMemcachedClient(MemcacheClient memcachedClient) {
        this.memcachedClient = memcachedClient;
    }

    /**
     * A backup set before init suppresses the discovery subscription there.
     */
    public void setBackupCache(CacheAble<T> backupCache) {
        this.backupCache = backupCache;
    }

    public void setMotanMcSwitcherName(String motanMcSwitcherName) {
        this.motanMcSwitcherName = motanMcSwitcherName;
    }

    public void setUseMotanMcClient(boolean useMotanMcClient) {
        this.useMotanMcClient = useMotanMcClient;
    }

    public void setPrimitiveAsString(boolean primitiveAsString) {
        this.primitiveAsString = primitiveAsString;
    }

    public void setCacheServiceRecoveryConfigNotifer(CacheServiceRecoveryConfigNotifer cacheServiceRecoveryConfigNotifer) {
        this.cacheServiceRecoveryConfigNotifer = cacheServiceRecoveryConfigNotifer;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setMinConnections(int minConnections) {
        this.minConnections = minConnections;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Pushes the flag into an existing MemCacheTemplate backup and stores it for backups built
     * later by call().
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        if(backupCache != null && backupCache instanceof MemCacheTemplate) {
            ((MemCacheTemplate) backupCache).setReadOnly(readOnly);
        }
    }

    public boolean isUpdateSlaveL1() {
        return updateSlaveL1;
    }

    /**
     * Like setReadOnly, applies to both the current MemCacheTemplate backup and future ones.
     */
    public void setUpdateSlaveL1(boolean updateSlaveL1) {
        this.updateSlaveL1 = updateSlaveL1;
        if(backupCache != null && backupCache instanceof MemCacheTemplate) {
            ((MemCacheTemplate) backupCache).setUpdateSlaveL1(updateSlaveL1);
        }
    }
    
    public boolean isUpdateMasterL1() {
        return updateMasterL1;
    }

    /**
     * Only stored: it reaches backups built afterwards by createBackupCache, not the current one.
     */
    public void setUpdateMasterL1(boolean updateMasterL1) {
        this.updateMasterL1 = updateMasterL1;
    }

    public boolean isForceWriteAll() {
        return forceWriteAll;
    }

    /**
     * Applied to the current MemCacheTemplate backup and stored for future ones.
     */
    public void setForceWriteAll(boolean forceWriteAll) {
        this.forceWriteAll = forceWriteAll;
        if(backupCache != null && backupCache instanceof MemCacheTemplate) {
            ((MemCacheTemplate) backupCache).setForceWriteAll(forceWriteAll);
        }
    }

    public CacheAble<T> getBackupCache() {
        return backupCache;
    }

    public CacheServiceRecoveryConfigNotifer getCacheServiceRecoveryConfigNotifer() {
        return cacheServiceRecoveryConfigNotifer;
    }
}

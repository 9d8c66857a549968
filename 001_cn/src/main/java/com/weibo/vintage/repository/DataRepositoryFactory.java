/*
 * Read-through cache over two DataRepository sources. get() serves from memory first, then from
 * the remote repository, and falls back to the local snapshot only when the remote call throws.
 * Values obtained either way are cached and their signs are seeded into signMap. setCache() lets
 * subscription pushes overwrite the cache and stamps each pushed value with the sign from signMap.
 * startCacheDumpSnapshot starts one daemon scheduler that copies the whole cache into the snapshot
 * repository at a fixed delay, and stopping it writes one final dump.
 */
package com.weibo.vintage.repository;

import com.weibo.vintage.exception.ExcepFactor;
import com.weibo.vintage.exception.VintageException;
import com.weibo.vintage.model.NamingServiceCluster;
import com.weibo.vintage.model.StaticsConfigMap;
import com.weibo.vintage.processor.SnapshotProcessor;
import com.weibo.vintage.utils.VintageConfigWrapper;
import com.weibo.vintage.utils.VintageLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 管理client的数据：内存缓存在前，服务器（remote）其次，本地快照（snapshot）兜底。
 * 缓存中的数据按dump间隔写入快照；签名表signMap与proxy共用，记录每个key最近一次数据的签名。
 */
public class DataRepositoryFactory<T> {

    private final DataRepository<T> remoteRepository;
    private final DataRepository<T> snapshotRepository;
    private final ConcurrentHashMap<String, String> signMap;
    private final ConcurrentHashMap<String, T> cache = new ConcurrentHashMap<String, T>();
    /**
     * Non-null only between startCacheDumpSnapshot and stopCacheDumpSnapshot. It is read and
     * written only inside methods synchronized on this object.
     */
    private ScheduledExecutorService dumpExecutor;

    public DataRepositoryFactory(DataRepository<T> remoteRepository, VintageConfigWrapper configWrapper,
            ConcurrentHashMap<String, String> signMap) {
        this.remoteRepository = remoteRepository;
        this.snapshotRepository = new SnapshotRepository<T>(new SnapshotProcessor(configWrapper.getConfig()
                .getSnapshotDir()));
        this.signMap = signMap;
    }

    /**
     * 先取缓存；缓存没有时向服务器取，服务器不可用时取本地快照，取到的放入缓存
     * 
     * @throws VintageException 服务器和快照都取不到时
     */
    public T get(String key) throws VintageException {
        T value = cache.get(key);
        // This class never removes cache entries, so once a key is cached the remote is not asked
        // again unless setCache replaces the value.
        if (value != null) {
            return value;
        }
        try {
            value = remoteRepository.get(key);
        } catch (VintageException e) {
            VintageLogger.warn("get " + key + " from " + remoteRepository + " failed: " + e.getMessage()
                    + ", try the snapshot");
            // Only a failed remote call falls back to the snapshot. A remote answer of null is
            // returned as null without checking the snapshot.
            value = snapshotRepository.get(key);
            if (value == null) {
                throw new VintageException(ExcepFactor.E_DATA_NOT_AVAILABLE, new Object[] { key }, e);
            }
        }
        // Null results are not cached, so the next get asks the remote again.
        if (value == null) {
            return null;
        }
        String sign = signOf(value);
        if (sign != null) {
            // putIfAbsent keeps a sign already recorded by a proxy lookup or a push, rather than
            // overwriting it with the sign from this value.
            signMap.putIfAbsent(key, sign);
        }
        // If another thread cached the key first, its value wins and is returned, so every caller
        // of get for a key receives the one cached instance.
        T old = cache.putIfAbsent(key, value);
        return old == null ? value : old;
    }

    /**
     * 以订阅推来的数据替换缓存；签名取signMap中该key的签名
     * 
     * @param snapshotNow 是否立即写入快照
     */
    public void setCache(String key, T value, boolean snapshotNow) {
        // The value's own sign is replaced by the sign in signMap, which is null if none was
        // recorded.
        String sign = signMap.get(key);
        if (value instanceof NamingServiceCluster) {
            ((NamingServiceCluster) value).setSign(sign);
        } else if (value instanceof StaticsConfigMap) {
            ((StaticsConfigMap) value).setSign(sign);
        }
        cache.put(key, value);
        if (snapshotNow) {
            // Without snapshotNow, the value reaches disk only at the next periodic dump.
            snapshotRepository.set(key, value);
        }
    }

    /**
     * 每interval毫秒把缓存写入本地快照
     */
    public synchronized void startCacheDumpSnapshot(long interval) {
        // Repeat calls keep the first schedule and its interval.
        if (dumpExecutor != null) {
            return;
        }
        dumpExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "vintage-snapshot-dump");
                t.setDaemon(true);
                return t;
            }
        });
        // The first dump runs after one interval, not at once. scheduleWithFixedDelay throws for
        // an interval of 0 or below.
        dumpExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                dumpSnapshot();
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
    }

    /**
     * 停止定时写快照，停止前把缓存写一次
     */
    public synchronized void stopCacheDumpSnapshot() {
        if (dumpExecutor != null) {
            dumpExecutor.shutdownNow();
            dumpExecutor = null;
            // The final dump runs on the calling thread.
            dumpSnapshot();
        }
    }

    public void dumpSnapshot() {
        // Every cached entry is written each time, whether or not it changed.
        for (Map.Entry<String, T> entry : cache.entrySet()) {
            snapshotRepository.set(entry.getKey(), entry.getValue());
        }
    }

    private String signOf(T value) {
        // Only the two model types carry signs. Any other value gives null and leaves signMap
        // untouched.
        if (value instanceof NamingServiceCluster) {
            return ((NamingServiceCluster) value).getSign();
        } else if (value instanceof StaticsConfigMap) {
            return ((StaticsConfigMap) value).getSign();
        }
        return null;
    }
}

/*
 * Holds a registry of named WeiboThreadPool instances and lets callers change a registered pool's
 * settings at runtime. A pool must be passed to register first, because resetThreadPool returns
 * false for an unknown name. Each successful reset is logged, and any exception is logged and
 * returns false.
 */
package com.weibo.graph.util.ThreadPoolWrapper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class ThreadPoolManager {

    private static Logger poolStaticLog = Logger.getLogger("threadPoolStatic");
    /**
     * Keyed by pool name. Pools are never removed here.
     */
    private static ConcurrentHashMap<String, WeiboThreadPool> weiboThreadPoolRegister = new ConcurrentHashMap<String, WeiboThreadPool>();

    public static void register(String poolName, WeiboThreadPool weiboThreadPool) {
        // Registering a name that is already present replaces the earlier pool.
        weiboThreadPoolRegister.put(poolName, weiboThreadPool);
    }

    /**
     * 重新设置已注册线程池的参数
     */

    public static synchronized boolean resetThreadPool(String poolName, int coreSize, int maxSize, int aliveTime,
                                                       RejectedExecutionHandler handler, int step) {
        // Only one reset runs at a time because the method is synchronized. Invalid values are
        // skipped quietly and the call still returns true.
        WeiboThreadPool needSetPool = weiboThreadPoolRegister.get(poolName);
        if (needSetPool != null) {
            try {
                // Max is set first when the new core exceeds the current max, otherwise core
                // is set first, so core never exceeds max between the two calls.
                if (coreSize > 0 && maxSize >= coreSize) {
                    // For example, with max 10 and a request for core 12 and max 16, max goes to
                    // 16 first and then core to 12. With a request for core 2 and max 3, core goes
                    // to 2 first and then max to 3.
                    if (coreSize > needSetPool.getMaximumPoolSize()) {
                        needSetPool.setMaximumPoolSize(maxSize);
                        needSetPool.setCorePoolSize(coreSize);
                    } else {
                        needSetPool.setCorePoolSize(coreSize);
                        needSetPool.setMaximumPoolSize(maxSize);
                    }
                }
                // A zero or negative alive time keeps the current keep-alive. It is always applied
                // in seconds.
                if (aliveTime > 0) {
                    needSetPool.setKeepAliveTime(aliveTime, TimeUnit.SECONDS);
                }
                if (null != handler) {
                    needSetPool.setRejectedExecutionHandler(handler);
                }
                // A step of 1000 or less is ignored.
                if (step > 1000) {
                    needSetPool.setStep(step);
                }
                StringBuilder info = new StringBuilder(40);
                info.append("reset threadPool ok poolName:").append(poolName);
                poolStaticLog.info(info.toString());
                return true;
            } catch (Exception ex) {
                StringBuilder error = new StringBuilder(120);
                error.append("reset threadPool error:").append(ex).append(" parameters  poolName:")
                        .append(poolName).append(" coreSize").append(coreSize)
                        .append(" maxSize").append(maxSize)
                        .append(" alive:").append(aliveTime)
                        .append(" step:").append(step);
                poolStaticLog.error(error.toString());
                return false;
            }
        }
        return false;
    }
}

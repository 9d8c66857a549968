/*
 * Keeps the latest statistics for each named thread pool and logs them. Callers push a snapshot
 * through setRecord, which overwrites that pool's one shared ThreadStats record and logs a short
 * line. A single background thread calls report every 10 seconds, after a 5-second first delay,
 * and logs every pool in the order its first record arrived. Records and names are never removed,
 * so the map and the list only grow with new pool names.
 */
package com.weibo.graph.util.ThreadPoolWrapper;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public class StaticMap {
    /**
     * One record per pool name, written by setRecord callers and read by report on the scheduler
     * thread.
     */
    static ConcurrentHashMap<String, ThreadStats> staticMap = new ConcurrentHashMap<String, ThreadStats>(20);
    /**
     * Pool names in the order of their first setRecord call, which is also the order report logs
     * them in. It is not thread-safe on its own, so every access goes through its own monitor.
     */
    static ArrayList<String> poolNameList = new ArrayList<String>(20);
    /**
     * Single-threaded scheduler, so report() runs never overlap one another. Its thread is a daemon,
     * so it doesn't keep a console's JVM from ending.
     */
    static ScheduledExecutorService executor = Executors.newScheduledThreadPool(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "threadPoolStatic");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Uses the same logger name as ThreadPoolManager, so both classes log to one log4j logger.
     */
    static Logger poolStaticLog = Logger.getLogger("threadPoolStatic");

    static {
        // The Thread object is only used as a Runnable and is never started. The catch blocks
        // matter because a throwable that escapes a fixed-delay task cancels all of that task's
        // later runs.
        executor.scheduleWithFixedDelay(new Thread() {
            @Override
            public void run() {
                try {   //如果抛出异常，这里会捕获停止
                    report();
                } catch (Exception ex) {
                    ApiLogger.error("staticMap error:" + ex.getMessage() + " printStack" + ex.getStackTrace() + " ex:" + ex);
                } catch (Throwable throwable) {
                    ApiLogger.error("staticMap throwable:" + throwable.getMessage() + " printStack" + throwable.getStackTrace() + " ex:" + throwable);
                }
            }
        }, 5, 10, TimeUnit.SECONDS);
    }

    /**
     * Each call replaces every field of the pool's record with the given values. The atomic
     * counters are read once each, so the record holds plain long snapshots and not live counters.
     */
    public static void setRecord(String poolName, long last_avgTime, AtomicLong last_reqCount, AtomicLong last_reqCostCount, long serverAvgTime, AtomicLong reqCount, AtomicLong reqCostCount, ArrayList<Long> threadCostList, int activeCount, int queueSize, int largePoolSize, int maxPoolSize, int nowPoolSize) {
        ThreadStats threadStats = staticMap.get(poolName);

        // Only the first call for a name creates a record and adds the name to poolNameList. Two
        // concurrent first calls for one name can both get here, but putIfAbsent lets only one of
        // them create the record.
        boolean isNew = false;
        if (threadStats == null) {   //没有这个记录的时候新建，仅限初始化
            ThreadStats created = new ThreadStats(poolName);
            threadStats = staticMap.putIfAbsent(poolName, created);
            if (threadStats == null) {
                threadStats = created;
                isNew = true;
            }
        }
        threadStats.setLast_avgTime(last_avgTime);
        threadStats.setAvgTime(serverAvgTime);
        // longValue reads the current count. Later increments to the same AtomicLong do not reach
        // the record until the next call.
        threadStats.setLast_reqNum(last_reqCount.longValue());
        threadStats.setReqCount(reqCount.longValue());
        threadStats.setLast_useTimeNum(last_reqCostCount.longValue());
        threadStats.setUseTimeCount(reqCostCount.longValue());
        threadStats.setUpdateTime(System.currentTimeMillis());
        // setThreadCostTop sorts its argument in place, so passing a clone keeps the caller's list
        // in its original order.
        threadStats.setThreadCostTop((ArrayList<Long>) threadCostList.clone());
        threadStats.setActiveCount(activeCount);
        threadStats.setQueueSize(queueSize);
        threadStats.setLargePoolSize(largePoolSize);
        threadStats.setMaxPoolSize(maxPoolSize);
        threadStats.setNowPoolSize(nowPoolSize);

        // Reputting is harmless, since the stored record is the same object.
        staticMap.put(poolName, threadStats);
        if (isNew) {
            synchronized (poolNameList) {
                poolNameList.add(poolName);
            }
        }
        StringBuilder staticInfo_batch = new StringBuilder(200);

        // Logging the scheduler's shutdown and terminated flags on every push shows whether the
        // reporting thread is still running.
        staticInfo_batch.append("poolName: ").append(poolName).append(" lastcount: ").append(last_reqCount).append(" last_avgTime: ").append(last_avgTime).append(" countCostTime: ").append(last_reqCostCount).append(" requestCount: " + last_reqCount).append(" executor: ").append(executor.toString()).append(" is shutDown: ").append(executor.isShutdown()).append(" isterminated: ").append(executor.isTerminated());

        poolStaticLog.info(staticInfo_batch.toString());
        staticInfo_batch = null;
    }

    /**
     * Returns null for a name that setRecord has never been called with.
     */
    public static ThreadStats getRecord(String threadName) {
        return staticMap.get(threadName);
    }


    /**
     * Walks a copy of poolNameList taken under its lock. A name is added only after its record is
     * put and filled.
     */
    public static void report() {
        ArrayList<String> names;
        synchronized (poolNameList) {
            names = new ArrayList<String>(poolNameList);
        }
        for (int ii = 0; ii < names.size(); ii++) {
            StringBuilder staticInfo_times = new StringBuilder(510);
            String name = names.get(ii);
            ThreadStats tss = staticMap.get(name);
            staticInfo_times.append("reportstaticMap  poolName: ").append(name)
                    .append(" all_avgTime: ").append(tss.getAvgTime())
                    .append(" last_avgTime: ").append(tss.getLast_avgTime())
                    .append(" last_reqNum: ").append(tss.getLast_reqNum())
                    .append(" last_userTimeNum: ").append(tss.getLast_useTimeNum())
                    .append(" reqCount: ").append(tss.getReqCount())
                    .append(" useTimeCount: ").append(tss.getUseTimeCount())
                    .append(" updateTime: ").append(tss.getUpdateTime())
                    .append(" initTime: ").append(tss.getInitTime())
                    .append(" last_threadCost_20: ").append(tss.getLastTop20Cost().toString())
                    .append(" threadCost20: ").append(tss.getTop20Cost().toString())
                    .append(" activeCount: ").append(tss.getActiveCount())
                    .append(" queueSize: ").append(tss.getQueueSize())
                    .append(" largePoolSize: ").append(tss.getLargePoolSize())
                    .append(" maxPoolSize: ").append(tss.getMaxPoolSize())
                    .append(" nowPoolSize: ").append(tss.getNowPoolSize());
            // One log line per pool on each run. Empty cost lists print as [].
            poolStaticLog.info(staticInfo_times.toString());
            staticInfo_times = null;
            name = null;
            tss = null;
        }
    }

}

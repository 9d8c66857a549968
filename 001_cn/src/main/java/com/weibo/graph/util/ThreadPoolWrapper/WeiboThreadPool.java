package com.weibo.graph.util.ThreadPoolWrapper;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * ThreadPoolExecutor that times its tasks and, after every step finished tasks, hands the numbers
 * of that stretch and of its whole life to StaticMap under its pool name. A named pool is also
 * registered with ThreadPoolManager, so its sizes can be reset at runtime. Its threads are daemon
 * threads named after the pool.
 */
public class WeiboThreadPool extends ThreadPoolExecutor {

    private static final int DEFAULT_STEP = 1000;
    private static final AtomicInteger poolSeq = new AtomicInteger();

    private volatile String poolName = "WeiboThreadPool-" + poolSeq.incrementAndGet();
    private volatile int step = DEFAULT_STEP;

    private final ThreadLocal<Long> startTime = new ThreadLocal<Long>();
    private final Object statLock = new Object();
    private final AtomicLong reqCount = new AtomicLong();
    private final AtomicLong reqCostCount = new AtomicLong();
    // the stretch since the last record, guarded by statLock
    private long lastReqCount;
    private long lastReqCostCount;
    private ArrayList<Long> lastCosts = new ArrayList<Long>();

    public WeiboThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                           BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        setThreadFactory(new PoolThreadFactory());
    }

    public WeiboThreadPool(String poolName, int corePoolSize, int maximumPoolSize, long keepAliveTime,
                           TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        this(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        setPoolName(poolName);
    }

    public WeiboThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                           BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        setThreadFactory(new PoolThreadFactory());
    }

    /**
     * Names the pool and registers it with ThreadPoolManager under that name.
     */
    public WeiboThreadPool setPoolName(String poolName) {
        if (poolName == null || poolName.isEmpty()) {
            throw new IllegalArgumentException("poolName must not be empty");
        }
        this.poolName = poolName;
        ThreadPoolManager.register(poolName, this);
        return this;
    }

    /**
     * Finished tasks between two records; at least 1.
     */
    public WeiboThreadPool setStep(int step) {
        if (step < 1) {
            throw new IllegalArgumentException("step must >= 1: " + step);
        }
        this.step = step;
        return this;
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        startTime.set(System.currentTimeMillis());
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        Long start = startTime.get();
        if (start == null) {
            return;
        }
        startTime.remove();
        long cost = System.currentTimeMillis() - start;
        long total = reqCount.incrementAndGet();
        long totalCost = reqCostCount.addAndGet(cost);

        long windowCount;
        long windowCost;
        ArrayList<Long> windowCosts;
        synchronized (statLock) {
            lastReqCount++;
            lastReqCostCount += cost;
            lastCosts.add(cost);
            if (lastReqCount < step) {
                return;
            }
            windowCount = lastReqCount;
            windowCost = lastReqCostCount;
            windowCosts = lastCosts;
            lastReqCount = 0;
            lastReqCostCount = 0;
            lastCosts = new ArrayList<Long>();
        }
        StaticMap.setRecord(poolName, windowCost / windowCount, new AtomicLong(windowCount),
                new AtomicLong(windowCost), totalCost / total, new AtomicLong(total), new AtomicLong(totalCost),
                windowCosts, getActiveCount(), getQueue().size(), getLargestPoolSize(), getMaximumPoolSize(),
                getPoolSize());
    }

    private final class PoolThreadFactory implements ThreadFactory {
        private final AtomicInteger threadSeq = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, poolName + "-" + threadSeq.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}

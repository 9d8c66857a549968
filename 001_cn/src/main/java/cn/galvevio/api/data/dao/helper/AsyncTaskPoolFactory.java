/*
 * Lazily creates three process-wide fixed-size thread pools, at most once each, held in volatile
 * static fields and guarded by double-checked locking on the class object. When a pool is first
 * created, it is registered with StatLog under its own name and given a JVM shutdown hook that
 * calls shutdown. All three methods lock the same monitor, so the first-time creation of one pool
 * briefly blocks the first-time creation of the others.
 */
package cn.galvevio.api.data.dao.helper;

import cn.galvevio.api.commons.util.StatLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 任务线程池静态工厂类
 * 
 * 此类旨在提供一个由整个应用共享的线程池
 * 
 * 
 */
public final class AsyncTaskPoolFactory {
    
    /**
     * Each field stays null until its factory method first runs; volatile makes a fully built pool
     * visible to threads that skip the lock.
     */
    private static volatile ThreadPoolExecutor followingThreadPool = null;
    private static volatile ThreadPoolExecutor followerThreadPool = null;
    private static volatile ThreadPoolExecutor sharedThreadPool = null;
    
    public static ThreadPoolExecutor newFollowingThreadPool(int nThreads) {
        // Reading the volatile once into a local avoids a second volatile read on the fast path,
        // and the re-read inside the lock catches a pool created by a thread that won the race.
        ThreadPoolExecutor result = followingThreadPool;
        if (null == result) {
            synchronized (AsyncTaskPoolFactory.class) {
                result = followingThreadPool;
                if (null == result) {
                    followingThreadPool = result 
                            = (ThreadPoolExecutor) Executors.newFixedThreadPool(nThreads);
                    StatLog.registerExecutor("following_thread_pool", followingThreadPool);
                    Runtime.getRuntime().addShutdownHook(new Thread() {
                        public void run() {
                            if (null != followingThreadPool) {
                                followingThreadPool.shutdown();
                            }
                        }
                    });
                }
            }
        }
        return result;
    }
    
    public static ThreadPoolExecutor newFollowerThreadPool(int nThreads) {
        ThreadPoolExecutor result = followerThreadPool;
        if (null == result) {
            synchronized (AsyncTaskPoolFactory.class) {
                result = followerThreadPool;
                if (null == result) {
                    followerThreadPool = result 
                            = (ThreadPoolExecutor) Executors.newFixedThreadPool(nThreads);
                    StatLog.registerExecutor("follower_thread_pool", followerThreadPool);
                    Runtime.getRuntime().addShutdownHook(new Thread() {
                        public void run() {
                            if (null != followerThreadPool) {
                                followerThreadPool.shutdown();
                            }
                        }
                    });
                }
            }
        }
        return result;
    }
    
    public static ThreadPoolExecutor newSharedThreadPool(int nThreads) {
        ThreadPoolExecutor result = sharedThreadPool;
        if (null == result) {
            synchronized (AsyncTaskPoolFactory.class) {
                result = sharedThreadPool;
                if (null == result) {
                    // Same pattern as the other two pools, and because the lock is shared, two of
                    // the pools are never created at the same moment.
                    sharedThreadPool = result 
                            = (ThreadPoolExecutor) Executors.newFixedThreadPool(nThreads);
                    StatLog.registerExecutor("shared_thread_pool", sharedThreadPool);
                    Runtime.getRuntime().addShutdownHook(new Thread() {
                        public void run() {
                            if (null != sharedThreadPool) {
                                sharedThreadPool.shutdown();
                            }
                        }
                    });
                }
            }
        }
        return result;
    }
    
    private AsyncTaskPoolFactory() {
        // private constructor for preventing from being instantiated
    }
    
}

/*
 * Holds seven shared static thread pools for count-related background work. Each is a
 * TraceableThreadExecutor that, once its threads and queue are full, drops the oldest queued task
 * to admit the new one instead of blocking or throwing. The pools are created when the class
 * loads, and the static block then registers five of them with StatLog under fixed names. Callers
 * submit to these fields directly.
 */
package com.weibo.api.status.task;

import cn.galvevio.api.commons.thead.TraceableThreadExecutor;
import cn.galvevio.api.commons.util.StatLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StatusCountTaskExector {

    /**
     * Core 20, max 100, bounded queue of 100: under ThreadPoolExecutor rules, threads beyond the
     * 20 core ones start only once 100 tasks are queued, and extra idle threads exit after 60
     * seconds.
     */
    public static ThreadPoolExecutor statusReadCountPool = new TraceableThreadExecutor(20, 100,
            60L, TimeUnit.SECONDS, new LinkedBlockingQueue(100),
            new ThreadPoolExecutor.DiscardOldestPolicy());
    
    public static ThreadPoolExecutor statusPageReadCountPool = new TraceableThreadExecutor(30, 100,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue(100), new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Sized for many small tasks: up to 3000 tasks wait in the queue before the pool grows past 10
     * threads toward 20, and extra threads idle out after 10 seconds.
     */
    public static ThreadPoolExecutor objectReadCountPool = new TraceableThreadExecutor(10, 20,
            10L, TimeUnit.SECONDS,
            new LinkedBlockingQueue(3000), new ThreadPoolExecutor.DiscardOldestPolicy());

    public static ThreadPoolExecutor statusReadUserCountRedisPool = new TraceableThreadExecutor(
            20, 100, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(100),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    public static ThreadPoolExecutor statusReadCountRedisPool = new TraceableThreadExecutor(20, 100,
            60L, TimeUnit.SECONDS, new LinkedBlockingQueue(100),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    public static ThreadPoolExecutor statusReadUserCountMcPool = new TraceableThreadExecutor(10, 20,
            10L, TimeUnit.SECONDS,
            new LinkedBlockingQueue(3000), new ThreadPoolExecutor.DiscardOldestPolicy());
    
    public static ThreadPoolExecutor statusPhotoTagPool = new TraceableThreadExecutor(10, 20, 10L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue(3000), new ThreadPoolExecutor.DiscardOldestPolicy());

    static {
        // The string passed with each pool is the name StatLog records it under, so changing it
        // changes that name.
        StatLog.registerExecutor("status_read_count_pool", statusReadCountPool);
        StatLog.registerExecutor("object_read_count_pool", objectReadCountPool);
        StatLog.registerExecutor("status_read_usercount_redis_pool",
                statusReadUserCountRedisPool);
        StatLog.registerExecutor("status_read_usercount_mc_pool", statusReadUserCountMcPool);
        StatLog.registerExecutor("status_photo_tag_pool", statusPhotoTagPool);
    }

}

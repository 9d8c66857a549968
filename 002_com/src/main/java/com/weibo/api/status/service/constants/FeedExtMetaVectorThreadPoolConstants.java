/*
 * Defines two shared executors for vector work, one general and one for writes, and registers both
 * with StatLog by name when the class loads.
 */
package com.weibo.api.status.service.constants;

import cn.galvevio.api.commons.thead.TraceableThreadExecutor;
import cn.galvevio.api.commons.util.StatLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class FeedExtMetaVectorThreadPoolConstants {

    /**
     * Fixed at 100 threads; once the 1000-slot queue is full, DiscardOldestPolicy silently drops
     * the longest-waiting task to admit the new one.
     */
    public static final ThreadPoolExecutor FEED_EXT_META_VECTOR_POOL = new TraceableThreadExecutor(
            100,
            100,
            60L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(1000),
            new ThreadPoolExecutor.DiscardOldestPolicy(),
            "FEED_EXT_META_VECTOR_POOL"
    );
    /**
     * Runs 20 threads and only grows toward 40 after its 1000-slot queue fills, and ends idle
     * extra threads after 60 seconds.
     */
    public static final ThreadPoolExecutor FEED_EXT_META_VECTOR_WRITE_POOL = new TraceableThreadExecutor(
            20,
            40,
            60L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(1000),
            new ThreadPoolExecutor.DiscardOldestPolicy(),
            "FEED_EXT_META_VECTOR_WRITE_POOL"
    );

    static {
        StatLog.registerExecutor("feedExtMetaVectorPool", FEED_EXT_META_VECTOR_POOL);
        StatLog.registerExecutor("feedExtMetaVectorWritePool", FEED_EXT_META_VECTOR_WRITE_POOL);
    }
}

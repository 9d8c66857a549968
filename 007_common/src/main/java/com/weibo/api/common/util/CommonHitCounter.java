/*
 * Accumulates visit and hit counts for a named counter and, once per five-minute window, logs the
 * totals and resets them. mark adds counts and, when the current window index passes the stored
 * one, calls printStatistics, which re-checks under a lock and lets statisticsCount build the log
 * line and start the new window. Window boundaries are shifted by a random per-counter delay so
 * separate counters do not roll over at the same moment.
 */
package com.weibo.api.common.util;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * 命中率统计类
 */
public class CommonHitCounter {
    
    /** 
     * Count的名称
     */ 
    private String name = null;

    /** 
     * 当前计数器对应的Index索引 
     */ 
    private AtomicLong counterIndex;

    /** 
     *命中数
     */ 
    private AtomicLong hitCount;

    /** 
     *总请求数 
     */ 
    private AtomicLong visitCount;

    /** 
     *随机延迟
     */ 
    private AtomicLong randDelay;

    /** 
     * 起始时间
     */ 
    private AtomicLong startTime;
    
    /**
     * ReentrantLock对象
     */
    private final ReentrantLock lock = new ReentrantLock();

    public CommonHitCounter(String name) {
        
        counterIndex = new AtomicLong(0);
        hitCount = new AtomicLong(0);
        visitCount = new AtomicLong(0);
        randDelay = new AtomicLong(0);
        startTime = new AtomicLong(System.currentTimeMillis());
        this.name = name;
        setRandomDelay();
    }

    /** 
     * 随机化命中统计点 
     */
    public void setRandomDelay() {
        
        // compareAndSet from 0 keeps an existing delay; the new delay is a random value in [0,
        // 300000) ms.
        randDelay.compareAndSet(0, (long) (CommonConstants.TIME_MINUTES_5 * Math.random()));
    }

    /** 
     * 命中统计记录 
     *  
     * @param visitCount 总请求数 
     * @param hitCount 缓存命中数 
     */
    public void mark(long visitCount, long hitCount) {
        
        long curTime = System.currentTimeMillis();
        // Example: randDelay 120000 and curTime 1,080,000 give 1,200,000 / 300,000 = 4;
        // counterIndex starts at 0, so the first mark logs an empty window and moves to index 4.
        long curIndex = (curTime + randDelay.get()) / CommonConstants.TIME_MINUTES_5;

        if (curIndex > counterIndex.get()) {
            printStatistics(curIndex, curTime);
        }

        // Counts are added after any roll-over, so this call's numbers fall into the new window.
        this.visitCount.addAndGet(visitCount);
        this.hitCount.addAndGet(hitCount);

    }

    /** 
     * 打印分析结果到日志文件 
     *  
     * @param curIndex 当前索引值 
     * @param curTime 当前统计点时间 
     */
    private void printStatistics(long curIndex, long curTime) {

        lock.lock();

        try {

            // Re-checked under the lock so only the first thread to see a new window logs it; the
            // others find counterIndex already updated.
            if (curIndex > counterIndex.get()) {

                String statisticsCountMsg = statisticsCount(curTime, curIndex);
                ApiLogger.info(statisticsCountMsg);
            }

        } finally {

            lock.unlock();
        }
    }

    /** 
     * 命中率统计 
     * @param curTime 当前时间 
     * @param countIndex 索引值 
     */
    public String statisticsCount(long curTime, long countIndex) {

        StringBuilder builder = new StringBuilder("[CommonCounter-");
        builder.append(name).append("]");

        builder.append("\thitCount:").append(hitCount)
                .append("\tvisitCount:").append(visitCount)
                .append("\tstartTime:").append(startTime)
                .append("\tcountIndex:").append(counterIndex);

        hitCount.set(0);
        visitCount.set(0);
        startTime.set(curTime);
        counterIndex.set(countIndex);
        
        return builder.toString();
    }
}

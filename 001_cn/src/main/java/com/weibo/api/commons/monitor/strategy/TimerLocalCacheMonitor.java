/*
 * Counts hits per key and, on one scheduled thread, rebuilds the hot-key set every 5 seconds after
 * a 50-second delay. Each run keeps keys seen more than sortKey times, sorts them by count
 * descending, takes the first topNum, stores them in a HotRecord and clears the counts, so each
 * set reflects only the last period. getAllKeys returns the stored set without checking its
 * expiry; before the first run it is the empty set HotRecord starts with. Both constructors start
 * the schedule.
 */
package com.weibo.api.commons.monitor.strategy;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.commons.monitor.pojo.HotCompare;
import com.weibo.api.commons.monitor.pojo.HotRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TimerLocalCacheMonitor implements LocalCacheMonitor {
    private int maxUserNum = 0;

    /**
     * Exclusive minimum count for a key to become a candidate; the default 5 means 6 hits or more.
     */
    private int sortKey = 5;

    /**
     * Recomputed on every run from the number of candidates, so a value set through setTopNum
     * lasts only until the next run.
     */
    private int topNum = 30;

    private AtomicInteger accessNum = new AtomicInteger(0);

    private String useType;

    /**
     * Candidate list for one run; the task replaces it with a new list in finally.
     */
    private ArrayList<HotCompare> userSortList = new ArrayList<HotCompare>(300);

    private HotRecord hotRecord = new HotRecord();

    //每次定时统计后清空
    private ConcurrentHashMap<String, AtomicInteger> recordMap = new ConcurrentHashMap<String, AtomicInteger>(10000);

    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);


    public TimerLocalCacheMonitor() {
        this.statHot();
    }

    public TimerLocalCacheMonitor(String useType) {
        this.useType = useType;
        this.statHot();
    }

    private void statHot() {
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    int recordSize = recordMap.size();
                    Set<String> hotSet = new HashSet<String>(75);
                    for (Map.Entry<String, AtomicInteger> entry : recordMap.entrySet()) {
                        int num = entry.getValue().intValue();
                        if (num > sortKey) {
                            userSortList.add(new HotCompare(entry.getKey(), num));
                        }
                    }
                    // Clearing here starts the next period's counts; recordSize above keeps the
                    // old size for the log.
                    recordMap.clear();

                    Collections.sort(userSortList);
                    // The candidate count picks topNum: under 50 keeps all, 50 to 200 keeps half
                    // plus 25 (120 gives 85), and above 200 keeps 150.
                    int hotSize = userSortList.size();

                    /**
                     * 排序 top N
                     */
                    if (hotSize < 50) {
                        topNum = hotSize;
                    } else if (hotSize >= 50 && hotSize <= 200) {
                        topNum = hotSize / 2 + 25;
                    } else {
                        topNum = 150;
                    }

                    for (int ii = 0; ii < topNum; ii++) {
                        HotCompare userCompare = userSortList.get(ii);
                        // After the descending sort the first entry has the highest count, so only
                        // it can raise maxUserNum.
                        if (ii == 0) {
                            //记录最大命中数
                            int tmpUserNum = userCompare.getUseNum();
                            maxUserNum = maxUserNum < tmpUserNum ? tmpUserNum : maxUserNum;
                        }
                        hotSet.add(userCompare.getUid());
                        ApiLogger.info("TimerMonitor collections useNum:" + userCompare.getUseNum() + "| uid:" + userCompare.getUid() + "| topNum:" + ii);
                    }
                    hotRecord.setHotSet(hotSet);
                    // Logs a summary only when hits arrived in the period.
                    if (accessNum.intValue() > 0) {
                        ApiLogger.info("TimerMonitor collections size:" + recordSize + "  accessNum:" + accessNum.intValue()
                                + "  userSortList size:" + hotSize + "  maxUserNum:" + maxUserNum + "  sortKey:" + sortKey + "  topNum:" + topNum);
                    }
                } catch (Exception e) {
                    ApiLogger.error("TimerMonitor statHot ex :" + e);
                } finally {
                    // Resetting in finally gives the next run a fresh list and access count even
                    // when this run fails.
                    userSortList = new ArrayList<HotCompare>(300);
                    //重置统计字段
                    accessNum.set(0);
                }

            }
        }, 50, 5, TimeUnit.SECONDS);
    }

    @Override
    public Set<String> getAllKeys() {
        return hotRecord.getHotSet();
    }

    @Override
    public void statistic(String key) {
        try {
            // Counts every call, repeated keys included; the value only feeds the summary log.
            accessNum.incrementAndGet();
            AtomicInteger num = recordMap.get(key);
            if (null == num) {
                num = new AtomicInteger(1);
                // If two threads add the same key at once, the one that loses putIfAbsent adds its
                // hit to the other's counter.
                AtomicInteger existNum = recordMap.putIfAbsent(key, num);
                if (existNum != null) {
                    existNum.incrementAndGet();
                }
            } else {
                num.incrementAndGet();
            }

        } catch (Exception e) {
            ApiLogger.error("TimerMonitor statistic ex :" + e + " key:" + key);
        }

    }

    @Override
    public void statistic(String... keys) {
        for (String key : keys) {
            statistic(key);
        }
    }

    @Override
    public boolean isHotKey(String key) {
        Set<String> keys = getAllKeys();
        return keys.contains(key);
    }

    @Override
    public boolean isHotKeyAndStats(String key) {
        statistic(key);
        Set<String> keys = getAllKeys();
        return keys.contains(key);
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public String getUseType() {
        return useType;
    }

    public void setUseType(String useType) {
        this.useType = useType;
    }

    public int getTopNum() {
        return topNum;
    }

    public void setTopNum(int topNum) {
        this.topNum = topNum;
    }
}

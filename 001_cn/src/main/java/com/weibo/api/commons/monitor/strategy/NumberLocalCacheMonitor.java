/*
 * Counts accesses per key and, every statStep calls to statistic, turns the counts into a set of
 * hot keys. Keys whose count in that window exceeds statStep * sortRatio go into a HotRecord.
 * getAllKeys serves that set until its lifetime ends and returns an empty set after that. The
 * count map and access counter are shared by all callers and reset after each window, so each hot
 * set reflects only the last window.
 */
package com.weibo.api.commons.monitor.strategy;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.commons.monitor.pojo.HotRecord;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按个数来统计
 */
public class NumberLocalCacheMonitor implements LocalCacheMonitor {

    /**
     * Largest single-key count seen in any window; it is only raised, never reset, and feeds the
     * log.
     */
    public int maxUserNum = 0;

    /**
     * 记录 1000 次 uid
     */
    public int statStep = 1000;

    /**
     * 排序比率  0.5%
     */
    public double sortRatio = 0.005;

    /**
     * 热点记录
     */
    private HotRecord hotRecord = new HotRecord();

    /**
     * hot key 统计
     */
    private ConcurrentHashMap<String, AtomicInteger> recordMap;

    private AtomicInteger accessNum = new AtomicInteger(0);

    private String useType;


    public NumberLocalCacheMonitor() {
        this.recordMap = new ConcurrentHashMap(statStep + 200);
    }

    public NumberLocalCacheMonitor(String useType) {
        this.useType = useType;
        this.recordMap = new ConcurrentHashMap(statStep + 200);
    }

    private void statHot() {
        try {
            Set<String> hotSet = new HashSet<String>(40);
            for (Map.Entry<String, AtomicInteger> entry : recordMap.entrySet()) {
                int num = entry.getValue().intValue();
                // With the defaults the threshold is 1000 * 0.005 = 5, so a key needs at least 6
                // hits in a 1000-access window.
                if (num > statStep * sortRatio) {
                    hotSet.add(entry.getKey());
                    maxUserNum = maxUserNum > num ? maxUserNum : num;
                    ApiLogger.info("NumberMonitor collections useNum:" + num + " uid:" + entry.getKey());
                }
            }
            hotRecord.setHotSet(hotSet);
            ApiLogger.info("NumberMonitor collections size:" + recordMap.size() + "  accessNum:" + accessNum.intValue() + "  maxUserNum:" + maxUserNum);
        } catch (Exception e) {
        } finally {
            // Clearing in finally starts a fresh window even if building the set throws.
            recordMap.clear();
        }
    }

    @Override
    public Set<String> getAllKeys() {
        Set<String> keys;
        // Once the stamp is reached, callers get an empty set instead of the old one; before the
        // first window closes the stamp is 0, so the result is empty too.
        if (System.currentTimeMillis() - hotRecord.getOverTimeStamp() >= 0) {//缓存过期
            keys = new HashSet<String>();
        } else {//缓存命中
            keys = hotRecord.getHotSet();
        }
        return keys;
    }


    @Override
    public void statistic(String key) {
        try {
            AtomicInteger num = recordMap.get(key);
            if (null == num) {
                num = new AtomicInteger(1);
                // If two threads add the same new key, the one that loses putIfAbsent increments
                // the counter the other stored, so no hit is lost.
                AtomicInteger existNum = recordMap.putIfAbsent(key, num);
                if (existNum != null) {
                    existNum.incrementAndGet();
                }
            } else {
                num.incrementAndGet();
            }
            int staticNum = accessNum.incrementAndGet();
            // Only the caller whose increment lands exactly on statStep runs statHot, after which
            // the counter restarts at 0.
            if (staticNum == statStep) {
                statHot();
                accessNum.set(0);
            }
        } catch (Exception e) {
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

    public int getStatStep() {
        return statStep;
    }

    public void setStatStep(int statStep) {
        this.statStep = statStep;
    }

    public double getSortRatio() {
        return sortRatio;
    }

    public void setSortRatio(double sortRatio) {
        this.sortRatio = sortRatio;
    }

    public String getUseType() {
        return useType;
    }

    public void setUseType(String useType) {
        this.useType = useType;
    }
}

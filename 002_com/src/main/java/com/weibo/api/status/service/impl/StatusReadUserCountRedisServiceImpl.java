/*
 * Records and queries which users have read which statuses in Redis bloom filters, sharded by uid
 * through two ShardingSupport pools: one holds keys from getUmid, the other two-bit filter keys
 * from getReadNumKey. reads writes the two-bit filter on statusReadCountRedisPool and returns the
 * per-id values bfmset gave back. writeUserCountRecordResource keeps ids that isLatestId(id, 3)
 * accepts and writes them to the other filter asynchronously, and isReaded queries that filter
 * with bfmget. Each path is gated by its own switcher, and the blocking ones pass
 * CountConst.Timeout.counts in milliseconds to ExecutorServiceUtil.invoke and return whatever the
 * task had filled in.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.commons.redis.JedisClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.commons.util.concurrent.ExecutorServiceUtil;

import com.weibo.api.commons.shard.ShardingSupport;
import com.weibo.api.component.count.CountConst;
import com.weibo.api.status.service.StatusReadUserCountRedisService;
import com.weibo.api.status.task.StatusCountTaskExector;
import com.weibo.api.status.util.StatusReadUserCountUtil;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;
import com.weibo.vintage.utils.ArrayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.springframework.stereotype.Service;

/**
 * 微博被阅读服务
 * 记录下单个微博被阅读的用户是谁
 */
@Service("statusReadUserCountRedisService")
public class StatusReadUserCountRedisServiceImpl implements StatusReadUserCountRedisService {
    //未读的定义为0
    public static int IS_NOT_READED = 0;

    /**
     * Used when isTwoBitBloomFilter is false: keys are String.valueOf(getUmid(uid, id)).
     */
    @Resource
    private ShardingSupport<JedisClient> statusReadUserCountBloomFilterShardingSupport;
    /**
     * Used when isTwoBitBloomFilter is true: keys are the unsigned decimal form of
     * getReadNumKey(uid, id).
     */
    @Resource
    private ShardingSupport<JedisClient> statusReadUserCountTwoBitsBloomFilterShardingSupport;

    private static SwitcherManager swManager = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
            .getSwitcherManager();

    /**
     * Switchers are registered once at class load; the three true defaults turn on the isReaded
     * query, the writeUserCountRecordResource write and the reads write respectively.
     */
    private static Switcher readUserCountBloomFilterSwitcher = swManager.registerSwitcher(
            "feature.status.readUserCount.bloomfilter.read", true);
    private static Switcher writeUserCountBloomFilterSwitcher = swManager.registerSwitcher(
            "feature.status.readUserCount.bloomfilter.write", true);
    //已读未读对比
    private static Switcher readUserCountCheckPrintLogSwitcher = swManager.registerSwitcher(
            "feature.status.readUserCount.check.immediately.printlog", false);
    private static Switcher writeTwoBitBloomFilterSwitcher = swManager.registerSwitcher(
            "feature.status.writeTwoBit.bloomfilter", true);

    private static AtomicLong equalsAndIsExists = new AtomicLong(0L);
    private static AtomicLong equalsAndIsNotExists = new AtomicLong(0L);
    private static AtomicLong notEqualsAndBloomFilterIsExists = new AtomicLong(0L);
    private static AtomicLong notEqualsAndBloomFilterIsNotExists = new AtomicLong(0L);
    private static AtomicLong counter = new AtomicLong(0L);
    private static int debugLimit = 10;
    /**
     * Timing monitors wrapped around the reads task and the writeUserCountRecordResource task;
     * both call end with the same flags and debugLimit.
     */
    private static UseTimeStasticsMonitor readCountTime
            = new UseTimeStasticsMonitor("statusReadCountRedisServiceImpl");
    private static UseTimeStasticsMonitor readUserCountTime
            = new UseTimeStasticsMonitor("statusReadUserCountRedisServiceImpl");

    @Override
    public Map<Long, Integer> reads(final long uid, final long[] ids) {
        // Filled by the pool task; if the invoke ends first, the caller gets back the map as far
        // as the task had got, possibly empty.
        final Map<Long, Integer> resultTwoBitBloomFilter = new HashMap<Long, Integer>();

        // ArrayUtils.isEmpty also covers null, so neither case reaches the pool.
        if (ArrayUtils.isEmpty(ids)) {
            return MapUtils.EMPTY_MAP;
        }

        Callable<Void> task = new Callable<Void>() {
            @Override
            public Void call() {
                LinkedList<Long> stamps = readCountTime.start(null, false);

                // With this switch off the task does nothing and reads returns an empty map.
                if (writeTwoBitBloomFilterSwitcher.isOpen()) {
                    //写入新bloomfilter 判断是否被读用
                    writeUserCountBloomFilter(uid, ids, resultTwoBitBloomFilter, true, "ThirdBloomFilter");
                }

                readCountTime.end(stamps, "readCount reads", false, false, debugLimit);
                return null;
            }
        };

        try {
            ExecutorServiceUtil.invoke(StatusCountTaskExector.statusReadCountRedisPool, task,
                    CountConst.Timeout.counts, TimeUnit.MILLISECONDS, true);
        } catch (Exception e) {
            ApiLogger.warn("statusReadUserCountRedisService reads error, uid:" + uid + ",ids:"
                    + Arrays.toString(ids), e);
        }
        return resultTwoBitBloomFilter;
    }

    /**
     * The filter step runs on the calling thread, so a null ids array throws here before anything
     * is submitted; the write itself happens later on statusReadUserCountRedisPool.
     */
    @Override
    public void writeUserCountRecordResource(final long uid, final long[] ids) {
        // 过滤掉超过3天的id
        final long[] threeDaysIds = divideLatestThreeDaysIds(ids);
        StatusCountTaskExector.statusReadUserCountRedisPool.submit(new Runnable() {

            @Override
            public void run() {
                final Map<Long, Integer> resultOldBloomFilter = new HashMap<Long, Integer>(threeDaysIds.length);
                LinkedList<Long> stamps = readUserCountTime.start(null, false);

                // With the switch off the task only records its timing.
                if (writeUserCountBloomFilterSwitcher.isOpen()) {
                    //写入老bloomfilter
                    writeUserCountBloomFilter(uid, threeDaysIds, resultOldBloomFilter, false, "SecondBloomFilter");
                }

                readUserCountTime.end(stamps, "readUserCount reads", false, false, debugLimit);
            }
        });
    }

    /**
     * Keeps ids in their original order, dropping those StatusReadUserCountUtil.isLatestId(id, 3)
     * rejects; an empty input gives an empty array, which writeUserCountBloomFilter then skips.
     */
    private long[] divideLatestThreeDaysIds(long[] ids) {
        List<Long> latestThreeDaysIds = new ArrayList<Long>();
        for (long id : ids) {
            if (StatusReadUserCountUtil.isLatestId(id, 3)) {
                latestThreeDaysIds.add(id);
            }
        }
        return ArrayUtil.toLongArr(latestThreeDaysIds);
    }
    //是否记录的是第三层bloomfilter

    private void writeUserCountBloomFilter(long uid, long[] ids,
                                           Map<Long, Integer> resultMap, boolean isTwoBitBloomFilter, String callName) {
        // Catches Throwable, so any failure in key building, the shard lookup or bfmset is logged
        // under callName and leaves resultMap with whatever entries were already put.
        try {
            if (ArrayUtils.isNotEmpty(ids)) {
                String[] keys = new String[ids.length];
                // keys[i] is built for ids[i], so the i-th bfmset reply belongs to ids[i].
                for (int i = 0; i < ids.length; i++) {
                    long id = ids[i];
                    String key = null;
                    if (isTwoBitBloomFilter) {
                        long keyLong = StatusReadUserCountUtil.getReadNumKey(uid, id);
                        key = StatusReadUserCountUtil.convertToUnsignedLongString(keyLong);
                    } else {
                        key = String.valueOf(StatusReadUserCountUtil.getUmid(uid, id));
                    }
                    keys[i] = key;
                }

                JedisClient jedisClient = null;
                // The shard is picked by uid alone, so every id in one call goes to the same
                // client in a single bfmset.
                if (isTwoBitBloomFilter) {
                    jedisClient = statusReadUserCountTwoBitsBloomFilterShardingSupport.getClient(uid);
                } else {
                    jedisClient = statusReadUserCountBloomFilterShardingSupport.getClient(uid);
                }
                List<Long> resultList = jedisClient.bfmset(keys);

                // An empty or null reply leaves resultMap unchanged; a reply shorter than ids
                // throws at get(i) and is caught below.
                if (CollectionUtils.isNotEmpty(resultList)) {
                    for (int i = 0; i < ids.length; i++) {
                        Long result = resultList.get(i);
                        // A null slot always writes IS_NOT_READED, even over a value an earlier
                        // duplicate of the same id left.
                        if (result == null) {
                            resultMap.put(ids[i], IS_NOT_READED);
                        } else {
                            int value = result.intValue();
                            // Keeps the smallest value per id, so duplicates within one call
                            // collapse: ids {7, 7} with replies {1, 0} first put 1, then 0 < 1
                            // puts 0, ending as {7: 0}.
                            if (!resultMap.containsKey(ids[i])
                                    || (resultMap.containsKey(ids[i])
                                    && value < resultMap.get(ids[i]).intValue())) {
                                resultMap.put(ids[i], value);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            ApiLogger.error(callName + " writeUserCountBloomFilter has errors."
                    + "uid:" + uid + ",ids:" + Arrays.toString(ids), e);
        }
    }

    @Override
    public Map<Long, Integer> isReaded(final long uid, final long[] ids) {
        // Shared with the pool task and returned even if the task has not finished or the switch
        // is off, in which case it is empty.
        final Map<Long, Integer> result = new HashMap<Long, Integer>();
        Callable<Void> task = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (readUserCountBloomFilterSwitcher.isOpen()) {
                    getReadUserCountBloomFilter(uid, ids, result, false);
                }

                return null;
            }
        };

        try {
            ExecutorServiceUtil.invoke(StatusCountTaskExector.statusReadUserCountRedisPool, task,
                    CountConst.Timeout.counts, TimeUnit.MILLISECONDS, true);
        } catch (Throwable e) {
            ApiLogger.warn("statusReadUserCountRedisService "
                    + "isReaded error, uid:" + uid + ",ids:" + Arrays.toString(ids), e);
        }

        return result;
    }

    //是否获取的是第三层bloomfilter
    private void getReadUserCountBloomFilter(long uid,
                                             long[] ids, Map<Long, Integer> result, boolean isTwoBitBloomFilter) {
        try {
            // A null ids array is skipped, leaving result empty; an empty array still reaches
            // bfmget with no keys.
            if (ids != null) {
                String[] keys = new String[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    long id = ids[i];
                    String key = null;
                    if (isTwoBitBloomFilter) {
                        long keyLong = StatusReadUserCountUtil.getReadNumKey(uid, id);
                        key = StatusReadUserCountUtil.convertToUnsignedLongString(keyLong);
                    } else {
                        key = String.valueOf(StatusReadUserCountUtil.getUmid(uid, id));
                    }
                    keys[i] = key;
                }

                JedisClient jedisClient = null;
                if (isTwoBitBloomFilter) {
                    jedisClient = statusReadUserCountTwoBitsBloomFilterShardingSupport.getClient(uid);
                } else {
                    jedisClient = statusReadUserCountBloomFilterShardingSupport.getClient(uid);
                }

                // The reply is read by position; a null slot maps to 0, and a reply shorter than
                // ids throws at get(i), which the catch below logs while keeping the earlier
                // entries.
                List<Long> list = jedisClient.bfmget(keys);
                for (int i = 0; i < ids.length; i++) {
                    Long listValue = list.get(i);
                    if (listValue == null) {
                        result.put(ids[i], new Integer(0));
                    } else {
                        int value = (list.get(i)).intValue();
                        // Two-bit values are clamped to 0 or 1; for the other filter, which
                        // isReaded requests, the raw value is stored.
                        if (isTwoBitBloomFilter) {
                            value = (value > 0 ? 1 : 0);
                        }
                        result.put(ids[i], value);
                    }
                }
            }
        } catch (Exception e) {
            ApiLogger.error("readUserCountBloomFilter has errors."
                    + "uid:" + uid + ",ids:" + Arrays.toString(ids), e);
        }
    }
}

/*
 * Stores per-user list counters in a remote cache and an outbox counter store, both injected
 * through setters before use. A snapshot map of member id to count is packed by toBytes into
 * 12-byte records under "up3_" plus the user id and unpacked by toMap on read. A separate "up3fl_"
 * key holds a flag set, read and cleared independently of the snapshot. Outbox calls delegate to
 * the LocalCacheStorageProvider. Every cache or provider failure is logged and turned into null,
 * 0, an empty or partial map, or a message instead of being thrown.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.cache.driver.VikaCacheClient;
import cn.galvevio.api.data.dao.ListCounterDaoV3;
import cn.galvevio.api.data.storage.cache.LocalCacheStorageProvider;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ListCounterDaoV3Impl implements ListCounterDaoV3 {
    private static Logger logger = Logger.getLogger(ListCounterDaoV3Impl.class);

    /**
     * One record is an 8-byte long member id followed by a 4-byte int count.
     */
    private static int SNAPSHOT_ITEM_LENGTH = 12;// 存储map的每条记录所需要的长度=12

    private VikaCacheClient mcClient;

    private LocalCacheStorageProvider outboxProvider;

    public ListCounterDaoV3Impl() {
        logger.info("init dao success");
    }

    public void setCacheClient(VikaCacheClient cacheClient) {
        this.mcClient = cacheClient;
    }

    public void setOutboxStorageProvider(LocalCacheStorageProvider outboxProvider) {
        this.outboxProvider = outboxProvider;
    }

    @Override
    public Map<Long, Integer> getSnapshot(Long userId) {
        try {
            Object cacheObj = mcClient.get("up3_" + userId);
            if (cacheObj == null) {
                return null;
            }
            // The cached value is expected to be the byte array written by setSnapshot; a
            // different type throws ClassCastException, which is logged and yields null.
            return this.toMap((byte[]) cacheObj);
        } catch (Exception e) {
            logger.error("list counter get snapshot failed:userId=" + userId, e);
            return null;
        }
    }

    @Override
    public void setSnapshot(Long userId, Map<Long, Integer> membersCounter) {
        String cacheKey = "up3_" + userId;
        // An empty or null map deletes the key instead of storing nothing, so getSnapshot returns
        // null for both absent and empty snapshots.
        if (membersCounter == null || membersCounter.size() == 0) {
            mcClient.delete(cacheKey);
            return;
        }
        try {

            mcClient.set(cacheKey, this.toBytes(membersCounter));
        } catch (Exception e) {
            logger.error("list counter set snapshot failed:userid=" + userId, e);
        }
    }

    @Override
    public Object getSnapShotFlag(long userId) {
        try {
            return mcClient.get("up3fl_" + userId);
        } catch (Exception e) {
            logger.error("list counter get snapshot flag failed:userid=" + userId, e);
            // A failure returns the non-null string "failed", which callers can tell apart from
            // the null of a missing flag.
            return "failed";
        }
    }

    @Override
    public void setSnapShotFlag(long userId) {
        try {
            mcClient.set("up3fl_" + userId, Integer.valueOf(1));
        } catch (Exception e) {
            logger.error("list counter set snapshot flag failed:userid=" + userId, e);
        }

    }

    @Override
    public void clearSnapShotFlag(long userId) {
        try {
            mcClient.delete("up3fl_" + userId);
        } catch (Exception e) {
            logger.error("list counter clear snapshot flag failed:userid=" + userId, e);
        }
    }

    @Override
    public void incrOutboxCounter(Long userId) {
        try {
            outboxProvider.incr(userId);
        } catch (Exception e) {
            logger.error("list counter incr outbox failed:userid=" + userId, e);
        }
    }

    @Override
    public int getOutboxCounter(long userId) {
        try {
            return outboxProvider.get(userId);
        } catch (Exception e) {
            logger.error("list counter get outbox failed", e);
            return 0;
        }
    }

    @Override
    public Map<Long, Integer> getOutboxCounter(List<Long> userIds) {
        // Null or empty input returns null, while a failed lookup returns an empty or partly
        // filled map.
        if (userIds == null || userIds.size() == 0) {
            return null;
        }
        Map<Long, Integer> map = new HashMap<Long, Integer>();
        try {
            Map<Long, Integer> counters = outboxProvider.getMulti(userIds);
            if (counters != null && counters.size() > 0) {
                Iterator<Map.Entry<Long, Integer>> dataIter = counters.entrySet().iterator();
                Map.Entry<Long, Integer> dataItem = null;
                while (dataIter.hasNext()) {
                    dataItem = dataIter.next();
                    // Ids whose counter is missing are left out, so the result can hold fewer
                    // entries than userIds.
                    if (dataItem.getValue() != null) {
                        map.put(dataItem.getKey(), dataItem.getValue());
                    }
                }
            }
        } catch (Exception e) {
            logger.error("list counter get outbox failed", e);
        }
        return map;
    }

    @Override
    public String stats() {
        try {
            return outboxProvider.stats();
        } catch (Exception e) {
            logger.error("list counter get stats failed", e);
            return e.getMessage();
        }
    }

    private Map<Long, Integer> toMap(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        Long membersid = null;
        Integer counter = null;
        ByteBuffer bb = ByteBuffer.wrap(data);
        // Integer division drops any trailing partial record: 40 bytes give 3 entries and the last
        // 4 bytes are ignored.
        for (int i = 0; i < (data.length / SNAPSHOT_ITEM_LENGTH); i++) {
            membersid = bb.getLong();
            counter = bb.getInt();
            result.put(membersid, counter);
        }
        return result;
    }

    private byte[] toBytes(Map<Long, Integer> data) {
        if (data != null && data.size() != 0) {
            // Exact size: 3 entries allocate 36 bytes. A null count fails on unboxing, which
            // setSnapshot catches and logs.
            ByteBuffer bb = ByteBuffer.allocate(data.size() * SNAPSHOT_ITEM_LENGTH);
            Iterator<Map.Entry<Long, Integer>> dataIter = data.entrySet().iterator();
            Map.Entry<Long, Integer> dataItem = null;
            while (dataIter.hasNext()) {
                dataItem = dataIter.next();
                bb.putLong(dataItem.getKey());
                bb.putInt(dataItem.getValue());
            }
            return bb.array();
        }
        return null;

    }

    public static void main(String[] args) {
    }

}

/*
 * Keeps per-key counter snapshots, a per-user snapshot flag with get, set and clear, and outbox
 * counters read singly or as a map.
 */
package cn.galvevio.api.data.dao;

import java.util.List;
import java.util.Map;

/**
 * 列表数据计数器
 */
public interface ListCounterDaoV3 {

    /**
     * 根据给出key，获取对应的快照
     * 
     * @param key
     */
    public Map<Long, Integer> getSnapshot(Long key);

    /**
     * 根据给出key，设置对应的快照
     * 
     * @param key
     * @param counters
     */
    public void setSnapshot(Long key, Map<Long, Integer> counters);

    public Object getSnapShotFlag(long uid);

    public void setSnapShotFlag(long uid);

    public void clearSnapShotFlag(long uid);

    public void incrOutboxCounter(Long tid);

    /**
     * The batch read returns a map keyed by the requested keys, while the long overload returns
     * one plain int.
     */
    public Map<Long, Integer> getOutboxCounter(List<Long> keys);

    public int getOutboxCounter(long key);

    public String stats();
}

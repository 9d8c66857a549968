/*
 * Declares per-uid counters. The node follower, node following and node
 * status-without-source-limit counters each have get, incr, decr and set, plus a batch get over a
 * long array that returns a Long-keyed map.
 */
package cn.galvevio.api.data.service;

import java.util.List;
import java.util.Map;

public interface NodeCounterService {
    /**
     * Default counter value of 0 typed as Integer. As an interface field it is static and final
     * even without those modifiers.
     */
    public final static Integer nodeCounterDefaultValue = 0;

    public Integer getNodeFollowersCounter(long uid);

    /**
     * Increment and decrement return an Integer, while set returns a boolean.
     */
    public Integer incrNodeFollowersCounter(long uid);

    public boolean setNodeFollowersCounter(long uid, int count);

    public Integer decrNodeFollowersCounter(long uid);

    /**
     * 批量获取关注计数
     *
     * @param uids
     * @return
     */
    public Map<Long, Integer> getNodeFollowersCounters(long[] uids);

    public Integer getNodeFollowingsCounter(long uid);

    public Integer incrNodeFollowingsCounter(long uid);

    public boolean setNodeFollowingsCounter(long uid, int count);

    public Integer decrNodeFollowingsCounter(long uid);

    /**
     * 批量获取关注计数
     *
     * @param uids
     * @return
     */
    public Map<Long, Integer> getNodeFollowingsCounters(long[] uids);

    /**
     * for twit only , countersMap.put("idx",[4:5:6]); $attnet[0],$attnet[1],$attnet[2]
     * for twit only
     *
     * @param uid
     * @return
     */
    public List<Integer> getNodeCounters(long uid);

    /**
     * Both multi-uid methods here return a List of Integer per Long key, the per-uid shape of
     * getNodeCounters.
     */
    public Map<Long, List<Integer>> getMultiNodeCounters(long[] uids);

    public Map<Long, List<Integer>> getMultiNodeCounts(long[] uids);

    /**
     *
     * @param uid
     * @return
     */
    public Integer getFollowersCounter(long uid);

    /**
     * @param uid
     * @return
     */
    public Integer getFollowingsCounter(long uid);

    /**
     * Plain status counter read for one uid, separate from the status counter without source limit
     * declared below.
     */
    public Integer getStatusCounter(long uid);

    public Map<Long, Integer> getStatusCounters(long uids[]);

    public Integer getNodeStatusCounterWithoutSourceLimit(long uid);

    public Integer incrNodeStatusCounterWithoutSourceLimit(long uid);

    public Integer decrNodeStatusCounterWithoutSourceLimit(long uid);

    /**
     * Sets the count directly from an int, unlike the incr and decr calls that step it.
     */
    public boolean setNodeStatusCounterWithoutSourceLimit(long uid, int count);
    public Map<Long, Integer> getNodeStatusCountersWithoutSourceLimit(long[] uids);
}

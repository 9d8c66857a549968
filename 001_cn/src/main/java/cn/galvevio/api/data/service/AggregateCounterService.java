/*
 * Declares per-user counters for followers, followings and statuses. Most come in get, increment,
 * decrement and set groups for one id, with batch forms that return a map keyed by id. One method
 * turns a follower count into the number shown to users, using a limit factor.
 */
package cn.galvevio.api.data.service;

import java.util.List;
import java.util.Map;

public interface AggregateCounterService {

    //开放平台 被关注数 缓存miss,回源为开放平台统一计数
    public Integer getApiFollowersCounter(long uid);

    //原子递增
    public Integer incrApiFollowersCounter(long uid);

    //存储已知数
    public boolean setApiFollowersCounter(long uid, int count);

    //原子递减
    public Integer decrApiFollowersCounter(long uid);

    //批量获取缓存值
    public Map<Long, Integer> getApiFollowersCounters(long[] uids);

    //批量获取用户被关注数
    public Map<Long, Integer> getFollowersCounters(long[] ids);

    //开放平台 关注数 缓存miss,回源为开放平台统一计数
    public Integer getApiFollowingsCounter(long uid);

    //原子递增
    public Integer incrApiFollowingsCounter(long uid);

    //存储已知数
    public boolean setApiFollowingsCounter(long uid, int count);

    //原子递减
    public Integer decrApiFollowingsCounter(long uid);

    //批量获取缓存值
    public Map<Long, Integer> getApiFollowingsCounters(long[] uids);

    //获取用户普通关注列表计数
    public Map<Long, Integer> getFollowingsCounters(long[] ids);


    //获取用户计数
    public List<Integer> getUserCounters(long uid);

    
    /**
     * Batch form of getUserCounters: maps each uid to its list of counters.
     */
    public Map<Long, List<Integer>> getMultiUserCounters(long[] uids);

    //批量获取关注数，原生计数
    public Map<Long, List<Integer>> getMultiUserCounts(long[] uids);

    //被关注数
    public Integer getFollowersCounter(long mid);

    //关注数
    public Integer getFollowingsCounter(long mid);

    //微博未被过滤总数(去除来源之分)
    public Integer getStatusCounter(long mid);

    //微博未被过滤总数(去除来源之分)
    public Map<Long, Integer> getStatusCounters(long[] mids);

    //开放平台微博数计数(没有去除来源之分)
    public Integer getApiStatusCounterWithoutSourceLimit(long uid);

    //开放平台微博数计数(没有去除来源之分)递增
    public Integer incrApiStatusCounterWithoutSourceLimit(long uid);

    //开放平台微博数计数(没有去除来源之分)递减
    public Integer decrApiStatusCounterWithoutSourceLimit(long uid);

    //开放平台微博数计数(没有去除来源之分)设置
    public boolean setApiStatusCounterWithoutSourceLimit(long uid, int counter);

    //批量获取开放平台微博计数(没有去除来源之分)
    public Map<Long, Integer> getApiStatusCountersWithoutSourceLimit(long[] uids);

    /**
     * 计算用于展示的粉丝数
     *
     * @param followerCount 从cs获取到的关注数
     * @param limit 每xx万+展示为x.x万的计算因子
     * @return 用于展示的粉丝总数
     */
    int getDisplayFollowerCount(int followerCount,int limit);

}

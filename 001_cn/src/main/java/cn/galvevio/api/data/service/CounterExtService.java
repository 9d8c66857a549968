/*
 * Declares repost and comment counters per status id. Each can be read singly or as a map for a
 * batch of ids, either as a combined list or as separate counts. There are set, increment and
 * decrement operations.
 */
package cn.galvevio.api.data.service;

import java.util.List;
import java.util.Map;

/**
 * 
 *         Ext功能相关的计数器(不是 CounterService)
 */
public interface CounterExtService {
    //获取该微博转发和评论计数数组
    public List<Integer> getStatusRTCommentCounter(long mid);

    //获取这些微博转发和评论计数数组
    public Map<Long, List<Integer>> getStatusRTCommentCounters(long[] mids);

    //获取该微博转发数
    public int getStatusRTCounter(long mid);

    public Map<Long, Integer> getStatusRTCounters(long[] ids);

    public int getStatusCommentCounter(long mid);

    public Map<Long, Integer> getStatusCommentCounters(long[] ids);

    /**
     * rtcmt carries both values in one list, the same combined form that getStatusRTCommentCounter
     * returns.
     */
    public boolean setRTCommentCounter(long mid, List<Integer> rtcmt);

    public boolean setCommentCounter(long mid, int cmt);

    public Integer decrCommentCounter(long mid);

    public Integer incrCommentCounter(long mid);

    public boolean setRTCounter(long mid, int rt);

    public Integer decrRTCounter(long mid);

    public Integer incrRTCounter(long mid);
}

/*
 * Base for status counter services. Retweet and comment counts are read through
 * userExtInfoService.getRTCommentCounters, whose per-id list holds the retweet count at index 0
 * and the comment count at index 1. The write methods here store nothing and report 0 or true, so
 * subclasses override the ones they support. Read and write switches are static fields with static
 * accessors, so a change through any setter applies to every instance and subclass at once.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.data.service.CounterExtService;
import cn.galvevio.api.data.service.UserExtInfoService;
import cn.galvevio.api.data.storage.StorageAble;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CounterExtAbstractITService implements CounterExtService {

    public final static UseTimeStasticsMonitor statusCounterWriteMonitor = new UseTimeStasticsMonitor(
            "statusCounterWriteMonitor");
    public final static UseTimeStasticsMonitor statusCounterReadMonitor = new UseTimeStasticsMonitor("statusCounterReadMonitor");

    protected UserExtInfoService userExtInfoService;

    /**
     * The static switches default to reading and writing enabled and to zero-forcing disabled.
     * This class only stores them, and applying them is left to callers.
     */
    public static boolean useReadApiStatusCounter = true;
    public static boolean statusRtCounterResultZero = false;
    public static boolean statusCommentCounterResultZero = false;
    public static boolean useWriteStatusRTCounter = true;
    public static boolean useWriteStatusCommentCounter = true;
    public static boolean useWriteApiStatusCounter = true;

    /**
     * Positions within each getRTCommentCounters list. A list must hold at least two entries for
     * the comment index to be read.
     */
    protected final static int RT_COUNT_INDEX = 0;
    protected final static int COMMENT_COUNT_INDEX = 1;

    /**
     * Returns 0 when the id is missing or its list is empty, and also for any type other than
     * counter_status_rt or counter_status_comment.
     */
    protected int getStatusCounterFromMs(long id, StorageAble.Type type) {
        Map<Long, List<Integer>> map = userExtInfoService.getRTCommentCounters(new long[] { id });
        List<Integer> list = map.get(id);
        if (list == null || list.isEmpty())
            return 0;
        int count = 0;
        if (type == StorageAble.Type.counter_status_rt) {
            count = list.get(RT_COUNT_INDEX);
        } else if (type == StorageAble.Type.counter_status_comment) {
            count = list.get(COMMENT_COUNT_INDEX);
        }
        return count;
    }

    /**
     * Ids absent from the service's map are absent from the result, and any other type yields an
     * empty map. Each returned list must be non-null and hold both entries.
     */
    protected Map<Long, Integer> getStatusCounterFromMs(long[] ids, StorageAble.Type type) {

        Map<Long, List<Integer>> map = userExtInfoService.getRTCommentCounters(ids);
        Map<Long, Integer> result = new HashMap<>(map.size());
        for (Map.Entry<Long, List<Integer>> entry : map.entrySet()) {
            if (type == StorageAble.Type.counter_status_rt) {
                result.put(entry.getKey(), entry.getValue().get(RT_COUNT_INDEX));
            } else if (type == StorageAble.Type.counter_status_comment) {
                result.put(entry.getKey(), entry.getValue().get(COMMENT_COUNT_INDEX));
            }
        }
        return result;
    }

    /**
     * Returns the raw two-entry list for one id, or null when the service has no entry for it.
     */
    protected List<Integer> getStatusCounterFromMs(long id) {
        Map<Long, List<Integer>> map = userExtInfoService.getRTCommentCounters(new long[] { id });
        return map.get(id);
    }

    /**
     * The increment and decrement stubs report 0 and the setters report true. The counter itself
     * is left unchanged.
     */
    @Override
    public Integer incrRTCounter(long id) {
        return 0;
    }

    @Override
    public Integer decrRTCounter(long id) {
        return 0;
    }

    @Override
    public boolean setRTCounter(long id, int value) {
        return true;
    }

    @Override
    public Integer incrCommentCounter(long id) {
        return 0;
    }

    @Override
    public Integer decrCommentCounter(long id) {
        return 0;
    }

    @Override
    public boolean setCommentCounter(long id, int value) {
        return true;
    }

    @Override
    public boolean setRTCommentCounter(long id, List<Integer> counter) {
        return true;
    }

    /**
     * Swaps keys and values. If two keys share a value, the one iterated last wins, so {1→9, 2→9}
     * collapses to a single entry for 9 and the result can be smaller than the input.
     */
    protected Map<Long, Long> reverseKeyAndValue(Map<Long, Long> uuidToApiId) {
        Map<Long, Long> map = new HashMap<>(uuidToApiId.size());
        for (Map.Entry<Long, Long> entry : uuidToApiId.entrySet()) {
            map.put(entry.getValue(), entry.getKey());
        }
        return map;

    }

    public void setUserExtInfoService(UserExtInfoService userExtInfoService) {
        this.userExtInfoService = userExtInfoService;
    }

    public static void setUseReadApiStatusCounter(boolean useReadApiStatusCounter) {
        CounterExtAbstractITService.useReadApiStatusCounter = useReadApiStatusCounter;
    }

    public static void setStatusRtCounterResultZero(boolean statusRtCounterResultZero) {
        CounterExtAbstractITService.statusRtCounterResultZero = statusRtCounterResultZero;
    }

    public static void setStatusCommentCounterResultZero(boolean statusCommentCounterResultZero) {
        CounterExtAbstractITService.statusCommentCounterResultZero = statusCommentCounterResultZero;
    }

    public static void setUseWriteStatusRTCounter(boolean useWriteHSRTCounter) {
        CounterExtAbstractITService.useWriteStatusRTCounter = useWriteHSRTCounter;
    }

    public static boolean isUseWriteStatusRTCounter() {
        return useWriteStatusRTCounter;
    }

    public static boolean isUseWriteStatusCommentCounter() {
        return useWriteStatusCommentCounter;
    }

    public static void setUseWriteStatusCommentCounter(boolean useWriteHSCommentCounter) {
        CounterExtAbstractITService.useWriteStatusCommentCounter = useWriteHSCommentCounter;
    }

    public static boolean isUseReadApiStatusCounter() {
        return useReadApiStatusCounter;
    }

    public static boolean isStatusRtCounterResultZero() {
        return statusRtCounterResultZero;
    }

    public static boolean isStatusCommentCounterResultZero() {
        return statusCommentCounterResultZero;
    }

    public static void setUseWriteApiStatusCounter(boolean useWriteApiStatusCounter) {
        CounterExtAbstractITService.useWriteApiStatusCounter = useWriteApiStatusCounter;
    }

    public static boolean isUseWriteApiStatusCounter() {
        return useWriteApiStatusCounter;
    }

}

/*
 * Holds the most recent statistics snapshot for one thread pool, plus two lists of per-thread
 * costs. The scalar fields are plain get/set values that StaticMap overwrites on each push.
 * setThreadCostTop keeps the 20 largest costs from the latest batch and also appends them to a
 * running list. getTop20Cost cuts that running list back to its 20 largest values each time it is
 * read. A read/write lock guards the latest-batch list, and the object monitor guards the running
 * list.
 */
package com.weibo.graph.util.ThreadPoolWrapper;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ThreadStats {
    private String threadName; //线程池名字
    private long reqCount; //请求次数总和
    private long last_reqNum; //最近一次存储时，请求次数
    private long useTimeCount; //总的响应时间
    private long last_useTimeNum;//最近一次存储数据时的响应时间
    private long avgTime;//总的平均耗时
    private long last_avgTime;//最新的平均耗时
    private long initTime;   //记录创建的时间
    private long updateTime;//最近一次数据更新时间
    private int activeCount;
    private int queueSize;
    private int largePoolSize;
    private int maxPoolSize;
    private int nowPoolSize;

    /**
     * Replaced with a new list on each setThreadCostTop call, never changed in place.
     */
    private List<Long> last_threadCostTop = new ArrayList<Long>(20);//最近的top20线程耗时
    /**
     * Grows by up to 20 entries per setThreadCostTop call and is cut back only when getTop20Cost
     * runs.
     */
    private List<Long> threadCostTop = new ArrayList<Long>(30);
    /**
     * Reverse natural order makes each sort descending, so index 0 holds the largest cost. For
     * example, [5, 30, 12] becomes [30, 12, 5].
     */
    private Comparator comparator = Collections.reverseOrder();
    /**
     * The write lock covers replacing last_threadCostTop. The read lock covers returning it.
     */
    private ReentrantReadWriteLock last_threadLock = new ReentrantReadWriteLock();


    public ThreadStats(String threadName) {
        this.threadName = threadName;
        // Set once, when the record is created, and never updated afterwards.
        initTime = System.currentTimeMillis();
    }

    public long getReqCount() {
        return reqCount;
    }

    public void setReqCount(long reqCount) {
        this.reqCount = reqCount;
    }

    public long getUseTimeCount() {
        return useTimeCount;
    }

    public void setUseTimeCount(long useTimeCount) {
        this.useTimeCount = useTimeCount;
    }

    public long getAvgTime() {
        return avgTime;
    }

    public void setAvgTime(long avgTime) {
        this.avgTime = avgTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getLast_reqNum() {
        return last_reqNum;
    }

    public void setLast_reqNum(long last_reqNum) {
        this.last_reqNum = last_reqNum;
    }

    public long getLast_useTimeNum() {
        return last_useTimeNum;
    }

    public void setLast_useTimeNum(long last_useTimeNum) {
        this.last_useTimeNum = last_useTimeNum;
    }

    public long getLast_avgTime() {
        return last_avgTime;
    }

    public void setLast_avgTime(long last_avgTime) {
        this.last_avgTime = last_avgTime;
    }

    public long getInitTime() {
        return initTime;
    }

    /**
     * Sorts the given list in place, largest first, and keeps at most its first 20 entries as the
     * new latest batch. A batch of 25 costs therefore keeps its 20 largest. Because a new list is
     * assigned, a list returned earlier by getLastTop20Cost does not change later.
     */
    public void setThreadCostTop(ArrayList<Long> lastThreadCostTop) {
        try {
            last_threadLock.writeLock().lock();
            Collections.sort(lastThreadCostTop, comparator);
            if (lastThreadCostTop.size() > 20) {
                // The sublist is copied so the stored list does not stay a view backed by the
                // caller's list.
                last_threadCostTop = new ArrayList(lastThreadCostTop.subList(0, 20));
            } else {
                last_threadCostTop = new ArrayList<Long>(lastThreadCostTop);
            }
            // This append happens under the object monitor, the same lock getTop20Cost holds
            // while it trims this list.
            synchronized (this) {
                threadCostTop.addAll(last_threadCostTop);
            }
        } catch (Exception ex) {
            // A null argument fails in the sort, ends up here, and leaves both lists unchanged.
            ApiLogger.error("setThreadCostTop err:" + ex.getCause());
        } finally {
            last_threadLock.writeLock().unlock();
        }
    }

    public int getActiveCount() {
        return activeCount;
    }

    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }

    public int getLargePoolSize() {
        return largePoolSize;
    }

    public void setLargePoolSize(int largePoolSize) {
        this.largePoolSize = largePoolSize;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public int getNowPoolSize() {
        return nowPoolSize;
    }

    public void setNowPoolSize(int nowPoolSize) {
        this.nowPoolSize = nowPoolSize;
    }

    public List getLastTop20Cost() {
        try {
            last_threadLock.readLock().lock();
            // Returns the stored list itself. Since setThreadCostTop only ever assigns a new list,
            // the returned one is not changed by later calls.
            return (last_threadCostTop == null) ? new ArrayList(0) : last_threadCostTop;
        } catch (Exception ex) {
            ApiLogger.error("getLastTop20Cost err:" + ex.getCause());
            return new ArrayList(0);
        } finally {
            last_threadLock.readLock().unlock();
        }
    }

    /**
     * Trims the accumulated list to its 20 largest values on each call, so between reports the
     * list can grow past 20. Returns a copy, as setThreadCostTop keeps appending to the list.
     */
    public List getTop20Cost() {
        try {
            //降序排序后只保留耗时最大的20个
            synchronized (this) {
                Collections.sort(threadCostTop, comparator);
                if (threadCostTop.size() > 20) {
                    // For example, 45 accumulated costs are cut to the 20 largest. Copying the
                    // sublist drops the reference to the larger backing list.
                    threadCostTop = new ArrayList(threadCostTop.subList(0, 20));
                }
                return new ArrayList(threadCostTop);
            }
        } catch (Exception ex) {
            ApiLogger.error("getTop20 err:" + ex.getCause() + "  ex" + ex + " print:" + ex.getStackTrace() + "  " + ex.getLocalizedMessage());
            return new ArrayList(0);
        }
    }


}

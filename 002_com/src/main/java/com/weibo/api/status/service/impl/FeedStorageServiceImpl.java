/*
 * Stores and reads per-user status timelines through two back ends chosen by runtime switchers: a
 * sharded month-table DAO (feedShardDao) and an Andes service. Writes go to Andes when its write
 * switcher is open and to the DAO otherwise, and a successful write then adjusts the per-month SI
 * counters through the DAO. Every timeline read funnels through the getUserTimelineAsc overloads
 * into one dispatcher, which runs the Andes path, the month-by-month DB path, or both with a
 * logged comparison. Multi-user reads run one task per uid on the shared static vectorDbPool and
 * gather results in a concurrent map. Both back ends must be injected through the setters before
 * any call.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.thead.TraceableThreadExecutor;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.commons.util.concurrent.ExecutorServiceUtil;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.FeedShardDao;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.model.BaseStatus;
import cn.galvevio.api.data.model.DoubleLongitudeVectorItem;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.IdFlagList;
import cn.galvevio.api.data.model.MonthTableWithSelfSI;
import cn.galvevio.api.data.model.StatusFlag;
import cn.galvevio.api.data.model.StatusFlagUtil;
import cn.galvevio.api.data.model.StatusHelper;
import cn.galvevio.api.data.model.VectorItem;
import cn.galvevio.api.data.protobuf.MetaItemValue;
import cn.galvevio.api.data.util.RetryExecutor;
import cn.galvevio.api.data.util.RetryHandler;
import cn.galvevio.api.util.DateUtil;
import cn.galvevio.api.util.PullOnOffController;

import com.google.common.collect.Lists;
import com.weibo.api.andes.filter.Filter;
import com.weibo.api.andes.filter.FilterFactory;
import com.weibo.api.andes.filter.ResultFilter;
import com.weibo.api.andes.model.IDValues;
import com.weibo.api.andes.model.Value;
import com.weibo.api.andes.service.AndesService;
import com.weibo.api.andes.util.StorageStatus;
import com.weibo.api.status.service.FeedStorageService;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Instance state is only the two injected back ends. The switchers, the thread pool, the retry
 * handlers' pool and the timing monitor are static and shared by every instance.
 */
public class FeedStorageServiceImpl implements FeedStorageService {

    /**
     * Serves content calls, SI counter updates and the whole DB timeline path. It is used even
     * when Andes handles timeline writes, because SI counters are always updated here.
     */
    private FeedShardDao feedShardDao;

    /**
     * When open, DB reads made with retry=true go through the RetryHandler wrappers instead of
     * calling the DAO directly.
     */
    private static final Switcher vectorRetrySwitcher;
    /**
     * When open, getTimelineSi passes a limit of 1 to getTimelineSI for load_for_vsl reads.
     */
    private static final Switcher vectorOneMonthLimitSwitcher;

    private static SwitcherManager switcherManager;
    static {
        // Registers the switchers with their defaults: retry off and the one-month limit off.
        switcherManager = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();
        switcherManager.registerSwitcher("feature.status.cache.dirty", true);
        vectorRetrySwitcher = switcherManager.registerSwitcher("feature.db.vector.retry", false);
        vectorOneMonthLimitSwitcher = switcherManager.registerSwitcher("feature.db.vector.1MonthLimit", false);
    }

    /**
     * Uses 80 fixed threads and a queue bounded at 300. DiscardOldestPolicy drops the oldest
     * queued task when the queue is full. A dropped multi-user task never runs, so its uid never
     * reaches the results map.
     */
    private static ThreadPoolExecutor vectorDbPool =
            new TraceableThreadExecutor(80,
                                        80,
                                        10,
                                        TimeUnit.SECONDS,
                                        new LinkedBlockingQueue<Runnable>(300),
                                        new ThreadPoolExecutor.DiscardOldestPolicy());

    static {
        StatLog.registerExecutor("vectorDbPool", vectorDbPool);
    }

    /**
     * Used only when an Andes read, write or dual-read switcher is open.
     */
    private AndesService andesService;

    public void setAndesService(AndesService andesService) {
        this.andesService = andesService;
    }

    /**
     * Dual read, which defaults to off, takes precedence over the read switcher in the dispatcher.
     * Read and write default to on, so Andes is the default store.
     */
    private static final Switcher andesDualReadSwicher;
    private static final Switcher andesReadSwitcher;
    private static final Switcher andesWriteSwitcher;

    static {
        andesDualReadSwicher = switcherManager.registerSwitcher("feature.db.timeline.andes.dual.read.check",
                false);
        andesReadSwitcher = switcherManager.registerSwitcher("feature.db.timeline.andes.read", true);
        andesWriteSwitcher = switcherManager.registerSwitcher("feature.db.timeline.andes.write", true);
    }

    /**
     * Selects the row filtering. vsl and mvd keep only flags that pass StatusHelper.canShowInFeed,
     * while spec, tail and mvl keep every row. On the DB path, mvd and mvl are also the only types
     * that filterByMonthCountLimit applies to.
     */
    private enum StatusTimelineLoadType {
        load_for_vsl, load_for_spec, load_for_tail, load_for_mvd, load_for_mvl;
    }

    /**
     * Both retry wrappers submit work to vectorDbPool and are used only when vectorRetrySwitcher
     * is open and the caller passed retry=true.
     */
    private RetryHandler<List<IdFlag>> statusShardDaoRetryHandler = new RetryHandler<List<IdFlag>>(
            200, 100, 300, 250, vectorDbPool);

    private RetryHandler<List<MonthTableWithSelfSI>> statusShardDaoSiRetryHandler = new RetryHandler<List<MonthTableWithSelfSI>>(
            200, 100, 300, 250, vectorDbPool);

    /**
     * Compares two dates by year and month only.
     * 
     * @param statusDate
     * @param siDate
     * @return 0 is equal, 1 is great, -1 is less than.
     */
    private static int compareYearMonth(Date statusDate, Date siDate) {
        if (statusDate == null || siDate == null) {
            return 0;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        int statusYearMonth = Util.convertInt(sdf.format(statusDate));
        int siYearMonth = Util.convertInt(sdf.format(siDate));
        if (statusYearMonth == siYearMonth) {
            return 0;
        }
        return statusYearMonth > siYearMonth ? 1 : -1;
    }

    /**
     * Holds the time at class load, not the current time. The sort-by-time cutoff month is
     * therefore fixed for the life of the class.
     */
    private static Calendar SORT_BY_CREATE_AT_TIME = Calendar.getInstance();

    /**
     * Compares the given month with the month of SORT_BY_CREATE_AT_TIME.
     * 
     * @param siDate
     * @return
     */
    private static int compareToSortByCreatedMonth(Date siDate) {
        return compareYearMonth(siDate, SORT_BY_CREATE_AT_TIME.getTime());
    }

    /**
     * Trims a list that is assumed ascending by id to the ids greater than sinceId and no greater
     * than maxId. When both bounds are below 1, or the list is null or empty, the input is
     * returned unchanged. The result is a subList view of the input, not a copy.
     */
    private static List<IdFlag> removeSmallerIdFlags(List<IdFlag> idFlags, long sinceId, long maxId) {
        if ((maxId < 1 && sinceId < 1) || idFlags == null || idFlags.size() == 0) {
            return idFlags;
        }

        // After the loop, startPos is the index of the first id greater than sinceId, or the list
        // size if there is none. For example, with ids [10,20,30,40,50] and sinceId 20, startPos
        // ends at 2.
        int startPos = 0;
        if (sinceId > 0) {
            for (int i = 0; i < idFlags.size(); i++) {
                startPos = i + 1;
                if (idFlags.get(i).getId() > sinceId) {
                    startPos--;
                    break;
                }
            }
        }

        // After the loop, endPos is one past the last id that is at most maxId. For example, with
        // ids [10,20,30,40,50] and maxId 40, endPos ends at 4, so the earlier example returns
        // [30,40].
        int endPos = idFlags.size();
        if (maxId > 0) {
            for (int i = 0; i < idFlags.size(); i++) {
                endPos = idFlags.size() - i - 1;
                // keep ids up to and including maxId, e.g. pos 1,2,3,4,5, maxid pos 3 should be
                // returned
                if (idFlags.get(idFlags.size() - 1 - i).getId() <= maxId) {
                    endPos++;
                    break;
                }
            }
        }
        return idFlags.subList(startPos, endPos);
    }

    @Override
    public boolean saveContent(Status status) {
        return feedShardDao.saveContent(status);
    }

    @Override
    public boolean saveTimeline(Status status) {
        int selfInc = (2 == status.apiState ? 1 : 0);
        int allInc = (3 == status.apiState ? 1 : 0);
        boolean result = false;
        // Andes stores vflag, source id, fflag and mflag in that order. Success means the returned
        // status equals StorageStatus.OK.
        if (andesWriteSwitcher.isOpen()) {
        	ApiLogger.info("andes save: " + status.author.id + " " + status.id + " " + status.vflag + " " + status.postSource.id +" " + status.fflag +" "+ status.mflag);
            StorageStatus andesResult = andesService.add(status.author.id, status.id, new Object[] { status.vflag,
                    status.postSource.id, status.fflag, status.mflag });
            result = andesResult.equals(StorageStatus.OK);
        } else {
            result = feedShardDao.saveTimeline(status);
        }
        // The SI counters are adjusted only after the timeline row was written successfully,
        // whichever store took it.
        if(result) {
        	feedShardDao.updateTimelineSI(status.author.id, status.created_at, status.id, selfInc, allInc);
        }
        return result;
    }

    @Override
    public List<Long> getLatestStatusIds(int count) {
        List<Long> ids = new ArrayList<Long>(count);
        if (count < 5) {
            ids.addAll(feedShardDao.getRandomLastestStatusIds(count));
        } else {
            int loadCountOnce = count / 5;
            ids.addAll(feedShardDao.getRandomLastestStatusIds(loadCountOnce));
            ids.addAll(feedShardDao.getRandomLastestStatusIds(loadCountOnce));
            ids.addAll(feedShardDao.getRandomLastestStatusIds(loadCountOnce));
            ids.addAll(feedShardDao.getRandomLastestStatusIds(loadCountOnce));
            ids.addAll(feedShardDao.getRandomLastestStatusIds(count - 4 * loadCountOnce));
        }
        return ids;
    }

    @Override
    public Status getRawStatus(long id, boolean loadDeleted) {
        return feedShardDao.getRawStatus(id, loadDeleted);
    }

    @Override
    public List<Status> getRawStatuses(long[] statusIds) {
        return feedShardDao.getRawStatuses(statusIds);
    }

    @Override
    public VectorItem getUserVsl(String uidStr, int count) {
        long uid = Util.convertLong(uidStr);
        if (uid <= 0) {
            return DaoUtil.toVectorItem(new ArrayList<IdFlag>(0));
        }
        IdFlagList idFlagList = getUserTimelineAsc(uid, DaoUtil.DEFAULT_OFFSET, count, StatusTimelineLoadType.load_for_vsl);
        List<IdFlag> idFlags = idFlagList.getIdFlags();
        boolean isDirty = idFlagList.isDirty();
        VectorItem vectorItem = DaoUtil.toVectorItemWithIdFlags(idFlags, true);
        vectorItem.setDirty(isDirty);
        return vectorItem;
    }

    /**
     * @param uid
     * @param offset
     * @param count
     * @param loadType
     * @return
     */
    private IdFlagList getUserTimelineAsc(long uid, int offset, int count, StatusTimelineLoadType loadType) {
        return getUserTimelineAsc(uid, offset, count, loadType, true);
    }

    private IdFlagList getUserTimelineAsc(long uid, int offset, int count, StatusTimelineLoadType loadType,
            boolean retry) {
        return getUserTimelineAsc(uid, offset, count, loadType, retry, -1);
    }

    private IdFlagList getUserTimelineAsc(long uid, int offset, int count, StatusTimelineLoadType loadType,
            boolean retry, int monthCountLimit) {
        return getUserTimelineAsc(uid, offset, count, loadType, retry, monthCountLimit, -1);
    }
    
    /**
     * filter by month count limit
     * @param siList
     * @param loadType
     * @param monthCountLimit
     */
    private List<MonthTableWithSelfSI> filterByMonthCountLimit(List<MonthTableWithSelfSI> siList,
            StatusTimelineLoadType loadType, int monthCountLimit) {
        if(!(loadType == StatusTimelineLoadType.load_for_mvd || loadType == StatusTimelineLoadType.load_for_mvl) ||
                monthCountLimit <= 0 || siList == null || siList.size() <= 0) {
            return siList;
        }
        List<MonthTableWithSelfSI> result = new ArrayList<MonthTableWithSelfSI>();
        for (MonthTableWithSelfSI si : siList) {
            if (DateUtil.isDateInCoverMonth(si.getStatDate(), monthCountLimit)) {
                result.add(si);
            }
        }
        return result;
    }
    
    /**
     * Loads the user timeline month by month from the sharded db.
     * @param uid
     * @param offset
     * @param count
     * @param loadType
     * @param retry
     * @param monthCountLimit
     * @return
     */
    private IdFlagList getUserTimelineAscOld(long uid, int offset, int count,
            StatusTimelineLoadType loadType, boolean retry, int monthCountLimit) {
        // The timing stamps are marked after the SI load and after each month read, then closed on
        // every return path.
        LinkedList<Long> stamps = vectorDbMonitor.start(null, false);
        List<MonthTableWithSelfSI> monthSis = null;
        try {
            // The monthCountLimit is passed to getTimelineSI as its count argument before being
            // applied again as a month filter.
            monthSis = getTimelineSi(uid, monthCountLimit, loadType, retry);
            monthSis = filterByMonthCountLimit(monthSis, loadType, monthCountLimit);
        } catch (Throwable e) {
            ApiLogger.error("Error: when getUserTimelineAsc si, uid=" + uid + ", offset=" + offset
                    + ", count=" + count + ",type=" + loadType, e);
            vectorDbMonitor.end(stamps, "getUserTimelineAsc", false, false, 300);
            return new IdFlagList(Collections.<IdFlag> emptyList(), true);

        }
        vectorDbMonitor.mark(stamps, false);
        IdFlagList idFlagList = new IdFlagList();
        List<IdFlag> idFlags = new ArrayList<IdFlag>();

        // readThrough is the running total of rows in the non-empty months walked so far.
        int readThrough = 0;
        boolean sorted = false;
        for (int i = 0; i < monthSis.size(); i++) {
            MonthTableWithSelfSI si = monthSis.get(i);
            // A month's size is its all counter plus its self counter.
            int countInMonth = si.getCount() + si.getSelfCount();
            if(countInMonth > 0) {//the month not empty
                readThrough += countInMonth;
                int offsetInMonth = 0;
                // The month that carries the cumulative total past offset starts at offset minus
                // the rows before it. For example, with offset 25 and month sizes 10 and 20, the
                // first month is skipped (10 < 25) and the second is read from in-month offset
                // 25-10=15. When readThrough equals offset exactly, the in-month offset equals the
                // month size.
                if (readThrough >= offset) {
                    if(offset > 0 && (readThrough - countInMonth) < offset) {
                        offsetInMonth = offset - (readThrough - countInMonth);
                    }
                    List<IdFlag> idsInMonth = null;
                    try {
                        boolean queryOrderById = true;
                        // With time sorting on, the first month that is the cutoff month, or that
                        // is earlier than it, sorts the ids gathered so far ascending and then
                        // reverses them. From then on sorted stays true. Only months after the
                        // cutoff month are queried in id order; the others are queried by creation
                        // time.
                        if (PullOnOffController.SORT_OLD_STATUS_BY_TIME.get()) {
                            int siDateCompareRs = compareToSortByCreatedMonth(si.getStatDate());
                            if (siDateCompareRs == 0 || (!sorted && siDateCompareRs < 0)) {
                                sorted = true;
                                Collections.sort(idFlags);
                                Collections.reverse(idFlags);
                            }
                            queryOrderById = siDateCompareRs > 0 || !PullOnOffController.SORT_OLD_STATUS_BY_TIME.get();
                            if (!queryOrderById) {
                                ApiLogger.debug("Query order by create_at, uid=" + uid + ", si_date"
                                        + si.getStatDate());
                            }
                        }

                        // Paging is used when reading starts mid-month or when the month holds
                        // more rows than are still needed. Otherwise the whole month is fetched in
                        // one call.
                        if (offsetInMonth != 0 || (count - idFlags.size()) < countInMonth) {
                            int queryCount = 0;
                            // Runs up to 5 queries per month. Each asks for queryCount times the
                            // remaining need, and from the fourth query on it asks for 2000. For
                            // example, with count 50, a first query of 50 whose vsl filtering
                            // keeps 40 leads to a second query of 2*10=20 at in-month offset 50.
                            // The offset advances by the requested size, not the returned size.
                            // The loop stops at an empty or null page.
                            while (queryCount++ < 5 && idFlags.size() < count) {
                                int searchCount = queryCount * (count - idFlags.size());
                                if (queryCount > 3) {
                                    searchCount = 2000; // from the fourth query on, query 2000
                                                        // at a time
                                }
                                if (vectorRetrySwitcher.isOpen() && retry) {
                                    idsInMonth = getTimelineWithFlag(uid, si.getStatDate(), offsetInMonth, searchCount, queryOrderById);
                                } else {
                                    idsInMonth = feedShardDao.getTimelineWithFlag(uid, si.getStatDate(),
                                            offsetInMonth, searchCount, queryOrderById);
                                }
                                if (idsInMonth != null && idsInMonth.size() != 0 && idFlags.size() < count) {
                                    addIdFlagsInMonth(idsInMonth, idFlags, loadType);
                                    offsetInMonth += searchCount;
                                    if (ApiLogger.isDebugEnabled() && queryCount > 1) {
                                        ApiLogger.debug(new StringBuilder(128)
                                                .append("getUserTimelineAsc loop in month, uid=")
                                                .append(uid).append(", loadType=").append(loadType)
                                                .append(",t=").append(si.getStatDate())
                                                .append(",scount=").append(searchCount)
                                                .append(",query:").append(queryCount));
                                    }
                                } else {
                                    break;
                                }
                            }
                        } else {
                            if (vectorRetrySwitcher.isOpen() && retry) {
                                idsInMonth = getTimelineAllWithFlag(uid, si.getStatDate(), queryOrderById);
                            } else {
                                idsInMonth = feedShardDao.getTimelineAllWithFlag(uid, si.getStatDate(), queryOrderById);
                            }
                            // addIdFlagsInMonth ignores a null or empty month.
                            addIdFlagsInMonth(idsInMonth, idFlags, loadType);
                        }
                    } catch (Throwable e) {
                        ApiLogger.error("Error: when getUserTimelineAsc, uid=" + uid + ", offset="
                                + offset + ", count=" + count + ",type=" + loadType, e);
                        idFlagList.setDirty(true);
                    }
                    // Stops once count ids are gathered or after the month at index 101. The index
                    // also counts skipped months but is only tested for months that were read. The
                    // list is not trimmed, so whole pages can push it past count.
                    if (idFlags.size() >= count || i > 100) {// stop after at most about 100
                                                             // months
                        break;
                    }
                    vectorDbMonitor.mark(stamps, false);
                }
            }
        }
        // Without a time-sort pass, the list is put in IdFlag natural order.
        if (sorted && PullOnOffController.SORT_OLD_STATUS_BY_TIME.get()) {// 处于乱序的情况下，如果可以按时间排序则直接将其反序
            Collections.reverse(idFlags);
        } else {
            Collections.sort(idFlags);
        }
        idFlagList.setIdFlags(idFlags);
        vectorDbMonitor.end(stamps, "getUserTimelineAsc", false, false, 300);
        return idFlagList;
    }

    /**
     * @param uid
     * @param time
     * @param orderById
     * @return
     * @throws Throwable
     */
    private List<IdFlag> getTimelineAllWithFlag(final long uid, final Date time, final boolean orderById)
            throws Throwable {
        String info = "getTimelineAllWithFlag, uid: " + uid;
        return statusShardDaoRetryHandler.execute(new RetryExecutor<List<IdFlag>>() {

            @Override
            public List<IdFlag> execute() {
                return feedShardDao.getTimelineAllWithFlag(uid, time, orderById);
            }
        }, info);
    }
    
    /**
     * @param uid
     * @param count
     * @param loadType
     * @param retry
     * @return
     * @throws Throwable
     */
    private List<MonthTableWithSelfSI> getTimelineSi(final long uid, int count,
            StatusTimelineLoadType loadType, boolean retry) throws Throwable {
        String info = "getTimelineSi, uid: " + uid;
        if (loadType == StatusTimelineLoadType.load_for_vsl && vectorOneMonthLimitSwitcher.isOpen()) {
            count = 1;
        }
        final int countLimit = count;
        if (vectorRetrySwitcher.isOpen() && retry) {
            return statusShardDaoSiRetryHandler.execute(new RetryExecutor<List<MonthTableWithSelfSI>>() {

                @Override
                public List<MonthTableWithSelfSI> execute() {
                    return feedShardDao.getTimelineSI(uid, countLimit);
                }
            }, info);
        } else {
            return feedShardDao.getTimelineSI(uid, countLimit);
        }
    }
    /**
     * @param idsInMonth
     * @param idFlags
     * @param loadType
     */
    private void addIdFlagsInMonth(List<IdFlag> idsInMonth, List<IdFlag> idFlags,
            StatusTimelineLoadType loadType) {
        if (idsInMonth == null || idsInMonth.size() == 0) {
            return;
        }
        if (StatusTimelineLoadType.load_for_spec == loadType
                || StatusTimelineLoadType.load_for_tail == loadType
                || StatusTimelineLoadType.load_for_mvl == loadType) {
            idFlags.addAll(idsInMonth);
        } else if (StatusTimelineLoadType.load_for_vsl == loadType
                || StatusTimelineLoadType.load_for_mvd == loadType) {
            for (IdFlag idFlag : idsInMonth) {
                if (StatusHelper.canShowInFeed(idFlag.getFlag())) {
                    idFlags.add(idFlag);
                }
            }
        } else {
            throw new IllegalArgumentException(new StringBuilder(32)
                    .append("Unknow loadType in addIdFlagsInMonth, type=").append(loadType)
                    .toString());
        }
    }

    /**
     * @param uid
     * @param time
     * @param offsetInMonth
     * @param count
     * @param orderById
     * @return
     * @throws Throwable
     */
    private List<IdFlag> getTimelineWithFlag(final long uid, final Date time, final int offsetInMonth, final int count,
            final boolean orderById) throws Throwable {
        String info = "getTimelineWithFlag, uid: " + uid;
        return statusShardDaoRetryHandler.execute(new RetryExecutor<List<IdFlag>>() {

            @Override
            public List<IdFlag> execute() {
                return feedShardDao.getTimelineWithFlag(uid, time, offsetInMonth, count, orderById);
            }
        }, info);
    }

    @Override
    public List<IdFlag> getTailUserTimeline(long uid, long sinceId, long maxId, int offset,
            int count) {
        IdFlagList idFlagList = getUserTimelineAsc(uid, offset, count,
                StatusTimelineLoadType.load_for_tail, true, -1, maxId);
        List<IdFlag> idFlags = idFlagList.getIdFlags();
        idFlags = removeSmallerIdFlags(idFlags, sinceId, maxId);
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug(new StringBuilder(32).append("Load tail user_tl frm db, uid=")
                    .append(uid).append(",sinceId/maxId=").append(sinceId).append("/").append(maxId)
                    .append(", offset=").append(offset).append(",count=").append(count));
        }
        return idFlags;
    }

    /**
     * 查找maxId在tl中的位置来获取最细粒度的offset
     * 
     * @param uid
     * @param maxId
     * @param offset
     * @return
     */
    private int getUserTlRealOffset(long uid, long maxId, int offset) {
        int realOffset = offset;
        if (maxId > 0) {
            Date maxIdDate = getCreateDateForStatus(maxId);
            if (maxIdDate == null) {
                return realOffset;
            }
            List<MonthTableWithSelfSI> monthSis = feedShardDao.getTimelineSI(uid, -1);
            int posOfMaxId = 0; // 基于0（从0开始）的offset
            for (MonthTableWithSelfSI si : monthSis) {
                int compareMonthRs = compareYearMonth(maxIdDate, si.getStatDate());
                if (compareMonthRs < 0) {
                    posOfMaxId += si.getCount() + si.getSelfCount();
                } else if (compareMonthRs == 0) {
                    posOfMaxId += feedShardDao.getStatusPosInTl(uid, maxIdDate, maxId);
                    break;
                } else {
                    break;
                }
            }
            realOffset = posOfMaxId + offset;
        }
        return realOffset;
    }

    /**
     * Ids accepted by UuidHelper.isValidId are decoded directly. Any other id is looked up for its
     * mid through the DAO, and the date is read from that mid.
     */
    private Date getCreateDateForStatus(long statusId) {
        if (!UuidHelper.isValidId(statusId)) {
            String statusMid = feedShardDao.getMidById(statusId);
            return BaseStatus.extractDateFromMid(statusMid);
        }
        return UuidHelper.getDateFromId(statusId);

    }

    @Override
    public DoubleLongitudeVectorItem getUserSpecTimeline(String uidStr, int count, boolean isTailVector) {
        long uid = Util.convertLong(uidStr);
        if (uid <= 0) {
            return DaoUtil.toSpecVectorItem(new ArrayList<IdFlag>(0), isTailVector);
        } else {
            IdFlagList idFlagList = getUserTimelineAsc(uid, DaoUtil.DEFAULT_OFFSET, count,
                    StatusTimelineLoadType.load_for_spec);
            List<IdFlag> idFlags = idFlagList.getIdFlags();
            boolean isDirty = idFlagList.isDirty();
            DoubleLongitudeVectorItem vectorItem = DaoUtil.toSpecVectorItem(idFlags,
                    isTailVector);
            vectorItem.setDirty(isDirty);
            return vectorItem;
        }
    }

    @Override
    public Map<Long, VectorItem> getMultiVsl(long[] uids) {
        Map<Long, VectorItem> result = new HashMap<Long, VectorItem>();
        Map<Long, IdFlagList> idFlagMap = getMultiUserTimelineAsc(uids, StatusTimelineLoadType.load_for_vsl);
        Set<Map.Entry<Long, IdFlagList>> entrySet = idFlagMap.entrySet();
        for (Map.Entry<Long, IdFlagList> entry : entrySet) {
            VectorItem vector = DaoUtil.toVectorItemWithIdFlags(entry.getValue().getIdFlags(), true);
            vector.setDirty(entry.getValue().isDirty());
            result.put(entry.getKey(), vector);
        }
        return result;
    }

    /**
     * Uses Constants.MAX_RETURN_COUNT as the per-user count.
     */
    private Map<Long, IdFlagList> getMultiUserTimelineAsc(final long[] uids,
            final StatusTimelineLoadType loadType) {
        return getMultiUserTimelineAsc(uids, loadType, Constants.MAX_RETURN_COUNT, -1);
    }

    /**
     * Builds one Callable per uid. Each task puts its list into the shared ConcurrentHashMap and
     * returns null, so results flow only through the map. putIfAbsent keeps the first result when
     * a uid is repeated. Exceptions from invokeAll are logged and whatever the map holds is
     * returned, so callers must expect missing uids. A null uids array fails when sizing the map.
     */
    private Map<Long, IdFlagList> getMultiUserTimelineAsc(final long[] uids,
            final StatusTimelineLoadType loadType, final int count, final int monthCountLimit) {
        String err = "getMultiUserTimelineAsc";
        ApiLogger.warn(err + ", uids: " + Arrays.toString(uids) + ", loadType: " + loadType);
        final ConcurrentHashMap<Long, IdFlagList> results = new ConcurrentHashMap<Long, IdFlagList>(
                uids.length);
        List<Callable<IdFlagList>> tasks = new ArrayList<Callable<IdFlagList>>(uids.length);
        for (final long uid : uids) {
            Callable<IdFlagList> task = new Callable<IdFlagList>() {
                public IdFlagList call() throws Exception {
                    IdFlagList idFlagList = getUserTimelineAsc(uid, DaoUtil.DEFAULT_OFFSET, count, loadType, true);
                    if (idFlagList != null) {
                        results.putIfAbsent(uid, idFlagList);
                    }
                    return null;
                }
            };
            tasks.add(task);
        }
        try {
            ExecutorServiceUtil.invokeAll(vectorDbPool, tasks,
                    Constants.TIMEOUT_MULTI_USER_TIMELINE, TimeUnit.MILLISECONDS, false);
        } catch (InterruptedException e) {
            ApiLogger.warn("VectorDbHelper getMultiUserTimeline interrupted, uids : " + Arrays.toString(uids) + ", loadType"
                    + loadType + ", exception: " + e);
        } catch (Exception e) {
            ApiLogger.warn("VectorDbHelper getMultiUserTimeline failed, uids : " + Arrays.toString(uids) + ", loadType"
                    + loadType + ", exception: " + e);
        }
        return results;
    }

    @Override
    public Map<Long, DoubleLongitudeVectorItem> getMultiDlVector(long[] uids) {
        Map<Long, DoubleLongitudeVectorItem> result = new HashMap<Long, DoubleLongitudeVectorItem>(
                uids.length);
        Map<Long, IdFlagList> idFlagMap = getMultiUserTimelineAsc(uids,
                StatusTimelineLoadType.load_for_spec);
        Set<Map.Entry<Long, IdFlagList>> entrySet = idFlagMap.entrySet();
        for (Map.Entry<Long, IdFlagList> entry : entrySet) {
            DoubleLongitudeVectorItem vector = DaoUtil.toSpecVectorItem(entry.getValue().getIdFlags(),
                    false);
            vector.setDirty(entry.getValue().isDirty());
            result.put(entry.getKey(), vector);
        }
        return result;
    }

    @Override
    public List<IdFlag> getAllUserTimelineAsc(long uid, int offset, int count) {
        List<MonthTableWithSelfSI> monthSis = feedShardDao.getTimelineSI(uid, -1);
        List<IdFlag> idFlags = new ArrayList<IdFlag>();
        for (int i = 0; i < monthSis.size(); i++) {
            MonthTableWithSelfSI si = monthSis.get(i);
            List<IdFlag> idsInMonth = feedShardDao.getTimelineAllWithFlag(uid, si.getStatDate(), true);
            idFlags.addAll(idsInMonth);
            if (idFlags.size() >= count || i > 100) {// stop after at most about 100
                                                     // months
                break;
            }
        }
        Collections.sort(idFlags);
        return idFlags;
    }
    
    @Override
    public List<IdFlag> getAllUserTimelineIncludeNotShowAsc(long uid, int offset, int count) {
        List<MonthTableWithSelfSI> monthSis = feedShardDao.getTimelineSI(uid, -1);
        List<IdFlag> idFlags = new ArrayList<IdFlag>();
        int readThrough = 0;
        for (int i = 0; i < monthSis.size(); i++) {
            MonthTableWithSelfSI si = monthSis.get(i);
            int countInMonth = feedShardDao.getAllStatusCounterFromTimeLine(uid, si.getStatDate());
            if(countInMonth > 0) {//the month not empty
                readThrough += countInMonth;
                int offsetInMonth = 0;
                if (readThrough >= offset) {
                    if(offset > 0 && (readThrough - countInMonth) < offset) {
                        offsetInMonth = offset - (readThrough - countInMonth);
                    }
                    List<IdFlag> idsInMonth = feedShardDao.getTimelineAllIncludeNotShowWithFlag(uid,
                            si.getStatDate(), true, offsetInMonth, count > countInMonth - offsetInMonth ? countInMonth
                                    - offsetInMonth : count);
                    idFlags.addAll(idsInMonth);
                    if (idFlags.size() >= count || i > 100) {// stop after at most about 100
                                                             // months
                        break;
                    }
                    // Advancing offset by the rows taken keeps later months starting at in-month
                    // offset 0. For example, with offset 15 and months of 10, 20 and 5: the first
                    // month is skipped, the second is read from 5 (15 rows) so offset becomes 30,
                    // and the third gives readThrough 35 with offset 0.
                    offset += idsInMonth.size();
                }
            }
        }
        // Trims with a subList view, because the last month can push the total past count.
        if(idFlags.size() > count) {
            idFlags = idFlags.subList(0, count);
        }
        return idFlags;
    }

    @Override
    public boolean deleteContent(long statusId) {
        return feedShardDao.deleteContent(statusId);
    }

    @Override
    public boolean updateContent(Status status) {
        return feedShardDao.updateContent(status);
    }

    @Override
    public long[] exportUserTimelineFromDb(long uid, long since_id, long max_id, int count,
            long filter) {
        Date startDate = UuidHelper.getDateFromId(since_id);
        Date endDate = UuidHelper.getDateFromId(max_id);
        Date date = addFieldFromDate(startDate, Calendar.MONTH, -1);
        List<Long> idList = new ArrayList<Long>();
        List<MonthTableWithSelfSI> monthSis = feedShardDao.getTimelineSI(uid, -1);
        for (int i = monthSis.size() - 1; i >= 0 && idList.size() != count; i--) {
            MonthTableWithSelfSI si = monthSis.get(i);
            if (date.before(si.getStatDate()) && endDate.after(si.getStatDate())) {
                List<IdFlag> idsInMonth = feedShardDao.getTimelineAllWithFlag(uid, si.getStatDate(), true);
                for (IdFlag idFlag : idsInMonth) {
                    long id = idFlag.getId();
                    long flag = idFlag.getFlag();
                    if (id > since_id && id < max_id && StatusFlagUtil.filterByFlag(flag, filter, true, true)) {
                        if (idList.size() == count) {
                            break;
                        }
                        idList.add(id);
                    }
                }
            }
        }
        return ArrayUtil.toLongArr(idList);
    }

    /**
     * Shifts a date by the given Calendar field in the default time zone. For example, type MONTH
     * with -1 moves it back one month.
     */
    private Date addFieldFromDate(Date date, int type, int count) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(type, count);
        return calendar.getTime();
    }

    @Override
    public boolean updateTimelineState(Status status) {
    	if (andesWriteSwitcher.isOpen()) {
	    	Filter filter = FilterFactory.create()
	    			.in("vflag", new Object[]{0, 4, 5, 6, 7, 15, 16});
	        ApiLogger.info("andes update: " + status.author.id + " " + status.id + " " + status.vflag + " " + status.postSource.id +" "+ status.fflag + " "+ status.mflag);
	        StorageStatus andesResult = andesService.update(status.author.id, status.id, filter,
	                new Value[]{new Value("vflag", status.vflag), new Value("source", status.postSource.id),
                            new Value("fflag", status.fflag), new Value("mflag", status.mflag)});
	        return andesResult.equals(StorageStatus.OK);
        }
        return feedShardDao.updateTimelineState(status);
    }

    @Override
    public boolean deleteTimeline(Status status, int selfInc, int allInc) {
    	boolean result = false;
        if (andesWriteSwitcher.isOpen()) {
        	ApiLogger.info("andes delete: " + status.author.id + " " + status.id);
            StorageStatus andesResult = andesService.delete(status.author.id, status.id);
            result = andesResult.equals(StorageStatus.OK);
        } else {
            result = feedShardDao.deleteTimeline(status);
        }
        if (result && (selfInc < 0 || allInc < 0)) {
        	feedShardDao.updateTimelineSI(status.author.id, status.created_at, status.id,
                                           selfInc, allInc);
        }
        return result;
    }

    @Override
    public boolean updateTimelineState(Status status, int selfInc, int allInc) {
        boolean result = false;
        result = updateTimelineState(status);
        if (result && (selfInc != 0 || allInc != 0)) {
        	feedShardDao.updateTimelineSI(status.author.id, status.created_at, status.id,
                                          selfInc, allInc);
        }
        return result;
    }
    
    @Override
    public int getUserStatusCountFrmDb(long uid) {
        List<MonthTableWithSelfSI> sis = feedShardDao.getTimelineSI(uid, -1);
        int count = 0;
        if (sis != null && sis.size() > 0) {
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, so 7 and 8 are August and September. set() keeps the
            // current time-of-day fields.
            calendar.set(2011, 7, 1);// August 2011 is counted directly from its table
            count += feedShardDao.getStatusCounterFromTimeline(uid, calendar.getTime());
            calendar.set(2011, 8, 1);// September 2011 is counted directly from its table
            count += feedShardDao.getStatusCounterFromTimeline(uid, calendar.getTime());
            Calendar statDate = Calendar.getInstance();
            for (MonthTableWithSelfSI si : sis) {
                statDate.setTime(si.getStatDate());
                // SI rows for those two months are skipped because their counts were already added
                // from the timeline tables, which prevents double counting.
                boolean alreadyAddToCounter = statDate.get(Calendar.YEAR) == 2011
                        && (statDate.get(Calendar.MONTH) == 7 || statDate.get(Calendar.MONTH) == 8);
                if (!alreadyAddToCounter) {
                    // other months use the SI counters
                    count += (si.getCount() + si.getSelfCount());
                }
            }
        }
        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug(new StringBuilder(64).append("Load user status count, uid=")
                    .append(uid).append(", c=").append(count));
        }
        return count;
    }
    
    @Override
    public MetaItemValue.MetaItem getUserMvd(String uidStr, int recordCount, int monthCountLimit) {
        long uid = Util.convertLong(uidStr);
        if (uid <= 0) {
            return DaoUtil.toMetaVectorItemWithIdFlags(null,recordCount, true, true);
        } else {
            IdFlagList idFlagList = getUserTimelineAsc(uid, DaoUtil.DEFAULT_OFFSET, recordCount,
                    StatusTimelineLoadType.load_for_mvd, true, monthCountLimit);
            List<IdFlag> idFlags = idFlagList.getIdFlags();
            MetaItemValue.MetaItem vectorItem = DaoUtil.toMetaVectorItemWithIdFlags(idFlags,
                    recordCount, true, true);
            return vectorItem;
        }
    }

    @Override
    public Map<Long, MetaItemValue.MetaItem> getMultiMvd(long[] uids, int recordCount, int monthCountLimit) {
        Map<Long, MetaItemValue.MetaItem> result = new HashMap<Long, MetaItemValue.MetaItem>();
        Map<Long, IdFlagList> idFlagMap = getMultiUserTimelineAsc(uids, StatusTimelineLoadType.load_for_mvd,
                recordCount, monthCountLimit);
        Set<Map.Entry<Long, IdFlagList>> entrySet = idFlagMap.entrySet();
        for (Map.Entry<Long, IdFlagList> entry : entrySet) {
            MetaItemValue.MetaItem vector = DaoUtil.toMetaVectorItemWithIdFlags(entry.getValue().getIdFlags(),
                    recordCount, true, true);
            result.put(entry.getKey(), vector);
        }
        return result;
    }
    
    @Override
    public MetaItemValue.MetaItem getUserMvl(String uidStr, int recordCount, int monthCountLimit) {
        long uid = Util.convertLong(uidStr);
        if (uid <= 0) {
            return DaoUtil.toMetaVectorItemWithIdFlags(null,recordCount, false, false);
        } else {
            IdFlagList idFlagList = getUserTimelineAsc(uid, DaoUtil.DEFAULT_OFFSET, recordCount,
                    StatusTimelineLoadType.load_for_mvl, true, monthCountLimit);
            List<IdFlag> idFlags = idFlagList.getIdFlags();
            return DaoUtil.toMetaVectorItemWithIdFlags(idFlags, recordCount,false,false);
        }
    }

    @Override
    public Map<Long, MetaItemValue.MetaItem> getMultiMvl(long[] uids, int recordCount, int monthCountLimit) {
        Map<Long, MetaItemValue.MetaItem> result = new HashMap<Long, MetaItemValue.MetaItem>();
        Map<Long, IdFlagList> idFlagMap = getMultiUserTimelineAsc(uids, StatusTimelineLoadType.load_for_mvl,
                recordCount, monthCountLimit);
        Set<Map.Entry<Long, IdFlagList>> entrySet = idFlagMap.entrySet();
        for (Map.Entry<Long, IdFlagList> entry : entrySet) {
            MetaItemValue.MetaItem vector = DaoUtil.toMetaVectorItemWithIdFlags(entry.getValue().getIdFlags(),
                    recordCount, false,false);
            result.put(entry.getKey(), vector);
        }
        return result;
    }

    @Override
    public List<IdFlag> getTailVectorForLimitUpload(long uid, int offset, int count,
            int monthCountLimit, long maxId) {
        IdFlagList idFlagList = getUserTimelineAsc(uid, offset, count,
                StatusTimelineLoadType.load_for_tail, true, monthCountLimit,maxId);
        if (idFlagList != null) {
            return idFlagList.getIdFlags();
        }
        return Lists.newArrayList();
    }
    
    @Override
    public String getMidById(long id) {
        return feedShardDao.getMidById(id);
    }

    /**
     * Static fields initialise in textual order at class load, before any instance method runs, so
     * this monitor is ready for every timeline read.
     */
    private static UseTimeStasticsMonitor vectorDbMonitor = new UseTimeStasticsMonitor("vectorDbMonitor");

    @Override
	public void deleteTimeline(Status status) {
    	if (andesWriteSwitcher.isOpen()) {
        	ApiLogger.info("andes delete: " + status.author.id + " " + status.id);
            andesService.delete(status.author.id, status.id);
        } else {
            feedShardDao.deleteTimeline(status);
        }
	}

    public void setFeedShardDao(FeedShardDao feedShardDao) {
        this.feedShardDao = feedShardDao;
    }
    /**
     * With dual read on, both back ends are read. Andes gets the raw offset and maxId, while the
     * DB gets the offset converted by getUserTlRealOffset. The two results are compared in the log
     * and the DB result is returned. Otherwise the read switcher picks one back end, and each call
     * logs its arguments and timing.
     */
    private IdFlagList getUserTimelineAsc(long uid, int offset, int count, StatusTimelineLoadType loadType, boolean retry,
        int monthCountLimit, long maxId) {
    	ApiLogger.info("================request===============" + uid + "," + offset + "," + count + "," + loadType + "," + retry + "," + monthCountLimit + "," + maxId);
    	if(andesDualReadSwicher.isOpen()) {
    		IdFlagList list2 = getUserTimelineAscAndes(uid, offset, count, loadType, retry, monthCountLimit, maxId);
    		int realOffset;
    		realOffset = getUserTlRealOffset(uid, maxId, offset);
			IdFlagList list1 = getUserTimelineAscOld(uid, realOffset, count, loadType, retry, monthCountLimit);
    		checkAndes(uid, offset, count, list1, list2);
    		return list1;
    	} else {
    		if (andesReadSwitcher.isOpen()) {
    			long start = System.currentTimeMillis();
    			IdFlagList list2 = getUserTimelineAscAndes(uid, offset, count, loadType, retry, monthCountLimit, maxId);
    			ApiLogger.info("andes getUserTimelineAscAndes cost=" + (System.currentTimeMillis() - start) + " ," + uid + ","+offset+","+count+","+maxId);
    			return list2;
    		} else {
    			long start = System.currentTimeMillis();
    			int realOffset;
    			realOffset = getUserTlRealOffset(uid, maxId, offset);
    			IdFlagList list1 = getUserTimelineAscOld(uid, realOffset, count, loadType, retry, monthCountLimit);
    			ApiLogger.info("andes getUserTimelineAscOld cost=" + (System.currentTimeMillis() - start));
    			return list1;
    		}
    	}
    }
    
    /**
     * Compares ids position by position up to the longer list, using -1 for a missing side, and
     * logs each mismatch. A size difference also fails the check. The outcome is only logged;
     * nothing is returned or changed.
     */
    private void checkAndes(long uid, int offset, int count, IdFlagList list1, IdFlagList list2) {
        List<IdFlag> idFlags = list1.getIdFlags();
        List<IdFlag> andesIdFlags = list2.getIdFlags();
        boolean checked = true;
        if ((idFlags == null || idFlags.size() == 0) && (andesIdFlags == null || andesIdFlags.size() == 0)) {
        	checked = true;
        } else {
            int compareCount = Math.max(idFlags.size(), andesIdFlags.size());
        	for (int i = 0; i < compareCount; i++) {
                long idFlagId = idFlags.size() > i ? idFlags.get(i).getId() : -1;
                long andesIdFlagId = andesIdFlags.size() > i ? andesIdFlags.get(i).getId() : -1;
                if (idFlagId != andesIdFlagId) {
                    checked = false;
                    ApiLogger.info(new StringBuilder().append("andes notequal")
                            .append(" uid=").append(uid)
                            .append(" offset=").append(offset)
                            .append(" count=").append(count).append(" ")
                            .append(" andescheckpoint ").append(idFlagId)
                            .append(" but ").append(andesIdFlagId).toString());
        		}
            }
        }
        if (idFlags.size() != andesIdFlags.size()) {
        	checked = false;
        }
        if (!checked) {
        	ApiLogger.info("andes idFlags " + "uid=" + uid + " offset=" + offset + " count=" 
        			+ count  + " size=" + idFlags.size());
        	ApiLogger.info("andes andesIdFlags " + "uid=" + uid + " offset=" + offset + " count=" 
        			+ count  + " size=" + andesIdFlags.size());
        }
        ApiLogger.info("andes getUserTimelineAsc check:" + checked + ": uid=" + uid + " offset=" + offset 
        		+ " count=" + count);
    }
    
    /**
     * Asks Andes for the four stored columns in reverse order with the listed vflag value
     * excluded, a rangeno of monthCountLimit and, for a positive maxId, status_id at most maxId.
     * Each returned row is rebuilt into an IdFlag with the old-style flag. The dirty flag is never
     * set on this path.
     */
    private IdFlagList getUserTimelineAscAndes(long uid, int offset, int count, final StatusTimelineLoadType loadType, boolean retry,
        int monthCountLimit, long maxId) {
        LinkedList<Long> stamps = vectorDbMonitor.start(null, false);
        IdFlagList idFlagList = new IdFlagList();
        Filter filter = FilterFactory.create().select(new String[] {"vflag", "status_id", "source", "fflag"})
            .ne("vflag", (byte)7).reverse().rangeno(monthCountLimit);
        if (maxId > 0) {
            filter = filter.le("status_id", maxId);
        }
        ResultFilter rf = new ResultFilter() {
        	
            // For vsl and mvd, each row's old flag is rebuilt and only rows that pass
            // canShowInFeed are kept, matching addIdFlagsInMonth on the DB path.
            public boolean accept(IDValues iv) {
                switch (loadType) {
                    case load_for_vsl:
                    case load_for_mvd:
                        byte b = Byte.valueOf(iv.values.value("vflag").toString());
                        int fflag = Integer.valueOf(iv.values.value("fflag").toString());
                        long source = Long.valueOf(iv.values.value("source").toString());
                        long flag = getOldFlagFromTimeline(uid, b, fflag, source);
                        return StatusHelper.canShowInFeed(flag);
                    default:
                        return true;
                }
            }
		};
        List<IDValues> list = andesService.list(uid, offset, count, filter, rf);
        List<IdFlag> andesIdFlags = new ArrayList<IdFlag>();
        for (IDValues p : list) {
	        // Values are parsed from their string forms, so a missing column fails with an
	        // exception rather than a default.
	        long mid = Long.valueOf(p.values.value("status_id").toString());
	        byte b = Byte.valueOf(p.values.value("vflag").toString());
	        int fflag = Integer.valueOf(p.values.value("fflag").toString());
	        long source = Long.valueOf(p.values.value("source").toString());
	        andesIdFlags.add(new IdFlag(mid, getOldFlagFromTimeline(uid, b, fflag, source)));
        }
        idFlagList.setIdFlags(andesIdFlags);
        vectorDbMonitor.end(stamps, "getUserTimelineAsc", false, false, 300);
        return idFlagList;
    }
    
	/**
	 * Rebuilds the old single flag from vflag, fflag and the source narrowed to int.
	 */
	private long getOldFlagFromTimeline(long uid, byte vflag, int fflag, long source) {
		int realSource = getSourceValue(uid, source);
		return new StatusFlag(vflag, fflag, realSource).parserToOldFlag();
	}
	
	/**
	 * A source above Integer.MAX_VALUE is logged and replaced by 1. Any other value is cast to
	 * int.
	 */
	private int getSourceValue(long uid, long source) {
		if(source >  Integer.MAX_VALUE) {
			ApiLogger.warn(new StringBuilder(128).append("invalid source, uid=").append(uid).append(" source=").append(source));
			return 1;
		} else {
			return (int)source;
		}
	}
}

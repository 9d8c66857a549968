/*
 * Keeps a user's feed filters, hidden statuses as type 0 and hidden apps as type 1, in up to three
 * stores: database rows through the DAO, one cached Date per app filter, and one cached two-slot
 * vector per user whose slot 0 holds status ids and slot 1 app ids. Add and delete methods write
 * the database first when updateDb is set, then the item cache, then read, change and rewrite the
 * vector. Check and read methods answer from the vector, and app details join it with the cached
 * dates. New ids go to the front of their slot, so each slot runs newest first.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.FeedFilterDao;
import cn.galvevio.api.data.dao.util.FeedFilterHelper;
import cn.galvevio.api.data.model.FeedFilter;
import cn.galvevio.api.data.service.FeedFilterService;
import cn.galvevio.api.data.storage.StorageProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

/**
 * All three collaborators arrive through setters and are used without null checks, so each must be
 * set before any service method runs.
 */
public class FeedFilterServiceImpl implements FeedFilterService
{
    /**
     * Database side of the filters; only the add and delete methods touch it, and only when the
     * caller passes updateDb true.
     */
    private FeedFilterDao feedFilterDao;

    /** feed filter item存储 */
    private StorageProxy<Date> feedFilterItemStorageProxy;

    /** feed filter vector存储 */
    private StorageProxy<long[][]> feedFilterVectorStorageProxy;

    /**
     * @return the feedFilterDao
     */
    public FeedFilterDao getFeedFilterDao()
    {
        return feedFilterDao;
    }

    /**
     * @param feedFilterDao
     *            the feedFilterDao to set
     */
    public void setFeedFilterDao(FeedFilterDao feedFilterDao)
    {
        this.feedFilterDao = feedFilterDao;
    }

    @Override
    public boolean deleteAllAppFilters(long uid, boolean updateDb)
    {
        // Starts true so a call with updateDb false goes straight to the cache step.
        boolean toDBSuccess = true;
        if (updateDb)
        {
            try
            {
                // Type 1 marks app filters; with no id this removes every app row of the user.
                toDBSuccess = feedFilterDao.deleteFeedFilter(uid,
                        (short) 1);
            }
            catch (Exception e)
            {
                ApiLogger.error(
                        "FeedFilter batch delete from DB error, uid:" + uid, e);
                // A database exception stops here and leaves the cache untouched; a false result
                // from the DAO instead skips the cache step, yet the method still returns true
                // below.
                return false;
            }
        }
        if (toDBSuccess)
        {
            // Read outside any try, so a storage error while reading the vector propagates to the
            // caller.
            long[][] feedFilterVector = this.getFeedFilterVectorIds(uid);
            // A vector of any other length has no app slot, so nothing is written.
            if (ArrayUtils.isNotEmpty(feedFilterVector)
                    && feedFilterVector.length == 2)
            {
                // Only the app slot is cleared; status ids in slot 0 are kept, and the per-app
                // dates in item storage are not removed here.
                feedFilterVector[1] = null;
                try
                {
                    feedFilterVectorStorageProxy.set(
                            FeedFilterHelper.getFeedFilterVectorKey(uid),
                            feedFilterVector);
                }
                catch (Exception e)
                {
                    ApiLogger.error("FeedFilter set vector error, uid:" + uid, e);
                }
            }

        }
        return true;

    }

    @Override
    public boolean deleteAllStatusFilters(long uid, boolean updateDb)
    {
        boolean toDBSuccess = true;
        if (updateDb)
        {
            try
            {
                // Type 0 marks status filters.
                toDBSuccess = feedFilterDao.deleteFeedFilter(uid,
                        (short) 0);
            }
            catch (Exception e)
            {
                ApiLogger.error(
                        "FeedFilter batch delete from DB error, uid:" + uid, e);
                return false;
            }
        }
        if (toDBSuccess)
        {
            long[][] feedFilterVector = this.getFeedFilterVectorIds(uid);
            // Slot 0 exists in any non-empty vector, so no length check is needed before clearing
            // it.
            if (ArrayUtils.isNotEmpty(feedFilterVector))
            {
                // Clearing only slot 0 keeps the app filters in slot 1.
                feedFilterVector[0] = null;
                try
                {
                    feedFilterVectorStorageProxy.set(
                            FeedFilterHelper.getFeedFilterVectorKey(uid),
                            feedFilterVector);
                }
                catch (Exception e)
                {
                    ApiLogger.error("FeedFilter set vector error, uid:" + uid, e);
                }
            }

        }
        return true;
    }

    /**
     * Returns 0 only when the item-cache delete throws; every other path, including a database
     * failure, returns 1.
     */
    @Override
    public int deleteAppFilter(long uid, long appId, boolean updateDb)
    {
        // 1、delete数据库
        boolean toDBSuccess = true;
        if (updateDb)
        {
            try
            {
                toDBSuccess = feedFilterDao.deleteFeedFilter(uid,
                        (short) 1, appId);
            }
            catch (Exception e)
            {
                // Unlike the bulk deletes, a database exception is only logged: toDBSuccess stays
                // true, so the cache entries are still removed.
                ApiLogger.error("FeedFilter delete from DB error, uid:" + uid
                        + ",type=1,appId="
                        + appId, e);
            }
        }

        // A false answer from the DAO skips all cache cleanup, yet the method still returns 1.
        if (toDBSuccess)
        {
            // 2、delete存储中的filter item
            try
            {
                String key = FeedFilterHelper.getFeedFilterItemKey(uid,
                        (short) 1, appId);
                feedFilterItemStorageProxy.delete(key);
            }
            catch (Exception e)
            {
                ApiLogger.error("FeedFilter delete item error, uid:" + uid
                        + ",type=1,appId:"
                        + appId, e);
                return 0;
            }

            // 3、从vector中删除filter item
            // vector中不包含被删除的item也不算错
            long[][] feedFilterVector = this.getFeedFilterVectorIds(uid);
            if (ArrayUtils.isNotEmpty(feedFilterVector))
            {
                long[] appIds = feedFilterVector[1];
                // An empty or missing app slot has nothing to remove, so the vector is not
                // rewritten.
                if (ArrayUtils.isNotEmpty(appIds))
                {
                    appIds = FeedFilterHelper.arrayDelete(appIds, appId);
                    // The slot is replaced by the helper's result and the whole vector is written
                    // back under the same per-user key.
                    feedFilterVector[1] = appIds;
                    try
                    {
                        feedFilterVectorStorageProxy.set(
                                FeedFilterHelper.getFeedFilterVectorKey(uid),
                                feedFilterVector);
                    }
                    catch (Exception e)
                    {
                        ApiLogger
                                .error("FeedFilter set vector error, uid:"
                                        + uid + ",type=1,appId:"
                                        + appId, e);
                    }
                }

            }
        }
        return 1;
    }

    /**
     * Follows the same steps as deleteAppFilter with type 0, working on slot 0 of the vector.
     */
    @Override
    public int deleteStatusFilter(long uid, long statusId, boolean updateDb)
    {
        // 1、delete数据库(uid,type,id)
        boolean toDBSuccess = true;
        if (updateDb)
        {
            try
            {
                toDBSuccess = feedFilterDao.deleteFeedFilter(uid,
                        (short) 0, statusId);
            }
            catch (Exception e)
            {
                // Only logged, so cache cleanup below still runs after a database exception.
                ApiLogger.error("FeedFilter delete from DB error, uid:" + uid
                        + ",type=0,statusId="
                        + statusId, e);
            }
        }

        if (toDBSuccess)
        {
            // 2、delete存储中的filter item
            try
            {
                String key = FeedFilterHelper.getFeedFilterItemKey(uid,
                        (short) 0, statusId);
                feedFilterItemStorageProxy.delete(key);
            }
            catch (Exception e)
            {
                ApiLogger.error("FeedFilter delete item error, uid:" + uid
                        + ",type=0,statusId:"
                        + statusId, e);
                // Returning here leaves the vector unchanged, so the status id stays listed.
                return 0;
            }

            // 3、从vector中删除filter item
            // vector中不包含被删除的item不算错
            long[][] feedFilterVector = this.getFeedFilterVectorIds(uid);
            if (ArrayUtils.isNotEmpty(feedFilterVector))
            {
                long[] statusIds = feedFilterVector[0];
                if (ArrayUtils.isNotEmpty(statusIds))
                {
                    statusIds = FeedFilterHelper
                            .arrayDelete(statusIds, statusId);
                    feedFilterVector[0] = statusIds;

                    try
                    {
                        feedFilterVectorStorageProxy.set(
                                FeedFilterHelper.getFeedFilterVectorKey(uid),
                                feedFilterVector);
                    }
                    catch (Exception e)
                    {
                        ApiLogger.error("FeedFilter set vector error, uid:"
                                + uid + ",type=0"
                                + ",statusId:" + statusId, e);
                    }
                }
            }
        }
        return 1;
    }

    /**
     * Returns 0 when the database insert or the item-cache write throws; a failed vector write is
     * logged and still returns 1.
     */
    @Override
    public int addAppFilter(long uid, long appId, Date date, boolean updateDb)
    {
        // 1.添加数据库数据
        boolean toDBSuccess = true;
        if (updateDb)
        {
            try
            {
                toDBSuccess = feedFilterDao.insertFeedFilter(uid,
                        (short) 1, appId, date);
            }
            catch (Exception e)
            {
                ApiLogger.error("FeedFilter insert error, uid:" + uid
                        + ",type=1,appId="
                        + appId, e);
                return 0;
            }
        }

        if (toDBSuccess)
        {
            // 2.缓存数据添加
            try
            {
                String key = FeedFilterHelper.getFeedFilterItemKey(uid,
                        (short) 1, appId);
                // The date is stored per app under its item key; getAppFilters reads it back as
                // each filter's ctime.
                feedFilterItemStorageProxy.set(key, date);
            }
            catch (Exception e)
            {
                ApiLogger.error("FeedFilter set item error, uid:" + uid
                        + ",type=1,appId="
                        + appId, e);
                return 0;
            }

            // 3.更新缓存对外vector: append, 前插
            long[][] feedFilterVector = this.getFeedFilterVectorIds(uid);
            // First filter for the user: a fresh two-slot vector whose status slot stays null.
            if (feedFilterVector == null)
            {
                feedFilterVector = new long[2][];
                long[] appIds = new long[1];
                appIds[0] = appId;
                feedFilterVector[1] = appIds;
            }
            else if (feedFilterVector.length == 2)
            {
                // New app ids go to the front, so slot 1 runs newest first; a non-null vector of
                // another length is written back unchanged.
                long[] appIds = feedFilterVector[1];
                appIds = FeedFilterHelper.arrayInsertFirst(appIds, appId);
                feedFilterVector[1] = appIds;
            }
            try
            {
                feedFilterVectorStorageProxy.set(
                        FeedFilterHelper.getFeedFilterVectorKey(uid),
                        feedFilterVector);
            }
            catch (Exception e)
            {
                // 缓存只是辅助，更新失败不阻断后续流程
                ApiLogger.error("FeedFilter set vector error, uid:" + uid
                        + ",type=1,appId="
                        + appId, e);

            }
        }
        return 1;
    }

    /**
     * Caps a user's status filters at 1000 by evicting the oldest before adding the new one; no
     * item-cache entry is written, so status filters live only in the database and the vector.
     */
    @Override
    public int addStatusFilter(long uid, long statusId, Date date,
            boolean updateDb)
    {
        // 1.获取用户最后插入的状态(如果有超过限制的话，将它从数据库中删除)
        long needDeleteStatusId = 0;
        // Read once up front; the same array is trimmed here and extended below before a single
        // vector write.
        long[][] feedFilterVector = getFeedFilterVectorIds(uid);

        if (ArrayUtils.isNotEmpty(feedFilterVector))
        {
            long[] statusIds = feedFilterVector[0];
            // Since ids are inserted at the front, the last element is the oldest; with 1000 ids
            // the last is dropped to leave 999, and adding the new id makes 1000 again.
            if (ArrayUtils.isNotEmpty(statusIds)
                    && statusIds.length >= 1000)
            {
                needDeleteStatusId = statusIds[statusIds.length - 1];
                statusIds = FeedFilterHelper.arrayDeleteLast(statusIds);
                feedFilterVector[0] = statusIds;
            }
        }

        // 2.添加数据库数据
        // 依次执行： 删除指定状态 、插入指定状态
        boolean toDBSuccess = true;
        // With updateDb false the eviction happens only in the vector, never in the database.
        if (updateDb)
        {
            // Zero means nothing was evicted; only a positive evicted id is deleted from the
            // database.
            if (needDeleteStatusId > 0)
            {
                try
                {
                    // The eviction's result is ignored and an exception is only logged, so the
                    // insert below still runs.
                    feedFilterDao.deleteFeedFilter(uid,
                            (short) 0, needDeleteStatusId);
                }
                catch (Exception e)
                {
                    ApiLogger.error(
                            "FeedFilter delete from DB error, uid:" + uid
                                    + ",type=0"
                                    + ",statusId=" + statusId, e);
                }
            }

            try
            {
                toDBSuccess = feedFilterDao.insertFeedFilter(uid,
                        (short) 0, statusId, date);
            }
            catch (Exception e)
            {
                ApiLogger.error("FeedFilter insert error, uid:" + uid
                        + ",type=0,statusId="
                        + statusId, e);
                // Returns before any vector write, so this call stores neither the trim above nor
                // the new id.
                return 0;
            }
        }

        if (toDBSuccess)
        {
            // 3.更新缓存对外vector: append, 前插
            if (ArrayUtils.isEmpty(feedFilterVector))
            {
                feedFilterVector = new long[2][];
                long[] statusIds = new long[1];
                statusIds[0] = statusId;
                feedFilterVector[0] = statusIds;
            }
            else
            {
                long[] statusIds = feedFilterVector[0];
                statusIds = FeedFilterHelper.arrayInsertFirst(statusIds,
                        statusId);
                feedFilterVector[0] = statusIds;
            }
            try
            {
                feedFilterVectorStorageProxy.set(
                        FeedFilterHelper.getFeedFilterVectorKey(uid),
                        feedFilterVector);
            }
            catch (Exception e)
            {
                // 缓存只是辅助，更新失败不阻断后续流程
                ApiLogger.error("FeedFilter set vector error, uid:" + uid
                        + ",type=0,statusId="
                        + statusId, e);
            }
        }

        return 1;
    }

    /**
     * Pre-check for addAppFilter: 0 when the vector cannot be read, -1 when the user already has
     * 100 or more app filters, -2 when appId is already filtered, 1 otherwise.
     */
    @Override
    public int addAppFilterIsValid(long uid, long appId)
    {
        long[][] feedFilterVector = null;
        try
        {
            feedFilterVector = feedFilterVectorStorageProxy.get(FeedFilterHelper
                    .getFeedFilterVectorKey(uid));
        }
        catch (Exception e)
        {
            ApiLogger.error("FeedFilter get vector error, uid:" + uid, e);
            return 0;
        }
        // 验证app过滤数是否过大及是否已存在
        if (feedFilterVector != null
                && feedFilterVector.length == 2)
        {
            long[] appIds = feedFilterVector[1];
            if (ArrayUtils.isNotEmpty(appIds))
            {
                // The limit is checked before the duplicate scan, so a full list answers -1 even
                // for an id already in it.
                if (appIds.length >= 100)
                { return -1; }
                for (long id : appIds)
                {
                    if (id == appId) { return -2; }
                }
            }
        }
        return 1;
    }

    /**
     * Returns app filters newest first, in vector order; a missing or unreadable vector yields an
     * empty list, never null.
     */
    @Override
    public List<FeedFilter> getAppFilters(long uid)
    {
        long[][] feedFilterVector = null;
        List<FeedFilter> apps = new ArrayList<FeedFilter>();
        try
        {
            feedFilterVector = feedFilterVectorStorageProxy.get(FeedFilterHelper
                    .getFeedFilterVectorKey(uid));
        }
        catch (Exception e)
        {
            // Only logged; the null vector then falls through to the empty list.
            ApiLogger.error("FeedFilter get vector error, uid:" + uid, e);
        }
        if (ArrayUtils.isNotEmpty(feedFilterVector)
                && feedFilterVector.length == 2)
        {
            long[] appIds = feedFilterVector[1];
            if (ArrayUtils.isNotEmpty(appIds))
            {
                // keys[i] lines up with appIds[i], so dates from the one batch read are matched
                // back by index.
                String[] keys = new String[appIds.length];
                for (int i = 0; i < appIds.length; i++)
                {
                    String key = FeedFilterHelper.getFeedFilterItemKey(uid,
                            (short) 1, appIds[i]);
                    keys[i] = key;
                }
                Map<String, Date> items = feedFilterItemStorageProxy
                        .getMulti(keys);
                if (items == null)
                {
                    // A null batch result is treated as no dates, so each filter still appears,
                    // with a null ctime.
                    items = new HashMap<String, Date>();
                }
                // A template carrying uid and type 1 is cloned per id, so only objId and ctime
                // differ between entries.
                FeedFilter ff = new FeedFilter();
                ff.setUid(uid);
                ff.setType((short) 1);
                for (int i = 0; i < appIds.length; i++)
                {
                    String key = keys[i];
                    FeedFilter cloned = ff.clone();
                    cloned.setObjId(appIds[i]);
                    // A missing item entry gives a null ctime rather than dropping the filter.
                    cloned.setCtime(items.get(key));
                    apps.add(cloned);
                }
            }
        }
        return apps;
    }

    /**
     * Unlike getAppFilters, returns null when the vector is missing, empty or unreadable, and a
     * list built from slot 0 otherwise.
     */
    @Override
    public List<Long> getStatusFilterIds(long uid)
    {
        long[][] feedFilterVector = null;
        try
        {
            feedFilterVector = feedFilterVectorStorageProxy.get(FeedFilterHelper
                    .getFeedFilterVectorKey(uid));
        }
        catch (Exception e)
        {
            ApiLogger.error("FeedFilter get vector error, uid:" + uid, e);
        }

        if (ArrayUtils.isNotEmpty(feedFilterVector))
        {
            long[] statusIds = feedFilterVector[0];
            return FeedFilterHelper.array2List(statusIds);
        }
        else
        {
            return null;
        }
    }

    /**
     * Linear scan of slot 1; a missing vector, a missing or empty slot and a read failure all
     * answer false.
     */
    @Override
    public boolean appHasFiltered(long uid, long appId)
    {
        long[][] feedFilterVector = null;
        try
        {
            feedFilterVector = feedFilterVectorStorageProxy.get(FeedFilterHelper
                    .getFeedFilterVectorKey(uid));

            if (ArrayUtils.isNotEmpty(feedFilterVector)
                    && feedFilterVector.length == 2)
            {
                long[] appIds = feedFilterVector[1];
                if (ArrayUtils.isNotEmpty(appIds))
                {
                    for (long id : appIds)
                    {
                        if (appId == id) { return true; }
                    }
                    return false;
                }
            }
            return false;
        }
        catch (Exception e)
        {
            ApiLogger.error("FeedFilter get vector error, uid:" + uid, e);
            return false;
        }
    }

    /**
     * @param feedFilterItemStorageProxy
     *            the feedFilterItemStorageProxy to set
     */
    public void setFeedFilterItemStorageProxy(
            StorageProxy<Date> feedFilterItemStorageProxy)
    {
        this.feedFilterItemStorageProxy = feedFilterItemStorageProxy;
    }

    /**
     * @param feedFilterVectorStorageProxy
     *            the feedFilterVectorStorageProxy to set
     */
    public void setFeedFilterVectorStorageProxy(
            StorageProxy<long[][]> feedFilterVectorStorageProxy)
    {
        this.feedFilterVectorStorageProxy = feedFilterVectorStorageProxy;
    }

    public StorageProxy<Date> getFeedFilterItemStorageProxy()
    {
        return feedFilterItemStorageProxy;
    }

    public StorageProxy<long[][]> getFeedFilterVectorStorageProxy()
    {
        return feedFilterVectorStorageProxy;
    }

    /**
     * Storage errors are not caught here; the add and delete methods call this outside their try
     * blocks, so such errors propagate out of them.
     */
    @Override
    public long[][] getFeedFilterVectorIds(long uid)
    {
        String key = FeedFilterHelper.getFeedFilterVectorKey(uid);
        return feedFilterVectorStorageProxy.get(key);
    }

    @Override
    public boolean hasFilters(long uid)
    {
        long[][] vector = getFeedFilterVectorIds(uid);

        if (ArrayUtils.isEmpty(vector))
        {
            return false;
        }

        long[] statusIds = null;
        long[] appIds = null;

        // Any length other than two is read as status ids only, leaving appIds null.
        if (vector.length == 2)
        {
            statusIds = vector[0];
            appIds = vector[1];
        }
        else
        {
            statusIds = vector[0];
        }

        // True when either slot holds at least one id; null slots count as empty.
        if (ArrayUtils.isNotEmpty(statusIds)
                || ArrayUtils.isNotEmpty(appIds))
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * Returns 0 when the vector cannot be read, -2 when statusId is already filtered, 1 otherwise;
     * there is no count limit because addStatusFilter evicts the oldest instead.
     */
    @Override
    public int addStatusFilterIsValids(long uid, long statusId)
    {
        long[][] feedFilterVector = null;
        try
        {
            feedFilterVector = feedFilterVectorStorageProxy.get(FeedFilterHelper
                    .getFeedFilterVectorKey(uid));
        }
        catch (Exception e)
        {
            ApiLogger.error("FeedFilter get vector error, uid:" + uid, e);
            return 0;
        }
        // 验证过滤id是否已存在
        if (ArrayUtils.isNotEmpty(feedFilterVector))
        {
            long[] statusIds = feedFilterVector[0];
            if (ArrayUtils.isNotEmpty(statusIds))
            {
                // Each element is boxed to Long and unboxed for the == test, so the comparison is
                // by value.
                for (Long id : statusIds)
                {
                    if (id == statusId) { return -2; }
                }
            }
        }

        return 1;
    }

    /**
     * Reads storage without catching errors, unlike appHasFiltered; true only when slot 1 exists
     * and holds at least one id.
     */
    @Override
    public boolean hasAppFilters(long uid)
    {
        long[][] feedFilterVector = feedFilterVectorStorageProxy.get(FeedFilterHelper
                .getFeedFilterVectorKey(uid));
        if (ArrayUtils.isNotEmpty(feedFilterVector)
            && feedFilterVector.length == 2
            && ArrayUtils.isNotEmpty(feedFilterVector[1]))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}

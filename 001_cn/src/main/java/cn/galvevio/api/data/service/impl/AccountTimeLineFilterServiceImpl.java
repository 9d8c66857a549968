/*
 * Keeps, for each user, the set of accounts muted from that user's account timeline. Mutes are
 * written and removed through MutesDao under the ACCOUNT_TIME_LINE scope. After each successful
 * write, the memcached copy (a serialized UserAttentions under the user's ".atlf" key) is patched
 * in place by a compare-and-set loop rather than dropped. Reads go through
 * doGetAccountTimeLineFilterId, which checks memcached, then loads the list from the database and
 * writes it back. An internal switch, off by default, makes reads return
 * UserAttentions.INVALID_USERATTENTIONS when enabled.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.data.dao.MutesDao;
import cn.galvevio.api.data.service.AccountTimeLineFilterService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.switching.InternalSwitch;
import cn.galvevio.api.data.switching.InternalSwitchFactory;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.util.FriendshipsUtil;
import cn.galvevio.api.util.GraphUtil;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.model.Mute;
import com.weibo.graph.model.Mutes;
import com.weibo.graph.service.AccountTimelineSmartService;
import com.weibo.graph.stream.events.local.MillisecondsTime;

import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.dao.DataAccessException;

public class AccountTimeLineFilterServiceImpl implements AccountTimeLineFilterService {

    /* account time line filter cache */
    private CacheAble<byte[]> accountTimeLineFilterMC;

    /**
     * Suffix added to the user id to form the cache key. Reads and cache patches build the same
     * key from it.
     */
    private static final String ACCOUNT_TIME_LINE_FILTER_KEY = ".atlf";

    /**
     * switcher for user account time line filter. when this switcher was opened, the feature will not work.
     */
    private static final InternalSwitch accountTimeLineFilterSwitcher = InternalSwitchFactory.getInstance(
            "accountTimeLineFilterSwitcher", false);

    /**
     * Times each read in stages: the cache lookup, the database load, and the cache write-back.
     */
    public static final UseTimeStasticsMonitor accountTimeLineFilterMonitor = new UseTimeStasticsMonitor(
            "accountTimeLineFilterMonitor");

    private MutesDao mutesDao;

    /**
     * slow operation threshold for the monitor.
     */
    private static final int OP_SLOW_TIME = 50;

    /**
     * Used only by createAccountTimeLineFilter, to clear the user's smart timeline after a new
     * mute is stored.
     */
    private AccountTimelineSmartService accountTimelineSmartService;

    /**
     * @param accountTimeLineFilterMC the accountTimeLineFilterMC to set
     */
    public void setAccountTimeLineFilterMC(CacheAble<byte[]> accountTimeLineFilterMC) {
        this.accountTimeLineFilterMC = accountTimeLineFilterMC;
    }

    public void setMutesDao(MutesDao mutesDao) {
        this.mutesDao = mutesDao;
    }

    public void setAccountTimelineSmartService(AccountTimelineSmartService accountTimelineSmartService) {
        this.accountTimelineSmartService = accountTimelineSmartService;
    }

    /**
     * 获取指定用户的 account time line feed过滤列表, 如果内存和db中都没有, 则返回空数组
     * 
     * @param fromId uid
     * @return UserAttentions
     */
    @Override
    public UserAttentions getAccountTimeLineFilteredIds(long fromId) {
        UserAttentions ua = doGetAccountTimeLineFilterId(fromId);
        // A null result becomes an empty list with zero count. INVALID_USERATTENTIONS, returned
        // for a negative id or when the switch is on, is passed through unchanged.
        return null == ua ? new UserAttentions(fromId, new long[0], new long[0], 0, 0L) : ua;
    }

    /**
     * 往给定用户的 account time line feed过滤表中添加一个uid, NOTE: 如果已经存在该uid了,则本次不会发生任何变化
     * 
     * @param fromId
     * @param toId
     * @return
     */
    @Override
    public boolean createAccountTimeLineFilter(long fromId, long toId, long addTime) {
        boolean result = false;
        // Times above 9999999999 are taken as milliseconds and divided down to seconds; for
        // example, 1234567890123 becomes 1234567890. Smaller values are assumed to be seconds
        // already.
        if (addTime > 9999999999L) {
            addTime = addTime / 1000; // 确保是秒s为单位的时间!
        }
        try {
            // A DataAccessException is logged and leaves result false, so neither the cache nor
            // the smart timeline is touched.
            result =
                    mutesDao.addMute(Mute.maskFor(
                            new IdUser(fromId), new IdUser(toId), Mute.Scope.ACCOUNT_TIME_LINE,
                            MillisecondsTime.convertAndTimeSeconds(addTime)));
        } catch (DataAccessException de) {
            ApiLogger.error("create account_time_line failed because of feedFilteredDao.addFiltered's failure for ,",
                    de);
        }
        if (result) {
            // The cache is patched only after the database write succeeds, adding toId with the
            // normalized add time. The smart timeline is cleared too, which destroy does not do.
            clearAccountTimeLineFilterMC(fromId, new long[] { toId }, addTime, true);
            accountTimelineSmartService.clearAccountTimelineSmart(fromId);
        }
        return result;
    }

    /**
     * 批量添加account time line feed filter
     * 
     * @param fromId
     * @param toIds
     * @return
     */
    @Override
    public boolean createBatchAccountTimeLineFilter(long fromId, long[] toIds, long addTime) {
        // Rejects a non-positive user, null ids or an empty array before any database call.
        if (fromId <= 0 || null == toIds || 0 == toIds.length) {
            return false;
        }
        // Each single create normalizes again, which leaves an already converted seconds value
        // unchanged.
        if (addTime > 9999999999L) {
            addTime = addTime / 1000; // 确保是秒s为单位的时间!
        }
        int succ = 0;
        // Each id is stored and cached separately, so one failure does not undo the others. The
        // result is true if at least one id was stored.
        for (long toid : toIds) {
            if (createAccountTimeLineFilter(fromId, toid, addTime)) {
                ++succ;
            }
        }
        return succ > 0;
    }

    /**
     * 从给定用户的 account time line feed过滤表中移除一个uid, NOTE: 如果不存在该uid,则本次同样不会发生任何变化
     * 
     * @param fromId
     * @param toId
     * @return
     */
    @Override
    public boolean destroyAccountTimeLineFilter(long fromId, long toId) {
        boolean result = false;
        try {
            result =
                    mutesDao.removeMute(Mute.maskItem(
                            new IdUser(fromId), new IdUser(toId), Mute.Scope.ACCOUNT_TIME_LINE));
        } catch (DataAccessException de) {
            ApiLogger.error("destroy account_time_line failed because of feedFilteredDao.addFiltered's failure for "
                    + de);
        }
        // On success the cache entry is patched with isAdd false. The add time 0 passed here is
        // not used for removals.
        if (result) {
            clearAccountTimeLineFilterMC(fromId, new long[] { toId }, 0, false);
        }
        return result;
    }

    /**
     * 批量移除account time line feed filter, 只有db中移除成功时才会清MC
     */
    @Override
    public boolean destroyBatchAccountTimeLineFilter(long fromId, long[] toIds) {
        if (fromId <= 0 || null == toIds || 0 == toIds.length) {
            return false;
        }
        int succ = 0;
        // Same per-id rule as the batch create: true when any single removal succeeded.
        for (long toid : toIds) {
            if (destroyAccountTimeLineFilter(fromId, toid)) {
                ++succ;
            }
        }
        return succ > 0;
    }

    @Override
    public void clearAccountTimeLineFilterMC(long fromId, long[] toIds, long addtime, boolean isAdd) {
        // Non-positive users and an unconfigured cache are ignored, so callers can invoke this
        // unconditionally.
        if (fromId <= 0) {
            return;
        }
        if (null == accountTimeLineFilterMC) {
            return;
        }
        // Same normalization as create, because this method is also public on the interface.
        if (addtime > 9999999999L) {
            addtime = addtime / 1000; // 确保是秒s为单位的时间!
        }
        ApiLogger.debug(new StringBuilder(128).append("account time line updateFilter Cache, id: ")
                .append(fromId).append(" , isAdd:").append(isAdd)
                .append(Arrays.toString(toIds)));
        String filterKey = StorageAble.getCacheKey(fromId, ACCOUNT_TIME_LINE_FILTER_KEY);
        long[] friendIds;
        long[] addTimes;
        /*
         * set in Memcached method,parameter oldvalue,but here we have to save the oldvalue for retry. it's really a
         * cross behaviour.
         */
        try {
            // getCas returns the value together with its CAS token. The token is kept beside the
            // parsed list so the write-back fails if another writer changed the entry in between.
            CasValue<byte[]> filterBytes = null;
            boolean isCasOk = false;
            UserAttentions ua = null;
            // Runs up to three read-modify-CAS rounds. Each round rereads the entry, so a lost
            // race is retried against fresh data.
            for (int tried = 0; !isCasOk && tried < 3; tried++) {
                // from memcached
                filterBytes = accountTimeLineFilterMC.getCas(filterKey);
                if (filterBytes != null && filterBytes.getValue() != null) {
                    byte[] data = filterBytes.getValue();
                    try {
                        ua = FriendshipsUtil.parseFromBytes(data);
                    } catch (BufferUnderflowException e) {
                        ApiLogger.error(new StringBuilder(128)
                                .append("account time line updateFilter Cache, id: ")
                                .append(fromId).append(" data : ")
                                .append(Arrays.toString(data)), e);
                    }
                }

                // A cache miss or unparseable bytes end the loop without writing; the next read
                // reloads from the database anyway.
                if (ua == null) {
                    ApiLogger.debug(new StringBuilder(128)
                            .append("account time line updateFilter Cache, id: ")
                            .append(fromId).append(" get miss from MC "));
                    break;
                }
                friendIds = ua.getAttentions();
                addTimes = ua.getAddTimes();
                // A list without ids is left untouched, and the loop keeps rereading until its
                // three rounds are spent.
                if (friendIds != null) {
                    if (addTimes == null)
                        addTimes = new long[0];
                    // Ids and add times are parallel arrays. If their lengths differ the entry
                    // cannot be rebuilt, so it is deleted and the loop stops.
                    if (friendIds.length != addTimes.length) {
                        /*
                         * it is strange, impossible!servererror! but we can't not find a way of repair. We just delete
                         * it from memcache. it should be repaired in future work.
                         */
                        accountTimeLineFilterMC.delete(filterKey);
                        break;
                    }
                    // Maps each muted id to its add time, so duplicate ids collapse and lookups
                    // take constant time.
                    Map<Long, Long> uidMap = new HashMap<Long, Long>(friendIds.length);
                    for (int i = 0; i < friendIds.length; i++) {
                        uidMap.put(friendIds[i], addTimes[i]);
                    }
                    if (isAdd)
                        for (long toid : toIds) {
                            // Ids already present keep their original add time; only new ids get
                            // addtime. For example, adding 7 to {7 at 100} with addtime 200 leaves
                            // 7 at 100.
                            if (uidMap.get(toid) == null) {
                                uidMap.put(toid, addtime);
                                ua.setLastAddtime(addtime);
                            }
                        }
                    else
                        for (long toid : toIds) {
                            uidMap.remove(toid);
                        }

                    // The patched map is rebuilt into a fresh UserAttentions and serialized for
                    // the CAS write.
                    ua = GraphUtil.wrapAnUserAttentionsWithMap(fromId, uidMap);

                    byte[] dataNew = FriendshipsUtil.toBytes(ua);
                    isCasOk = doCasMemcached(filterKey, dataNew, filterBytes.getCasUnique());
                }

            }
            if (!isCasOk && filterBytes != null) {
                ApiLogger.info(new StringBuilder(128).append("account time line updateFilter Cache, uid: ")
                        .append(fromId).append(" didn't Set , and delete it!"));
            }
        } catch (Exception e) {
            ApiLogger.error(new StringBuilder(128).append("account time line updateFilter Cache, uid: ")
                    .append(fromId).append(" Exception !"), e);
            // Any unexpected failure drops the cache entry entirely.
            accountTimeLineFilterMC.delete(filterKey);
        }
    }

    /**
     * 在Filter表中的uid , 过滤掉之.<br>
     * 
     * @param uid
     * @param uidArr
     * @return
     */
    @Override
    public java.util.Set<Long> trimUsersInAccountTimeLineFilter(long uid, long[] uidArr) {
        Set<Long> result = new HashSet<Long>();
        UserAttentions ua = doGetAccountTimeLineFilterId(uid);
        // Builds a set from the filter ids and returns each input id not in it. The result is
        // unordered, and duplicate inputs appear once.
        if (null != ua && ua.getAttentions() != null && ua.getAttentions().length > 0) { // 从FilterService返回的Value是以某Map形式,重要的只是key值
            Set<Long> usersfilted = ArrayUtil.arrayToSet(ua.getAttentions());
            for (long auid : uidArr) {
                if (!usersfilted.contains(auid)) {
                    result.add(auid);
                }
            }
        } else if (uidArr != null) { // 过滤表中没有这个用户 , or, FilterServiceImpl 返回了null
            // With no filter list every input id is kept; a null uidArr then gives an empty set.
            for (long auid : uidArr) {
                result.add(auid);
            }
        }

        return result;
    }

    /**
     * get filtered record for user
     * 
     * @param uid
     * @return
     */
    private UserAttentions doGetAccountTimeLineFilterId(long uid) {
        // Only negative ids are rejected; uid 0 goes on to the cache and the database.
        if (uid < 0) {
            return UserAttentions.INVALID_USERATTENTIONS;
        }
        if (accountTimeLineFilterSwitcher.isEnabled()) {
            return UserAttentions.INVALID_USERATTENTIONS;
        }
        UserAttentions ua = null;
        String filterKey = StorageAble.getCacheKey(uid, ACCOUNT_TIME_LINE_FILTER_KEY);
        String debugInfo = String.format("[get account_time_line filtered too slow] uid = %d", uid);
        LinkedList<Long> stamps = accountTimeLineFilterMonitor.start(null, false);
        // The cached value is parsed first, but the database is read on every call and its result
        // replaces it.
        byte[] values = accountTimeLineFilterMC.get(filterKey);
        if (null != values) {
            ua = FriendshipsUtil.parseFromBytes(values);
        }
        accountTimeLineFilterMonitor.mark(stamps, false);

        // try db
        Mutes mutes = mutesDao.mutes(new IdUser(uid), Mute.Scope.ACCOUNT_TIME_LINE);
        List<Long> mIds = new ArrayList<Long>(mutes.size());
        List<Long> mTimes = new ArrayList<Long>(mutes.size());
        // Collects target ids and their mute times in seconds as parallel lists, in the order the
        // DAO returns them. The first mute's time becomes the last add time.
        for (Mute _mute : mutes) {
            mIds.add(_mute.target().userId());
            mTimes.add(_mute.time().seconds().longValue());
        }
        ua =
                new UserAttentions(uid, ArrayUtil.toLongArr(mIds), ArrayUtil.toLongArr(mTimes), mutes.size(),
                        mutes.size() > 0 ? mTimes.get(0) : 0);
        accountTimeLineFilterMonitor.mark(stamps, false);

        ApiLogger.debug("get accountTimeLine filtered friends from DB for " + uid);
        // The database result is written back to memcached on every read, so after each call the
        // cache matches the stored mutes.
        byte[] val = FriendshipsUtil.toBytes(ua);
        if (null != val) {
            accountTimeLineFilterMC.set(filterKey, val);
        } else {
            ApiLogger.warn("toBytes error for " + uid);
        }
        // Reports the call as slow when it takes longer than OP_SLOW_TIME.
        accountTimeLineFilterMonitor.end(stamps, debugInfo, false, false, OP_SLOW_TIME);
        return ua;
    }

    /**
     * Passes the token read by getCas, so memcached stores the bytes only if the entry is
     * unchanged. It returns the client's success flag, which drives the retry loop; the expiry is
     * given as a Date.
     */
    private boolean doCasMemcached(String key, byte[] bytes, long casUniq) {
        // TODO : configurable
        return accountTimeLineFilterMC.cas(key, new CasValue<byte[]>(bytes, casUniq), new Date(300000));
    }
}

/*
 * Serves each user's list of top followings from a byte-array cache backed by the top-friends DAO,
 * with a switch that turns every read into a degraded answer. Reads try the cache first, then the
 * database, and write the loaded list back into the cache, including empty lists. The membership
 * checks reuse that read path. Adds and removals write the database first and, only when it
 * reports success, patch the cached list through up to three compare-and-set rounds, deleting the
 * entry when the patch cannot be stored so the next read reloads it. A null cache turns off every
 * cache step.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.data.dao.TopFriendsDao;
import cn.galvevio.api.data.model.Pair;
import cn.galvevio.api.data.service.TopFriendService;
import cn.galvevio.api.data.statistics.FriendsLeveledCacheStatistics;
import cn.galvevio.api.data.switching.InternalSwitch;
import cn.galvevio.api.data.switching.InternalSwitchFactory;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.util.FriendshipStatLogItem;
import cn.galvevio.api.util.FriendshipStatLogUtil;
import cn.galvevio.api.util.FriendshipsUtil;
import cn.galvevio.api.util.GraphUtil;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.commons.memcache.CacheAble;

import java.nio.BufferUnderflowException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.springframework.dao.DataAccessException;

/**
 * cache看top关注
 */
public class TopFriendServiceImpl implements TopFriendService {

    //目标用户UID构成的List的cache表的key名称
    private final static String TOP_FRIENDS_KEY = "topfs";
    /**
     * Passed to the monitor's end call as the slow threshold for getTopAttentions.
     */
    private static final int OP_SLOW_TIME = 50;

    /**
     * Shared by every instance; getTopAttentions starts it, marks it after the cache read, after a
     * parse failure and after the database load, and ends it on each return past the guards.
     */
    public static final UseTimeStasticsMonitor getTopFriendsMonitor = new UseTimeStasticsMonitor("getTopFriendsMonitor");
    /**
     * Counts one invoke for each getTopAttentions call that gets past the guards, and one miss
     * whenever the cache yields nothing usable.
     */
    private static FriendsLeveledCacheStatistics stats = new FriendsLeveledCacheStatistics("FriendTopAttentionServiceImpl");
    
    /**
     * Off by default; when enabled, reads return a fixed degraded value and both check methods
     * report no top friends, without touching the cache or database. Writes are not affected.
     */
    private static final InternalSwitch topAttDegradationSwitcher = InternalSwitchFactory.getInstance("topAttDegradationSwitcher", false);

    /**
     * May stay null; every cache step is then skipped and reads always go to the database.
     */
    private CacheAble<byte[]> topFriendMC;   //top关注cache
    private TopFriendsDao topFriendsDao;

    /* (non-Javadoc)
     * @see cn.galvevio.api.data.service.TopFriendService#getTopAttentions(long)
     */
    @Override
    public UserAttentions getTopAttentions(long uid) {

        // Non-positive ids return null before the switch is checked, so callers get null here
        // rather than the degraded value.
        if (uid <= 0) {
            return null;
        }
        if (topAttDegradationSwitcher.isEnabled()) {
            return UserAttentions.INVALID_REINFORCED_USERATTENTIONS;
        }
        
        String debugInfo = String.format("[get top friend attentions too slow] id = %d", uid);
        LinkedList<Long> stamps = getTopFriendsMonitor.start(null, false);

        String key = getCacheKey(uid);
        // A cache value that parses to null, or that throws while parsing, falls through to the
        // database as a miss; a thrown exception is logged with the raw bytes.
        byte[] friendBytes = topFriendMC == null ? null : topFriendMC.get(key);
        getTopFriendsMonitor.mark(stamps, false);
        stats.invoke();
        if (friendBytes != null) {
            try {
                UserAttentions ua = FriendshipsUtil.parseFromBytes(friendBytes);
                if (ua != null) {
                    getTopFriendsMonitor.end(stamps, debugInfo, false, false, OP_SLOW_TIME);
                    return ua;
                }
            } catch (Exception e) {
                getTopFriendsMonitor.mark(stamps, false);
                ApiLogger.error(new StringBuilder(128).append("err log get list uid : ").append(uid).append(" data : ").append(Arrays.toString(friendBytes)), e);
            }
        }

        stats.miss();
        /*
         * load from db
         */
        UserAttentions topFriends = doGetTopFriendsFromDB(uid);
        getTopFriendsMonitor.mark(stamps, false);

        /*
         * update cache if necessary
         * 空数组也设置cache
         */
        if (topFriends != null && topFriends.getAttentions() != null) {
            // Reached only with non-null attentions; a null from doGetTopFriendsFromDB after a DAO
            // failure skips the write, so that failure is not cached and the next call tries the
            // database again.
            byte[] data = FriendshipsUtil.toBytes(topFriends);
            if (topFriendMC != null) {
                topFriendMC.set(key, data);
            }
        }
        getTopFriendsMonitor.end(stamps, debugInfo, false, false, OP_SLOW_TIME);
        return topFriends;

    }

    /* (non-Javadoc)
     * @see cn.galvevio.api.data.service.TopFriendService#isTopFriend(long, long)
     */
    @Override
    public boolean isTopFriend(long fromUid, long toUid) {
        
        if (topAttDegradationSwitcher.isEnabled()) {
            return false;
        }

        // Delegates to getTopAttentions, so a cache miss here loads and caches the full list; the
        // lookup is a linear scan of the attentions array.
        UserAttentions ua = getTopAttentions(fromUid);
        if (ua != null && ua.getAttentions() != null && ua.getAttentions().length > 0) {
            return ArrayUtils.contains(ua.getAttentions(), toUid);
        }

        return false;
    }

    /* (non-Javadoc)
     * @see cn.galvevio.api.data.service.TopFriendService#checkTopFriends(long, java.util.Set)
     */
    @Override
    public Set<Long> checkTopFriends(long fromUid, Set<Long> toUids) {

        // Returns a new mutable set in every case: empty for empty input, for the switch, or for a
        // user with no top attentions. Only ids found in the list are kept, and each is checked by
        // a linear scan.
        HashSet<Long> result = new HashSet<Long>();
        if (CollectionUtils.isEmpty(toUids)) {
            return result;
        }
        
        if (topAttDegradationSwitcher.isEnabled()) {
            return result;
        }

        UserAttentions ua = getTopAttentions(fromUid);
        if (ua != null && ua.getAttentions() != null && ua.getAttentions().length > 0) {
            for (long uid : toUids) {
                if (ArrayUtils.contains(ua.getAttentions(), uid)) {
                    result.add(uid);
                }
            }
        }

        return result;
    }

    /* (non-Javadoc)
     * @see cn.galvevio.api.data.service.TopFriendService#createTopAttention(long, long, int, java.lang.String, long)
     */
    @Override
    public boolean createTopAttention(long fromUid, long toUid, int appId, String ip, long addTime) {
        // The database write comes first; the cache is patched only when the DAO reports the row
        // was added, and addTime is passed on so the cached entry gets a time.
        boolean created = topFriendsDao.addTopAttention(fromUid, toUid, appId, ip, addTime);
        if (created) {
            clearAttentionMC(fromUid, new long[] { toUid }, addTime, true);
        }        
        return created;
    }

    /* (non-Javadoc)
     * @see cn.galvevio.api.data.service.TopFriendService#destroyTopAttention(long, long)
     */
    @Override
    public boolean destroyTopAttention(long fromUid, long toUid) {
        // The cache is patched only after a successful delete; the time argument 0 is ignored on
        // the removal path.
        boolean deleted = topFriendsDao.delTopAttention(fromUid, toUid);
        if (deleted) {
            clearAttentionMC(fromUid, new long[] { toUid }, 0, false);
        }        
        return deleted;
    }

    /* (non-Javadoc)
     * @see cn.galvevio.api.data.service.TopFriendService#clearAttentionMC(long, long[], long, boolean)
     */
    @Override
    public void clearAttentionMC(long fromUid, long[] toUids, long addtime, boolean isAdd) {
        // Declared outside the try so the outer catch can delete the same key.
        String key = null;
        try {
            if (fromUid <= 0) {
                return;
            }

            if (this.topFriendMC == null) {
                return;
            }

            ApiLogger.debug(new StringBuilder(128).append("updateTopAttention Cache, id: ").append(fromUid).append(" , isAdd:").append(isAdd).append(" , addtime:").append(addtime).append(" , touid:").append(Arrays.asList(toUids)));

            key = getCacheKey(fromUid);
            CasValue<byte[]> userBytes = null;
            boolean isCasOk = false;
            // Up to three read-modify-CAS rounds; each round re-reads the entry with its CAS
            // token, so a change made by a concurrent writer is merged rather than overwritten.
            for (byte tried = 0; !isCasOk && tried < 3; tried += 1) {
                UserAttentions topAttentions = null;
                userBytes = this.topFriendMC.getCas(key);
                // A missing entry ends the loop with nothing to delete; an entry that fails to
                // parse also ends it, and is then deleted after the loop.
                if (userBytes != null && userBytes.getValue() != null) {
                    byte[] data = userBytes.getValue();
                    try {
                        topAttentions = FriendshipsUtil.parseFromBytes(data);
                    } catch (BufferUnderflowException e) {
                        // 缓存有损坏
                        ApiLogger.error(new StringBuilder(128).append("err log  update  id : ").append(fromUid).append(" data : ").append(Arrays.toString(data)), e);
                    }
                }

                if (topAttentions != null) {
                    long[] friendIds = topAttentions.getAttentions();
                    long[] addTimes = topAttentions.getAddTimes();

                    if (friendIds != null) {
                        // A null times array becomes empty so that the length check below catches
                        // it: two ids with null times give 2 against 0, and the entry is deleted.
                        if (addTimes == null) {
                            addTimes = new long[0];
                        }

                        if (friendIds.length != addTimes.length) {
                            // 数据不对，删除缓存
                            this.topFriendMC.delete(key);
                            break;
                        }

                        // Ids map to their add times, so duplicate ids collapse to one and the
                        // wrapped result is rebuilt from the map.
                        Map<Long, Long> idMap = new HashMap<Long, Long>(friendIds.length);
                        for (int i = 0; i < friendIds.length; i++) {
                            idMap.put(friendIds[i], addTimes[i]);
                        }

                        if (isAdd) {
                            // Ids already present keep their stored time; a new id gets addtime
                            // divided by 1000, so 1500000 becomes 1500.
                            for (int i = 0; i < toUids.length; i++) {
                                if (idMap.get(toUids[i]) == null) {
                                    idMap.put(toUids[i], addtime / 1000);
                                }
                            }
                        } else {
                            for (long tuid : toUids) {
                                idMap.remove(tuid);
                            }
                        }
                        topAttentions = GraphUtil.wrapAnUserAttentionsWithMap(fromUid, idMap);

                        byte[] dataNew = FriendshipsUtil.toBytes(topAttentions);

                        userBytes.setValue(dataNew);
                        try {
                            // A CAS that fails or throws leaves isCasOk false, and the loop
                            // retries with a fresh read.
                            isCasOk = this.topFriendMC.cas(key, userBytes, new Date(300000));
                        } catch (Exception ex) {
                            ApiLogger.error("Update top attention MC key:" + key + ", exception " + ex);
                            isCasOk = false;
                        }
                    }
                } else {
                    break;
                }
            }

            // After three failed rounds, after a corrupt entry, or after an entry whose id array
            // is null (which never sets isCasOk), the entry is deleted so the next read reloads
            // from the database instead of serving a list without this change.
            if (!isCasOk && userBytes != null) {
                ApiLogger.info(new StringBuilder(128).append("update top attention Cache, uid: ").append(fromUid).append(" didn't Set , and delete it!"));
                this.topFriendMC.delete(key);
            }
        } catch (Exception e) {
            // Unexpected exceptions are logged and lead to the same deletion.
            ApiLogger.error(new StringBuilder(128).append("update top attention Cache, uid: ").append(fromUid).append(" Exception !"), e);
            this.topFriendMC.delete(key);
        }
    }

    /**
     * 从DB读取数据
     */
    private UserAttentions doGetTopFriendsFromDB(long uid) {

        // DAO failures are logged and turned into null, which getTopAttentions returns without
        // caching.
        try {
            return GraphUtil.wrapAnUserAttentionsWithMap(uid, topFriendsDao.getTopAttentions(uid));
        } catch (DataAccessException e) {
            ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.SERVICE, "loading top followings from database", FriendshipStatLogUtil.FriendshipHallMark.QUERY).detail(Pair.of("exception", e)).detail(Pair.of("source", uid)).build(), e);
            return null;
        }
    }

    /**
     * Builds the per-user key from the id, a dot and the fixed suffix: uid 42 gives 42.topfs.
     */
    public static String getCacheKey(long uid) {
        return String.format("%d.%s", uid, TOP_FRIENDS_KEY);
    }

    public void setTopFriendMC(CacheAble<byte[]> topFriendMC) {
        this.topFriendMC = topFriendMC;
    }

    public void setTopFriendsDao(TopFriendsDao topFriendsDao) {
        this.topFriendsDao = topFriendsDao;
    }

}

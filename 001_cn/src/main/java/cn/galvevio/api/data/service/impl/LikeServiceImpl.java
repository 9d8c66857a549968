/*
 * Keeps each user's likes of objects in the database through AttitudeShardDao and mirrors them in
 * memcache sorted vectors: likers of an object under "oll", a user's liked objects under "ulm" in
 * a first and a larger tail cache, and per-type counts as JSON under "ulc". Counters move through
 * CounterService. A like looks up the user's earlier likes of the object, deletes their rows,
 * cache entries and counts, then saves the new like in both lists; the split DB and cache methods
 * carry those old likes on the Attitude. Reads page the reversed vectors and fall back to the
 * database on likeDbPool, and existence checks chain a bloom filter, the vectors and a mapping
 * cache behind runtime switchers.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.collection.SortedObjectVector;
import cn.galvevio.api.commons.hash.CRC64Algorithm;
import cn.galvevio.api.commons.redis.JedisClient;
import cn.galvevio.api.commons.thead.TraceableThreadExecutor;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.JsonUtil;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.api.commons.util.concurrent.ExecutorServiceUtil;
import cn.galvevio.api.commons.util.concurrent.InterruptableCallable;
import cn.galvevio.api.commons.util.page.PageWrapperUtil;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.AttitudeShardDao;
import cn.galvevio.api.data.model.Attitude;
import cn.galvevio.api.data.model.CounterType;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.IdFlagList;
import cn.galvevio.api.data.model.LikeType;
import cn.galvevio.api.data.service.CounterService;
import cn.galvevio.api.data.service.FriendService;
import cn.galvevio.api.data.service.LikeService;
import cn.galvevio.api.data.service.StrongTiesService;
import cn.galvevio.api.data.storage.StorageProxyFactory;
import cn.galvevio.api.data.util.AttitudeSwitcherUtil;
import cn.galvevio.api.data.util.ObjectTypeMapping;
import cn.galvevio.api.data.util.ProfileLogUtils;
import cn.galvevio.api.util.AttitudeUtil;
import cn.galvevio.api.util.PullOnOffController;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.api.commons.memcache.MemCacheUtil;
import com.weibo.api.commons.memcache.ext.SortedObjectVectorCache;
import com.weibo.api.commons.shard.ShardingSupport;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Value;

/**
 * 喜欢服务实现类
 * 
 * @see cn.galvevio.api.data.service.LikeService
 */
public class LikeServiceImpl implements LikeService {

    private FriendService friendService;

    @Resource(name = "strongTieService")
    private StrongTiesService strongTiesService;

    private StorageProxyFactory storageProxyFactory;

    /**
     * Static, so every instance reports into one timing monitor named likeServiceImpl. The public
     * methods call start, then mark between steps, then end with a label, and pass
     * AttitudeUtil.isDebug so the timings are recorded only when debugging is on.
     */
    private static UseTimeStasticsMonitor useTime = new UseTimeStasticsMonitor(
            "likeServiceImpl");

    /**
     * Runtime switch, open by default. When open, checkLikeExists also looks up ids the vector did
     * not contain, first in likeExistCache and then in the database, but only for users whose
     * counter exceeds 2000 and whose vector holds at least 2000 items.
     */
    private Switcher useExistMapSwitcher = SwitcherManagerFactoryLoader
            .getSwitcherManagerFactory().getSwitcherManager()
            .registerSwitcher("feature.like.mapping.enable", true);

    /**
     * Gates the database fallback in likeByMeList. When it is closed, a page that lies beyond the
     * cached vectors gets no database rows and the returned map stays empty for that page.
     */
    private Switcher likeByMeTailDBSwitcher = SwitcherManagerFactoryLoader
            .getSwitcherManagerFactory().getSwitcherManager()
            .registerSwitcher("feature.like.bymeTailDB.enable", true);

    /**
     * Master switch for the bloom filter step at the start of checkLikeExists. When it is closed,
     * the check starts straight from the vectors.
     */
    private Switcher useBloomFilterToLikesExistsSwitcher = SwitcherManagerFactoryLoader
            .getSwitcherManagerFactory()
            .getSwitcherManager()
            .registerSwitcher(
                    "feature.like.use.bloomfilter.to.likes.exists.switcher",
                    true);

    /**
     * Closed by default. Together with the switch above it turns the bloom filter into a
     * comparison step: the filter no longer removes ids before the cache lookups, and ids the
     * filter called absent are afterwards compared with the final result, with a warning logged
     * for each one the caches or the database found.
     */
    private Switcher useBloomFilterToLikesExistsAndOriginalSwitcher = SwitcherManagerFactoryLoader
            .getSwitcherManagerFactory()
            .getSwitcherManager()
            .registerSwitcher(
                    "feature.like.use.bloomfilter.to.likes.exists.and.original.switcher",
                    false);

    /**
     * When open, writeLikesAndAttitudesToBloomFilter catches an exception from its first write and
     * makes one more attempt. When closed, a single attempt runs and any exception reaches the
     * caller.
     */
    private static Switcher attitudeObjectToBloomFilterSecondTimeSwitcher = SwitcherManagerFactoryLoader
            .getSwitcherManagerFactory()
            .getSwitcherManager()
            .registerSwitcher(
                    "feature.attitude.object.to.bloomfliter.second.timeswitcher",
                    true);

    /**
     * Master switch for writes to the bloom filter. When closed, both write methods return at
     * once; the batch method then reports false.
     */
    private static Switcher attitudeObjectToBloomFilterSwitcher = SwitcherManagerFactoryLoader
            .getSwitcherManagerFactory()
            .getSwitcherManager()
            .registerSwitcher(
                    "feature.attitude.object.to.bloomfliter.switcher", true);
    /**
     * Shared by every synchronous database fallback and by the asynchronous existence-cache
     * writer: 20 fixed threads with a queue of 300. When the queue is full, DiscardOldestPolicy
     * drops the oldest waiting task rather than rejecting the new one, so under load a queued load
     * or cache write can be discarded. The pool is registered with StatLog in the static block.
     */
    private static ThreadPoolExecutor likeDbPool = new TraceableThreadExecutor(
            20, 20, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(
                    300), new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Closed by default. When open, latestlikesByMe reads the tail vector if the first vector
     * holds no like of the requested type and the user's counter exceeds MAX_VECTOR_SIZE.
     */
    private Switcher latestLikeTailVectorSwitcher = SwitcherManagerFactoryLoader
            .getSwitcherManagerFactory().getSwitcherManager()
            .registerSwitcher("feature.latest.like.tailVector.enable", false);

    /**
     * Closed by default. When open, latestlikesByMe asks the database for one row of the requested
     * type if neither vector produced a match.
     */
    private Switcher latestLikeDBSwitcher = SwitcherManagerFactoryLoader
            .getSwitcherManagerFactory().getSwitcherManager()
            .registerSwitcher("feature.latest.like.DB.enable", false);

    /**
     * Picks a JedisClient by uid, so all bloom filter keys for one user land on the same shard.
     * Reads pass the uid being checked; writes pass attitude.getAuthorId(), or the uid given to
     * the batch method.
     */
    @Resource
    private ShardingSupport<JedisClient> likesAndAttitudesBloomFilterShardingSupport;

    /**
     * Database access for two kinds of rows: the status attitude rows that list an object's
     * likers, and the liked-by-me rows that list a user's likes.
     */
    private AttitudeShardDao attitudeShardDao;

    /**
     * Holds the per-object status attitude counter and the per-user likeByMeCounter. Writes change
     * a counter only when the matching DAO call reports at least one affected row, so repeating a
     * delete or a save does not move it twice.
     */
    private CounterService counterService;

    /**
     * Per-user JSON string under the key built from uid and "ulc", mapping each object type,
     * written as a string, to its like count.
     */
    private CacheAble<String> byMeCountCache;

    /**
     * Per object id, under the suffix "oll", a SortedObjectVector of ObjectLikeCacheItem kept in
     * like id order.
     */
    private SortedObjectVectorCache<ObjectLikeCacheItem> objectLikeListCache;

    /**
     * Per uid, under "ulm", the first liked-by-me vector, loaded with up to MAX_VECTOR_SIZE rows.
     */
    private SortedObjectVectorCache<LikeByMeCacheItem> likeByCache;

    /**
     * Per uid, also under "ulm" but in a separate cache instance, the larger liked-by-me vector
     * loaded with up to 2000 rows.
     */
    private SortedObjectVectorCache<LikeByMeCacheItem> likeByTailCache;

    /**
     * One Boolean per user and object, keyed by AttitudeUtil.getLikeExistKey. Deletes set it to
     * false, new likes remove it, and checkLikeExistsMapping fills it from the database.
     */
    private CacheAble<Boolean> likeExistCache;

    private boolean existCacheEnable;

    /**
     * Injected from the property feature.like.existcache.enable. It gates only the likeExistCache
     * writes made during like and unlike cache updates; reads in checkLikeExists follow the
     * separate runtime switch existMapEnnable, which is registered under the same name.
     */
    @Value("${feature.like.existcache.enable}")
    public void setExistCacheEnable(boolean existCacheEnable) {
        this.existCacheEnable = existCacheEnable;
    }

    /**
     * One entry in an object's liker list: the like id and the uid of the liker. Equality, hashing
     * and ordering use likeId alone, so a probe built with any uid and the right like id matches
     * the stored entry, which deleteOldLikeCache relies on.
     */
    public static class ObjectLikeCacheItem implements Serializable,
            Comparable<ObjectLikeCacheItem> {

        private static final long serialVersionUID = -8947668661692227247L;

        private long likeId;

        private long uid;

        public ObjectLikeCacheItem(long likeId, long uid) {
            super();
            this.likeId = likeId;
            this.uid = uid;
        }

        /**
         * Folds the 64-bit likeId into an int by XOR of its high and low halves, matching an
         * equals that ignores uid.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (int) (likeId ^ (likeId >>> 32));
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof ObjectLikeCacheItem))
                return false;
            ObjectLikeCacheItem other = (ObjectLikeCacheItem) obj;
            if (likeId != other.likeId)
                return false;
            return true;
        }

        /**
         * Compares explicitly instead of subtracting, because the difference of two longs cast to
         * int could overflow and flip the sign.
         */
        @Override
        public int compareTo(ObjectLikeCacheItem o) {
            return likeId < o.likeId ? -1 : likeId == o.likeId ? 0 : 1;
        }
    }

    /**
     * One entry in a user's liked-by-me list: the like id, the liked object's id and its type. As
     * with ObjectLikeCacheItem, identity and order depend only on likeId, so a probe with the old
     * like id finds the stored entry whatever its other fields hold.
     */
    public static class LikeByMeCacheItem implements Serializable,
            Comparable<LikeByMeCacheItem> {

        private static final long serialVersionUID = -6526420708234404908L;
        private long likeId;
        private long objectId;
        private int objectType;

        /**
         * objectType is taken as a long and narrowed to int by the cast, which keeps its low 32
         * bits.
         */
        public LikeByMeCacheItem(long likeId, long objectId, long objectType) {
            super();
            this.likeId = likeId;
            this.objectId = objectId;
            this.objectType = (int) objectType;
        }

        /**
         * Explicit three-way comparison for the same overflow reason as in ObjectLikeCacheItem.
         * This order decides the vector layout, and callers reverse the arrays to get the largest
         * like id first.
         */
        @Override
        public int compareTo(LikeByMeCacheItem o) {
            return likeId < o.likeId ? -1 : likeId == o.likeId ? 0 : 1;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (int) (likeId ^ (likeId >>> 32));
            return result;
        }

        public long getLikeId() {
            return likeId;
        }

        public long getObjectId() {
            return objectId;
        }

        public int getObjectType() {
            return objectType;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof LikeByMeCacheItem))
                return false;
            LikeByMeCacheItem other = (LikeByMeCacheItem) obj;
            if (likeId != other.likeId)
                return false;
            return true;
        }
    }

    /**
     * Runs the DB and cache halves together in one call, as chosen by the two flags. Returns -2
     * while the degrade switch is open (checked before validation, so even a null attitude gets
     * -2), -1 for invalid input, 0 when index writes are off and 1 otherwise. The old likes are
     * queried from the database even when updateDB is false, because the cache half needs them.
     */
    @Override
    public int like(Attitude attitude, boolean updateDB, boolean updateMc) {
        if (AttitudeSwitcherUtil.getDegradateAttitudeDBAllSwitcher().isOpen()) {
            return -2;
        }
        // A valid like needs a positive status id and uid, a creation time, and an object_type
        // that ObjectTypeMapping can name.
        if (attitude == null || attitude.src_status_id_db <= 0
                || attitude.uid_db <= 0 || attitude.created_at == null
                || StringUtils.isEmpty(ObjectTypeMapping
                        .getObjectType(attitude.object_type))) {
            ApiLogger
                    .warn("LikeServiceImpl like object failed, attitude:"
                            + attitude);
            return -1;
        }
        LinkedList<Long> stamps = useTime.start(null, AttitudeUtil.isDebug);
        int result = 1;
        // PullOnOffController.WRITE_INDEX_DB gates all writing; when it is off nothing is touched
        // and the result becomes 0.
        if (PullOnOffController.WRITE_INDEX_DB.get()) {
            // 1. 先从DB查询是否某人，是否喜欢该动态，清除之
            // 2. 再保存新的数据。
            List<Attitude> oldLikes = attitudeShardDao
                    .queryOldLike(attitude.src_status_id_db, attitude.uid_db);
            // old_id keeps the id of the first earlier like; likeStatus and unlikeStatus later use
            // it to remove the matching liked-by-me entry.
            if (oldLikes != null && oldLikes.size() > 0
                    && oldLikes.get(0) != null) {
                attitude.old_id = oldLikes.get(0).id;
            }
            // Old likes go first, so a re-like decrements the counters for the old rows and then
            // increments them for the new one, and each list keeps a single entry for this user
            // and object.
            deleteOldLike(attitude.uid_db, attitude.src_status_id_db, oldLikes,
                    updateDB, updateMc);
            useTime.mark(stamps, AttitudeUtil.isDebug);
            updateObjectLikeList(attitude, updateDB, updateMc);
            useTime.mark(stamps, AttitudeUtil.isDebug);
            updateLikeByMe(attitude, updateDB, updateMc);
            useTime.mark(stamps, AttitudeUtil.isDebug);
        } else {
            result = 0;
        }

        useTime.end(stamps, "like", false, AttitudeUtil.isDebug,
                AttitudeUtil.debugLimit);
        return result;
    }

    /**
     * DB half of a like. Validation comes first here, then the degrade switch: while degraded only
     * the object's attitude counter is raised, and -2 is returned without any database write. The
     * old likes found are stored on the attitude so that likeCache can update the caches without
     * querying again.
     */
    @Override
    public int like(Attitude attitude) {
        // 参数异常，直接返回错误
        if (attitude == null || attitude.src_status_id_db <= 0
                || attitude.uid_db <= 0 || attitude.created_at == null
                || StringUtils.isEmpty(ObjectTypeMapping
                        .getObjectType(attitude.object_type))) {
            ApiLogger
                    .warn("LikeServiceImpl like object failed, attitude:"
                            + attitude);
            return -1;
        }
        // 开启降级时不写DB，只更新计数
        if (AttitudeSwitcherUtil.getDegradateAttitudeDBAllSwitcher().isOpen()) {
            // Attitudes flagged isFromDegrade do not raise the object counter here, nor in
            // deleteOldLikes or updateObjectLikeList.
            if (!attitude.isFromDegrade()) {
                counterService
                        .incrStatusAttitudeCounter(attitude.src_status_id_db);
            }
            return -2;
        }

        LinkedList<Long> stamps = useTime.start(null, AttitudeUtil.isDebug);
        int result = 1;
        if (PullOnOffController.WRITE_INDEX_DB.get()) {
            // 1. 先从DB查询是否某人，是否喜欢该动态，清除之
            // 2. 再保存新的数据。
            List<Attitude> oldLikes = attitudeShardDao
                    .queryOldLike(attitude.src_status_id_db, attitude.uid_db);
            // 保存旧的like，供后续写cache时使用，不再查询DB
            if (oldLikes != null && oldLikes.size() > 0) {
                if (oldLikes.get(0) != null) {
                    attitude.old_id = oldLikes.get(0).id;
                }
                // Stored only when the query found rows; otherwise getOldLikes keeps its previous
                // value, which likeCache turns into an empty list when it is null.
                attitude.setOldLikes(oldLikes);
            }
            deleteOldLikes(oldLikes);
            useTime.mark(stamps, AttitudeUtil.isDebug);
            updateObjectLikeList(attitude);
            useTime.mark(stamps, AttitudeUtil.isDebug);
            updateLikeByMe(attitude);
            useTime.mark(stamps, AttitudeUtil.isDebug);
        } else {
            result = 0;
        }

        useTime.end(stamps, "like", false, AttitudeUtil.isDebug,
                AttitudeUtil.debugLimit);
        return result;
    }

    /**
     * Cache half of like(Attitude). It relies on getOldLikes having been set by the DB step; if it
     * is null (a first like), there is no old like to drop from the cache.
     */
    @Override
    public void likeCache(Attitude attitude) {
        // 参数异常，直接返回错误
        if (attitude == null || attitude.src_status_id_db <= 0
                || attitude.uid_db <= 0 || attitude.created_at == null
                || StringUtils.isEmpty(ObjectTypeMapping
                        .getObjectType(attitude.object_type))) {
            ApiLogger
                    .warn("LikeServiceImpl like object failed, attitude:"
                            + attitude);
            return;
        }

        LinkedList<Long> stamps = useTime.start(null, AttitudeUtil.isDebug);

        // With no old likes the list is empty, and deleteOldLikeCache then only refreshes the
        // per-type count cache, which it does after its loop in every case.
        List<Attitude> oldLikes = attitude.getOldLikes() == null ? new ArrayList<Attitude>()
                : attitude.getOldLikes();
        if (oldLikes != null && oldLikes.size() > 0) {
            if (oldLikes.get(0) != null) {
                attitude.old_id = oldLikes.get(0).id;
            }
        }
        // Removing the old entries before adding the new one lets a re-like under a new id
        // replace, rather than sit beside, the old entry in the object list and in both
        // liked-by-me vectors.
        deleteOldLikeCache(oldLikes, attitude.uid_db, attitude.src_status_id_db);
        useTime.mark(stamps, AttitudeUtil.isDebug);
        updateObjectLikeListCache(attitude);
        useTime.mark(stamps, AttitudeUtil.isDebug);
        updateLikeByMeCache(attitude);
        useTime.mark(stamps, AttitudeUtil.isDebug);

        useTime.end(stamps, "likeCache", false, AttitudeUtil.isDebug,
                AttitudeUtil.debugLimit);
    }

    /**
     * Combined unlike, selected by the two flags. Unlike like, it needs no created_at; it deletes
     * every earlier like found for this user and object and saves nothing. Return codes match
     * like(attitude, updateDB, updateMc).
     */
    @Override
    public int unlike(Attitude attitude, boolean updateDB, boolean updateMc) {
        if (AttitudeSwitcherUtil.getDegradateAttitudeDBAllSwitcher().isOpen()) {
            return -2;
        }

        if (attitude == null || attitude.src_status_id_db <= 0
                || attitude.uid_db <= 0
                || StringUtils.isEmpty(ObjectTypeMapping
                        .getObjectType(attitude.object_type))) {
            ApiLogger
                    .warn("LikeServiceImpl like object failed, attitude:"
                            + attitude);
            return -1;
        }
        LinkedList<Long> stamps = useTime.start(null, AttitudeUtil.isDebug);
        int result = 1;
        if (PullOnOffController.WRITE_INDEX_DB.get()) {
            // 直接删除当前用户对当前对象的喜欢。
            // 先从DB查询是否某人，是否喜欢该动态，清除之
            List<Attitude> oldLikes = attitudeShardDao
                    .queryOldLike(attitude.src_status_id_db, attitude.uid_db);
            deleteOldLike(attitude.uid_db, attitude.src_status_id_db, oldLikes,
                    updateDB, updateMc);
            useTime.mark(stamps, AttitudeUtil.isDebug);
        } else {
            result = 0;
        }

        useTime.end(stamps, "unlike", false, AttitudeUtil.isDebug,
                AttitudeUtil.debugLimit);
        return result;
    }

    /**
     * DB half of an unlike. While degraded, only the object counter is lowered (skipped for
     * attitudes flagged isFromDegrade) and -2 is returned. Otherwise the queried old likes, plus
     * the attitude itself, are deleted and their counters lowered.
     */
    @Override
    public int unlike(Attitude attitude) {
        // 参数异常，直接返回错误
        if (attitude == null || attitude.src_status_id_db <= 0
                || attitude.uid_db <= 0
                || StringUtils.isEmpty(ObjectTypeMapping
                        .getObjectType(attitude.object_type))) {
            ApiLogger
                    .warn("LikeServiceImpl like object failed, attitude:"
                            + attitude);
            return -1;
        }
        // 开启降级时不写DB，只更新计数
        if (AttitudeSwitcherUtil.getDegradateAttitudeDBAllSwitcher().isOpen()) {
            if (!attitude.isFromDegrade()) {
                counterService
                        .decrStatusAttitudeCounter(attitude.src_status_id_db);
            }
            return -2;
        }
        LinkedList<Long> stamps = useTime.start(null, AttitudeUtil.isDebug);
        int result = 1;
        if (PullOnOffController.WRITE_INDEX_DB.get()) {
            // 直接删除当前用户对当前对象的喜欢。
            // 先从DB查询是否某人，是否喜欢该动态，清除之
            List<Attitude> oldLikes = attitudeShardDao
                    .queryOldLike(attitude.src_status_id_db, attitude.uid_db);
            // Adds the attitude to the list unless Attitude.equals matches an entry already there,
            // so the row the caller names is deleted even when the query did not return it.
            if (oldLikes != null && !oldLikes.contains(attitude)) {
                oldLikes.add(attitude);
            }
            // 保存旧的like，供后续写cache时使用
            attitude.setOldLikes(oldLikes);
            deleteOldLikes(oldLikes);
            useTime.mark(stamps, AttitudeUtil.isDebug);
        } else {
            result = 0;
        }

        useTime.end(stamps, "unlike", false, AttitudeUtil.isDebug,
                AttitudeUtil.debugLimit);
        return result;
    }

    /**
     * Cache half of an unlike. It adds the attitude to the stored old likes in the same way, and
     * the contains check keeps it from appearing twice when unlike has already added it to the
     * same list.
     */
    @Override
    public void unlikeCache(Attitude attitude) {
        // 参数异常，直接返回错误
        if (attitude == null || attitude.src_status_id_db <= 0
                || attitude.uid_db <= 0
                || StringUtils.isEmpty(ObjectTypeMapping
                        .getObjectType(attitude.object_type))) {
            ApiLogger
                    .warn("LikeServiceImpl like object failed, attitude:"
                            + attitude);
            return;
        }
        LinkedList<Long> stamps = useTime.start(null, AttitudeUtil.isDebug);
        // 直接删除当前用户对当前对象的喜欢。
        List<Attitude> oldLikes = attitude.getOldLikes() == null ? new ArrayList<Attitude>()
                : attitude.getOldLikes();
        if (oldLikes != null && !oldLikes.contains(attitude)) {
            oldLikes.add(attitude);
        }
        deleteOldLikeCache(oldLikes, attitude.uid_db, attitude.src_status_id_db);
        useTime.mark(stamps, AttitudeUtil.isDebug);

        useTime.end(stamps, "unlikeCache", false, AttitudeUtil.isDebug,
                AttitudeUtil.debugLimit);
    }

    /**
     * Public form that applies the DB delete, the cache delete or both to a list the caller has
     * already queried.
     */
    @Override
    public void deleteOldLike(long uid, long objectId, List<Attitude> oldLikes,
            boolean updateDb, boolean updateMc) {
        // 1. 删除旧数据
        if (updateDb) {
            deleteOldLikes(oldLikes);
        }
        if (updateMc) {
            deleteOldLikeCache(oldLikes, uid, objectId);
        }
    }

    /**
     * For each old like, the status attitude row and the liked-by-me row are deleted
     * independently. Each counter falls only when its own delete affected rows, so a row already
     * gone leaves that counter alone; the object counter is also left alone for attitudes flagged
     * isFromDegrade.
     */
    private void deleteOldLikes(List<Attitude> oldLikes) {
        // 1. 删除旧数据
        for (Attitude oldLike : oldLikes) {
            if (attitudeShardDao.deleteStatusAttitude(oldLike) > 0
                    && !oldLike.isFromDegrade()) {
                counterService
                        .decrStatusAttitudeCounter(oldLike.src_status_id_db);
            }
            if (attitudeShardDao.deleteObjectLikedByMe(oldLike) > 0) {
                counterService.decrCounter(oldLike.uid_db,
                        CounterType.likeByMeCounter);
            }
        }
    }

    /**
     * Removes each old like from the object's liker list, the user's first vector and, when the
     * secondary MCQ switch is closed, the user's tail vector. The object list key is the objectId
     * argument, while each existence key uses that attitude's own status id.
     */
    private void deleteOldLikeCache(List<Attitude> oldLikes, long uid,
            long objectId) {
        // 1. 删除旧数据
        ObjectLikeCacheItem objectLikeCacheItem = new ObjectLikeCacheItem(0,
                uid);
        LikeByMeCacheItem likeByMeCacheItem = new LikeByMeCacheItem(0, uid, 0);
        for (Attitude attitude : oldLikes) {
            objectLikeCacheItem.likeId = attitude.id;
            objectLikeListCache.deleteFrom(objectId, "oll",
                    objectLikeCacheItem);
            likeByMeCacheItem.likeId = attitude.id;
            likeByCache.deleteFrom(uid, "ulm", likeByMeCacheItem);
            if (AttitudeSwitcherUtil.getAttitudeSecondaryMcqSwitcher()
                    .isClose()) {
                deleteFromLikeTailCache(uid, likeByMeCacheItem);
            }
            // Writes false rather than deleting the key, so a later mapping lookup gets a definite
            // "not liked" from the cache without going to the database.
            if (existCacheEnable) {
                likeExistCache.set(
                        AttitudeUtil.getLikeExistKey(uid,
                                attitude.src_status_id_db), false);
            }
        }
        // Runs once after the loop, and also for an empty list, so the count cache is re-read from
        // the database even when nothing was removed.
        updateByMeCountCache(uid);
    }

    /**
     * Applies the DB insert, the cache insert or both, as chosen by the flags.
     */
    private void updateObjectLikeList(Attitude attitude, boolean updateDb,
            boolean updateMc) {
        if (updateDb) {
            updateObjectLikeList(attitude);
        }
        if (updateMc) {
            updateObjectLikeListCache(attitude);
        }
    }

    /**
     * Inserts the status attitude row and raises the object counter only when the insert affected
     * rows and the attitude is not flagged isFromDegrade.
     */
    private void updateObjectLikeList(Attitude attitude) {
        if (attitudeShardDao.saveStatusAttitude(attitude, attitude.object_type) > 0
                && !attitude.isFromDegrade()) {
            counterService.incrStatusAttitudeCounter(attitude.src_status_id_db);
        }
    }

    /**
     * Adds the like to the object's "oll" vector; if that vector is not cached, what addTo does is
     * up to SortedObjectVectorCache.
     */
    private void updateObjectLikeListCache(Attitude attitude) {
        ObjectLikeCacheItem objectLikeCacheItem = new ObjectLikeCacheItem(
                attitude.id, attitude.uid_db);
        objectLikeListCache.addTo(attitude.src_status_id_db, "oll",
                objectLikeCacheItem);
    }

    /**
     * The finally block sends the elapsed time to ProfileLogUtils even when the DAO or the cache
     * throws.
     */
    private void updateLikeByMe(Attitude attitude, boolean updateDb,
            boolean updateMc) {
        long start = System.currentTimeMillis();
        try {
            if (updateDb) {
                updateLikeByMe(attitude);
            }
            if (updateMc) {
                updateLikeByMeCache(attitude);
            }
        } finally {
            ProfileLogUtils.profileService(
                    this.getClass().getName() + "."
                            + "updateLikeByMe", start);
        }
    }

    /**
     * Inserts the liked-by-me row and raises the user's likeByMeCounter when the insert affected
     * rows.
     */
    private void updateLikeByMe(Attitude attitude) {
        if (attitudeShardDao.saveObjectLikeByMe(attitude) > 0) {
            counterService.incrCounter(attitude.uid_db,
                    CounterType.likeByMeCounter);
        }
    }

    /**
     * Refreshes the count cache first; because that refresh re-reads the database, the DB half
     * must already have run for the counts to include this like. The like is then added to the
     * first vector, to the tail vector when the secondary MCQ switch is closed, and the existence
     * key is deleted so the next mapping lookup reloads it.
     */
    private void updateLikeByMeCache(Attitude attitude) {
        updateByMeCountCache(attitude.uid_db);

        likeByCache.addTo(attitude.uid_db, "ulm",
                new LikeByMeCacheItem(attitude.id, attitude.src_status_id_db,
                        attitude.object_type));
        if (AttitudeSwitcherUtil.getAttitudeSecondaryMcqSwitcher().isClose()) {
            addToLikeTailCache(attitude.uid_db, new LikeByMeCacheItem(
                    attitude.id, attitude.src_status_id_db, attitude.object_type));
        }
        if (existCacheEnable) {
            likeExistCache.delete(AttitudeUtil.getLikeExistKey(attitude.uid_db,
                    attitude.src_status_id_db));
        }
    }

    /**
     * Rewrites the cached per-type counts only if a value is already cached. It recomputes the
     * whole map from the database instead of adjusting it, and converts keys to strings for JSON;
     * for example {1=5, 3=2} is stored as {"1":5,"3":2}. A user with no cached value is left for
     * likeByMeCount to load on demand.
     */
    private void updateByMeCountCache(long uid) {
        String byMeKey = MemCacheUtil.toKey(String.valueOf(uid),
                "ulc");
        String value = byMeCountCache.get(byMeKey);
        // 缓存中没有时不更新
        if (value != null) {
            Map<Integer, Integer> countMap = attitudeShardDao
                    .queryLikeByMeCount(uid);
            Map<Object, Object> map = new HashMap<Object, Object>();
            for (Map.Entry<Integer, Integer> entry : countMap.entrySet()) {
                map.put(entry.getKey() + "", entry.getValue());
            }
            value = JsonUtil.mapToJson(map);
            byMeCountCache.set(byMeKey, value);
        }
    }

    /**
     * Read-through cache for per-type counts. On a miss it loads from the database and caches only
     * a non-empty result, so a user with no likes reaches the database on every call. On a hit the
     * JSON keys are parsed back to Integer, and the cast of each value requires JsonUtil to return
     * Integer numbers.
     */
    @Override
    public Map<Integer, Integer> likeByMeCount(long uid) {
        LinkedList<Long> stamps = byMeCountUseTime.start(null,
                AttitudeUtil.isDebug);
        Map<Integer, Integer> countMap = Collections.emptyMap();
        String byMeKey = MemCacheUtil.toKey(String.valueOf(uid),
                "ulc");
        String value = byMeCountCache.get(byMeKey);
        byMeCountUseTime.mark(stamps, AttitudeUtil.isDebug);
        boolean hit = true;
        if (value == null) {
            hit = false;
            countMap = attitudeShardDao.queryLikeByMeCount(uid);
            if (MapUtils.isNotEmpty(countMap)) {
                Map<Object, Object> map = new HashMap<Object, Object>();
                for (Map.Entry<Integer, Integer> entry : countMap.entrySet()) {
                    map.put(entry.getKey() + "", entry.getValue());
                }
                value = JsonUtil.mapToJson(map);
                byMeCountCache.set(byMeKey, value);
            }
        } else {
            Map<Object, Object> map = JsonUtil.jsonToMap(value);
            countMap = new HashMap<Integer, Integer>();
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                countMap.put(Integer.parseInt((String) entry.getKey()),
                        (Integer) entry.getValue());
            }
        }
        byMeCountUseTime
                .end(stamps, "likeByMeCount", hit, AttitudeUtil.isDebug, 200);
        return countMap;
    }

    /**
     * Returns one page of liker uids for an object, largest like id first. Pages that end within
     * MAX_VECTOR_SIZE are served from the "oll" vector, which is loaded from the first
     * MAX_VECTOR_SIZE database rows and cached on a miss; deeper pages go straight to a database
     * offset query.
     */
    @Override
    public List<Long> objectLikeList(long objectId, int page, int count) {
        if (objectId <= 0) {
            return Collections.emptyList();
        }
        int offset = PageWrapperUtil.getPageOffset(page, count);
        // For example, if MAX_VECTOR_SIZE were 200, page 11 with count 20 gives 220 > 200 and
        // takes the database path, while page 10 gives 200 and uses the cache.
        boolean tail = (page * count) > Constants.MAX_VECTOR_SIZE;
        List<Long> uids = new ArrayList<Long>(count);

        if (!tail) {
            SortedObjectVector<ObjectLikeCacheItem> cache = objectLikeListCache
                    .get(objectId, "oll");
            ObjectLikeCacheItem[] cachedUids = null;
            if (cache == null) {
                // Each IdFlag row carries the like id in id and the liker uid in flag, which
                // become the item's likeId and uid.
                List<IdFlag> attIdAndUids = attitudeShardDao
                        .getStatusAttitudeUid(objectId, 0,
                                Constants.MAX_VECTOR_SIZE);
                cachedUids = new ObjectLikeCacheItem[attIdAndUids.size()];
                for (int i = 0; i < cachedUids.length; i++) {
                    IdFlag attIdAndUid = attIdAndUids.get(i);
                    cachedUids[i] = new ObjectLikeCacheItem(
                            attIdAndUid.getId(), attIdAndUid.getFlag());
                }
                cache = new SortedObjectVector<ObjectLikeCacheItem>(cachedUids);
                objectLikeListCache.set(objectId, "oll", cache);
            } else {
                cachedUids = cache.getActualItems();
            }
            // 因为slot信息中，空余位于数组的前面。所以分页，从数组的后面向前取。
            ArrayUtils.reverse(cachedUids);
            // The loop stops at the end of the array, so a page past the cached entries returns
            // fewer uids or none.
            for (int i = offset; i < count + offset && i < cachedUids.length; i++) {
                uids.add(cachedUids[i].uid);
            }
        } else {
            // The tail path pages the database directly from the offset and caches nothing.
            List<IdFlag> uidAndTypes = attitudeShardDao.getStatusAttitudeUid(
                    objectId, offset, count);
            for (IdFlag idFlag : uidAndTypes) {
                uids.add(idFlag.getFlag());
            }
        }

        return uids;
    }

    /**
     * Groups one page of a user's likes into object type → (like id → object id). It returns an
     * empty map when the offset is at or beyond the likeByMeCounter. The first vector is read only
     * when page*count is within MAX_VECTOR_SIZE; the 2000-entry vector is read only when the page
     * needs more filtered items, the counter is at least MAX_VECTOR_SIZE and vector2000Enable is
     * open. Pages beyond both vectors come back empty, as this method has no database path.
     */
    @Override
    public Map<Integer, Map<Long, Long>> likeByMeMixTimelineList(long uid,
            Set<Integer> objectTypes, int page, int count) {

        Map<Integer, Map<Long, Long>> resultMap = new HashMap<Integer, Map<Long, Long>>();
        LinkedList<Long> stamps = useTime.start(null, AttitudeUtil.isDebug);
        if (uid <= 0) {
            return Collections.emptyMap();
        }
        int offset = PageWrapperUtil.getPageOffset(page, count);
        int totalCount = counterService.getCounter(uid,
                CounterType.likeByMeCounter);
        useTime.mark(stamps, AttitudeUtil.isDebug);

        // The counter bounds the paging: with 30 likes, page 2 of count 20 starts at offset 20 and
        // passes, while page 3 starts at 40 and returns empty at once.
        if (offset >= totalCount) {
            return Collections.emptyMap();
        }
        int tailSize = vector2000Enable.isOpen() ? 2000
                : Constants.MAX_VECTOR_SIZE;

        boolean tail = (page * count) > tailSize;
        LikeByMeCacheItem[] likeByObjects = null;
        // 请求位于vector范围内时走缓存
        if ((page * count) <= Constants.MAX_VECTOR_SIZE) {
            likeByObjects = getLikeByMeVector(uid, true);
        }

        useTime.mark(stamps, AttitudeUtil.isDebug);
        // With likeByObjects still null, filterByObjectType returns an empty list, which then
        // decides whether the larger vector is tried.
        List<LikeByMeCacheItem> filterByObjectType = filterByObjectType(
                likeByObjects, objectTypes);
        if (count + offset > filterByObjectType.size()
                && totalCount >= Constants.MAX_VECTOR_SIZE
                && vector2000Enable.isOpen()) {

            likeByObjects = getLikeByMeVector(uid, false);
            filterByObjectType = filterByObjectType(likeByObjects, objectTypes);

        }

        useTime.mark(stamps, AttitudeUtil.isDebug);
        // Items come from the reversed vector, so the page starts at the largest like id of the
        // requested types.
        for (int i = offset; i < count + offset && i < filterByObjectType.size(); i++) {
            int type = filterByObjectType.get(i).objectType;
            if (objectTypes.contains(type)) {
                resultMap = setLikesIdAndObjectIdMap(resultMap,
                        filterByObjectType.get(i));
            }
        }
        useTime.end(stamps, "likeMixTimelineByMe", false, AttitudeUtil.isDebug,
                200);

        return resultMap;
    }

    /**
     * Creates the inner map for a type on first use, puts likeId → objectId into it and returns
     * the same outer map it was given.
     */
    private Map<Integer, Map<Long, Long>> setLikesIdAndObjectIdMap(
            Map<Integer, Map<Long, Long>> map, LikeByMeCacheItem objectLikes) {
        Map<Long, Long> temp = null;
        int type = objectLikes.objectType;
        if (map.containsKey(type)) {
            temp = map.get(type);
        } else {
            temp = new HashMap<Long, Long>();
        }
        if (temp != null) {
            temp.put(objectLikes.likeId, objectLikes.objectId);
            map.put(type, temp);
        }
        return map;
    }

    // 只获取最新一条喜欢id和被喜欢id
    @Override
    public Map<Long, Long> latestlikesByMe(long uid, Integer objectType) {
        Map<Long, Long> resultMap = new HashMap<Long, Long>();

        if (uid <= 0) {
            return Collections.emptyMap();
        }

        LinkedList<Long> stamps = useTime.start(null, AttitudeUtil.isDebug);

        LikeByMeCacheItem[] likeByObjects = null;
        likeByObjects = getLikeByMeVector(uid, true);

        LikeByMeCacheItem latestLikeObjectType = getLatestLikeIdByObjectType(
                objectType, likeByObjects);

        useTime.mark(stamps, AttitudeUtil.isDebug);

        boolean tailVector = false;
        if (latestLikeTailVectorSwitcher.isOpen() && latestLikeObjectType == null) {// 打开tail开关，并且没有取到数据待loadTail
            int totalCount = counterService.getCounter(uid,
                    CounterType.likeByMeCounter);
            if (totalCount > Constants.MAX_VECTOR_SIZE) {
                tailVector = true;
            }
        }
        useTime.mark(stamps, AttitudeUtil.isDebug);
        if (tailVector) {
            likeByObjects = getLikeByMeVector(uid, false);
            latestLikeObjectType = getLatestLikeIdByObjectType(objectType,
                    likeByObjects);
        }
        useTime.mark(stamps, AttitudeUtil.isDebug);

        // 设置数据
        if (latestLikeObjectType != null) {
            resultMap.put(latestLikeObjectType.likeId,
                    latestLikeObjectType.objectId);
        }

        if (latestLikeDBSwitcher.isOpen() && latestLikeObjectType == null) {// 打开DB开关，如果没有取到数据查询DB最新一条
            Set<Integer> objectTypeSet = new HashSet<Integer>(1);
            objectTypeSet.add(objectType);
            // Page 1 with count 1 of the user's likes of this one type.
            List<Attitude> attitudes = attitudeShardDao.queryObjectLikedByMe(
                    uid, objectTypeSet, 1, 1);
            for (Attitude attitude : attitudes) {
                resultMap.put(attitude.id, attitude.src_status_id_db);
            }
        }

        useTime.end(stamps, "latestLike", false, AttitudeUtil.isDebug, 200);
        return resultMap;
    }

    /**
     * The arrays from getLikeByMeVector are already reversed, so the first match is the entry with
     * the largest like id of that type. Returns null for an empty array or when no entry has the
     * type.
     */
    private LikeByMeCacheItem getLatestLikeIdByObjectType(int objectType,
            LikeByMeCacheItem[] likeByObjects) {
        if (ArrayUtils.isEmpty(likeByObjects)) {
            return null;
        }
        LikeByMeCacheItem result = null;
        for (int i = 0; i < likeByObjects.length; i++) {
            if (objectType == likeByObjects[i].objectType) {
                result = likeByObjects[i];
                break;
            }
        }

        return result;
    }

    /**
     * Returns one page of a user's likes as like id → object id, limited to the given types.
     * tailSize is 2000 when vector2000Enable is open, else MAX_VECTOR_SIZE; a page ending beyond
     * tailSize goes to the database at once. For example, with the switch open, page 101 of count
     * 20 reaches 2020 > 2000 and is read from the database.
     */
    @Override
    public Map<Long, Long> likeByMeList(long uid, Set<Integer> objectType,
            int page, int count) {
        Map<Long, Long> map = new HashMap<Long, Long>();
        LinkedList<Long> stamps = useTime.start(null, AttitudeUtil.isDebug);
        if (uid <= 0) {
            return Collections.emptyMap();
        }
        int offset = PageWrapperUtil.getPageOffset(page, count);
        int totalCount = counterService.getCounter(uid,
                CounterType.likeByMeCounter);
        // An offset at or beyond the user's likeByMeCounter returns an empty map without touching
        // the caches.
        if (offset >= totalCount) {
            return Collections.emptyMap();
        }
        int tailSize = vector2000Enable.isOpen() ? 2000
                : Constants.MAX_VECTOR_SIZE;
        boolean tail = (page * count) > tailSize;
        List<Long> objectIds = new ArrayList<Long>(count);
        if (!tail) {
            LikeByMeCacheItem[] likeByObjects = null;
            // 请求位于vector范围内时走缓存
            if ((page * count) <= Constants.MAX_VECTOR_SIZE) {
                likeByObjects = getLikeByMeVector(uid, true);
            }

            useTime.mark(stamps, AttitudeUtil.isDebug);
            List<LikeByMeCacheItem> filterByObjectType = filterByObjectType(
                    likeByObjects, objectType);
            // The filtered first vector is too short for this page, so the 2000-entry vector is
            // loaded if the user has at least MAX_VECTOR_SIZE likes and the switch allows it.
            if (count + offset > filterByObjectType.size()
                    && totalCount >= Constants.MAX_VECTOR_SIZE
                    && vector2000Enable.isOpen()) {

                likeByObjects = getLikeByMeVector(uid, false);
                filterByObjectType = filterByObjectType(likeByObjects,
                        objectType);
            }

            // 当前请求数量，已经超出Vector 200缓存容积，且实际容积超过数量，走tail
            if (count + offset > filterByObjectType.size()
                    && (totalCount) > (tailSize)) {
                tail = true;
            } else {
                // The vector covers the page, so entries from offset to offset+count are copied,
                // stopping early at the end of the filtered list.
                for (int i = offset; i < count + offset
                        && i < filterByObjectType.size(); i++) {
                    objectIds.add(filterByObjectType.get(i).objectId);
                    map.put(filterByObjectType.get(i).likeId,
                            filterByObjectType.get(i).objectId);
                }
            }

        }
        useTime.mark(stamps, AttitudeUtil.isDebug);
        // Runs for pages marked tail up front or switched to tail above, and only while
        // likeByMeTailDBSwitcher is open.
        if (likeByMeTailDBSwitcher.isOpen() && tail) {
            List<Attitude> attitudes = attitudeShardDao
                    .queryObjectLikedByMe(uid, objectType, page, count);
            for (Attitude attitude : attitudes) {
                objectIds.add(attitude.src_status_id_db);
                map.put(attitude.id, attitude.src_status_id_db);
            }
        }
        useTime.end(stamps, "likeByMeList", false, AttitudeUtil.isDebug, 200);
        return map;
    }

    /**
     * Keeps the items whose objectType is in the set, in their existing order; a null or empty
     * array gives an immutable empty list.
     */
    List<LikeByMeCacheItem> filterByObjectType(
            LikeByMeCacheItem[] likeByObjects, Set<Integer> objectType) {
        if (ArrayUtils.isEmpty(likeByObjects)) {
            return Collections.emptyList();
        }
        List<LikeByMeCacheItem> filterByObjectType = new ArrayList<LikeByMeCacheItem>(
                likeByObjects.length);

        for (int i = 0; i < likeByObjects.length; i++) {
            if (objectType.contains(likeByObjects[i].objectType)) {
                filterByObjectType.add(likeByObjects[i]);
            }
        }
        return filterByObjectType;
    }

    /**
     * Shorthand for the first vector.
     */
    private LikeByMeCacheItem[] getLikeByMeVector(long uid) {
        return getLikeByMeVector(uid, true);
    }

    /**
     * Reads the first or the tail vector for a user. On a miss it loads synchronously from the
     * database; a timeout or error returns an empty array and caches nothing. A loaded vector is
     * written to the first cache if it holds at most MAX_VECTOR_SIZE items and to the tail cache
     * otherwise, so the size of the load, not the cache that missed, decides where it is stored.
     */
    private LikeByMeCacheItem[] getLikeByMeVector(long uid,
            boolean useVector200) {
        SortedObjectVector<LikeByMeCacheItem> vector = useVector200 ? likeByCache
                .get(uid, "ulm") : likeByTailCache.get(uid,
                "ulm");

        LikeByMeCacheItem[] likeByMeItems = null;
        if (vector == null) {
            vector = getLikeByMeItemFromDbSync(uid, useVector200);
            if (vector == null) {
                return new LikeByMeCacheItem[0];
            }
            // 按数据量分别写入普通缓存或tail缓存
            if (vector.getLen() <= Constants.MAX_VECTOR_SIZE) {
                likeByCache.set(uid, "ulm", vector);
            } else {
                likeByTailCache.set(uid, "ulm", vector);
            }
        }
        // 因为slot信息中，空余位于数组的前面。所以分页，从数组的后面向前取。
        likeByMeItems = vector.getActualItems();
        // Reversing puts the largest like id first, the order every caller pages and searches in.
        ArrayUtils.reverse(likeByMeItems);
        return likeByMeItems;
    }

    /**
     * For each uid, walks the vector from its end, which holds the largest like id, and collects
     * object ids of the wanted types until count is reached. For example, with count 2 and a
     * vector ending in types A, B, A, C and the set {A}, the last two A entries are taken. A uid
     * whose vector is empty is left out of the map.
     */
    private static Map<Long, List<Long>> filterLikeByMeItems(
            Map<Long, SortedObjectVector<LikeByMeCacheItem>> likeByMeItemVectors,
            Set<Integer> objectTypes, int count) {
        Map<Long, List<Long>> likeByMeItems = new HashMap<Long, List<Long>>(
                likeByMeItemVectors.size());
        for (Entry<Long, SortedObjectVector<LikeByMeCacheItem>> entry : likeByMeItemVectors
                .entrySet()) {
            LikeByMeCacheItem[] items = entry.getValue().getActualItems();
            if (ArrayUtils.isEmpty(items)) {
                continue;
            }
            List<Long> likeByMeIds = new ArrayList<Long>(count);
            for (int i = items.length - 1; i >= 0; i--) {
                LikeByMeCacheItem item = items[i];
                if (likeByMeIds.size() == count) {
                    break;
                }
                if (objectTypes.contains(item.objectType)) {
                    likeByMeIds.add(item.objectId);
                }
            }
            likeByMeItems.put(entry.getKey(), likeByMeIds);
        }

        return likeByMeItems;
    }

    /**
     * Returns up to count recent object ids per uid for the given types; empty input or a
     * non-positive count gives an empty mutable map.
     */
    @Override
    public Map<Long, List<Long>> getLikeByMeBatch(long[] uids,
            Set<Integer> objectTypes, int count) {
        if (ArrayUtils.isEmpty(uids) || count <= 0) {
            ApiLogger.info("LikeService getLikeByMeItemsBatch error.");
            return new HashMap<Long, List<Long>>(0);
        }
        Map<Long, SortedObjectVector<LikeByMeCacheItem>> likeByMeItemVectors = getLikeByMeItemsBatch(uids);
        return filterLikeByMeItems(likeByMeItemVectors, objectTypes, count);
    }

    /**
     * Batch read of first vectors: one multi-get, then the missing uids are loaded from the
     * database in one pool task, cached, and merged with the hits. For example, uids [1,2,3] with
     * cache hits for 1 and 3 load only 2. putAll copies the cache hits over the database map, so a
     * cached vector replaces a loaded one for the same uid.
     */
    private Map<Long, SortedObjectVector<LikeByMeCacheItem>> getLikeByMeItemsBatch(
            long[] uids) {
        if (ArrayUtils.isEmpty(uids)) {
            ApiLogger.info("LikeService getLikeByMeItemsBatch uids is empty");
            return new HashMap<Long, SortedObjectVector<LikeByMeCacheItem>>(0);
        }
        LinkedList<Long> stamps = useTime.start(null, false);
        Map<Long, SortedObjectVector<LikeByMeCacheItem>> likeByMeItemsCache = likeByCache.gets(
                uids, "ulm");
        useTime.mark(stamps, false);
        long[] missUids = ArrayUtils.EMPTY_LONG_ARRAY;
        // A null multi-get result is treated as a complete miss, so every uid is loaded from the
        // database.
        if (likeByMeItemsCache == null) {
            missUids = uids;
        } else if (likeByMeItemsCache.size() < uids.length) {
            missUids = ArrayUtil.removeAll(uids, likeByMeItemsCache.keySet());
        }
        Map<Long, SortedObjectVector<LikeByMeCacheItem>> likeByMeItemsDb = getLikeByMeItemsFromDb(missUids);
        useTime.mark(stamps, false);
        for (Entry<Long, SortedObjectVector<LikeByMeCacheItem>> entry : likeByMeItemsDb
                .entrySet()) {
            likeByCache.set(entry.getKey(), "ulm", entry.getValue());
        }
        if (likeByMeItemsCache != null) {
            likeByMeItemsDb.putAll(likeByMeItemsCache);
        }
        useTime.end(stamps, "getLikeByMeItemsBatch", false, false,
                300);
        return likeByMeItemsDb;
    }

    /**
     * Loads each uid's first vector one after another inside a single pool task bounded by
     * Constants.TIMEOUT_LIKE_DB_BATCH. Timeouts, interrupts and other errors are only logged, and
     * whatever uids were done by then are returned. The map is concurrent because the worker
     * thread writes into it while the caller may already be reading it after a timeout.
     */
    private Map<Long, SortedObjectVector<LikeByMeCacheItem>> getLikeByMeItemsFromDb(
            final long[] uids) {
        ApiLogger
                .warn("LikeService getLikeByMeItemsFromDb" + Arrays.toString(uids));
        if (ArrayUtils.isEmpty(uids)) {
            return new HashMap<Long, SortedObjectVector<LikeByMeCacheItem>>(0);
        }
        final ConcurrentHashMap<Long, SortedObjectVector<LikeByMeCacheItem>> results = new ConcurrentHashMap<Long, SortedObjectVector<LikeByMeCacheItem>>(
                uids.length);
        Callable<Object> task = new InterruptableCallable<Object>() {
            @Override
            public Object reallyCall() throws Exception {
                for (long uid : uids) {
                    SortedObjectVector<LikeByMeCacheItem> likeByMeVector = getLikeByMeItemFromDb(
                            uid, true);
                    if (likeByMeVector != null) {
                        results.putIfAbsent(uid, likeByMeVector);
                    }
                }
                return null;
            }
        };
        try {
            ExecutorServiceUtil.invoke(likeDbPool, task,
                    Constants.TIMEOUT_LIKE_DB_BATCH, TimeUnit.MILLISECONDS,
                    false);
        } catch (TimeoutException e) {
            ApiLogger.warn("LikeService getLikeByMeItemsFromDb timeout, uids : "
                    + Arrays.toString(uids) + ", exception: " + e);
        } catch (InterruptedException e) {
            ApiLogger.warn(
                    "LikeService getLikeByMeItemsFromDb interrupted, uids : "
                            + Arrays.toString(uids) + ", exception: " + e);
        } catch (Exception e) {
            ApiLogger.warn("LikeService getLikeByMeItemsFromDb, uids : "
                    + Arrays.toString(uids) + ", exception: " + e);
        }
        return results;
    }

    /**
     * Loads one vector on likeDbPool with a 1000 ms limit. A timeout or any other error returns
     * null, which getLikeByMeVector turns into an empty array with nothing cached. A null vector
     * from the task is replaced by an empty vector with capacity MAX_VECTOR_SIZE, so the caller
     * caches it.
     */
    private SortedObjectVector<LikeByMeCacheItem> getLikeByMeItemFromDbSync(
            final long uid, final boolean useVector200) {
        ApiLogger
                .info("LikeService getLikeByMeItemFromDbSync uid:"
                        + uid
                        + ", vectorSize:"
                        + (useVector200 ? Constants.MAX_VECTOR_SIZE : 2000));
        SortedObjectVector<LikeByMeCacheItem> vector = null;
        try {
            vector = ExecutorServiceUtil
                    .invoke(likeDbPool,
                            new InterruptableCallable<SortedObjectVector<LikeByMeCacheItem>>() {
                                @Override
                                public SortedObjectVector<LikeByMeCacheItem> reallyCall()
                                        throws Exception {
                                    return getLikeByMeItemFromDb(uid,
                                            useVector200);
                                }
                            }, 1000L, TimeUnit.MILLISECONDS, false);
        } catch (TimeoutException e) {
            ApiLogger
                    .warn("LikeService getLikeByMeItemFromDbSync timeout. uid:"
                            + uid
                            + ", vectorSize:"
                            + (useVector200 ? 200 : 2000));
            return null;
        } catch (Exception e) {
            ApiLogger
                    .warn("LikeService getLikeByMeItemFromDbSync error. uid:"
                            + uid
                            + ", vectorSize:"
                            + (useVector200 ? 200 : 2000),
                            e);
            return null;
        }
        if (vector == null) {
            vector = new SortedObjectVector<LikeByMeCacheItem>(0,
                    Constants.MAX_VECTOR_SIZE, new LikeByMeCacheItem[0]);
        }
        return vector;
    }

    /**
     * Reads up to MAX_VECTOR_SIZE or 2000 liked-by-me rows, maps them to cache items in DAO order,
     * and builds a vector whose used length is the row count and whose capacity is that limit. No
     * rows gives an empty vector.
     */
    private SortedObjectVector<LikeByMeCacheItem> getLikeByMeItemFromDb(
            long uid, boolean useVector200) {
        int count = useVector200 ? Constants.MAX_VECTOR_SIZE : 2000;
        List<Attitude> attitudes = attitudeShardDao.queryObjectLikeByMe(uid,
                count);
        if (CollectionUtils.isEmpty(attitudes)) {
            return new SortedObjectVector<LikeByMeCacheItem>(
                    new LikeByMeCacheItem[0]);
        }
        LikeByMeCacheItem[] likeByMeItems = new LikeByMeCacheItem[attitudes
                .size()];
        for (int i = 0; i < attitudes.size(); i++) {
            Attitude attitude = attitudes.get(i);
            likeByMeItems[i] = new LikeByMeCacheItem(attitude.id,
                    attitude.src_status_id_db, attitude.object_type);
        }
        // 仅仅是为了适应SortedObjectVector的constructor
        SortedObjectVector<LikeByMeCacheItem> likeByMeVector = new SortedObjectVector<LikeByMeCacheItem>(
                likeByMeItems.length, count, likeByMeItems);
        return likeByMeVector;
    }

    /**
     * Object ids of the user's first vector, largest like id first, optionally limited to one
     * type, where 255 means all types. An empty result is a new mutable list.
     */
    @Override
    public List<Long> getLikeByMeIdsCache(long uid, int objectType) {
        LikeByMeCacheItem[] likeByMeCacheItems = getLikeByMeItemsCache(uid,
                objectType);
        if (ArrayUtils.isEmpty(likeByMeCacheItems)) {
            return new ArrayList<Long>();
        }
        List<Long> likeByMeIds = new ArrayList<Long>();
        for (LikeByMeCacheItem likeByMeCacheItem : likeByMeCacheItems) {
            likeByMeIds.add(likeByMeCacheItem.objectId);
        }
        return likeByMeIds;
    }

    /**
     * Builds up to three LikeType entries per object type from the first vector, keeps the
     * requested types, and if that gives fewer groups than count while the first vector is full
     * (at least MAX_VECTOR_SIZE items), rebuilds the groups from up to 2000 database rows of the
     * requested types. The groups are then ordered by their first element and trimmed to count.
     */
    @Override
    public List<TreeSet<LikeType>> likeByMeTypes(long uid,
            Set<Integer> objectType, int count) {
        LinkedList<Long> stamps = useTime.start(null, AttitudeUtil.isDebug);
        LikeByMeCacheItem[] items = getLikeByMeVector(uid);
        useTime.mark(stamps, AttitudeUtil.isDebug);
        List<TreeSet<LikeType>> types = getLastTypes(items);
        types = filterTypes(types, objectType);
        if (types.size() < count && items.length >= Constants.MAX_VECTOR_SIZE) {
            // Passes the requested types to the query, so the rebuilt groups need no filterTypes
            // pass.
            List<Attitude> attitudes = attitudeShardDao.queryObjectLikedByMe(
                    uid, objectType, 1, 2000);
            types = getLastTypes(attitudes);
            types = getSort(types);
            useTime.end(stamps, "likeByMeTypes", false, AttitudeUtil.isDebug,
                    100);
            return trimList(types, count);
        }
        types = getSort(types);
        return trimList(types, count);
    }

    /**
     * Selection sort: each round scans the remaining groups, takes the one whose first() compares
     * lowest under LikeType.compareTo, appends it and removes it from the input. The input list is
     * empty when this returns, and the cost grows with the square of the group count.
     */
    private List<TreeSet<LikeType>> getSort(List<TreeSet<LikeType>> types) {
        List<TreeSet<LikeType>> result = new ArrayList<TreeSet<LikeType>>();
        while (types.size() > 0) {
            int maxId = 0;
            LikeType max = types.get(0).first();
            for (int i = 1; i < types.size(); i++) {
                if (types.get(i).first().compareTo(max) < 0) {
                    maxId = i;
                    max = types.get(i).first();
                }
            }
            result.add(types.get(maxId));
            types.remove(maxId);
        }
        return result;
    }

    /**
     * Batch read of the "oll" vectors, using the same hit, miss, database load, cache and merge
     * steps as the liked-by-me batch. Each missing object loads OBJECT_LIKE_LIST_VECTOR_SIZE rows,
     * and every list comes back as IdFlag (like id, uid) with the largest like id first.
     */
    @Override
    public Map<Long, List<IdFlag>> getObjectLikeListBatch(long[] objectIds) {
        if (ArrayUtils.isEmpty(objectIds)) {
            ApiLogger.info("LikeService getObjectLikeListBatch objectIds is empty");
            return new HashMap<Long, List<IdFlag>>(0);
        }
        LinkedList<Long> stamps = useTime.start(null, false);
        Map<Long, SortedObjectVector<ObjectLikeCacheItem>> objectLikeVectorsCache = objectLikeListCache
                .gets(objectIds, "oll");
        useTime.mark(stamps, false);
        long[] missUids = ArrayUtils.EMPTY_LONG_ARRAY;
        // A null multi-get result treats every object as a miss.
        if (objectLikeVectorsCache == null) {
            missUids = objectIds;
        } else if (objectLikeVectorsCache.size() < objectIds.length) {
            missUids = ArrayUtil.removeAll(objectIds,
                    objectLikeVectorsCache.keySet());
        }
        Map<Long, List<IdFlag>> objectLikeListMapDb = getObjectLikeListBatchFromDb(missUids);
        useTime.mark(stamps, false);
        Map<Long, SortedObjectVector<ObjectLikeCacheItem>> objectLikeVectors = convertObjectLikeVector(objectLikeListMapDb);
        for (Entry<Long, SortedObjectVector<ObjectLikeCacheItem>> entry : objectLikeVectors
                .entrySet()) {
            objectLikeListCache.set(entry.getKey(), "oll",
                    entry.getValue());
        }
        if (objectLikeVectorsCache != null) {
            objectLikeVectors.putAll(objectLikeVectorsCache);
        }
        useTime.end(stamps, "getObjectLikeListBatch", false, false,
                300);
        return convertIdFlagList(objectLikeVectors);
    }

    /**
     * Same lists as the counted batch method, reduced to the liker uids taken from each IdFlag's
     * flag.
     */
    @Override
    public Map<Long, List<Long>> getObjectLikeIdsBatch(long[] objectIds,
            int count) {
        Map<Long, List<IdFlag>> idFlagMap = getObjectLikeListBatch(objectIds,
                count);
        if (MapUtils.isEmpty(idFlagMap)) {
            return new HashMap<Long, List<Long>>(0);
        }
        Map<Long, List<Long>> idsMap = new HashMap<Long, List<Long>>(
                idFlagMap.size());
        for (Entry<Long, List<IdFlag>> entry : idFlagMap.entrySet()) {
            idsMap.put(entry.getKey(),
                    extraUidsFromIdFlags(entry.getValue()));
        }
        return idsMap;
    }

    /**
     * Invalid arguments are only logged; the lookup still runs. Each list longer than count is
     * replaced by a subList view of its first count entries, which are the largest like ids; for
     * count 5 and a 12-entry list, entries 0 to 4 are kept.
     */
    @Override
    public Map<Long, List<IdFlag>> getObjectLikeListBatch(long[] objectIds,
            int count) {
        if (ArrayUtils.isEmpty(objectIds) || count <= 0 || count > 200) {
            ApiLogger
                    .warn(String
                            .format("LikeService getObjectLikeListBatch param error, objectIds:%s, count:%s",
                                    Arrays.toString(objectIds), count));
        }
        Map<Long, List<IdFlag>> idFlags = getObjectLikeListBatch(objectIds);
        for (Entry<Long, List<IdFlag>> entry : idFlags.entrySet()) {
            if (entry.getValue().size() > count) {
                entry.setValue(entry.getValue().subList(0, count));
            }
        }
        return idFlags;
    }

    /**
     * Turns database IdFlag lists into vectors, keeping list order, so they can be written to the
     * "oll" cache.
     */
    private static Map<Long, SortedObjectVector<ObjectLikeCacheItem>> convertObjectLikeVector(
            Map<Long, List<IdFlag>> idsMap) {
        if (MapUtils.isEmpty(idsMap)) {
            return new HashMap<Long, SortedObjectVector<ObjectLikeCacheItem>>(0);
        }
        Map<Long, SortedObjectVector<ObjectLikeCacheItem>> result = new HashMap<Long, SortedObjectVector<ObjectLikeCacheItem>>(
                idsMap.size());
        for (Entry<Long, List<IdFlag>> entry : idsMap.entrySet()) {
            ObjectLikeCacheItem[] items = convertObjectLikeItems(entry
                    .getValue());
            result.put(entry.getKey(),
                    new SortedObjectVector<ObjectLikeCacheItem>(items));
        }
        return result;
    }

    /**
     * Converts each vector to an IdFlag list with the largest like id first.
     */
    private static Map<Long, List<IdFlag>> convertIdFlagList(
            Map<Long, SortedObjectVector<ObjectLikeCacheItem>> vectorMap) {
        if (MapUtils.isEmpty(vectorMap)) {
            return new HashMap<Long, List<IdFlag>>(0);
        }
        Map<Long, List<IdFlag>> result = new HashMap<Long, List<IdFlag>>(
                vectorMap.size());
        for (Entry<Long, SortedObjectVector<ObjectLikeCacheItem>> entry : vectorMap
                .entrySet()) {
            result.put(entry.getKey(), convertIdFlags(entry.getValue()));
        }
        return result;
    }

    /**
     * Rebuilds each IdFlag as an item, with id as the like id and flag as the uid; a null or empty
     * list gives an empty array.
     */
    private static ObjectLikeCacheItem[] convertObjectLikeItems(
            List<IdFlag> idFlagList) {
        if (CollectionUtils.isEmpty(idFlagList)) {
            return new ObjectLikeCacheItem[0];
        }
        ObjectLikeCacheItem[] items = new ObjectLikeCacheItem[idFlagList.size()];
        for (int i = 0; i < idFlagList.size(); i++) {
            IdFlag idFlag = idFlagList.get(i);
            items[i] = new ObjectLikeCacheItem(idFlag.getId(), idFlag.getFlag());
        }
        return items;
    }

    /**
     * Reverses the items so callers receive the largest like id first, and keeps the (like id,
     * uid) layout of the database rows; a null vector gives an empty list.
     */
    private static List<IdFlag> convertIdFlags(
            SortedObjectVector<ObjectLikeCacheItem> vector) {
        if (vector == null) {
            return new ArrayList<IdFlag>(0);
        }
        List<IdFlag> idFlagList = new ArrayList<IdFlag>();
        ObjectLikeCacheItem[] items = vector.getActualItems();
        ArrayUtils.reverse(items);
        for (ObjectLikeCacheItem item : items) {
            idFlagList.add(new IdFlag(item.likeId, item.uid));
        }
        return idFlagList;
    }

    /**
     * Pulls the uid, stored in each IdFlag's flag, into a list of the same order.
     */
    private static List<Long> extraUidsFromIdFlags(List<IdFlag> idFlagList) {
        if (CollectionUtils.isEmpty(idFlagList)) {
            return new ArrayList<Long>(0);
        }
        List<Long> result = new ArrayList<Long>(idFlagList.size());
        for (IdFlag idFlag : idFlagList) {
            result.add(idFlag.getFlag());
        }
        return result;
    }

    /**
     * Returns an empty list for a non-positive object id, page or count; otherwise it turns the
     * page into an offset and queries the rows.
     */
    private List<IdFlag> getObjectLikeListFromDb(long objectId, int page,
            int count) {
        if (objectId <= 0 || page <= 0 || count <= 0) {
            return new ArrayList<IdFlag>(0);
        }
        int offset = PageWrapperUtil.getPageOffset(page, count);
        return attitudeShardDao.getStatusAttitudeUid(objectId, offset, count);
    }

    /**
     * Loads the first OBJECT_LIKE_LIST_VECTOR_SIZE likers of each object one after another in a
     * single likeDbPool task within TIMEOUT_LIKE_DB_BATCH. Errors are logged and the objects
     * finished so far are returned, which is why the map is concurrent.
     */
    private Map<Long, List<IdFlag>> getObjectLikeListBatchFromDb(
            final long[] objectIds) {
        ApiLogger
                .warn("LikeService getObjectLikeListBatchFromDb"
                        + Arrays.toString(objectIds));
        if (ArrayUtils.isEmpty(objectIds)) {
            return new HashMap<Long, List<IdFlag>>(0);
        }
        final ConcurrentHashMap<Long, List<IdFlag>> results = new ConcurrentHashMap<Long, List<IdFlag>>(
                objectIds.length);
        Callable<Object> task = new InterruptableCallable<Object>() {
            @Override
            public Object reallyCall() throws Exception {
                for (long objectId : objectIds) {
                    List<IdFlag> users = getObjectLikeListFromDb(objectId, 1,
                            Constants.OBJECT_LIKE_LIST_VECTOR_SIZE);
                    if (users != null) {
                        results.putIfAbsent(objectId, users);
                    }
                }
                return null;
            }
        };
        try {
            ExecutorServiceUtil.invoke(likeDbPool, task,
                    Constants.TIMEOUT_LIKE_DB_BATCH, TimeUnit.MILLISECONDS,
                    false);
        } catch (TimeoutException e) {
            ApiLogger.warn("LikeService getObjectLikeListBatchFromDb timeout, objectIds : "
                    + Arrays.toString(objectIds) + ", exception: " + e);
        } catch (InterruptedException e) {
            ApiLogger.warn("LikeService getObjectLikeListBatchFromDb interrupted, objectIds : "
                    + Arrays.toString(objectIds) + ", exception: " + e);
        } catch (Exception e) {
            ApiLogger.warn("LikeService getObjectLikeListBatchFromDb, objectIds : "
                    + Arrays.toString(objectIds) + ", exception: " + e);
        }
        return results;
    }

    /**
     * Submits one task per object through ExecutorServiceUtil.invokes on the same pool and time
     * limit, so objects load in parallel. The results map holds whichever tasks had finished when
     * the wait ended.
     */
    @SuppressWarnings("unused")
    private Map<Long, List<IdFlag>> getObjectLikeListBatchFromDbAsync(
            final long[] objectIds) {
        ApiLogger
                .warn("LikeService getObjectLikeListBatchFromDbAsync"
                        + Arrays.toString(objectIds));
        if (ArrayUtils.isEmpty(objectIds)) {
            return new HashMap<Long, List<IdFlag>>(0);
        }
        final ConcurrentHashMap<Long, List<IdFlag>> results = new ConcurrentHashMap<Long, List<IdFlag>>(
                objectIds.length);
        List<Callable<Object>> tasks = new ArrayList<Callable<Object>>(
                objectIds.length);
        for (final long objectId : objectIds) {
            Callable<Object> task = new Callable<Object>() {
                @Override
                public IdFlagList call() throws Exception {
                    List<IdFlag> users = getObjectLikeListFromDb(objectId, 1,
                            Constants.OBJECT_LIKE_LIST_VECTOR_SIZE);
                    if (users != null) {
                        results.putIfAbsent(objectId, users);
                    }
                    return null;
                }
            };
            tasks.add(task);
        }
        try {
            ExecutorServiceUtil.invokes(likeDbPool, tasks,
                    Constants.TIMEOUT_LIKE_DB_BATCH, TimeUnit.MILLISECONDS,
                    false);
        } catch (TimeoutException e) {
            ApiLogger
                    .warn("LikeService getObjectLikeListBatchFromDbAsync timeout, objectIds : "
                            + Arrays.toString(objectIds) + ", exception: " + e);
        } catch (InterruptedException e) {
            ApiLogger
                    .warn("LikeService getObjectLikeListBatchFromDbAsync interrupted, objectIds : "
                            + Arrays.toString(objectIds) + ", exception: " + e);
        } catch (Exception e) {
            ApiLogger
                    .warn("LikeService getObjectLikeListBatchFromDbAsync, objectIds : "
                            + Arrays.toString(objectIds) + ", exception: " + e);
        }
        return results;
    }

    /**
     * When open, the 2000-entry tail vector takes part in paging and existence checks, and
     * tailSize becomes 2000 instead of MAX_VECTOR_SIZE.
     */
    private Switcher vector2000Enable = SwitcherManagerFactoryLoader
            .getSwitcherManagerFactory().getSwitcherManager()
            .registerSwitcher("feature.like.vector2000.enable", true);

    /**
     * Runtime switch read by checkLikeExists: when closed, it returns right after the vector step,
     * so the mapping cache and the database are not consulted.
     */
    private Switcher existMapEnnable = SwitcherManagerFactoryLoader
            .getSwitcherManagerFactory().getSwitcherManager()
            .registerSwitcher("feature.like.existcache.enable", true);

    /**
     * Maps the negative result codes -1, -2 and -3 of the filter calls to the texts written into
     * the batch method's report.
     */
    private static ImmutableMap<Long, String> bloomFilterResultStr;

    private static final int BLOOMFILTER_SAVE_DAYS = 380;

    private static final long ONE_DAY_TIME_SECONDS = 86400;

    /**
     * 380 days of 86400 seconds gives 32,832,000 seconds, the age window that isMidInOneYear
     * checks against.
     */
    private static final long ALL_SECONDS_IN_BLOOMFILTER = BLOOMFILTER_SAVE_DAYS
            * ONE_DAY_TIME_SECONDS;

    // 2014年8月1日（北京时间）:1406822400秒
    private static final long LIKES_EXISTS_BLOOMFILTER_SINCE = 1406822400;

    // 中国与UTC相差8小时，其中1970年1月1日0点0分，UTC时间早于北京时间8小时.
    private static final long EIGHT_HOUR_TIME_SECONDS = 28800;

    // 微博初始化时间
    private static final long WEIBO_INTI_TIME = 515483463;

    /**
     * isMidInOneYear accepts every mid once the shifted current time is past this value.
     */
    private static final long BLOOMFILTER_NO_LIMIT_TIME = 1441036800;

    static {
        StatLog.registerExecutor("likeDbPool", likeDbPool);
        byMeCountUseTime = new UseTimeStasticsMonitor("byMeCount");

        bloomFilterResultStr = ImmutableMap.of(-1L, "最小越界", -2L, "key非法", -3L,
                "最大越界");
    }

    /**
     * Declared after the static block and without an initializer, so the value assigned in the
     * block stays in place; it times likeByMeCount apart from useTime.
     */
    private static UseTimeStasticsMonitor byMeCountUseTime;

    // 前200条使用mc缓存数据进行过滤
    private static final boolean USE_VECTOR_200 = true;

    // 前2000条使用mc缓存数据进行过滤
    @SuppressWarnings("unused")
    private static final boolean USE_VECTOR_2000 = false;

    /**
     * Reports, for object ids, whether this user has liked them; ids missing from the result were
     * not found liked. The bloom filter step marks definite misses false, the vector step marks
     * found ids true, and the mapping step adds true or false for the remaining ids of heavy
     * users. For example, a user with 5000 likes and vector2000Enable open is checked against the
     * 2000-entry vector, and ids not in it go to likeExistCache and then the database.
     */
    @Override
    public Map<Long, Boolean> checkLikeExists(long uid, Collection<Long> ids) {
        LinkedList<Long> stamps = useTime.start(null, AttitudeUtil.isDebug);
        Map<Long, Boolean> result = new HashMap<Long, Boolean>();

        Collection<Long> newIds = null;

        if (useBloomFilterToLikesExistsSwitcher.isOpen()) {
            if (useBloomFilterToLikesExistsAndOriginalSwitcher.isOpen()) {
                newIds = Lists.newArrayListWithCapacity(ids.size());
                // Comparison mode: ids is left whole, and newIds keeps the ids the filter did not
                // report present, for the check at the end.
                newIds = checkLikeExistsFromBloomFilterAndOriginal(uid, ids);
            } else {
                // Pruning mode: ids the filter reports absent are set false in result and removed
                // from ids. If nothing remains, the answer is complete and the caches are skipped.
                ids = checkLikeExistsFromBloomFilter(uid, ids, result);
                if (CollectionUtils.isEmpty(ids)) {
                    return result;
                }
            }
            useTime.mark(stamps, AttitudeUtil.isDebug);
        }

        Set<Long> idSet = AttitudeUtil.convertSet(ids);
        int totalCount = counterService.getCounter(uid,
                CounterType.likeByMeCounter);

        useTime.mark(stamps, AttitudeUtil.isDebug);
        // The first vector is enough when the 2000 switch is closed or the user has at most
        // MAX_VECTOR_SIZE likes; otherwise the tail vector is read.
        boolean useVector200 = vector2000Enable.isClose()
                || totalCount <= Constants.MAX_VECTOR_SIZE;
        LikeByMeCacheItem[] likeByMeItems = getLikeByMeVector(uid,
                useVector200);
        useTime.mark(stamps, AttitudeUtil.isDebug);
        for (LikeByMeCacheItem item : likeByMeItems) {
            if (idSet.contains(item.objectId)) {
                result.put(item.objectId, true); // 在cache中则直接取
            }
        }

        // 如果关闭map开关，则直接返回
        if (existMapEnnable.isClose()) {
            return result;
        }

        // Ids that are neither already in result nor found in the vector go on to the mapping
        // step.
        long[] missIds = ArrayUtil.removeAll(ArrayUtil.toLongArr(ids),
                result.keySet());

        // 数据量超过2000时再查mapping
        if (useExistMapSwitcher.isOpen() && (totalCount > 2000)
                && (likeByMeItems.length >= 2000)) {
            // 合并mapping缓存结果
            result.putAll(checkLikeExistsMapping(uid, missIds));
        }
        useTime.end(stamps, "checkLikeExists", false, AttitudeUtil.isDebug, 200);

        // Comparison mode: any id the filter did not report present but that the caches or the
        // database put in the result is logged; a null newIds is logged as a failed filter read.
        if (useBloomFilterToLikesExistsSwitcher.isOpen()
                && useBloomFilterToLikesExistsAndOriginalSwitcher.isOpen()) {
            if (newIds != null) {
                if (!CollectionUtils.isEmpty(newIds)) {
                    for (Long id : newIds) {
                        if (MapUtils.isNotEmpty(result)
                                && result.containsKey(id)) {
                            ApiLogger
                                    .warn("LikeServiceImpl.checkLikeExists mc+db认为true，但是bf认为false！！uid:"
                                            + uid + "  mid:" + id);
                        }
                    }
                }
            } else {
                ApiLogger
                        .warn("LikeServiceImpl.checkLikeExistsFromBloomFilterAndOriginal is Wrong");
            }
        }

        return result;
    }

    /**
     * Comparison form of the filter read. Returns a copy of ids without those the filter reports
     * present (a result above zero). Ids with a null key or an empty key, meaning outside the
     * window, stay in the copy. It returns the original ids when no client is available, and null
     * when no keys were built, the reply is empty or an exception occurs.
     */
    private Collection<Long> checkLikeExistsFromBloomFilterAndOriginal(
            long uid, Collection<Long> ids) {
        // 1. ids转换成key
        // 2. 调用mget

        JedisClient jedisClient = null;
        try {
            jedisClient = likesAndAttitudesBloomFilterShardingSupport
                    .getClient(uid);
            if (jedisClient == null) {
                ApiLogger
                        .warn("LikeServiceImpl.checkLikeExistsFromBloomFilterAndOriginal  get jeidclient is null");
                return ids;
            }
            Collection<Long> newIds = Lists.newArrayListWithCapacity(ids
                    .size());
            newIds.addAll(ids);
            String[] strs = new String[newIds.size()];
            Map<String, Long> maps = Maps
                    .newHashMapWithExpectedSize(newIds.size());

            String keyTemp = null;
            int i = 0;
            // strs is filled by position as keys are built, and maps remembers the id of each key
            // so that reply j can be traced back to strs[j].
            for (Long id : newIds) {
                keyTemp = getBloomFilterKeyFromUidAndMid(uid, id);
                if (keyTemp == null) {
                    ApiLogger
                            .warn("LikeServiceImpl.checkLikeExistsFromBloomFilterAndOriginal  getBloomFilterKeyFromUidAndMid is null: uid:"
                                    + uid + " mid:" + id);
                    continue;
                }
                if (keyTemp.equals("")) {
                    ApiLogger
                            .info("LikeServiceImpl.checkLikeExistsFromBloomFilterAndOriginal  getBloomFilterKeyFromUidAndMid is more than one year");
                    continue;
                }
                strs[i++] = keyTemp;
                maps.put(keyTemp, id);
            }
            if (ArrayUtils.isEmpty(strs) || MapUtils.isEmpty(maps)) {
                ApiLogger
                        .warn("LikeServiceImpl.checkLikeExistsFromBloomFilterAndOriginal :mids is before 201408 ");
                return null;
            }
            List<Long> resultList = jedisClient.bfmget(strs);
            if (CollectionUtils.isEmpty(resultList)) {
                ApiLogger
                        .warn("LikeServiceImpl.checkLikeExistsFromBloomFilterAndOriginal is wrong resultList is null for strs:"
                                + Arrays.toString(strs));
                return null;
            }
            int len = resultList.size();
            for (int j = 0; j < len; j++) {
                Long id = resultList.get(j);
                if ((id != null) && (id > 0)) {
                    // Removes the id behind strs[j] from the copy; a positive reply means the
                    // filter may hold it.
                    newIds.remove(maps.get(strs[j]));
                }
            }

            return newIds;
        } catch (Exception e) {
            ApiLogger
                    .warn("LikeServiceImpl.checkLikeExistsFromBloomFilterAndOriginal "
                            + e);

        }
        return null;
    }

    /**
     * Pruning form of the filter read. A reply of exactly 0 marks an id false in result and
     * removes it from ids, since a bloom filter answers 0 only for keys never set; positive and
     * negative replies leave the id for the later steps. With no client or an empty reply ids
     * comes back unchanged, and an exception returns the copy taken before any removal.
     */
    private Collection<Long> checkLikeExistsFromBloomFilter(long uid,
            Collection<Long> ids, Map<Long, Boolean> result) {
        // 1. ids转换成key
        // 2. 调用mget

        JedisClient jedisClient = null;
        Collection<Long> idsBackUp = Lists.newArrayList(ids);
        try {
            jedisClient = likesAndAttitudesBloomFilterShardingSupport
                    .getClient(uid);
            if (jedisClient == null) {
                ApiLogger
                        .warn("LikeServiceImpl.checkLikeExistsFromBloomFilter  get jeidclient is null");
                return ids;
            }
            String[] strs = new String[ids.size()];

            Map<String, Long> maps = Maps
                    .newHashMapWithExpectedSize(ids.size());
            String keyTemp = null;
            int i = 0;
            for (Long id : ids) {
                keyTemp = getBloomFilterKeyFromUidAndMid(uid, id);
                if (keyTemp == null) {
                    continue;
                }
                if (keyTemp.equals("")) {
                    ApiLogger
                            .info("LikeServiceImpl.checkLikeExistsFromBloomFilter  getBloomFilterKeyFromUidAndMid is more than one year");
                    continue;
                }
                strs[i++] = keyTemp;
                maps.put(keyTemp, id);
            }

            List<Long> resultList = jedisClient.bfmget(strs);
            if (CollectionUtils.isEmpty(resultList)) {
                return ids;
            }
            int len = resultList.size();
            for (int j = 0; j < len; j++) {
                Long id = resultList.get(j);
                // Only a zero reply is trusted as a definite "not liked"; other values, including
                // the negative error codes, leave the id undecided.
                if ((id != null) && (id.longValue() == 0)) {
                    result.put(maps.get(strs[j]), false);
                    ids.remove(maps.get(strs[j]));
                }
            }
            return ids;

        } catch (Exception e) {
            ApiLogger.warn("LikeServiceImpl.checkLikeExistsFromBloomFilter is wrong"
                    + e);
            return idsBackUp;
        }
    }

    /**
     * Looks up each id's existence key in likeExistCache with one multi-get, sends the ids with no
     * cached key to the database, caches the database answers in the background and merges them
     * in. For example, with ids [10,11,12] and cached keys for 10 (true) and 12 (false), only 11
     * is queried.
     */
    private Map<Long, Boolean> checkLikeExistsMapping(long uid, long[] ids) {
        if (ArrayUtils.isEmpty(ids)) {
            return Collections.emptyMap();
        }
        Map<Long, Boolean> result = new HashMap<Long, Boolean>();
        String[] keys = AttitudeUtil.getLikeExistKeys(uid, ids);
        Map<String, Boolean> cacheResult = likeExistCache.getMulti(keys);
        for (Entry<String, Boolean> entry : cacheResult.entrySet()) {
            long id = AttitudeUtil.getIdByExistKey(entry.getKey());
            result.put(id, entry.getValue());
        }
        // The ids of the hit keys are recovered from the keys themselves, so the misses are the
        // requested ids minus those.
        long[] hitIds = AttitudeUtil.getIdsByExistKeys(cacheResult.keySet()
                .toArray(new String[0]));
        long[] missIds = ArrayUtil.removeAll(ids, hitIds);
        // mapping缓存未命中的再查db
        Map<Long, Boolean> dbResult = checkLikeExistsMappingDb(uid, missIds);
        if (MapUtils.isNotEmpty(dbResult)) {
            setLikeExistsCache(uid, dbResult);
            result.putAll(dbResult);
        }

        return result;
    }

    /**
     * Writes the database answers to likeExistCache on likeDbPool so the caller does not wait.
     * Under queue pressure the pool's discard policy can drop this task, leaving those keys unset
     * until the next lookup.
     */
    private void setLikeExistsCache(final long uid,
            final Map<Long, Boolean> likeExistMap) {
        if (MapUtils.isEmpty(likeExistMap)) {
            return;
        }
        likeDbPool.submit(new Runnable() {

            @Override
            public void run() {
                for (Entry<Long, Boolean> entry : likeExistMap.entrySet()) {
                    String key = AttitudeUtil.getLikeExistKey(uid,
                            entry.getKey());
                    likeExistCache.set(key, entry.getValue());
                }
            }

        });
    }

    /**
     * Checks ids one after another in a single pool task limited to 200 ms, treating a positive
     * like id from getStatusAttitudeByUid as liked. After a timeout or error, ids the task had not
     * reached are absent from the map and therefore absent from the final result.
     */
    private Map<Long, Boolean> checkLikeExistsMappingDb(final long uid,
            final long[] ids) {
        if (ArrayUtils.isEmpty(ids)) {
            return Collections.emptyMap();
        }
        final Map<Long, Boolean> dbResult = new ConcurrentHashMap<Long, Boolean>(
                ids.length);
        try {
            ExecutorServiceUtil.invoke(likeDbPool,
                    new InterruptableCallable<Object>() {

                        @Override
                        public Object reallyCall() throws Exception {
                            for (long id : ids) {
                                long likeId = attitudeShardDao
                                        .getStatusAttitudeByUid(id, uid);
                                dbResult.put(id, likeId > 0 ? true : false);
                            }
                            return null;
                        }

                    }, 200L, TimeUnit.MILLISECONDS, false);
        } catch (TimeoutException e) {
            ApiLogger.warn("likes check exist in db timeout. uid :" + uid
                    + ", uuids:" + Arrays.toString(ids));
        } catch (Exception e) {
            ApiLogger.warn("likes check exist in db. uid :" + uid + ", uuids:"
                    + Arrays.toString(ids), e);
        }
        return dbResult;
    }

    /**
     * A non-positive count or an empty list returns the list unchanged; otherwise it returns a
     * subList view of the first count groups.
     */
    private List<TreeSet<LikeType>> trimList(List<TreeSet<LikeType>> types,
            int count) {
        if (count <= 0 || CollectionUtils.isEmpty(types)) {
            return types;
        }
        return types.subList(0, Math.min(count, types.size()));
    }

    /**
     * Groups attitudes by object type into TreeSets of up to three LikeType entries. Once a set
     * holds three, a new attitude whose id is above the like_id of the set's last element replaces
     * that element; which three remain depends on LikeType's ordering.
     */
    private List<TreeSet<LikeType>> getLastTypes(List<Attitude> attitudes) {
        Map<Integer, TreeSet<LikeType>> map = new HashMap<Integer, TreeSet<LikeType>>();
        for (Attitude attitude : attitudes) {
            TreeSet<LikeType> lastType = map.get(attitude.object_type);
            if (lastType == null || lastType.size() == 0) {
                lastType = new TreeSet<LikeType>();
                lastType.add(new LikeType(attitude.object_type, attitude.id,
                        attitude.src_status_id_db));
                map.put(attitude.object_type, lastType);
            } else {
                if (lastType.size() < 3) {
                    lastType.add(new LikeType(attitude.object_type,
                            attitude.id, attitude.src_status_id_db));
                } else if (lastType.last().like_id < attitude.id) {
                    lastType.pollLast();
                    lastType.add(new LikeType(attitude.object_type,
                            attitude.id, attitude.src_status_id_db));
                }
            }
        }
        List<TreeSet<LikeType>> types = new ArrayList<TreeSet<LikeType>>();
        types.addAll(map.values());
        return types;
    }

    /**
     * Same grouping as the attitude form, fed from cached items: type, like id and object id.
     */
    private List<TreeSet<LikeType>> getLastTypes(LikeByMeCacheItem[] items) {
        Map<Integer, TreeSet<LikeType>> map = new HashMap<Integer, TreeSet<LikeType>>();
        for (LikeByMeCacheItem item : items) {
            TreeSet<LikeType> lastType = map.get(item.objectType);
            if (lastType == null || lastType.size() == 0) {
                lastType = new TreeSet<LikeType>();
                lastType.add(new LikeType(item.objectType, item.likeId,
                        item.objectId));
                map.put(item.objectType, lastType);
            } else {
                if (lastType.size() < 3) {
                    lastType.add(new LikeType(item.objectType, item.likeId,
                            item.objectId));
                } else if (lastType.last().like_id < item.likeId) {
                    lastType.pollLast();
                    lastType.add(new LikeType(item.objectType, item.likeId,
                            item.objectId));
                }
            }
        }
        List<TreeSet<LikeType>> types = new ArrayList<TreeSet<LikeType>>();
        types.addAll(map.values());
        return types;
    }

    /**
     * Each group holds one object type by construction, so checking the type of its first element
     * decides the whole group.
     */
    private List<TreeSet<LikeType>> filterTypes(List<TreeSet<LikeType>> types,
            Set<Integer> objectTypes) {
        List<TreeSet<LikeType>> result = new ArrayList<TreeSet<LikeType>>();
        for (TreeSet<LikeType> type : types) {
            if (type.first() != null && objectTypes.contains(type.first().type)) {
                result.add(type);
            }
        }
        return result;
    }

    // 没有前缀，没有多页，只拿所有cache；255表示全部类型
    private LikeByMeCacheItem[] getLikeByMeItemsCache(long uid, int objectType) {
        // Uses the first vector only, largest like id first.
        LikeByMeCacheItem[] likeByMeObjects = getLikeByMeVector(uid);
        if (objectType == 255) {
            return likeByMeObjects;
        }
        return filterLikeByMe(objectType, likeByMeObjects);
    }

    /**
     * Keeps the items whose type equals objectType, in their existing order.
     */
    private LikeByMeCacheItem[] filterLikeByMe(int objectType,
            LikeByMeCacheItem[] likeByMeObjects) {
        List<LikeByMeCacheItem> filterByObjectType = new ArrayList<LikeByMeCacheItem>();

        for (int i = 0; i < likeByMeObjects.length; i++) {
            if (likeByMeObjects[i].objectType == objectType) {
                filterByObjectType.add(likeByMeObjects[i]);
            }
        }
        return filterByObjectType
                .toArray(new LikeByMeCacheItem[filterByObjectType.size()]);
    }

    /**
     * Updates only the liked-by-me side for a status attitude: when old_id is set it removes that
     * earlier entry, and when isAdd is true and the type is "heart" it adds the current one, in
     * the database and/or the cache as the flags choose. Any Throwable is logged rather than
     * rethrown, and the return value keeps the code set before it.
     */
    @Override
    public int likeStatus(Attitude attitude, boolean updateDB, boolean updateMc,
            boolean isAdd) {
        if (AttitudeSwitcherUtil.getDegradateAttitudeDBAllSwitcher().isOpen()) {
            return -2;
        }
        if (attitude == null || attitude.src_status_id_db <= 0
                || attitude.uid_db <= 0
                || StringUtils.isEmpty(ObjectTypeMapping
                        .getObjectType(attitude.object_type))) {
            ApiLogger
                    .warn("LikeServiceImpl like object failed, attitude:"
                            + attitude);
            return -1;
        }

        int result = 1;
        LinkedList<Long> stamps = useTime.start(null, AttitudeUtil.isDebug);

        try {
            if (PullOnOffController.WRITE_INDEX_DB.get()) {
                if (updateDB) {
                    // The DAO deletes by attitude.id, so the id is swapped to old_id for the
                    // delete and restored before the save.
                    long attId = attitude.id;
                    if (attitude.old_id > 0) {
                        attitude.id = attitude.old_id;
                        if (attitudeShardDao.deleteObjectLikedByMe(attitude) > 0) {
                            counterService.decrCounter(attitude.uid_db,
                                    CounterType.likeByMeCounter);
                        }
                    }
                    attitude.id = attId;

                    // Any type other than "heart", compared without case, only removes the old
                    // entry.
                    if ("heart".equalsIgnoreCase(attitude.type)
                            && isAdd
                            && attitudeShardDao.saveObjectLikeByMe(attitude) > 0) {
                        counterService.incrCounter(attitude.uid_db,
                                CounterType.likeByMeCounter);
                    }
                }
                useTime.mark(stamps, AttitudeUtil.isDebug);

                if (updateMc) {
                    // The count cache is refreshed from the database before the vectors change, so
                    // the DB step above must already have run.
                    updateByMeCountCache(attitude.uid_db);
                    // One probe serves both cache steps; only its likeId changes between the
                    // delete and the add.
                    LikeByMeCacheItem oldLikeByMe = new LikeByMeCacheItem(
                            attitude.id, attitude.src_status_id_db,
                            attitude.object_type);
                    boolean ret = false;
                    if (attitude.old_id > 0) {
                        oldLikeByMe.likeId = attitude.old_id;
                        ret = likeByCache.deleteFrom(attitude.uid_db,
                                "ulm", oldLikeByMe);
                        // tail 分离缓存策略
                        if (AttitudeSwitcherUtil
                                .getAttitudeSecondaryMcqSwitcher().isClose()) {
                            // &= keeps ret true only if both the first-vector and the tail-vector
                            // operations succeeded.
                            ret &= deleteFromLikeTailCache(attitude.uid_db,
                                    oldLikeByMe);
                        }
                    }
                    if (isAdd
                            && "heart"
                                    .equalsIgnoreCase(attitude.type)) {
                        oldLikeByMe.likeId = attitude.id;
                        ret = likeByCache.addTo(attitude.uid_db, "ulm",
                                oldLikeByMe);
                        // tail 分离缓存策略
                        if (AttitudeSwitcherUtil
                                .getAttitudeSecondaryMcqSwitcher().isClose()) {
                            ret &= addToLikeTailCache(attitude.uid_db,
                                    oldLikeByMe);
                        }
                    }

                    // A false ret after either block logs the user and object so a failed cache
                    // update can be traced.
                    if (!ret) {
                        ApiLogger.warn("update like by me mc fail:key="
                                + attitude.uid_db + ", object="
                                + attitude.src_status_id_db);
                    }
                }
                useTime.mark(stamps, AttitudeUtil.isDebug);
            } else {
                result = 0;
            }
        } catch (Throwable e) {
            ApiLogger.error("likeStatus error.", e);
        }

        useTime.end(stamps, "like", false, AttitudeUtil.isDebug,
                AttitudeUtil.debugLimit);
        return result;
    }

    /**
     * DB half of likeStatus: removes the liked-by-me row of old_id when it is set and saves the
     * current one when the type is "heart", adjusting likeByMeCounter for each row affected.
     * Unlike the flagged form, the degrade switch is checked before validation.
     */
    @Override
    public int likeStatus(Attitude attitude) {
        // 开启降级时直接返回
        if (AttitudeSwitcherUtil.getDegradateAttitudeDBAllSwitcher().isOpen()) {
            return -2;
        }
        // 参数异常，直接返回错误
        if (attitude == null || attitude.src_status_id_db <= 0
                || attitude.uid_db <= 0
                || StringUtils.isEmpty(ObjectTypeMapping
                        .getObjectType(attitude.object_type))) {
            ApiLogger.warn("LikeServiceImpl likeStatus failed, attitude:"
                    + attitude);
            return -1;
        }
        int result = 1;
        LinkedList<Long> stamps = useTime.start(null, AttitudeUtil.isDebug);
        if (PullOnOffController.WRITE_INDEX_DB.get()) {
            long attId = attitude.id;
            // The id is swapped to old_id because delAndDecrObjectLikeByMe deletes by attitude.id,
            // and it is restored before the save.
            if (attitude.old_id > 0) {
                attitude.id = attitude.old_id;
                delAndDecrObjectLikeByMe(attitude);
            }
            attitude.id = attId;
            if ("heart".equalsIgnoreCase(attitude.type)) {

                addAndIncrObjectLikeByMe(attitude);
            }
        } else {
            result = 0;
        }
        useTime.end(stamps, "like", false, AttitudeUtil.isDebug,
                AttitudeUtil.debugLimit);
        return result;
    }

    /**
     * DB half of an unlike on the liked-by-me side: only the row named by old_id is deleted and
     * counted down; with old_id at zero or below nothing changes and 1 is still returned.
     */
    @Override
    public int unlikeStatus(Attitude attitude) {
        // 开启降级时直接返回
        if (AttitudeSwitcherUtil.getDegradateAttitudeDBAllSwitcher().isOpen()) {
            return -2;
        }
        // 参数异常，直接返回错误
        if (attitude == null || attitude.src_status_id_db <= 0
                || attitude.uid_db <= 0
                || StringUtils.isEmpty(ObjectTypeMapping
                        .getObjectType(attitude.object_type))) {
            ApiLogger
                    .warn("LikeServiceImpl unlikeStatus failed, attitude:"
                            + attitude);
            return -1;
        }

        int result = 1;
        LinkedList<Long> stamps = useTime.start(null, AttitudeUtil.isDebug);
        if (PullOnOffController.WRITE_INDEX_DB.get()) {
            if (attitude.old_id > 0) {
                attitude.id = attitude.old_id;
                delAndDecrObjectLikeByMe(attitude);
            }
        } else {
            result = 0;
        }
        useTime.end(stamps, "like", false, AttitudeUtil.isDebug,
                AttitudeUtil.debugLimit);
        return result;
    }

    /**
     * Lowers likeByMeCounter only when the delete affected rows.
     */
    private void delAndDecrObjectLikeByMe(Attitude attitude) {
        if (attitudeShardDao.deleteObjectLikedByMe(attitude) > 0) {
            counterService.decrCounter(attitude.uid_db,
                    CounterType.likeByMeCounter);
        }
    }

    /**
     * Raises likeByMeCounter only when the save affected rows.
     */
    private void addAndIncrObjectLikeByMe(Attitude attitude) {
        if (attitudeShardDao.saveObjectLikeByMe(attitude) > 0) {
            counterService.incrCounter(attitude.uid_db,
                    CounterType.likeByMeCounter);
        }
    }

    /**
     * Cache half of likeStatus: refreshes the count cache, removes the old_id entry from the first
     * vector and, when the secondary MCQ switch is closed, from the tail vector, then adds the
     * current entry to them if the type is "heart".
     */
    @Override
    public void likeStatusCache(Attitude attitude) {
        // 参数异常，直接返回错误
        if (attitude == null || attitude.src_status_id_db <= 0
                || attitude.uid_db <= 0
                || StringUtils.isEmpty(ObjectTypeMapping
                        .getObjectType(attitude.object_type))) {
            ApiLogger.warn("LikeServiceImpl likeStatusCache failed, attitude:"
                    + attitude);
            return;
        }

        updateByMeCountCache(attitude.uid_db);
        LikeByMeCacheItem oldLikeByMe = new LikeByMeCacheItem(attitude.id,
                attitude.src_status_id_db, attitude.object_type);
        boolean ret = false;
        if (attitude.old_id > 0) {
            oldLikeByMe.likeId = attitude.old_id;
            ret = likeByCache.deleteFrom(attitude.uid_db, "ulm",
                    oldLikeByMe);
            if (AttitudeSwitcherUtil.getAttitudeSecondaryMcqSwitcher()
                    .isClose()) {
                // tail分离缓存策略
                ret &= deleteFromLikeTailCache(attitude.uid_db, oldLikeByMe);
            }
        }
        if ("heart".equalsIgnoreCase(attitude.type)) {
            oldLikeByMe.likeId = attitude.id;
            ret = likeByCache.addTo(attitude.uid_db, "ulm",
                    oldLikeByMe);
            if (AttitudeSwitcherUtil.getAttitudeSecondaryMcqSwitcher()
                    .isClose()) {
                // tail分离缓存策略
                ret &= addToLikeTailCache(attitude.uid_db, oldLikeByMe);
            }
        }
        if (!ret) {
            ApiLogger.warn("update like by me mc fail:key=" + attitude.uid_db
                    + ", object=" + attitude.src_status_id_db);
        }
    }

    /**
     * Cache half of unlikeStatus: refreshes the count cache and removes the old_id entry from the
     * first vector and, when the secondary MCQ switch is closed, from the tail vector.
     */
    @Override
    public void unlikeStatusCache(Attitude attitude) {
        // 参数异常，直接返回错误
        if (attitude == null || attitude.src_status_id_db <= 0
                || attitude.uid_db <= 0
                || StringUtils.isEmpty(ObjectTypeMapping
                        .getObjectType(attitude.object_type))) {
            ApiLogger
                    .warn("LikeServiceImpl unlikeStatusCache failed, attitude:"
                            + attitude);
            return;
        }
        updateByMeCountCache(attitude.uid_db);
        LikeByMeCacheItem oldLikeByMe = new LikeByMeCacheItem(attitude.id,
                attitude.src_status_id_db, attitude.object_type);
        boolean ret = false;
        if (attitude.old_id > 0) {
            oldLikeByMe.likeId = attitude.old_id;
            ret = likeByCache.deleteFrom(attitude.uid_db, "ulm",
                    oldLikeByMe);
            if (AttitudeSwitcherUtil.getAttitudeSecondaryMcqSwitcher()
                    .isClose()) {
                // tail分离缓存策略
                ret &= deleteFromLikeTailCache(attitude.uid_db, oldLikeByMe);
            }
        }
        if (!ret) {
            ApiLogger.warn("update like by me mc fail:key=" + attitude.uid_db
                    + ", object=" + attitude.src_status_id_db);
        }
    }

    /**
     * Adds to the tail vector only; callers check the secondary MCQ switch before calling.
     */
    @Override
    public boolean addToLikeTailCache(long uid, LikeByMeCacheItem likeByMe) {
        return likeByTailCache.addTo(uid, "ulm", likeByMe);
    }

    /**
     * Removes from the tail vector only; the match is on likeId.
     */
    @Override
    public boolean deleteFromLikeTailCache(long uid, LikeByMeCacheItem likeByMe) {
        return likeByTailCache.deleteFrom(uid, "ulm", likeByMe);
    }

    public AttitudeShardDao getAttitudeShardDao() {
        return attitudeShardDao;
    }

    public void setAttitudeShardDao(AttitudeShardDao attitudeShardDao) {
        this.attitudeShardDao = attitudeShardDao;
    }

    public CounterService getCounterService() {
        return counterService;
    }

    public void setCounterService(CounterService counterService) {
        this.counterService = counterService;
    }

    public CacheAble<String> getByMeCountCache() {
        return byMeCountCache;
    }

    public void setByMeCountCache(CacheAble<String> byMeCountCache) {
        this.byMeCountCache = byMeCountCache;
    }

    public SortedObjectVectorCache<ObjectLikeCacheItem> getObjectLikeListCache() {
        return objectLikeListCache;
    }

    public void setObjectLikeListCache(
            SortedObjectVectorCache<ObjectLikeCacheItem> objectLikeListCache) {
        this.objectLikeListCache = objectLikeListCache;
    }

    public SortedObjectVectorCache<LikeByMeCacheItem> getLikeByCache() {
        return likeByCache;
    }

    public void setLikeByCache(
            SortedObjectVectorCache<LikeByMeCacheItem> likeByCache) {
        this.likeByCache = likeByCache;
    }

    public void setLikeByTailCache(
            SortedObjectVectorCache<LikeByMeCacheItem> likeByTailCache) {
        this.likeByTailCache = likeByTailCache;
    }

    public void setLikeExistCache(CacheAble<Boolean> likeExistCache) {
        this.likeExistCache = likeExistCache;
    }

    public void setFriendService(FriendService friendService) {
        this.friendService = friendService;
    }

    public void setStrongTiesService(StrongTiesService strongTiesService) {
        this.strongTiesService = strongTiesService;
    }

    public void setStorageProxyFactory(StorageProxyFactory storageProxyFactory) {
        this.storageProxyFactory = storageProxyFactory;
    }

    /**
     * Sets the bloom filter bit for the attitude's author and status. With the retry switch open,
     * an exception from the first attempt is logged and a second attempt runs, whose exception
     * reaches the caller; with it closed, one attempt runs and exceptions reach the caller.
     */
    @Override
    public void writeLikesAndAttitudesToBloomFilter(Attitude attitude) {
        if (attitudeObjectToBloomFilterSecondTimeSwitcher.isOpen()) {
            try {
                writeLikesAndAttitudesToBloomFilterSecondTime(attitude);
            } catch (Exception e) {
                ApiLogger
                        .warn("LikeServiceImpl.writeLikesAndAttitudesToBloomFilter try second time to set bloomfilter: uid:"
                                + attitude.getAuthorId()
                                + " mid:" + attitude.src_status_id_db, e);
                writeLikesAndAttitudesToBloomFilterSecondTime(attitude);
                ApiLogger
                        .warn("LikeServiceImpl.writeLikesAndAttitudesToBloomFilter try second time success: uid:"
                                + attitude.getAuthorId()
                                + " mid:" + attitude.src_status_id_db);
            }
        } else {
            writeLikesAndAttitudesToBloomFilterSecondTime(attitude);
        }

    }

    /**
     * One write attempt. It returns quietly when the write switch is closed, logs and skips a null
     * attitude, a null key (invalid uid or mid) or an empty key (mid outside the window), and logs
     * a null or negative bfset reply.
     */
    private void writeLikesAndAttitudesToBloomFilterSecondTime(Attitude attitude) {

        if (attitudeObjectToBloomFilterSwitcher.isClose()) {
            return;
        }

        if (attitude == null) {
            ApiLogger
                    .error("LikeServiceImpl.writeLikesAndAttitudesToBloomFilter attitude is null");
            return;
        }
        // The author id, not a liker uid, picks both the key and the shard.
        long uid = attitude.getAuthorId();
        long mid = attitude.src_status_id_db;
        String key = getBloomFilterKeyFromUidAndMid(uid, mid);

        if (key == null) {
            ApiLogger
                    .error("LikeServiceImpl.writeLikesAndAttitudesToBloomFilter cann't get key:"
                            + key
                            + "  attitude.id"
                            + attitude.id
                            + " uid :"
                            + uid + " mid:" + mid);
            return;
        }
        if (key.equals("")) {
            ApiLogger
                    .info("LikeServiceImpl.writeLikesAndAttitudesToBloomFilter the attitude'mid is more than one year,so skip it  attitude.id"
                            + attitude.id + " uid :" + uid + " mid:" + mid);
            return;
        }

        JedisClient jedisClient = likesAndAttitudesBloomFilterShardingSupport
                .getClient(uid);
        if (jedisClient == null) {
            ApiLogger
                    .error("LikeServiceImpl.writeLikesAndAttitudesToBloomFilter  get jeidclient is null  attitude.id"
                            + attitude.id);
            return;
        }

        Long result = jedisClient.bfset(key);

        if ((result == null) || result < 0) {
            ApiLogger
                    .error("LikeServiceImpl.writeLikesAndAttitudesToBloomFilter cann't set bloomfilter : result:"
                            + result
                            + " key:"
                            + key
                            + "   uid :"
                            + uid
                            + "  mid:" + mid + "  attitude.id" + attitude.id);
        }
        return;
    }

    /**
     * Batch form that fills the caller's map values with a status text per mid. Mids whose key is
     * null or empty get an explanatory text; the others are sent together to bfmget and get a
     * completion text for a non-negative reply or a failure text from bloomFilterResultStr for a
     * negative one. Returns false when the write switch is closed, the map is empty, the uid is
     * not positive or no client is available, and true otherwise.
     */
    @Override
    public boolean writeLikesAndAttitudesToBloomFilterByUidAndMid(long uid,
            Map<Long, String> mids) {

        if (attitudeObjectToBloomFilterSwitcher.isClose()) {
            return false;
        }

        if (MapUtils.isEmpty(mids) || (uid <= 0)) {
            return false;
        }
        String key;
        List<String> keysL = Lists.newArrayListWithExpectedSize(mids.size());
        Map<String, Long> keysAndMids = Maps.newHashMapWithExpectedSize(mids
                .size());
        StringBuilder sbForLog = new StringBuilder();
        // The loop replaces values for keys the map already has while it iterates over its
        // entries.
        for (Entry<Long, String> entry : mids.entrySet()) {
            key = getBloomFilterKeyFromUidAndMid(uid, entry.getKey());
            if (key == null) {
                ApiLogger
                        .error("LikeServiceImpl.writeLikesAndAttitudesToBloomFilter cann't get key:"
                                + key + "  uid:" + uid + "  mid:" + entry.getKey());
                mids.put(entry.getKey(), "key生成有误");
            } else if (key.equals("")) {
                ApiLogger
                        .info("LikeServiceImpl.writeLikesAndAttitudesToBloomFilter the attitude'mid is more than one year,so skip it  uid:"
                                + uid + "  mid:" + entry.getKey());
                mids.put(entry.getKey(), "key是规定天数以外的(bloomfilter只存380内的赞的数据)");
            } else {
                keysL.add(key);
                keysAndMids.put(key, entry.getKey());
            }
            // Collects every mid, usable or not, for the log line written when no client can be
            // found.
            sbForLog.append(entry.getKey()).append(",");
        }

        JedisClient jedisClient = likesAndAttitudesBloomFilterShardingSupport
                .getClient(uid);
        if (jedisClient == null) {
            ApiLogger
                    .error("LikeServiceImpl.writeLikesAndAttitudesToBloomFilter  get jeidclient is null  uid:"
                            + uid + "  mids:" + sbForLog.toString());
            return false;
        }
        String[] keys = new String[keysL.size()];
        keys = keysL.toArray(keys);
        List<Long> resultL = jedisClient.bfmget(keys);
        int len = keys.length;
        // Reply i belongs to keys[i], and keysAndMids maps that key back to its mid.
        for (int i = 0; i < len; i++) {
            Long result = resultL.get(i);
            if ((result == null)) {
                mids.put(keysAndMids.get(keys[i]), "jedis拿结果有错误");
                continue;
            }
            if (result < 0) {
                ApiLogger
                        .error("LikeServiceImpl.writeLikesAndAttitudesToBloomFilter cann't set bloomfilter : result:"
                                + result
                                + " key:"
                                + keys[i]
                                + "   uid :"
                                + uid
                                + "  mid:" + keysAndMids.get(keys[i]));
                mids.put(keysAndMids.get(keys[i]),
                        "修复失败key:" + bloomFilterResultStr.get(result));
            } else {
                mids.put(keysAndMids.get(keys[i]), "修复完成");
            }

        }
        return true;
    }

    /**
     * Returns null for a non-positive uid or an invalid mid, an empty string for a mid outside the
     * window, and otherwise the decimal form of one long. Its bits above 51 hold the days from
     * LIKES_EXISTS_BLOOMFILTER_SINCE to the mid's shifted time, and its low 51 bits hold a CRC64
     * of the decimal uid followed by the decimal mid. Keys stay non-negative while that day count
     * is between 0 and 4095.
     */
    @Override
    public String getBloomFilterKeyFromUidAndMid(long uid, long mid) {
        if ((uid <= 0) || !UuidHelper.isValidId(mid)) {
            return null;
        }
        if (!isMidInOneYear(mid)) {
            return "";
        }

        // Integer division truncates, so every mid from the same 86400-second span after the
        // origin gets the same day number.
        long midDays = (getLocalTime(UuidHelper.getTimeFromId(mid)) - LIKES_EXISTS_BLOOMFILTER_SINCE)
                / ONE_DAY_TIME_SECONDS;

        // For example, uid 12 and mid 345 are hashed as the string "12345".
        String unionStr = new String(new StringBuilder(128).append(uid).append(
                mid));
        long crc64HashResult = CRC64Algorithm.crc64Long(unionStr);
        // The mask 0x7FFFFFFFFFFFF keeps the low 51 bits: a top hex digit of 7 gives 3 bits, plus
        // 12 F digits of 4 bits each.
        long temp = crc64HashResult & 0X7FFFFFFFFFFFFL;
        // For example, a day count of 10 puts 10 << 51 = 22517998136852480 in the high part before
        // the hash bits are ORed in.
        long keyJava = (midDays << 51) | temp;   // 高位存midDays，低51位存哈希值
        return keyJava + "";
    }

    /**
     * True when the mid's creation second lies within 380 days of now in either direction, or when
     * the shifted current time is past BLOOMFILTER_NO_LIMIT_TIME. For example, a mid 100 days old
     * gives 8,640,000 seconds, below 32,832,000, so it passes.
     */
    private boolean isMidInOneYear(long mid) {
        long currTime = System.currentTimeMillis() / 1000L;
        long midTime = UuidHelper.getTimeFromId(mid);
        if ((Math.abs(currTime - midTime) < ALL_SECONDS_IN_BLOOMFILTER)
                || (getLocalTime(currTime) > BLOOMFILTER_NO_LIMIT_TIME)) {
            return true;
        }
        return false;
    }

    /**
     * Adds 28800 seconds to a Unix second count, so 0 becomes 28800; both the key's day count and
     * the no-limit check use this shifted time.
     */
    public static long getLocalTime(long unixTime) {
        return unixTime + EIGHT_HOUR_TIME_SECONDS;
    }
}

/*
 * Stores strong ties between users (close and close_initiate, plus the derived close_reverse view)
 * in a DB through StrongTiesDao, and keeps each user's id list per type in a byte-array cache.
 * Reads check the cache first, fall back to the DB and write the result back. Writes change the DB
 * first and then patch the cached list with a read-modify-write loop that is retried up to three
 * times. Create and destroy calls are routed by FriendShipType through callableMap to CloseTie or
 * CloseInitiateTie, and DefaultTie serves every other type and acts as the shared one-direction
 * helper. Query methods run on threadpool_timeout and are cut off after TIMEOUT ms, while per-user
 * follow-up work runs on threadpool.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.dao.StrongTiesDao;
import cn.galvevio.api.data.model.Pair;
import cn.galvevio.api.data.model.StrongTieCallable;
import cn.galvevio.api.data.service.FriendService;
import cn.galvevio.api.data.service.StrongTiesService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.user.UserFriendShipAttributes.FriendShipType;
import cn.galvevio.api.user.UserTies;
import cn.galvevio.api.util.FriendshipStatLogItem;
import cn.galvevio.api.util.FriendshipStatLogUtil;

import com.weibo.api.commons.memcache.CacheAble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.dao.DataAccessException;

/**
 * 默认的strongTieCallable，具体使用的callable在callableMap中对应
 * 
 * @see StrongTieCallable
 * 
 */
public class StrongTiesServiceImpl implements StrongTiesService {

    /**
     * Expiry passed on every list update made by the retry loops below, built from 900 * 1000
     * milliseconds. The read-path write-backs in doGetTie and doGetTies use the two-argument set
     * and do not pass it, so cached lists that were loaded and cached lists that were edited can
     * carry different expiries.
     */
    private static final Date DEFAULT_EXPIRE_DATA = new Date(900 * 1000);

    /**
     * 最多CAS3次
     */
    private static final int CAS_RETRY = 3;

    /**
     * 每次间隔100毫秒
     */
    private static final int CAS_RETRY_INTERVAL = 100;

    /**
     * Milliseconds that returnResultWithTimeout waits for a query submitted to threadpool_timeout
     * before it returns the caller's default. checkTie, checkTies, showTies and showBiTies all
     * rely on it, so a slow cache or DB read looks to their callers like an absent tie rather than
     * an error.
     */
    private static final long TIMEOUT = 80;

    /**
     * 存储数据的缓存
     */
    private CacheAble<byte[]> memCache;

    /**
     * 数据访问层接口类
     */
    private StrongTiesDao strongTiesDao;

    /**
     * Friend微服务。
     */
    private FriendService friendService;

    /**
     * 存放一组不同关系里面的提供的回调函数，由FriendShipType作为key区分
     */
    private final Map<FriendShipType, StrongTieCallable> callableMap;

    /**
     * 基类(缺省)的回调
     */
    private final StrongTieCallable defaultCallable = new DefaultTie();

    /**
     * 处理后续事务的线程池(线程池参数已经配置好:核心线程大小为10.核心线程为固定线程池，也就是大小不够了会排队)
     */
    private final ThreadPoolExecutor threadpool = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);

    /** 线程池监控注册 */
    {
        // Instance initializers run in textual order before the constructor body, so threadpool
        // already exists when it is registered here under its monitoring name.
        StatLog.registerExecutor("strongtie_service_impl", threadpool);
    }

    /**
     * Timeout处理后续事务的线程池(线程池参数已经配置好:核心线程大小为10.核心线程为固定线程池，也就是大小不够了会排队)
     */
    private final ThreadPoolExecutor threadpool_timeout;

    /** 线程池监控注册 */
    {
        // threadpool_timeout is a final field assigned in this initializer rather than at its
        // declaration. It carries only the time-bounded queries, while threadpool carries
        // follow-up tasks. A query on this pool that waits on threadpool, as showBiTies does,
        // therefore never waits for a thread of its own pool.
        threadpool_timeout = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
        StatLog.registerExecutor("strongtie_service_impl_timeout", threadpool_timeout);
    }

    public StrongTiesServiceImpl() {
        // Only close_initiate and close get dedicated handlers. Every other type falls through to
        // defaultCallable in the four create and destroy methods. The map is filled once here and
        // is only read afterwards.
        callableMap = new HashMap<FriendShipType, StrongTieCallable>();
        callableMap.put(FriendShipType.close_initiate, new CloseInitiateTie());
        callableMap.put(FriendShipType.close, new CloseTie());
        if (null == callableMap) {
            throw new NullPointerException(getClass().getName() + " field param callableMap == null");
        }
        ApiLogger.info(new StringBuilder(128).append(getClass().getName()).append(" has been instantiated"));
    }

    @Override
    public boolean checkTie(final long fromUid, final long toUid, final FriendShipType type) {


        // The lookup runs on threadpool_timeout so the caller waits at most TIMEOUT ms. A timeout,
        // an exception inside the task or an interrupt yields false, the same answer as an absent
        // tie. Non-positive ids or a null type also give false, decided inside the task without
        // any lookup.
        Future<Boolean> future = threadpool_timeout.submit(new Callable<Boolean>() {


            @Override
            public Boolean call() throws Exception {
                if (fromUid > 0 && toUid > 0 && null != type) {
                    // doGetTie reads fromUid's list for this type from the cache, or from the DB
                    // on a miss. It returns null when both give nothing or the DB fails, which
                    // this task maps to false.
                    UserTies ut = doGetTie(fromUid, type);
                    if (null != ut) {
                        long[] uids = ut.getUserIds();
                        if (null != uids) {
                            // Linear scan of the stored array. For example, ids [4, 9, 12] and
                            // toUid 9 give true, and toUid 5 gives false.
                            return ArrayUtils.contains(uids, toUid);
                        }
                    }
                    return false;
                } else {
                    return false;
                }
            }
        });

        return returnResultWithTimeout(future, false);
    }

    @Override
    public Set<Long> checkTies(final long fromUid, final long[] toUids, final FriendShipType type) {


        // Same time-bounded pattern as checkTie. The result holds only those toUids present in
        // fromUid's list of the given type. For example, a list [4, 9, 12] and toUids [9, 5, 12,
        // 9] give {9, 12}, with the repeated 9 collapsed by the set.
        Future<Set<Long>> future = threadpool_timeout.submit(new Callable<Set<Long>>() {


            @Override
            public Set<Long> call() throws Exception {
                if (null != toUids && null != type && fromUid > 0) {
                    UserTies ut = doGetTie(fromUid, type);
                    if (null != ut) {
                        long[] uids = ut.getUserIds();
                        if (null != uids) {

                            Set<Long> result = new HashSet<Long>();

                            // The stored ids go into a hash set first, so each toUid is checked in
                            // constant time instead of rescanning the array once per toUid.
                            Set<Long> uidsSet = new HashSet<Long>(uids.length);
                            for (long uid : uids) {
                                uidsSet.add(uid);
                            }

                            for (long toUid : toUids) {
                                if (uidsSet.contains(toUid)) {
                                    result.add(toUid);
                                }
                            }

                            return result;
                        }
                    }
                    return Collections.emptySet();
                } else {
                    return Collections.emptySet();
                }
            }
        });
        // Default returned on timeout or failure. It is the shared immutable empty set, so a
        // caller that tries to add to the result in that case gets an exception, unlike with the
        // HashSet built on success.
        Set<Long> s=Collections.emptySet();
        return this.<Set<Long>>returnResultWithTimeout(future,s);
    }

    /**
     * 显示两个user之间的关系。 <li>将~fromUid~的close,close_initiate集合中查看,是否包含toUid,有的话则用FriendShipType标识</li>
     * <li>如果不存在于close,close_initiate,则视为为none。</li>
     * 
     * @return toUid----->FriendShipType。
     */
    @Override
    public Map<Long, FriendShipType> showTies(final long fromUid, final long[] toUids) {


        // Each toUid is classified at most once. close is checked first, and an id found there is
        // removed from the pending set, so an id present in both lists reports close. Ids found in
        // neither list get no entry at all rather than a none value.
        Future<Map<Long, FriendShipType>> future = threadpool_timeout.submit(new Callable<Map<Long, FriendShipType>>() {
            @Override
            public Map<Long, FriendShipType> call() throws Exception {
                Map<Long, FriendShipType> result = new HashMap<Long, FriendShipType>();

                if (null == toUids || toUids.length == 0 || fromUid <= 0) {
                    return result;
                } else {

                    // Repeated toUids collapse here, so each id appears at most once in the
                    // result.
                    Set<Long> toUidsSet = new HashSet<Long>();
                    for (long toUid : toUids) {
                        toUidsSet.add(toUid);
                    }   
                    
                    //如果说toUids的长度不为0，而全在close和close_initate中都不存在的话，result也就没值啦
                    
                    UserTies ut = getTies(fromUid, new FriendShipType[] { FriendShipType.close });
                    // getTies never returns null, because it substitutes an empty tie, so the
                    // count can be read directly. Example: toUids {5, 6, 7}, close list [6, 9] and
                    // close_initiate list [7] give {6: close, 7: close_initiate}, and 5 has no
                    // entry.
                    if (ut.getCount() > 0) {
                        long[] uids = ut.getUserIds();
                        for (long uid : uids) {
                            if (toUidsSet.contains(uid)) {
                                toUidsSet.remove(uid);
                                result.put(uid, FriendShipType.close);
                            }
                        }
                    }

                    // The close_initiate list is fetched only when some toUid is still
                    // unclassified, which saves a second cache or DB read when every id was
                    // already close.
                    if (!toUidsSet.isEmpty()) {
                        ut = getTies(fromUid, new FriendShipType[] { FriendShipType.close_initiate });
                        if (ut.getCount() > 0) {
                            long[] uids = ut.getUserIds();
                            for (long uid : uids) {
                                if (toUidsSet.contains(uid)) {
                                    toUidsSet.remove(uid);
                                    result.put(uid, FriendShipType.close_initiate);
                                }

                            }

                        }
                    }

                    return result;
                }
            }
        });

        // A fresh empty map is the fallback, so a timed-out call looks to the caller the same as
        // users with no ties.
        return returnResultWithTimeout(future, new HashMap<Long, FriendShipType>());
    }

    /**
     * Unlike showTies, the second step reads each remaining target's own close_initiate list
     * rather than fromUid's, so close_reverse means the target has initiated toward fromUid. The
     * whole computation is bounded by TIMEOUT ms on threadpool_timeout. The per-target reads
     * inside it go to threadpool and are each awaited for up to 500 ms. When the outer 80 ms wait
     * expires first, the caller receives an empty map even though the inner work may still
     * complete.
     */
    @Override
    public Map<Long, FriendShipType> showBiTies(final long fromUid, final long[] toUids) {

        /**
         * <li>将~fromUid~的close集合中查看,是否包含toUid,有的话则用FriendShipType标识</li> <li>
         * 如果不存在于close,而存在于对方的close_initiate,则视为close_reverse。</li>
         * 
         * @return toUid----->FriendShipType
         */

        Future<Map<Long, FriendShipType>> future = threadpool_timeout.submit(new Callable<Map<Long, FriendShipType>>() {
            @Override
            public Map<Long, FriendShipType> call() throws Exception {
                Map<Long, FriendShipType> result = new HashMap<Long, FriendShipType>();
               

                if (null == toUids || toUids.length == 0 || fromUid <= 0) {
                    return result;
                } else {

                    Set<Long> toUidsSet = new HashSet<Long>();
                    for (long toUid : toUids) {
                        toUidsSet.add(toUid);
                    }
                    // Ids already close with fromUid are settled here and removed from toUidsSet,
                    // so only the rest need a per-target lookup.
                    UserTies ut = getTies(fromUid, new FriendShipType[] { FriendShipType.close });

                    if (ut.getCount() > 0) {
                        long[] uids = ut.getUserIds();
                        for (long uid : uids) {
                            if (toUidsSet.contains(uid)) {
                                toUidsSet.remove(uid);
                                result.put(uid, FriendShipType.close);
                            }

                        }
                    }

                    if (!toUidsSet.isEmpty()) {
                        // One task per remaining target is submitted before any result is awaited,
                        // so the reads run in parallel on threadpool's ten threads. Iterating
                        // toUidsSet while submitting is allowed because ids are removed from it
                        // only in the later loop over futures.
                        List<Future<UserTies>> futures = new ArrayList<Future<UserTies>>();

                        for (Long uid : toUidsSet) {
                            Future<UserTies> f = threadpool.submit(new UserTieFutureCallable(uid));
                            futures.add(f);
                        }

                        for (Future<UserTies> fut : futures) {
                            try {
                                // Each future is awaited on its own for up to 500 ms. A target
                                // that times out, fails or is interrupted is logged or ignored and
                                // left out of the result, so it reads as no tie.
                                UserTies rut = fut.get(500, TimeUnit.MILLISECONDS);
                                if (null != rut) {
                                    long[] uids = rut.getUserIds();
                                    for (long uid : uids) {
                                        // A match means the target's close_initiate list contains
                                        // fromUid. The key comes from rut.getUid(), the owner of
                                        // that list, not from the loop variable, which is an id
                                        // inside the list. Example: target 7 with close_initiate
                                        // [3, fromUid] yields 7 -> close_reverse.
                                        if (uid == fromUid) {
                                            toUidsSet.remove(uid);
                                            result.put(rut.getUid(), FriendShipType.close_reverse);
                                            break;
                                        }
                                    }
                                }
                            } catch (InterruptedException e) {
                                // do nothing
                            } catch (ExecutionException e) {
                                ApiLogger.warn("UserTieFutureCallable has aborted", e);
                            } catch (TimeoutException e) {
                                ApiLogger.warn("UserTieFutureCallable has timed out", e);
                            }
                        }
                    }

                    return result;
                }
            }
        });
        return returnResultWithTimeout(future, new HashMap<Long, FriendShipType>());

    }
    /**
     * Arguments are checked here, then the call is routed by type: close and close_initiate go to
     * their handlers in callableMap, and any other type goes to defaultCallable. Invalid ids or a
     * null type return false without touching the DB or the cache.
     */
    @Override
    public boolean createTie(long fromUid, long toUid, long addTime, FriendShipType type) {
        if (fromUid > 0 && toUid > 0 && null != type) {
            boolean result = false;
            StrongTieCallable callable = callableMap.get(type);
            if (null != callable) {
                result = callable.createTie(fromUid, toUid, addTime, type);
            } else {
                result = defaultCallable.createTie(fromUid, toUid, addTime, type);
            }
            return result;
        }
        return false;
    }

    @Override
    public int createTies(long fromUid, long[] toUids, long addTime, FriendShipType type) {
        if (null != toUids && null != type && fromUid > 0) {
            int result = 0;
            StrongTieCallable callable = callableMap.get(type);
            if (null != callable) {
                result = callable.createTies(fromUid, toUids, addTime, type);
            } else {
                result = defaultCallable.createTies(fromUid, toUids, addTime, type);
            }
            return result;
        }
        return 0;
    }

    /**
     * Routed like createTie. For close, the CloseTie handler removes both directions of the pair,
     * while other types remove only fromUid's row.
     */
    @Override
    public boolean destroyTie(long fromUid, long toUid, FriendShipType type) {
        if (fromUid > 0 && toUid > 0 && null != type) {
            boolean result = false;
            StrongTieCallable callable = callableMap.get(type);
            if (null != callable) {
                result = callable.destroyTie(fromUid, toUid, type);
            } else {
                result = defaultCallable.destroyTie(fromUid, toUid, type);
            }
            return result;
        }
        return false;
    }

    /**
     * Routed like createTies. The count covers only fromUid's side, even when the close handler
     * also removes the reverse rows asynchronously.
     */
    @Override
    public int destroyTies(long fromUid, long[] toUids, FriendShipType type) {
        if (null != toUids && null != type && fromUid > 0) {
            int result = 0;
            StrongTieCallable callable = callableMap.get(type);
            if (callable != null) {
                result = callable.destroyTies(fromUid, toUids, type);
            } else {
                result = defaultCallable.destroyTies(fromUid, toUids, type);
            }
            return result;
        }
        return 0;
    }

    /**
     * 批量更新uid-bw关系。
     * <ul>
     * <li>调用strongTiesDao.updateTies(...),更新DB到达currType</li>
     * <li>构建对应的runnble接口，把fromUid关心的bw从prevType的Mc清除(-1),在currType增加(+1)</li>
     * <li>放入线程池执行</li>
     * </ul>
     */
    protected void updateTies(long[] fromUids, long toUid, long addTime, FriendShipType prevType, FriendShipType currType) {
        if (null == fromUids || fromUids.length == 0 || toUid <= 0 || null == prevType || null == currType) {
            return;
        }

        int result = 0;
        // A zero addTime is replaced with the current time in whole seconds, the same convention
        // every write path in this class uses. The DB row and the cached time therefore agree.
        if (0 == addTime) {
            addTime = System.currentTimeMillis() / 1000;
        }

        try {
            // A single DB call moves every fromUid's tie with toUid to currType. The caches are
            // touched only when at least one row changed.
            result = strongTiesDao.updateTies(fromUids, toUid, addTime, currType);

            if (result > 0) {

                // 更新cache
                for (long fromUid : fromUids) {
                    // Each fromUid's cached lists are patched on threadpool, so this method
                    // returns before the caches have moved the tie from prevType to currType, and
                    // readers may briefly still see the old lists.
                    UserTieUpdateRunnable task = new UserTieUpdateRunnable(fromUid, toUid, prevType, currType, addTime, strongTiesDao,
                            memCache);
                    try {
                        // newFixedThreadPool queues without bound, so a rejection arises only once
                        // the pool no longer accepts work. The DB change then stays in place, and
                        // only the cache update for that fromUid is skipped, as the warning
                        // records.
                        threadpool.execute(task);
                    } catch (RejectedExecutionException e) {
                        ApiLogger.warn(new StringBuilder("UserTieUpdateRunnable has been rejected by threadpool, ").append(
                                "causing incampatibility between users for ").append("user=").append(fromUid).append(",to_user=")
                                .append(toUid).append(",prev_close_type=").append(prevType).append(",curr_close_type").append(currType));
                    }
                }
            }

        } catch (DataAccessException e) {
            // A DB error is logged and rethrown, so the caller's DB-error handling sees that the
            // update failed.
            ApiLogger.error(new StringBuilder(128).append("StrongTiesService.updateTies failed due to DB error: "), e);
            throw e;
        }
        return;
    }

    /**
     * 更新uid和bw的关系
     * <ul>
     * <li>2.1 更新fromUid在prevType下MC里的关系列表，移除toUid</li>
     * <li>2.2 更新fromUid在currType下MC里的关系列表，加入toUid</li>
     * </ul>
     * 
     * @param fromUid 主动方
     * @param toUid 被动方
     * @param addTime 加注时间，如果添加时间为0，默认为当前时间戳
     * @param prevType 需更新的类型
     * @param currType 需更新的类型
     */
    protected boolean updateTie(long fromUid, long toUid, long addTime, FriendShipType prevType, FriendShipType currType) {
        if (null == prevType || null == currType || fromUid <= 0 || toUid <= 0) {
            return false;
        }

        boolean result = false;
        if (0 == addTime) {
            addTime = System.currentTimeMillis() / 1000;
        }

        try {
            // The DB row is updated first. The cache is patched only when the DAO reports success,
            // and a DB error is logged and turns into a false return instead of propagating,
            // unlike in updateTies.
            result = strongTiesDao.updateTie(fromUid, toUid, addTime, currType);
            if (result) {
                // 2.1
                StorageAble.Type t = FriendShipType.lookUpCacheSuffix(prevType);
                // Step 2.1 runs to completion before step 2.2, so a read made between the two
                // cache writes can see toUid in neither list.
                String tiePrevKey = StorageAble.getCacheKey(fromUid, t);

                // 乐观锁投机定时器

                boolean set = true;
                // Retry scheme shared by every cache edit in this class. set starts true, so the
                // first pass does not sleep. After a false return from set the counter drops, and
                // the loop stops after three writes at most, sleeping CAS_RETRY_INTERVAL ms before
                // the second and third, or 200 ms in total. A key that is missing on the first
                // pass leaves set true and exits without writing.
                int retry = CAS_RETRY;
                while (true) {
                    if (!set) {
                        ApiUtil.safeSleep(CAS_RETRY_INTERVAL);
                    }

                    byte[] bTie = memCache.get(tiePrevKey);

                    // Nothing is written when the key is absent, because only an already cached
                    // list is edited. The next cache-first read then reloads the full list from
                    // the DB.
                    if (null != bTie) {
                        UserTies ut = new UserTies(bTie);

                        long[] uids = ut.getUserIds();
                        long[] addTimes = ut.getAddTimes();
                        if (null == uids) {
                            break;
                        }

                        long[] newUids = null;
                        long[] newAddTimes = null;
                        // Example: cached ids [4, 7, 9] with times [30, 20, 10] and toUid 7 give
                        // index 1, leaving [4, 9] and [30, 10]. Both arrays lose the same
                        // position, so ids and times stay aligned.
                        int index = ArrayUtils.indexOf(uids, toUid);
                        // If toUid is not cached under prevType there is nothing to remove, so set
                        // is forced true and the error log after the loop stays quiet.
                        if (-1 == index) {
                            ApiLogger.warn("StrongTiesService.updateTie non-exist toUid=" + toUid + " for fromUid=" + fromUid
                                    + ",prevType = " + prevType);
                            set = true;
                            break;
                        }

                        newUids = ArrayUtils.remove(uids, index);
                        newAddTimes = ArrayUtils.remove(addTimes, index);

                        ut.setUserIds(newUids);
                        ut.setAddTimes(newAddTimes);
                        ut.setCount(newUids.length);

                        // A false return sends the loop round again, and it re-reads the list, so
                        // the removal is applied to whatever is cached at that moment instead of
                        // to the stale copy.
                        set = memCache.set(tiePrevKey, ut.toBytes(), DEFAULT_EXPIRE_DATA);
                    }

                    if (set) {
                        break;
                    }

                    if (--retry <= 0) {
                        break;
                    }

                }

                // log error
                if (!set) {
                    // The DB change is kept even when the cache edit keeps failing. Only an error
                    // line is written, and it labels the id as a deletion.
                    logErrorWhenCASFailed(fromUid, new long[] { toUid }, false);
                }

                // 2.2
                StorageAble.Type ct = FriendShipType.lookUpCacheSuffix(currType);
                // A type without a cache suffix has no cached list, so step 2.2 is skipped for it.
                if (null != ct) { // 确保有cacheSuffix
                    String tieCurrKey = StorageAble.getCacheKey(fromUid, ct);

                    // 乐观锁投机定时器
                    set = true;
                    retry = CAS_RETRY;
                    while (true) {
                        if (!set) {
                            ApiUtil.safeSleep(CAS_RETRY_INTERVAL);
                        }

                        byte[] bTie = memCache.get(tieCurrKey);

                        if (null != bTie) {
                            UserTies ut = new UserTies(bTie);

                            long[] uids = ut.getUserIds();
                            long[] addTimes = ut.getAddTimes();

                            // addLongElementToLongArr returns the very same array when toUid is
                            // already present, and the identity test below uses that to spot a
                            // duplicate. Otherwise toUid goes to the front, so [3, 8] becomes [7,
                            // 3, 8], and addTime is prepended to keep the times aligned.
                            long[] newUids = addLongElementToLongArr(uids, 0, toUid);

                            if (newUids == uids) { // 证明有重复id
                                ApiLogger.warn("StrongTiesService.updateTie Duplicate toUid=" + toUid + " for fromUid=" + fromUid
                                        + ",currType = " + currType);
                                set = true;
                                break;
                            }

                            long[] newAddTimes = ArrayUtils.add(addTimes, 0, addTime);

                            ut.setUserIds(newUids);
                            ut.setAddTimes(newAddTimes);
                            ut.setCount(newUids.length);

                            set = memCache.set(tieCurrKey, ut.toBytes(), DEFAULT_EXPIRE_DATA);
                        }

                        if (set) {
                            break;
                        }

                        if (--retry <= 0) {
                            break;
                        }

                    }

                    // log error
                    if (!set) {
                        logErrorWhenCASFailed(fromUid, new long[] { toUid }, true);
                    }
                }
            }
        } catch (DataAccessException e) {
            ApiLogger.error(new StringBuilder(128).append("StrongTiesService.updateTie failed due to DB error: "), e);
        }

        return result;
    }

    /**
     * Optionally removes the ids that friendService reports as filtered for fromUid. Invalid input
     * returns an empty tie of type none rather than null, like the other read methods.
     */
    @Override
    public UserTies getTies(long fromUid, FriendShipType[] types, boolean allowFilteredUid) {
        if (null == types || types.length == 0 || fromUid <= 0) {
            return UserTies.newEmptyUserTies(fromUid, FriendShipType.none);
        }

        if (!allowFilteredUid) {
            return getTies(fromUid, types);
        } else {
            UserTies ut = getTies(fromUid, types);

            // A none-typed tie is treated as having no data, so a fresh empty tie is returned
            // instead of the one that was read.
            if (null == ut || ut.getType().equals(FriendShipType.none)) {
                return UserTies.newEmptyUserTies(fromUid, FriendShipType.none);
            }

            // An empty list needs no filtering, so friendService is not called at all.
            if (ut.getCount() <= 0) {
                return ut;
            }

            // The list is rewritten only when at least one filtered id actually appears among the
            // ties. An empty or null answer from friendService leaves ut untouched.
            UserAttentions ua = friendService.getFilteredIds(fromUid, 1);

            if (null != ua && ua.getCount() > 0) {
                long[] filteredUids = ua.getAttentions();
                // Filtered ids go into a hash set so each tie id is checked in constant time.
                Set<Long> fSet = new HashSet<Long>(filteredUids.length);
                for (long f : filteredUids) {
                    fSet.add(f);
                }
                long[] uids = ut.getUserIds();
                long[] addTimes = ut.getAddTimes();

                List<Long> lUids = new ArrayList<Long>();
                List<Long> lTimes = new ArrayList<Long>();

                // The copy is lazy. Until the first filtered id is met, nothing is copied. At that
                // point the unfiltered prefix before it is copied, and from then on every id not
                // in the filtered set is kept. Example: ids [1, 2, 3, 4] with filtered {3} give
                // [1, 2, 4], and the add times follow the same positions.
                boolean filtered = false;
                for (int i = 0; i != uids.length; ++i) {
                    if (filtered) {
                        if (!fSet.contains(uids[i])) {
                            lUids.add(uids[i]);
                            lTimes.add(addTimes[i]);
                        }
                    } else {
                        if (fSet.contains(uids[i]) && !filtered) {
                            filtered = true;
                            for (int j = 0; j != i; ++j) {
                                lUids.add(uids[j]);
                                lTimes.add(addTimes[j]);
                            }
                        }
                    }
                }

                // When no id was filtered, ut is returned unchanged and no new arrays are built.
                if (filtered) {
                    ut.setUserIds(ArrayUtil.toLongArr(lUids));
                    ut.setAddTimes(ArrayUtil.toLongArr(lTimes));
                    ut.setCount(lUids.size());
                }
            }

            return ut;
        }
    }

    @Override
    public UserTies getTies(final long fromUid, final FriendShipType[] types) {
        if (null == types || types.length == 0 || fromUid <= 0) {
            return UserTies.newEmptyUserTies(fromUid, FriendShipType.none);
        }

        UserTies ut = null;
        // A single type is read straight from its cached list. Several types are fetched together
        // and merged into one list, sorted by add time with the newest first, and typed mix.
        if (types.length <= 1) { // case which optimize for performance

            ut = doGetTie(fromUid, types[0]);

        } else { // case which have several different types, need to sort
                 // in time

            Map<FriendShipType, UserTies> result = doGetTies(fromUid, types);
            ut = sortUserTiesMap(fromUid, result);
        }

        // A null from doGetTie becomes an empty tie of type none, so callers such as showTies can
        // call getCount without a null check.
        return (ut == null) ? UserTies.newEmptyUserTies(fromUid, FriendShipType.none) : ut;
    }

    // it's all right if you just want to get whole ties by type(fr.close.get
    // ..)
    @Override
    public UserTies getTie(long fromUid, FriendShipType type, boolean includeSelf) {
        if (null == type || fromUid <= 0) {
            return UserTies.newEmptyUserTies(fromUid, FriendShipType.none);
        }

        UserTies ut = doGetTie(fromUid, type);
        if (null != ut) {
            // With includeSelf, fromUid is appended after the existing ids with add time 0 and the
            // count grows by one, so [5, 8] becomes [5, 8, fromUid]. An empty list becomes just
            // [fromUid]. When the id array is null, nothing is appended.
            if (includeSelf) {
                long[] uids = ut.getUserIds();
                long[] addTimes = ut.getAddTimes();
                if (null != uids) {
                    if (uids.length == 0) {
                        ut.setUserIds(new long[] { fromUid });
                        ut.setAddTimes(new long[] { 0 });
                        ut.setCount(1);
                    } else {
                        long[] newUids = new long[uids.length + 1];
                        long[] newAddTimes = new long[addTimes.length + 1];
                        System.arraycopy(uids, 0, newUids, 0, uids.length);
                        System.arraycopy(addTimes, 0, newAddTimes, 0, addTimes.length);
                        newUids[uids.length] = fromUid;
                        newAddTimes[uids.length] = 0;
                        ut.setCount(newUids.length);
                        ut.setUserIds(newUids);
                        ut.setAddTimes(newAddTimes);
                    }
                }
            }
            return ut;
        }

        return UserTies.newEmptyUserTies(fromUid, FriendShipType.none);
    }

    @Override
    public int getTieCount(long fromUid, FriendShipType type) {
        // The count is the stored count field of the cached or loaded list. A missing list or
        // invalid arguments give 0.
        if (fromUid > 0 && null != type) {
            UserTies ut = doGetTie(fromUid, type);
            if (null != ut) {
                return ut.getCount();
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * 基类(缺省)的实现类，某些接口未被使用(未被使用意味不需要处理这些用户间关系的事务)，或者说假使这些类没有默认处理对应的关系。
     * 该默认实现通时提供供其他子类实现使用的方法。
     */
    private final class DefaultTie implements StrongTieCallable {

        /**
         * Inserts the DB row for type, then prepends toUid and its time to fromUid's cached list
         * of that type. The return value is the DB result alone, because a cache write that still
         * fails after its retries is only logged. A DB error is logged and returns false.
         */
        @Override
        public boolean createTie(long fromUid, long toUid, long addTime, FriendShipType type) {
            boolean result = false;
            if (0 == addTime) {
                addTime = System.currentTimeMillis() / 1000;
            }
            try {
                result = strongTiesDao.insertTie(fromUid, toUid, addTime, type);
                if (result) {
                    // 1 update cache
                    StorageAble.Type t = FriendShipType.lookUpCacheSuffix(type);
                    if (null != t) {
                        String tieKey = StorageAble.getCacheKey(fromUid, t);

                        // 乐观锁投机定时器
                        boolean set = true;
                        int retry = CAS_RETRY;
                        while (true) {
                            if (!set) {
                                ApiUtil.safeSleep(CAS_RETRY_INTERVAL);
                            }

                            byte[] bTie = memCache.get(tieKey);

                            // Writing a new list that held only toUid would make the next
                            // cache-first read miss the user's other DB rows. Leaving the key
                            // absent makes doGetTie reload the full list instead.
                            if (null != bTie) { // for inconsistent cache
                                UserTies ut = new UserTies(bTie);

                                long[] uids = ut.getUserIds();
                                long[] addTimes = ut.getAddTimes();

                                long[] newUids = addLongElementToLongArr(uids, 0, toUid);

                                if (newUids == uids) { // 证明有重复id
                                    ApiLogger.warn("DefaultTie.createTie Duplicate toUid=" + toUid + " for fromUid=" + fromUid
                                            + ",type = " + type);
                                    set = true;
                                    break;
                                }

                                long[] newAddTimes = ArrayUtils.add(addTimes, 0, addTime);

                                ut.setUserIds(newUids);
                                ut.setAddTimes(newAddTimes);
                                ut.setCount(newUids.length);

                                set = memCache.set(tieKey, ut.toBytes(), DEFAULT_EXPIRE_DATA);
                            }

                            if (set) {
                                break;
                            }

                            if (--retry <= 0) {
                                break;
                            }
                        }

                        // log error
                        if (!set) {
                            logErrorWhenCASFailed(fromUid, new long[] { toUid }, true);
                        }
                    }
                }
            } catch (DataAccessException e) {
                ApiLogger.error(new StringBuilder(128).append("DefaultTie.createTie failed due to DB error: "), e);
            }
            return result;
        }

        /**
         * The count returned is the DAO's insert count. The cache edit below adds only ids not yet
         * cached, so the cache and the count can differ when some toUids were already present.
         */
        @Override
        public int createTies(long fromUid, long[] toUids, long addTime, FriendShipType type) {
            /**
             * <ul>
             * <li>1 update db</li>
             * <li>2 update memcached</li>
             * </ul>
             */
            int result = 0;
            if (0 == addTime) {
                addTime = System.currentTimeMillis() / 1000;
            }
            try {
                result = strongTiesDao.insertTies(fromUid, toUids, addTime, type);
            
                if (result > 0) {
                    // 1 update cache
                    StorageAble.Type t = FriendShipType.lookUpCacheSuffix(type);
                    if (null != t) {
                        String tieKey = StorageAble.getCacheKey(fromUid, t);

                        // 乐观锁投机定时器
                        boolean set = true;
                        int retry = CAS_RETRY;
                        while (true) {
                            if (!set) {
                                ApiUtil.safeSleep(CAS_RETRY_INTERVAL);
                            }

                            byte[] bTie = memCache.get(tieKey);

                            if (null != bTie) { // for inconsistent cache
                                UserTies ut = new UserTies(bTie);

                                long[] uids = ut.getUserIds();
                                long[] addTimes = ut.getAddTimes();

                                long[] newUids = uids;
                                long[] newAddTimes = addTimes;

                                // Each new toUid is prepended in turn, so the last new one ends up
                                // first. toUids [a, b] on cached [x] give [b, a, x], with addTime
                                // twice in front of x's time. If every toUid is already cached,
                                // the loop exits without writing.
                                boolean affteced = false;
                                for (long toUid : toUids) {
                                    if (!ArrayUtils.contains(newUids, toUid)) {
                                        newUids = ArrayUtils.add(newUids, 0, toUid);
                                        newAddTimes = ArrayUtils.add(newAddTimes, 0, addTime);
                                        if (!affteced) {
                                            affteced = true;
                                        }
                                    }
                                }

                                if (!affteced) {
                                    break;
                                } else {
                                    ut.setUserIds(newUids);
                                    ut.setAddTimes(newAddTimes);
                                    ut.setCount(newUids.length);
                                    set = memCache.set(tieKey, ut.toBytes(), DEFAULT_EXPIRE_DATA);
                                }

                            }
                            if (set) {
                                break;
                            }

                            if (--retry <= 0) {
                                break;
                            }
                        }

                        // log error
                        if (!set) {
                            logErrorWhenCASFailed(fromUid, toUids, true);
                        }
                    }
                }
            } catch (DataAccessException e) {
                ApiLogger.error(new StringBuilder(128).append("DefaultTie.createTies failed due to DB error: "), e);
            }
            return result;
        }

        /**
         * Deletes the DB row, then removes toUid and its time at the same position from fromUid's
         * cached list of that type. A toUid that is absent from the cache only produces a warning,
         * and the DB result is returned either way.
         */
        @Override
        public boolean destroyTie(long fromUid, long toUid, FriendShipType type) {
            boolean result = false;
            try {
                result = strongTiesDao.deleteTie(fromUid, toUid, type); 
                if (result) { // DB动作执行成功，更新memcache
                    /**
                     * <li>1 从现有type的缓存列表里面删除toUid</li>
                     */
                    StorageAble.Type t = FriendShipType.lookUpCacheSuffix(type);
                    if (null != t) {
                        String tieKey = StorageAble.getCacheKey(fromUid, t);

                        // 乐观锁投机定时器
                        boolean set = true;
                        int retry = CAS_RETRY;
                        while (true) {
                            if (!set) {
                                ApiUtil.safeSleep(CAS_RETRY_INTERVAL);
                            }

                            byte[] bTie = memCache.get(tieKey);

                            if (null != bTie) {
                                UserTies ut = new UserTies(bTie);

                                long[] uids = ut.getUserIds();
                                long[] addTimes = ut.getAddTimes();

                                if (null == uids) {
                                    break;
                                }

                                long[] newUids = null;
                                long[] newAddTimes = null;

                                int index = ArrayUtils.indexOf(uids, toUid);
                                if (-1 == index) {
                                    ApiLogger.warn("DefaultTie.destroyTie non-exist toUid=" + toUid + " for fromUid=" + fromUid
                                            + ",type = " + type);

                                    set = true;
                                    break;
                                }

                                newUids = ArrayUtils.remove(uids, index);
                                newAddTimes = ArrayUtils.remove(addTimes, index);

                                ut.setUserIds(newUids);
                                ut.setAddTimes(newAddTimes);
                                ut.setCount(newUids.length);

                                set = memCache.set(tieKey, ut.toBytes(), DEFAULT_EXPIRE_DATA);
                            }

                            if (set) {
                                break;
                            }

                            if (--retry <= 0) {
                                break;
                            }
                        }

                        // log error
                        if (!set) {
                            logErrorWhenCASFailed(fromUid, new long[] { toUid }, false);
                        }
                    }
                }
            } catch (DataAccessException e) {
                ApiLogger.error(new StringBuilder(128).append("DefaultTie.destroyTie failed due to DB error: "), e);
            }

            return result;
        }

        @Override
        public int destroyTies(long fromUid, long[] toUids, FriendShipType type) {
            int result = 0;
            try {
                result = strongTiesDao.deleteTies(fromUid, toUids, type);
                if (result > 0) { // 存在有执行成功了的db请求
                    /**
                     * <li>1 从现有的Mc里面删除对应的标识</li>
                     */
                    StorageAble.Type t = FriendShipType.lookUpCacheSuffix(type);
                    if (null != t) { // 没有cacheSuffix时不更新缓存
                        String tieKey = StorageAble.getCacheKey(fromUid, t);

                        // 乐观锁投机定时器
                        boolean set = true;
                        int retry = CAS_RETRY;
                        while (true) {
                            if (!set) {
                                ApiUtil.safeSleep(CAS_RETRY_INTERVAL);
                            }
                            byte[] bTie = memCache.get(tieKey);

                            if (null != bTie) {
                                UserTies ut = new UserTies(bTie);

                                long[] uids = ut.getUserIds();
                                long[] addTimes = ut.getAddTimes();

                                if (null == uids) {
                                    break;
                                }

                                // The arrays are copied into lists so several ids can be removed
                                // by position in one pass. The sum of both lengths is only a
                                // capacity hint, since the lists only shrink.
                                List<Long> newUidsList = new ArrayList<Long>(uids.length + toUids.length);
                                List<Long> newAddTimesList = new ArrayList<Long>(addTimes.length + toUids.length);

                                for (long uid : uids) {
                                    newUidsList.add(uid);
                                }
                                for (long addTime : addTimes) {
                                    newAddTimesList.add(addTime);
                                }

                                for (long toUid : toUids) {
                                    // indexOf boxes toUid, while occurence is an int, so
                                    // remove(int) drops by position and both lists lose the same
                                    // index. Example: ids [4, 7, 9], times [30, 20, 10] and toUids
                                    // [9, 5] leave [4, 7] and [30, 20]; 5 is not cached and is
                                    // skipped.
                                    int occurence = newUidsList.indexOf(toUid);
                                    if (-1 != occurence) {
                                        newUidsList.remove(occurence);
                                        newAddTimesList.remove(occurence);
                                    }
                                }

                                long[] newUids = ArrayUtil.toLongArr(newUidsList);
                                long[] newAddTimes = ArrayUtil.toLongArr(newAddTimesList);

                                ut.setUserIds(newUids);
                                ut.setAddTimes(newAddTimes);
                                ut.setCount(newUids.length);

                                set = memCache.set(tieKey, ut.toBytes(), DEFAULT_EXPIRE_DATA);
                            }

                            if (set) {
                                break;
                            }

                            if (--retry <= 0) {
                                break;
                            }
                        }

                        // log error
                        if (!set) {
                            logErrorWhenCASFailed(fromUid, toUids, false);
                        }
                    }
                }

            } catch (DataAccessException e) {
                // The DB error is logged with fromUid, the toUids and the type, and the method
                // returns the 0 it started with, so no cache edit happens.
                ApiLogger
                        .error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.SERVICE, getClass()
                                .getSimpleName()
                                + ".destroyTies()", FriendshipStatLogUtil.FriendshipHallMark.DEL, "DataAccessException", Pair
                                .of("fromUid", fromUid), Pair.of("toUids", Arrays.toString(toUids)), Pair.of("type", type)), e);
            }
            return result;
        }
    }

    /**
     * 互关的实现类
     */
    private final class CloseTie implements StrongTieCallable {

        /**
         * <li>1 从CloseFriend的DB建立起连接。</li>
         * <li>2 更新CloseFriend的memcached,toUid在最前面</li>
         * 
         * @param addTime 为0默认为当前时间戳
         * @param type 仅用于日志。
         */
        @Override
        public boolean createTie(long fromUid, long toUid, long addTime, FriendShipType type) {

            // close is created only when the reverse side already exists, that is, when toUid
            // holds close_initiate toward fromUid. checkTie waits at most TIMEOUT ms, and a
            // timeout reads as no tie, so in that case the call fails with the warning below.
            boolean result = false;
            if (0 == addTime) {
                addTime = System.currentTimeMillis() / 1000;
            }
            try {
                // toUid's row is upgraded before fromUid's row is inserted, and a failed upgrade
                // returns false before any insert, leaving fromUid's side untouched.
                if (checkTie(toUid, fromUid, FriendShipType.close_initiate)) {

                    // 1 把toUid对fromUid的close_initiate升级为close
                    if (!updateTie(toUid, fromUid, addTime, FriendShipType.close_initiate, FriendShipType.close)) {
                        return false;
                    }

                    // 2 插入fromUid对toUid的close
                    result = strongTiesDao.insertTie(fromUid, toUid, addTime, FriendShipType.close);

                    if (result) {
                        // 更新fromUid的close缓存
                        StorageAble.Type t = FriendShipType.lookUpCacheSuffix(FriendShipType.close);
                        String tieKey = StorageAble.getCacheKey(fromUid, t);

                        // 乐观锁投机定时器
                        boolean set = true;
                        int retry = CAS_RETRY;
                        while (true) {
                            if (!set) {
                                ApiUtil.safeSleep(CAS_RETRY_INTERVAL);
                            }

                            byte[] bTie = memCache.get(tieKey);

                            if (null != bTie) { // for inconsistent cache
                                UserTies ut = new UserTies(bTie);

                                long[] uids = ut.getUserIds();
                                long[] addTimes = ut.getAddTimes();

                                // Same prepend-and-detect-duplicate scheme as
                                // DefaultTie.createTie, applied to fromUid's close list.
                                long[] newUids = addLongElementToLongArr(uids, 0, toUid);

                                if (newUids == uids) { // 证明有重复id
                                    ApiLogger.warn("Close.createTie Duplicate toUid=" + toUid + " for fromUid=" + fromUid
                                            + ",type = " + type);
                                    set = true;
                                    break;
                                }

                                long[] newAddTimes = ArrayUtils.add(addTimes, 0, addTime);

                                ut.setUserIds(newUids);
                                ut.setAddTimes(newAddTimes);
                                ut.setCount(newUids.length);

                                set = memCache.set(tieKey, ut.toBytes(), DEFAULT_EXPIRE_DATA);
                            }

                            if (set) {
                                break;
                            }

                            if (--retry <= 0) {
                                break;
                            }
                        }

                        // log error
                        if (!set) {
                            logErrorWhenCASFailed(fromUid, new long[] { toUid }, true);
                        }
                    }
                } else {
                    // 关系错误：不存在close_reverse
                    ApiLogger.warn(new StringBuilder(128).append(
                            "Close.createTie failed due to non-exist close_reverse tie between fomUid=").append(fromUid).append(" and toUid=")
                            .append(toUid));
                    // No DB or cache change is made on this branch.
                    result = false;
                }
            } catch (DataAccessException e) {
                ApiLogger.error(new StringBuilder(128).append("Close.createTie failed due to DB error: "), e);
            }
            return result;
        }

        /**
         * <li>本方法暂不支持从默认关系直接批量创建为close_...的互关关系 ,close_initiate->close（和createTie相
         * 同）。</li>
         * 
         * {@inheritDoc}
         */
        @Override
        public int createTies(long fromUid, long[] toUids, long addTime, FriendShipType type) throws UnsupportedOperationException {
            /**
             * <ul>
             * <li>0 检查哪些id属于close_reverse</li>
             * <li>1 这部分用户，更新db的close_initiate->close， 更新fromUid的close_initiate，把toUid从里面移除
             * </li>
             * <li>2 更新fromUid对应的close列表mc加上id</li>
             * </ul>
             */
            if (null == toUids || toUids.length <= 0 || null == type || fromUid <= 0) {
                return 0;
            }

            if (0 == addTime) {
                addTime = System.currentTimeMillis() / 1000;
            }

            int result = 0;
            try {

                ApiLogger.debug("createTies fromUid=" + fromUid + ",toUids=" + Arrays.toString(toUids));
                // Only ids that showBiTies labels close_reverse are acted on. Ids already close,
                // ids with no reverse tie and ids whose lookup timed out are left alone and not
                // counted. The returned count is the number of close rows inserted for fromUid.
                Map<Long, FriendShipType> uidsWithAttributes = showBiTies(fromUid, toUids);
                
                {
                    StringBuilder ss = new StringBuilder();
                    ss.append("After showBiTies uidsWithAttributes=");

                    for (Entry<Long, FriendShipType> entry : uidsWithAttributes.entrySet()) {
                        ss.append("[").append(entry.getKey()).append("(").append(entry.getValue()).append(")").append("]");
                    }

                    ApiLogger.debug(ss);
                }

                if (null != uidsWithAttributes && !uidsWithAttributes.isEmpty()) {

                    List<Long> closeInitiatingUidsList = new ArrayList<Long>();

                    // 为close_reverse的用户。
                    for (Entry<Long, FriendShipType> entry : uidsWithAttributes.entrySet()) {
                        long toUid = entry.getKey();
                        FriendShipType t = entry.getValue();
                        if (t.equals(FriendShipType.close_reverse)) {
                            closeInitiatingUidsList.add(toUid);
                        }
                    }

                    if (!closeInitiatingUidsList.isEmpty()) {
                        long[] siftedUids = ArrayUtil.toLongArr(closeInitiatingUidsList);

                        // 1 db -- add ties : close_initiate -> close
                        result = strongTiesDao.insertTies(fromUid, siftedUids, addTime, FriendShipType.close);

                        // The other users' close_initiate rows become close only after fromUid's
                        // rows are inserted. updateTies patches their caches asynchronously on
                        // threadpool, and any DB error it rethrows is caught below, keeping the
                        // insert count already stored in result.
                        if (result > 0) {

                            // db -- update ties : close_initiate -> close
                            updateTies(siftedUids, fromUid, addTime, FriendShipType.close_initiate, FriendShipType.close);

                            // 2 更新fromUid的close列表里面的id
                            StorageAble.Type t = FriendShipType.lookUpCacheSuffix(FriendShipType.close);
                            String tieKey = StorageAble.getCacheKey(fromUid, t);

                            // 乐观锁投机定时器
                            boolean set = true;
                            int retry = CAS_RETRY;
                            while (true) {
                                if (!set) {
                                    ApiUtil.safeSleep(CAS_RETRY_INTERVAL);
                                }

                                byte[] bTie = memCache.get(tieKey);

                                if (null != bTie) { // for inconsistent cache
                                    UserTies ut = new UserTies(bTie);

                                    long[] uids = ut.getUserIds();
                                    long[] addTimes = ut.getAddTimes();

                                    /** 新id插到最前面 **/
                                    List<Long> newAddUidsList = new ArrayList<Long>();
                                    // The cached ids are copied into a list, then each new id is
                                    // inserted at index 0. Ids already cached are only warned
                                    // about, so the list grows by exactly the number of new ids.
                                    for (long uid : uids) {
                                        newAddUidsList.add(uid);
                                    }

                                    for (long toUid : siftedUids) {
                                        if (!newAddUidsList.contains(toUid)) {
                                            newAddUidsList.add(0, toUid);
                                        } else {
                                            ApiLogger.warn("CloseTie.createTies Duplicate toUid=" + toUid + " for fromUid="
                                                    + fromUid + ",type = " + FriendShipType.close);
                                        }
                                    }

                                    long[] newAddUids = ArrayUtil.toLongArr(newAddUidsList);

                                    // Old times are copied to the tail, and the freed head slots
                                    // take addTime. This matches the ids because every new id was
                                    // inserted at the front. Example: ids [x, y] with times [10,
                                    // 20] and new [a, b] become [b, a, x, y] and [T, T, 10, 20].
                                    long[] newAddTimes = new long[newAddUids.length];
                                    System.arraycopy(addTimes, 0, newAddTimes, newAddTimes.length - addTimes.length, addTimes.length);

                                    for (int i = 0; i != newAddTimes.length - addTimes.length; ++i) {
                                        newAddTimes[i] = addTime;
                                    }

                                    ut.setUserIds(newAddUids);
                                    ut.setAddTimes(newAddTimes);
                                    ut.setCount(newAddUids.length);

                                    set = memCache.set(tieKey, ut.toBytes(), DEFAULT_EXPIRE_DATA);
                                }

                                if (set) {
                                    break;
                                }

                                if (--retry <= 0) {
                                    break;
                                }
                            }

                            // log error
                            if (!set) {
                                logErrorWhenCASFailed(fromUid, siftedUids, true);
                            }
                        }
                    }
                }

            } catch (DataAccessException e) {
                ApiLogger.error(new StringBuilder(128).append("Close.createTies failed due to DB error: "), e);
            }
            return result;
        }

        /**
         * 在双方的关系列表中去除close关系
         */
        @Override
        public boolean destroyTie(long fromUid, long toUid, FriendShipType type) {

            // Both directions are removed through DefaultTie. The value returned is only that of
            // the second removal, toUid's row toward fromUid, because the first assignment is
            // overwritten.
            boolean result = defaultCallable.destroyTie(fromUid, toUid, FriendShipType.close);
            result = defaultCallable.destroyTie(toUid, fromUid, FriendShipType.close);

            return result;
        }

        @Override
        public int destroyTies(long fromUid, long[] toUids, FriendShipType type) {

            /**
             * <li>通过调用默认单向类型的destroyTies清除fromUid的close关系</li>
             * <li>异步删除各toUid对fromUid的close关系</li>
             */
            final int result = defaultCallable.destroyTies(fromUid, toUids, FriendShipType.close);

            // The reverse rows are removed only when fromUid's side removed at least one row. Each
            // toUid's removal runs on threadpool and is awaited for up to 500 ms. Failures,
            // exceptions and timeouts are logged but do not change the returned count, which
            // covers fromUid's side only.
            if (result > 0) {
                List<Future<Boolean>> futures = new ArrayList<Future<Boolean>>(toUids.length);
                for (long toUid : toUids) {
                    Future<Boolean> future = threadpool.submit(new UserTieDestroyCallable(toUid, fromUid,FriendShipType.close));
                    futures.add(future);
                }
                for (Future<Boolean> future : futures) {
                    try {
                        Boolean ret = future.get(500, TimeUnit.MILLISECONDS);
                        // destroyTie returns a primitive boolean, so the boxed value is never null
                        // here.
                        if (ret.equals(Boolean.FALSE)) {
                            ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.SERVICE,
                                    "remove a " + type + " id aysnc failed",
                                    FriendshipStatLogUtil.FriendshipHallMark.DEL));
                        }
                    } catch (InterruptedException e) {
                        // do nothing
                    } catch (ExecutionException e) {
                        ApiLogger.error(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.SERVICE,
                                "remove a " + type + " id aysnc exception", FriendshipStatLogUtil.FriendshipHallMark.DEL,
                                "ExecutionException"), e);
                    } catch (TimeoutException e) {
                        // A timeout is logged only at debug level, and the removal task keeps
                        // running on threadpool and may still complete.
                        if (ApiLogger.isDebugEnabled()) {
                            ApiLogger.debug(FriendshipStatLogUtil.catenateStatRecord(
                                    FriendshipStatLogUtil.FriendshipStatModule.SERVICE, "remove a " + type + " id aysnc exception",
                                    FriendshipStatLogUtil.FriendshipHallMark.DEL, "TimeoutException"));
                        }
                    } catch (CancellationException e) {
                        ApiLogger.warn(FriendshipStatLogUtil.catenateStatRecord(FriendshipStatLogUtil.FriendshipStatModule.SERVICE,
                                "remove a " + type + " id aysnc exception", FriendshipStatLogUtil.FriendshipHallMark.DEL,
                                "CancellationException"), e);
                    }
                }
            }

            return result;
        }
    }

    /**
     * 单向发起(close_initiate)的实现类
     */
    private final class CloseInitiateTie implements StrongTieCallable {

        /**
         * <li>1 如果toUid对fromUid已有close_initiate，则双方升级为close，并更新close的memcached,toUid在最前面</li>
         * <li>2 否则建立close_initiate关系，并更新对应的memcached</li>
         * 
         * @param addTime 为0默认为当前时间戳
         * @param type 现有关系
         */
        @Override
        public boolean createTie(final long fromUid, final long toUid, long addTime, FriendShipType type) {

            // If toUid already initiated toward fromUid, the pair is upgraded to close exactly as
            // in CloseTie.createTie. Otherwise a close_initiate row is inserted for fromUid alone.
            boolean result = false;
            if (0 == addTime) {
                addTime = System.currentTimeMillis() / 1000;
            }
            try {

                // checkTie reads toUid's close_initiate list for fromUid within TIMEOUT ms. A
                // timeout reads as false and sends the call down the plain close_initiate branch.
                if (checkTie(toUid, fromUid, FriendShipType.close_initiate)) {

                    // 1 把toUid对fromUid的close_initiate升级为close
                    if (!updateTie(toUid, fromUid, addTime, FriendShipType.close_initiate, FriendShipType.close)) {
                        return false;
                    }

                    // 2 插入fromUid对toUid的close
                    result = strongTiesDao.insertTie(fromUid, toUid, addTime, FriendShipType.close);

                    if (result) {
                        // 更新fromUid的close缓存
                        StorageAble.Type t = FriendShipType.lookUpCacheSuffix(FriendShipType.close);
                        String tieKey = StorageAble.getCacheKey(fromUid, t);

                        // 乐观锁投机定时器
                        boolean set = true;
                        int retry = CAS_RETRY;
                        while (true) {
                            if (!set) {
                                ApiUtil.safeSleep(CAS_RETRY_INTERVAL);
                            }

                            byte[] bTie = memCache.get(tieKey);

                            if (null != bTie) { // for inconsistent cache
                                UserTies ut = new UserTies(bTie);

                                long[] uids = ut.getUserIds();
                                long[] addTimes = ut.getAddTimes();

                                long[] newUids = addLongElementToLongArr(uids, 0, toUid);

                                if (newUids == uids) { // 证明有重复id
                                    ApiLogger.warn("CloseInitiateTie.createTie Duplicate toUid=" + toUid + " for fromUid=" + fromUid
                                            + ",type = " + type);

                                    set = true;
                                    break;
                                }

                                long[] newAddTimes = ArrayUtils.add(addTimes, 0, addTime);

                                ut.setUserIds(newUids);
                                ut.setAddTimes(newAddTimes);
                                ut.setCount(newUids.length);

                                set = memCache.set(tieKey, ut.toBytes(), DEFAULT_EXPIRE_DATA);
                            }

                            if (set) {
                                break;
                            }

                            if (--retry <= 0) {
                                break;
                            }
                        }

                        // log error
                        if (!set) {
                            logErrorWhenCASFailed(fromUid, new long[] { toUid }, true);
                        }
                    }
                } else { // toUid和fromUid未存在单向关系，情况包括了两者当前关系为none
                    // This branch is reached through createTie's routing, where type is
                    // close_initiate, so the cache key looked up below with type is fromUid's
                    // close_initiate list.
                    result = strongTiesDao.insertTie(fromUid, toUid, addTime, FriendShipType.close_initiate);
                    if (result) {
                        // 1 update cache
                        StorageAble.Type t = FriendShipType.lookUpCacheSuffix(type);
                        if (null != t) {
                            String tieKey = StorageAble.getCacheKey(fromUid, t);

                            // 乐观锁投机定时器
                            boolean set = true;
                            int retry = CAS_RETRY;
                            while (true) {
                                if (!set) {
                                    ApiUtil.safeSleep(CAS_RETRY_INTERVAL);
                                }

                                byte[] bTie = memCache.get(tieKey);

                                if (null != bTie) { // for inconsistent cache
                                    UserTies ut = new UserTies(bTie);

                                    long[] uids = ut.getUserIds();
                                    long[] addTimes = ut.getAddTimes();

                                    long[] newUids = addLongElementToLongArr(uids, 0, toUid);

                                    if (newUids == uids) { // 证明有重复id
                                        ApiLogger.warn("CloseInitiateTie.createTie Duplicate toUid=" + toUid + " for fromUid="
                                                + fromUid + ",type = " + type);

                                        set = true;
                                        break;
                                    }

                                    long[] newAddTimes = ArrayUtils.add(addTimes, 0, addTime);

                                    ut.setUserIds(newUids);
                                    ut.setAddTimes(newAddTimes);
                                    ut.setCount(newUids.length);

                                    set = memCache.set(tieKey, ut.toBytes(), DEFAULT_EXPIRE_DATA);
                                }

                                if (set) {
                                    break;
                                }

                                if (--retry <= 0) {
                                    break;
                                }
                            }

                            // log error
                            if (!set) {
                                logErrorWhenCASFailed(fromUid, new long[] { toUid }, true);
                            }
                        }
                    }
                }
            } catch (DataAccessException e) {
                ApiLogger.error(new StringBuilder(128).append("CloseInitiateTie.createTie failed due to DB error: "), e);
            }
            return result;
        }

        /**
         * <li>1 检查是否现有关系将导致类型被升级到close_initiate-> close,先进行批量插入，再进行关系更新。</li>
         * <li>2 将设置类型close_initiate的id集合的结果更新memcache</li>
         */
        @Override
        public int createTies(long fromUid, long[] toUids, long addTime, FriendShipType type) {

            if (fromUid <= 0 || null == toUids || null == type || toUids.length <= 0) {
                return 0;
            }

            if (0 == addTime) {
                addTime = System.currentTimeMillis() / 1000;
            }

            int result = 0;

            try {

                // Repeated toUids collapse into one id here, so each target is classified and
                // inserted once.
                Set<Long> toUidsSet = new HashSet<Long>(toUids.length);
                for (long toUid : toUids) {
                    toUidsSet.add(toUid);
                }

                if (toUidsSet.isEmpty()) {
                    return 0;
                }

                // 是否存在close_reverse以及close的toUids
                Map<Long, FriendShipType> types = showBiTies(fromUid, ArrayUtil.toLongArr(toUidsSet));

                // 存在对fromUid形成close关系的Uids
                Set<Long> myCloseFriends = new HashSet<Long>();

                // 对fromUid形成close_reverse关系的Uids
                Set<Long> myHalfCloseFriends = new HashSet<Long>();

                // The showBiTies labels split the targets three ways: close ids need nothing,
                // close_reverse ids are upgraded to close on both sides, and the rest become
                // close_initiate. Example: toUids {2, 3, 4}, with 2 close and 3 close_reverse,
                // insert close for 3 and close_initiate for 4.
                if (!types.isEmpty()) {
                    for (Entry<Long, FriendShipType> entry : types.entrySet()) {
                        Long id = entry.getKey();
                        FriendShipType t = entry.getValue();
                        if (null == id || null == t) {
                            continue;
                        }
                        if (t.equals(FriendShipType.close)) {
                            myCloseFriends.add(id);
                        } else if (t.equals(FriendShipType.close_reverse)) {
                            myHalfCloseFriends.add(id);
                        }
                    }
                }

                // Targets that are already close are dropped, and if none remain the call returns
                // 0 without any DB write.
                if (!myCloseFriends.isEmpty()) {
                    toUidsSet.removeAll(myCloseFriends);
                    if (toUidsSet.isEmpty()) {
                        return 0;
                    }
                }

                // 升级为close关系的Uids批量更新到close,并把对方的close_initiate升级为close
                if (!myHalfCloseFriends.isEmpty()) {
                    {
                        long[] myHalfCloseFriendsArr = ArrayUtil.toLongArr(myHalfCloseFriends);
                        // fromUid's close rows are inserted, then updateTies upgrades each
                        // target's close_initiate row toward fromUid and patches their caches on
                        // threadpool. updateTies runs whatever the insert count.
                        int affected = strongTiesDao.insertTies(fromUid, myHalfCloseFriendsArr, addTime, FriendShipType.close);
                        updateTies(myHalfCloseFriendsArr, fromUid, addTime, FriendShipType.close_initiate, FriendShipType.close);
                        if (affected > 0) {
                            // 更新fromUid的close缓存
                            StorageAble.Type t = FriendShipType.lookUpCacheSuffix(FriendShipType.close);
                            String tieKey = StorageAble.getCacheKey(fromUid, t);

                            // 乐观锁投机定时器
                            boolean set = true;
                            int retry = CAS_RETRY;
                            while (true) {
                                if (!set) {
                                    ApiUtil.safeSleep(CAS_RETRY_INTERVAL);
                                }

                                byte[] bTie = memCache.get(tieKey);

                                if (null != bTie) { // for inconsistent cache
                                    UserTies ut = new UserTies(bTie);

                                    long[] uids = ut.getUserIds();
                                    long[] addTimes = ut.getAddTimes();

                                    // Same front-insertion scheme as in CloseTie.createTies, with
                                    // the old times shifted to the tail and the new slots filled
                                    // with addTime.
                                    List<Long> newAddUidsList = new ArrayList<Long>();
                                    for (long uid : uids) {
                                        newAddUidsList.add(uid);

                                    }

                                    for (long toUid : myHalfCloseFriendsArr) {
                                        if (!newAddUidsList.contains(toUid)) {
                                            newAddUidsList.add(0, toUid);
                                        } else {
                                            ApiLogger.warn("CloseInitiateTie.createTies Duplicate toUid=" + toUid + " for fromUid="
                                                    + fromUid + ",type = " + FriendShipType.close);
                                        }
                                    }

                                    long[] newAddUids = ArrayUtil.toLongArr(newAddUidsList);

                                    long[] newAddTimes = new long[newAddUids.length];
                                    System.arraycopy(addTimes, 0, newAddTimes, newAddTimes.length - addTimes.length, addTimes.length);

                                    for (int i = 0; i != newAddTimes.length - addTimes.length; ++i) {
                                        newAddTimes[i] = addTime;
                                    }

                                    ut.setUserIds(newAddUids);
                                    ut.setAddTimes(newAddTimes);
                                    ut.setCount(newAddUids.length);

                                    set = memCache.set(tieKey, ut.toBytes(), DEFAULT_EXPIRE_DATA);

                                }

                                if (set) {
                                    break;
                                }

                                if (--retry <= 0) {
                                    break;
                                }
                            }

                            // log error
                            if (!set) {
                                logErrorWhenCASFailed(fromUid, myHalfCloseFriendsArr, true);
                            }

                        }

                        // result sums the rows inserted in both branches and is returned at the
                        // end.
                        result += affected;

                    }
                }

                // 只存在close_initiate的Uids批量更新到close_initiate
                // 需更新memcache
                toUidsSet.removeAll(myHalfCloseFriends);
                // close_reverse targets are removed so the remainder gets close_initiate. An empty
                // remainder returns the count from the close branch.
                if (toUidsSet.isEmpty()) {
                    return result;
                }

                {
                    long[] restUids = ArrayUtil.toLongArr(toUidsSet);
                    // The remaining targets get close_initiate rows, and fromUid's close_initiate
                    // list is patched with the same front-insertion scheme.
                    int affected = strongTiesDao.insertTies(fromUid, restUids, addTime, FriendShipType.close_initiate);

                    if (affected > 0) {

                        // 更新fromUid的close_initiate缓存
                        StorageAble.Type t = FriendShipType.lookUpCacheSuffix(FriendShipType.close_initiate);
                        String tieKey = StorageAble.getCacheKey(fromUid, t);

                        // 乐观锁投机定时器
                        boolean set = true;
                        int retry = CAS_RETRY;
                        while (true) {
                            if (!set) {
                                ApiUtil.safeSleep(CAS_RETRY_INTERVAL);
                            }

                            byte[] bTie = memCache.get(tieKey);

                            if (null != bTie) { // for inconsistent cache
                                UserTies ut = new UserTies(bTie);

                                long[] uids = ut.getUserIds();
                                long[] addTimes = ut.getAddTimes();

                                List<Long> newAddUidsList = new ArrayList<Long>();
                                for (long uid : uids) {
                                    newAddUidsList.add(uid);

                                }

                                for (long toUid : restUids) {
                                    if (!newAddUidsList.contains(toUid)) {
                                        newAddUidsList.add(0, toUid);
                                    } else {
                                        ApiLogger.warn("CloseInitiateTie.createTies Duplicate toUid=" + toUid + " for fromUid="
                                                + fromUid + ",type = " + FriendShipType.close_initiate);
                                    }
                                }

                                long[] newAddUids = ArrayUtil.toLongArr(newAddUidsList);

                                long[] newAddTimes = new long[newAddUids.length];
                                System.arraycopy(addTimes, 0, newAddTimes, newAddTimes.length - addTimes.length, addTimes.length);

                                for (int i = 0; i != newAddTimes.length - addTimes.length; ++i) {
                                    newAddTimes[i] = addTime;
                                }

                                ut.setUserIds(newAddUids);
                                ut.setAddTimes(newAddTimes);
                                ut.setCount(newAddUids.length);

                                set = memCache.set(tieKey, ut.toBytes(), DEFAULT_EXPIRE_DATA);

                            }

                            if (set) {
                                break;
                            }

                            if (--retry <= 0) {
                                break;
                            }
                        }

                        // log error
                        if (!set) {
                            logErrorWhenCASFailed(fromUid, restUids, true);
                        }
                    }
                    // Counted whether or not the cache write succeeded, because the result
                    // reflects DB inserts only.
                    result += affected;
                }
            } catch (DataAccessException e) {
                // A DB error from either branch, including one rethrown by updateTies, ends up
                // here, and result is returned as it stood before the failure.
                ApiLogger.error(new StringBuilder(128).append("CloseInitiateTie.createTies failed due to DB error: "), e);
            }

            return result;
        }


        @Override
        public boolean destroyTie(long fromUid, long toUid, FriendShipType type) {

            // Only fromUid's close_initiate row and cached list are removed. toUid's lists are
            // left as they are.
            return defaultCallable.destroyTie(fromUid, toUid, FriendShipType.close_initiate);
        }

        @Override
        public int destroyTies(long fromUid, long[] toUids, FriendShipType type) {

            final int result;
            // Delegates to DefaultTie with close_initiate, whatever type was passed.
            result = defaultCallable.destroyTies(fromUid, toUids, FriendShipType.close_initiate);

            return result;
        }
    }

    /**
     * Reads one target's close_initiate list for showBiTies. getTies never returns null, so the
     * future yields an empty tie when the list is absent, and a cache miss also writes the DB copy
     * back.
     */
    private final class UserTieFutureCallable implements Callable<UserTies> {

        private long uid;

        protected UserTieFutureCallable(long uid) {
            this.uid = uid;
        }

        @Override
        public UserTies call() throws Exception {
            UserTies ut = getTies(uid, new FriendShipType[] { FriendShipType.close_initiate });
            return ut;
        }
    }

    /**
     * Cache-only half of updateTies for one uid. It removes toUid from uid's prev list and
     * prepends it to the curr list with addTime, using the same retry loop as updateTie. It never
     * touches the DB, because updateTies has already changed the rows before scheduling it.
     */
    private final class UserTieUpdateRunnable implements Runnable {

        private long uid;
        private long toUid;
        private final FriendShipType prev;
        private final FriendShipType curr;
        private final long addTime;

        protected UserTieUpdateRunnable(long uid, long toUid, FriendShipType prev, FriendShipType curr, long addTime, StrongTiesDao dao,
                CacheAble<byte[]> cache) {
            this.uid = uid;
            this.toUid = toUid;
            this.prev = prev;
            this.curr = curr;
            this.addTime = addTime;
        }

        @Override
        public void run() {
            // 2.1 更新uid在prevType下MC里的关系列表，移除toUid
            StorageAble.Type t = FriendShipType.lookUpCacheSuffix(prev);
            String tiePrevKey = StorageAble.getCacheKey(uid, t);

            // 乐观锁投机定时器
            boolean set = true;
            int retry = CAS_RETRY;
            while (true) {
                if (!set) {
                    ApiUtil.safeSleep(CAS_RETRY_INTERVAL);
                }

                byte[] bTie = memCache.get(tiePrevKey);

                if (null != bTie) {
                    UserTies ut = new UserTies(bTie);

                    long[] uids = ut.getUserIds();
                    long[] addTimes = ut.getAddTimes();

                    if (null == uids) {
                        break;
                    }

                    long[] newUids = null;
                    long[] newAddTimes = null;

                    // Example: a prev list [4, 7, 9] and toUid 7 leave [4, 9]. An absent toUid
                    // counts as done and writes nothing.
                    int index = ArrayUtils.indexOf(uids, toUid);
                    if (-1 == index) {
                        ApiLogger.warn("UserTieUpdateRunnable non-exist toUid=" + toUid + " for fromUid=" + uid + ",prevType = " + prev);
                        set = true;
                        break;
                    }

                    newUids = ArrayUtils.remove(uids, index);
                    newAddTimes = ArrayUtils.remove(addTimes, index);

                    ut.setUserIds(newUids);
                    ut.setAddTimes(newAddTimes);
                    ut.setCount(newUids.length);

                    set = memCache.set(tiePrevKey, ut.toBytes(), DEFAULT_EXPIRE_DATA);
                }

                if (set) {
                    break;
                }

                if (--retry <= 0) {
                    break;
                }

            }

            // log error
            if (!set) {
                logErrorWhenCASFailed(uid, new long[] { toUid }, false);
            }

            // 2.2 更新uid在currType下MC里的关系列表，加入toUid
            StorageAble.Type ct = FriendShipType.lookUpCacheSuffix(curr);
            if (null != ct) { // 确保有cacheSuffix
                String tieCurrKey = StorageAble.getCacheKey(uid, ct);

                // 乐观锁投机定时器
                set = true;
                retry = CAS_RETRY;
                while (true) {
                    if (!set) {
                        ApiUtil.safeSleep(CAS_RETRY_INTERVAL);
                    }

                    byte[] bTie = memCache.get(tieCurrKey);

                    if (null != bTie) {
                        UserTies ut = new UserTies(bTie);

                        long[] uids = ut.getUserIds();
                        long[] addTimes = ut.getAddTimes();

                        // The identity test on the returned array spots a toUid already in the
                        // curr list, and the loop then ends without writing.
                        long[] newUids = addLongElementToLongArr(uids, 0, toUid);

                        if (newUids == uids) { // 证明有重复id
                            ApiLogger.warn("UserTieUpdateRunnable Duplicate toUid=" + toUid + " for fromUid=" + uid + ",currType = "
                                    + curr);
                            set = true;
                            break;
                        }

                        long[] newAddTimes = ArrayUtils.add(addTimes, 0, addTime);

                        ut.setUserIds(newUids);
                        ut.setAddTimes(newAddTimes);
                        ut.setCount(newUids.length);

                        set = memCache.set(tieCurrKey, ut.toBytes(), DEFAULT_EXPIRE_DATA);
                    }

                    if (set) {
                        break;
                    }

                    if (--retry <= 0) {
                        break;
                    }

                }

                // log error
                if (!set) {
                    logErrorWhenCASFailed(uid, new long[] { toUid }, true);
                }
            }
        }

    }

    /**
     * Task used by CloseTie.destroyTies to delete operationId's tie toward targetId through
     * DefaultTie on threadpool, so each reverse removal updates both the DB and the cache.
     */
    private final class UserTieDestroyCallable implements Callable<Boolean> {

        private long operationId;
        private long targetId;
        private FriendShipType type;

        private UserTieDestroyCallable(long operationId, long targetId, FriendShipType type) {
            this.operationId = operationId;
            this.targetId = targetId;
            this.type = type;
        }

        @Override
        public Boolean call() throws Exception {
            // 从操作人的关系列表中去除操作目标
            return defaultCallable.destroyTie(operationId, targetId, type);
        }
    }

    /**
     * 先查MC，未命中再查DB并回写MC
     */
    private UserTies doGetTie(long fromUid, FriendShipType type) {
        // Invalid arguments give null here, unlike the public readers, which substitute an empty
        // tie.
        if (fromUid <= 0 || null == type) {
            return null;
        }

        UserTies ut = null;
        try {
            ut = doGetTiesFromMC(fromUid, type);
            if (null == ut) {
                // On a cache miss the DB copy is written back without an expiry argument, so later
                // reads hit the cache. A DB error leaves ut null and is only logged.
                ut = doGetTiesFromDB(fromUid, type);
                if (null != ut) {
                    StorageAble.Type t = FriendShipType.lookUpCacheSuffix(type);
                    if (null != t) {
                        String tieKey = StorageAble.getCacheKey(fromUid, t);
                        byte[] bValue = ut.toBytes();
                        memCache.set(tieKey, bValue);
                    }
                }
            }
        } catch (DataAccessException e) {
            ApiLogger.error("StrongTiesService.doGetTie failed due to DB error: ", e);
        }
        return ut;
    }

    private Map<FriendShipType, UserTies> doGetTies(long fromUid, FriendShipType[] types) {
        if (fromUid <= 0 || null == types || types.length == 0) {
            return null;
        }

        // Types that are already cached come from one multi-get, and only the types still missing
        // are loaded from the DB. Example: for types {close, close_initiate} with only close
        // cached, close_initiate is read from the DB and then cached.
        Map<FriendShipType, UserTies> result = doGetTiesFromMC(fromUid, types);

        List<FriendShipType> residual = new ArrayList<FriendShipType>();

        for (FriendShipType type : types) {
            UserTies ut = result.get(type);
            if (null == ut) {
                residual.add(type);
            }
        }

        if (residual.size() > 0) {
            Map<FriendShipType, UserTies> mResidual = doGetTiesFromDB(fromUid, residual.toArray(new FriendShipType[0]));
            if (null != mResidual) {
                // 更新剩下的mc
                for (Entry<FriendShipType, UserTies> entry : mResidual.entrySet()) {
                    FriendShipType t = entry.getKey();
                    UserTies u = entry.getValue();

                    // Entries of type none are not cached. doGetTiesFromDB uses such an empty tie
                    // as its placeholder when the DB call fails, so a failure is not stored as
                    // data.
                    if (u.getType() == FriendShipType.none ) {
                        continue;
                    }

                    memCache.set(StorageAble.getCacheKey(fromUid, FriendShipType.lookUpCacheSuffix(t)), u.toBytes());
                }

                // Placeholders still go into the result, so sortUserTiesMap sees an empty list for
                // a failed type and merges the others.
                result.putAll(mResidual);
            }
        }

        return result;
    }

    /**
     * Returns null both when the type has no cache suffix and when the key is missing, and
     * doGetTie treats either case as a miss.
     */
    private UserTies doGetTiesFromMC(long fromUid, FriendShipType type) throws IllegalArgumentException {
        UserTies ut = null;
        if (null == type) {
            throw new IllegalArgumentException("StrongTiesService.doGetTiesFromMC got illegal params");
        }

        {
            StorageAble.Type t = FriendShipType.lookUpCacheSuffix(type);
            if (null != t) {
                // 找到其中一个cache key
                String tieKey = StorageAble.getCacheKey(fromUid, t);

                // get value
                byte[] bValue = memCache.get(tieKey);

                if (null != bValue) {
                    ApiLogger.debug("doGetTiesFromMC hit MC");
                    ut = new UserTies(bValue);
                    if (null != ut) {
                        return ut;
                    }
                }
            }
        }

        return ut;
    }

    /**
     * DB errors are logged and rethrown, so doGetTie's handler decides the outcome, which is a
     * null result.
     */
    private UserTies doGetTiesFromDB(long fromUid, FriendShipType type) throws IllegalArgumentException, DataAccessException {
        if (null == type) {
            throw new IllegalArgumentException("StrongTiesService.doGetTiesFromDB got illegal params");
        }
        UserTies ut = null;
        try {
            ut = strongTiesDao.getTies(fromUid, type);
            return ut;

        } catch (DataAccessException de) {
            ApiLogger.error("StrongTiesService.doGetTiesFromDB failed due to DB error:", de);
            throw de;
        }

    }

    /**
     * Keys are built in the order of types, so index i of multiKeys and index i of types refer to
     * the same type when results are mapped back.
     */
    private Map<FriendShipType, UserTies> doGetTiesFromMC(long fromUid, FriendShipType[] types) throws IllegalArgumentException {
        Map<FriendShipType, UserTies> result = new HashMap<FriendShipType, UserTies>();
        if (null == types || types.length == 0) {
            throw new IllegalArgumentException("StrongTiesService.doGetTiesFromMC got illegal params");
        }

        {
            // 组装keys
            String[] multiKeys = new String[types.length];
            for (int i = 0; i != types.length; ++i) {
                StorageAble.Type t = FriendShipType.lookUpCacheSuffix(types[i]);
                String key = StorageAble.getCacheKey(fromUid, t);
                multiKeys[i] = key;
            }

            // 从MC批量查询
            Map<String, byte[]> cacheResults = memCache.getMulti(multiKeys);

            // A null multi-get result leaves an empty map, which makes doGetTies load every type
            // from the DB.
            if (null != cacheResults) {
                ApiLogger.debug("doGetTiesFromMC hit MC");
                result = new HashMap<FriendShipType, UserTies>(types.length);
                for (int i = 0; i != multiKeys.length; ++i) {
                    byte[] bValue = cacheResults.get(multiKeys[i]);
                    if (null != bValue) {
                        UserTies ut = new UserTies(bValue);
                        if (null != ut) {
                            result.put(types[i], ut);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Each type is read separately. A DB error for one type is logged and that type gets an empty
     * tie of type none, so the other types still load.
     */
    private Map<FriendShipType, UserTies> doGetTiesFromDB(long fromUid, FriendShipType[] types) throws IllegalArgumentException {
        Map<FriendShipType, UserTies> result = new HashMap<FriendShipType, UserTies>();
        if (null == types || types.length == 0) {
            throw new IllegalArgumentException("StrongTiesService.doGetTiesFromDB got illegal params");
        }

        {
            for (FriendShipType type : types) {
                UserTies ut = null;
                try {
                    ut = strongTiesDao.getTies(fromUid, type);
                    if (null != ut) {
                        result.put(type, ut);
                    }
                } catch (DataAccessException e) {
                    ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.SERVICE,
                            "java.util.Map doGetTiesFromDB(long, FriendShipType[])", FriendshipStatLogUtil.FriendshipHallMark.QUERY)
                            .detail(Pair.of("DataAccessException", e.getCause())).detail(Pair.of("fromUid", fromUid)).detail(
                                    Pair.of("type", type)).build(), e);
                    result.put(type, UserTies.newEmptyUserTies(fromUid, FriendShipType.none));
                }
            }

        }

        return result;
    }

    /**
     * Returns orig itself when element is already present, and callers rely on that identity to
     * detect duplicates. A null array becomes a one-element array, a one-element array is compared
     * directly, and longer arrays are checked through a hash set. Example: [3, 5] with 7 at index
     * 0 gives [7, 3, 5]; with 5 it gives the same [3, 5] instance.
     */
    private long[] addLongElementToLongArr(long[] orig, int index, long element) {
        if (null == orig) {
            return new long[] { element };
        } else if (orig.length == 1) {
            if (orig[0] == element) {
                return orig;
            }
            return ArrayUtils.add(orig, index, element);
        } else {
            Set<Long> temp = new HashSet<Long>();
            for (long l : orig) {
                temp.add(l);
            }
            if (temp.contains(element)) {
                return orig;
            }
            return ArrayUtils.add(orig, index, element);
        }

    }

    /**
     * Flattens all lists into one id-to-time map, then orders it by time with the newest first. An
     * id present in several lists keeps the time from whichever list the map iteration visits
     * last. Example: close [5 at 100] and close_initiate [8 at 200, 2 at 50] merge to [8, 5, 2]
     * with times [200, 100, 50].
     */
    private UserTies sortUserTiesMap(final long fromUid, final Map<FriendShipType, UserTies> map) {

        Map<Long, Long> strech = new HashMap<Long, Long>();

        for (UserTies ut : map.values()) {
            long[] uids = ut.getUserIds();
            long[] addTimes = ut.getAddTimes();

            // uids and addTimes are read as parallel arrays, with position i of one matching
            // position i of the other.
            for (int i = 0; i != uids.length; ++i) {
                strech.put(uids[i], addTimes[i]);
            }
        }

        List<Map.Entry<Long, Long>> result = sortMapByValue(strech, true);

        UserTies ut = null;
        if (!result.isEmpty()) {
            long[] uids = new long[result.size()];
            long[] times = new long[result.size()];

            Iterator<Map.Entry<Long, Long>> iter = result.iterator();

            int i = 0;
            while (iter.hasNext()) {
                Map.Entry<Long, Long> entry = iter.next();
                uids[i] = entry.getKey();
                times[i] = entry.getValue();

                ++i;
            }
            // The merged list is typed mix because it spans several types. An empty merge gives
            // type none instead.
            ut = new UserTies(fromUid, uids, times, uids.length, FriendShipType.mix);

        } else {
            ut = UserTies.newEmptyUserTies(fromUid, FriendShipType.none);
        }

        return ut;
    }

    // provide a sortedMapByValue for tie
    private List<Map.Entry<Long, Long>> sortMapByValue(Map<Long, Long> value, final boolean reverse) {
        // Sorting uses the sign of the difference between the two times. With reverse true the
        // sign flips, so larger times come first. Equal times keep their entry-set order, because
        // Collections.sort is stable.
        List<Map.Entry<Long, Long>> list = new LinkedList<Map.Entry<Long, Long>>(value.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<Long, Long>>() {
            @Override
            public int compare(Map.Entry<Long, Long> o1, Map.Entry<Long, Long> o2) {
                int multi = 1;
                if (reverse) {
                    multi = -1;
                }
                long attTime1 = o1.getValue();
                long attTime2 = o2.getValue();

                long result = attTime1 - attTime2;
                if (result == 0) {
                    return 0;
                } else if (result > 0) {
                    return multi;
                } else {
                    return -1 * multi;
                }

            }

        });
        return list;
    }

    /**
     * operation true writes "adding" and false writes "deling", followed by the ids concerned.
     */
    private void logErrorWhenCASFailed(long fromUid, long[] toUids, boolean operation) {

        StringBuilder sb = new StringBuilder(64);
        sb.append("set cas cache for uid ").append(fromUid).append(" when ");

        if (operation) {
            sb.append("adding ");
        } else {
            sb.append("deling ");
        }

        sb.append(Arrays.toString(toUids));
        ApiLogger.error(sb.toString());

    }

    /**
     * The cache is required, so a null argument throws here rather than at first use.
     */
    public void setMemCache(CacheAble<byte[]> memCache) {
        if (null == memCache) {
            throw new NullPointerException("StrongTiesService.setMemCache param memCache == null");
        }
        this.memCache = memCache;
    }

    /**
     * The DAO is required in the same way, and a null argument throws at injection time.
     */
    public void setStrongTiesDao(StrongTiesDao strongTiesDao) {
        if (null == strongTiesDao) {
            throw new NullPointerException("StrongTiesService.setStrongTiesDao param strongTiesDao == null");
        }
        this.strongTiesDao = strongTiesDao;
    }

    /**
     * Unlike the other setters this accepts null. friendService is used only by getTies when
     * allowFilteredUid is true.
     */
    public void setFriendService(FriendService friendService) {
        this.friendService = friendService;
    }

    /**
     * Edits only fromUid's cached list for type, never the DB. operation -1 removes toUid, 1
     * prepends it with the current time in seconds, and any other value logs a warning and stops.
     * Removing an absent id or adding a present one still rewrites the list unchanged. A missing
     * key or a type without a suffix does nothing.
     */
    private void clearCloseFriendMC(long fromUid, long toUid, FriendShipType type, int operation) {
        try {
            StorageAble.Type t = FriendShipType.lookUpCacheSuffix(type);
            if (null != t) {
                String tieKey = StorageAble.getCacheKey(fromUid, t);

                // 乐观锁投机定时器
                boolean set = true;
                int retry = CAS_RETRY;
                while (true) {
                    if (!set) {
                        ApiUtil.safeSleep(CAS_RETRY_INTERVAL);
                    }

                    byte[] bTie = memCache.get(tieKey);

                    if (null != bTie) {
                        UserTies ut = new UserTies(bTie);

                        long[] uids = ut.getUserIds();
                        long[] addTimes = ut.getAddTimes();

                        if (null == uids) {
                            break;
                        }

                        long[] newUids = uids;
                        long[] newAddTimes = addTimes;

                        int index = ArrayUtils.indexOf(uids, toUid);

                        // The -1 and 1 values mirror the minus-one and plus-one cache moves that
                        // updateTies describes. Any other value falls to the warning branch.
                        if (operation == -1) {
                            if (-1 != index) {
                                newUids = ArrayUtils.remove(uids, index);
                                newAddTimes = ArrayUtils.remove(addTimes, index);
                            }
                        } else if (operation == 1) {
                            if (-1 == index) {
                                newUids = ArrayUtils.add(uids, 0, toUid);
                                // Added ids get the current time in seconds, not a caller-supplied
                                // time.
                                newAddTimes = ArrayUtils.add(addTimes, 0, System.currentTimeMillis() / 1000);
                            }
                        } else {
                            ApiLogger.warn("DefaultTie.destroyTie non-exist toUid=" + toUid + " for fromUid=" + fromUid + ",type = "
                                    + type);

                            set = true;
                            break;
                        }

                        ut.setUserIds(newUids);
                        ut.setAddTimes(newAddTimes);
                        ut.setCount(newUids.length);

                        set = memCache.set(tieKey, ut.toBytes(), DEFAULT_EXPIRE_DATA);
                    }

                    if (set) {
                        break;
                    }

                    if (--retry <= 0) {
                        break;
                    }
                }

                // log error
                if (!set) {
                    logErrorWhenCASFailed(fromUid, new long[] { toUid }, false);
                }
            }
        } catch (DataAccessException e) {
            ApiLogger.error(new StringBuilder(128).append("DefaultTie.destroyTie failed due to DB error: "), e);
        }
    }

    @Override
    public void clearTieMC(long fromUid, long toUid, FriendShipType type, int operation) {
        // close_initiate edits a single direction, while close edits both. For close with
        // operation 1, the caches move only when showBiTies reports close_reverse, meaning toUid's
        // close_initiate list holds fromUid: fromUid then leaves that list and each user is
        // prepended to the other's close list. Other types and other operation values do nothing.
        if (type == FriendShipType.close_initiate) {
            clearCloseFriendMC(fromUid, toUid, type, operation);
        } else if (type == FriendShipType.close) {
            if (operation == 1) {
                // showBiTies is bounded by TIMEOUT ms. An empty result on timeout leaves the
                // cached lists unchanged.
                Map<Long, FriendShipType> relationShipMap = showBiTies(fromUid, new long[] { toUid });
                if (relationShipMap != null) {
                    FriendShipType t = relationShipMap.get(toUid);
                    if (FriendShipType.close_reverse.equals(t)) {
                        clearCloseFriendMC(toUid, fromUid, FriendShipType.close_initiate, -1);
                        clearCloseFriendMC(fromUid, toUid, type, operation);
                        clearCloseFriendMC(toUid, fromUid, type, operation);
                    }
                }
            } else if (operation == -1) {
                // Removal of close touches both users' close lists, with no check of the current
                // state, because each removal of an absent id is harmless.
                clearCloseFriendMC(fromUid, toUid, type, operation);
                clearCloseFriendMC(toUid, fromUid, type, operation);
            }
        }
    }

    /**
     * Waits TIMEOUT ms for the future. An interrupt, an exception thrown inside the task or a
     * timeout all return defultValue, and the latter two also log a warning. The task is not
     * cancelled, so it can still finish later on threadpool_timeout.
     */
    private <T> T returnResultWithTimeout(Future<T> future, T defultValue) {
        T result = defultValue;
        try {
            result = future.get(TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // do nothing
        } catch (ExecutionException e) {
            ApiLogger.warn("Callable has aborted", e);
        } catch (TimeoutException e) {
            ApiLogger.warn("Callable has timed out", e);
        }
        return result;
    }
}

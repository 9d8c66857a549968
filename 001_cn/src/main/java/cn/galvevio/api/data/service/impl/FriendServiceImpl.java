/*
 * Implements the friendship service: it reads a user's followings, followers, mutual follows,
 * remarks, mutes and private follows, and it writes follow and unfollow changes. Reads go through
 * a few helpers (doGetFriends, doGetBothFriend, doGetFollowers). These consult memcached, the
 * attention and mutual-follow services or the HBase fan store, and two switches can move them onto
 * a thread pool with a short wait and a retry loop. Writes first change the following rows through
 * FollowingDao, then mirror the change into the fan store, the counters, the mutual lists and the
 * pinned list, and finally patch or evict caches through addAttention or delAttention. init must
 * run after the setters: it starts a once-per-second task that fills friendsLocalCache, which
 * checkFriends and isFriend consult before anything else.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.IpConvert;
import cn.galvevio.api.commons.util.SecondTimer;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.FollowingDao;
import cn.galvevio.api.data.model.AttentionResult;
import cn.galvevio.api.data.model.PageAttentionResult;
import cn.galvevio.api.data.model.Pair;
import cn.galvevio.api.data.service.AggregateCounterService;
import cn.galvevio.api.data.service.BothFriendService;
import cn.galvevio.api.data.service.FansHBaseService;
import cn.galvevio.api.data.service.FansHbaseRPC;
import cn.galvevio.api.data.service.FriendAttentionService;
import cn.galvevio.api.data.service.FriendService;
import cn.galvevio.api.data.service.PageFriendService;
import cn.galvevio.api.data.service.RemarkService;
import cn.galvevio.api.data.service.TopFriendService;
import cn.galvevio.api.data.service.TouristGraphService;
import cn.galvevio.api.data.service.task.CheckFriendFansDiffHelper;
import cn.galvevio.api.data.service.task.CommentBatchCheckHelper;
import cn.galvevio.api.data.statistics.FollowersLeveledCacheStatistics;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.StorageAble.Type;
import cn.galvevio.api.data.switching.InternalSwitch;
import cn.galvevio.api.data.switching.InternalSwitchFactory;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.user.UserFriendShipAttributes;
import cn.galvevio.api.user.UserFriendShipCarrier;
import cn.galvevio.api.util.FriendAttentionUtil;
import cn.galvevio.api.util.FriendshipStatLogItem;
import cn.galvevio.api.util.FriendshipStatLogUtil.FriendshipHallMark;
import cn.galvevio.api.util.FriendshipStatLogUtil.FriendshipStatModule;
import cn.galvevio.api.util.FriendshipsUtil;
import cn.galvevio.api.util.UserRegulationCheck;
import cn.norvanor.memcached.CasValue;

import com.carrotsearch.hppc.LongArrayList;
import com.carrotsearch.hppc.cursors.LongCursor;
import com.carrotsearch.hppc.procedures.LongProcedure;
import com.codahale.metrics.Counter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.primitives.Longs;
import com.weibo.api.auth.whitelist.WhiteIP;
import com.weibo.api.auth.whitelist.WhiteListService;
import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.api.usercount.service.UserExtCountService;
import com.weibo.graph.metrics.InternalMetricsFactory;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.model.Mute;
import com.weibo.graph.model.Mute.Scope;
import com.weibo.graph.model.Mutes;
import com.weibo.graph.model.Private;
import com.weibo.graph.model.Privates;
import com.weibo.graph.model.TouristUser;
import com.weibo.graph.service.AccountTimelineSmartService;
import com.weibo.graph.service.MuteService;
import com.weibo.graph.service.PrivateService;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.util.GraphConstans;
import com.weibo.graph.util.LongArray;
import com.weibo.graph.util.ThreadPoolWrapper.WeiboThreadPool;
import com.weibo.graph.util.paginate.ValuePaginator;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nullable;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.springframework.dao.DataAccessException;

import redis.clients.jedis.exceptions.JedisException;

/**
 * 好友相关关系存取接口实现
 */
public class FriendServiceImpl implements FriendService {

	/**
	 * When enabled, the create and destroy methods call changeAttentionCounter after a successful
	 * database write, so follower, following and bi-follower counters track the change.
	 */
	private static final InternalSwitch updateAttentionCountGraph = InternalSwitchFactory.getInstance(
			"updateAttentionCountGraph", true);
	/**
	 * Read only by changeAttentionCounter, where it adds one extra debug line per counter update.
	 */
	private static final InternalSwitch printAttentionCounterLog = InternalSwitchFactory.getInstance(
			"printAttentionCounterLog", false);
	
	/**
	 * Consulted in doGetFollowersFromDatabase: when the HBase fan read reports failure through its
	 * flag array and this is enabled, a following/fans diff check is started for that user.
	 */
	private static final InternalSwitch useHbaseForFansCheck = InternalSwitchFactory.getInstance(
			"useHbaseForFansCheck", true);
	/**
	 * Read only by isReadFansHbase, which no method shown here calls.
	 */
	private static final InternalSwitch useHbaseForFansRead = InternalSwitchFactory.getInstance(
			"useHbaseForFansRead", true);
	/**
	 * Gates addFansHbase and the add-time lookups and fan deletions in the destroy methods;
	 * delFansHbase itself does not check it.
	 */
	private static final InternalSwitch useHbaseForFansWrite = InternalSwitchFactory.getInstance(
			"useHbaseForFansWrite", true);
	/**
	 * When enabled, delBothFriend and delBothFriends confirm the mutual relation in the database
	 * before removing it; otherwise they remove without checking.
	 */
	private static final InternalSwitch checkBeforeDeleteBothfriends = InternalSwitchFactory.getInstance(
			"checkBeforeDeleteBothfriends", true);

	/**
	 * When open, getFilteredFriendIds neither reads nor writes the residual cache and does not
	 * subtract mutes, and getSecretAttentionIds returns null.
	 */
	private static final Switcher allFriendsWithoutSecret = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
			.getSwitcherManager()
			.registerSwitcher("graph.getAllFriendsWithoutSecret.switcher", false);
	// 打开异步(future task)获取好友 开关
    private static final Switcher getFriendsEnableFutureTask = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
			.getSwitcherManager()
			.registerSwitcher("graph.getfriendsfuturetask.switcher", false);
    // 打开异步(future task)查询好友 开关
    private static final Switcher checkFriendsEnableFutureTask = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
			.getSwitcherManager()
			.registerSwitcher("graph.checkfriendsfuturetask.switcher", false);
    
    // 优化线程池开关
    private static final InternalSwitch ENABLED_NEWPOOL_SERVICE = InternalSwitchFactory.getInstance("useNewPoolFriendService", false);

	/**
	 * Injected through setGraphPool and registered with StatLog in init; the async branches submit
	 * here whenever ENABLED_NEWPOOL_SERVICE is off.
	 */
	private ThreadPoolExecutor graphPool;
	/**
	 * Second pool, used when ENABLED_NEWPOOL_SERVICE is on: core 10 threads, at most 70, 60 second
	 * keep-alive, a bounded queue of 100. A submit failure throws inside each retry's try block,
	 * so it is logged and counts as one spent attempt.
	 */
	private ThreadPoolExecutor graphPool_weibo = new WeiboThreadPool(10, 70, 60L, TimeUnit.SECONDS,
			new ArrayBlockingQueue<Runnable>(100)).setPoolName("graphPool-weibo").setStep(1000);
	
	/**
	 * Milliseconds each async attempt waits in futureTask.get; with RETRY_TIME of 2, a caller of
	 * checkFriends, isFriend or the do-get helpers can wait about 200 ms before receiving the
	 * empty or invalid fallback. getUltimateFriendIds uses Constants.OP_SOCIAL_GRAPH instead.
	 */
	private int asyncWaitTime = 100;
	/**
	 * Number of submit-and-wait attempts in every async branch before it gives up and returns its
	 * fallback value.
	 */
	public static final int RETRY_TIME = 2;
	
	/**
	 * Timing monitor wrapped around getUltimateFriendIds; start, mark and end must be called in
	 * that order on the same stamps list.
	 */
	public static final UseTimeStasticsMonitor friendServiceFeedListMonitor = new UseTimeStasticsMonitor(
			"friendServiceFeedListMonitor");
	public static final UseTimeStasticsMonitor userFilterMonitor = new UseTimeStasticsMonitor("userFilterMonitor");
	/**
	 * Timing monitor wrapped around the doGetFollowers call inside getFollowers.
	 */
	public static final UseTimeStasticsMonitor followersListMonitor = new UseTimeStasticsMonitor("followersListMonitor");
	public static final UseTimeStasticsMonitor recommendMonitor = new UseTimeStasticsMonitor("recommendMonitor");
	public static final int MC_CACHE_MIN_LEN = 20;
	// 取最新Fans时返回的数目
	public static final int FANS_MOST_FETCH_CACHE = 10;
	/**
	 * Operation codes for the cache-patching methods; clearAttentionMC only patches follower and
	 * source caches for these two values and treats any other value as neither.
	 */
	public static final int OPERATION_ADD = 1;
	public static final int OPERATION_DEL = -1;
	// 接入默认源
	public static final int DEFAULT_APPID = 1;

	// 白名单本地缓存的刷新间隔（秒）
	private static final long reloadPeriod = 1; // 1秒钟
	/**
	 * Holds the mute-filtered ("residual") following and mutual lists; clearFiltedCache deletes
	 * both keys whenever a follow, unfollow or mute change may have altered them.
	 */
	private CacheAble<byte[]> friendshipsMemCache;
	/**
	 * Follower lists keyed by graph_followers_list; read by doGetFollowers and
	 * doGetFollowersForeMost, filled by read-through with a one-day expiry and patched in place by
	 * updateFollowersCacheCAS.
	 */
	private CacheAble<byte[]> followersMemCache;
	/**
	 * Stores the source-attribute carriers for both directions (friends_source and
	 * followers_source keys), plus the remark key that setRemark deletes.
	 */
	private CacheAble<byte[]> graphSourceMemCache;
	/**
	 * The setter accepts null, so every use below checks for null first and simply skips caching
	 * when it is absent.
	 */
	private CacheAble<byte[]> fanMostMemCache;
	private FriendAttentionService friendAttentionService;
	private BothFriendService bothFriendService;
	
	/**
	 * Created lazily by the scheduled task in init and rebuilt each second; maps each whitelisted
	 * uid to a set of the uids it follows. When a uid is present, checkFriends and isFriend answer
	 * from this set alone.
	 */
	private ConcurrentHashMap<Long, Set<Long>> friendsLocalCache;
	
	private WhiteListService whiteListService;
	private TopFriendService topFriendService;
	private PageFriendService pageFriendService;
	/**
	 * Name of the whitelist whose entries' ip strings are parsed as uids for friendsLocalCache.
	 */
	private static final String WL_CF_UID = "checkfriends_uid_wl"; 
	
	/**
	 * Static, so every instance shares this single thread; each call to init schedules one more
	 * refresh task on it.
	 */
	protected static ScheduledExecutorService scheduledExecutorService;
	
	static {
		// One thread is enough because the only scheduled work is the whitelist refresh, which
		// runs at a fixed rate.
		scheduledExecutorService = Executors.newScheduledThreadPool(1);
	}

	// DI injected
	private FollowingDao followingDao;
	/**
	 * Fan store client for HBase: reads follower pages and attributes, and adds and deletes fan
	 * rows; its add-time argument is in milliseconds.
	 */
	private FansHbaseRPC fansHbaseRPC;
	/**
	 * Used only by doGetFollowersForeMost to read fans ordered by registration time.
	 */
	private FansHBaseService fansHBaseService;
	/**
	 * Bi-follower counters, changed one step at a time by changeAttentionCounter.
	 */
	private UserExtCountService userExtCountService;
	/**
	 * Follower and following counters; also read by doGetFollowersForeMost to choose between cache
	 * and HBase, and by updateFollowersCacheCAS for the 5000 rebuild.
	 */
	private AggregateCounterService aggregateCounterService;
	/**
	 * Answers follow checks when the source uid is a tourist user, in checkFriends and isFriend.
	 */
	private TouristGraphService touristGraphService;

	// With fully injection of private service, the dependency of all secret
	// attention features has become private services.
	private PrivateService privateService;

	/**
	 * Stores remarks; every remark read and write below goes through it except the deprecated
	 * setRemark.
	 */
	private RemarkService remarkService;
	/**
	 * Source of mutes; the filtered-list methods subtract its FOLLOWINGS or BI_FOLLOWINGS entries
	 * and the filter methods write to it.
	 */
	private MuteService muteService;

	/**
	 * clearAttentionMC clears the account timeline for fromUid through it after each cache update.
	 */
	private AccountTimelineSmartService accountTimelineSmartService;

	// Level 2 memcached statistics
	private FollowersLeveledCacheStatistics leveledStats;

	/**
	 * Must run once after injection: it schedules the whitelist refresh, registers both pools for
	 * statistics and calls FriendAttentionUtil.getSwitchRange.
	 */
	protected void init() {
		ApiLogger.info("FriendServiceImpl init success.");
		// The first run comes 60 seconds after init, then every reloadPeriod seconds; a run that
		// throws is caught inside run so the schedule keeps going.
		scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// Each run checks the service again, so a missing whitelist service logs an error
				// once per second and leaves friendsLocalCache as it was.
				if (null == whiteListService) {
					ApiLogger.error("WhiteList service autowired failed.");
					return;
				}

				try {
					List<WhiteIP> whiteIPs = whiteListService.getWhiteList(WL_CF_UID);
					// A non-empty whitelist replaces the cache contents; an empty one falls to the
					// else branch and clears the cache.
					if (whiteIPs.size() > 0) { // Got ' cf ' whitelist
						Set<Long> uids = new HashSet<Long>();
						for (WhiteIP ip : whiteIPs) {
							try {
								// Entries whose ip string is not a number are skipped with a
								// warning, so one bad entry does not block the others.
								uids.add(Long.parseLong(ip.getIp()));
							} catch (Exception e) {
								ApiLogger.warn("get white ips error.");
							}
						}
                        ApiLogger.info("CheckFriends Whitelist is: " + uids.toString());

                        // The map is created here, on the first non-empty whitelist, and reused
                        // afterwards; until then the readers see null and skip the local path.
                        if (null == friendsLocalCache) {
                        	friendsLocalCache = new ConcurrentHashMap<Long, Set<Long>>();
                        }

                        // Drops uids no longer whitelisted. ConcurrentHashMap iterators are weakly
                        // consistent, so removing through the map during this loop does not throw.
                        Iterator<Entry<Long, Set<Long>>> fit = friendsLocalCache.entrySet().iterator();
		                while (fit.hasNext()) {
		                    Entry<Long, Set<Long>> entry = fit.next();
		                    if (!uids.contains(entry.getKey())) {
		                    	ApiLogger.info("Remove local cache, uid = " + entry.getKey());
		                    	friendsLocalCache.remove(entry.getKey());
		                    }
		                }

		                // Every whitelisted uid is reloaded on every run, so a snapshot is at most
		                // about one refresh period old. An exception for one uid goes to the outer
		                // catch and ends this run's refresh for the uids after it.
		                for (Long uid : uids) {
		                	friendsLocalCache.put(uid, ArrayUtil.arrayToSet(doGetFriends(uid).getAttentions()));
		                }
					} else if (friendsLocalCache != null && friendsLocalCache.size() > 0) {
						friendsLocalCache.clear();
					}
				} catch (Exception e) {
					ApiLogger.error("Get Whitelist error!", e);
				}
			}

		}, 60, reloadPeriod, TimeUnit.SECONDS);
		
		// graphPool comes from setGraphPool; the second pool is built in its field initializer.
		StatLog.registerExecutor("graphPool", graphPool);
		StatLog.registerExecutor("graphPool_weibo", graphPool_weibo);
		FriendAttentionUtil.getSwitchRange();
	}

	@Override
	public boolean isAvailable() {
		// Placeholder
		return true;
	}

	/**
	 * Copies the followings from doGetFriends into a new array and, when includeFrom is set,
	 * appends fromuid as the last element. For example, 3 followings give a 4-slot array with
	 * fromuid at index 3.
	 */
	@Override
	public long[] getFriendUids(long fromuid, boolean includeFrom) {
		UserAttentions ua = doGetFriends(fromuid);
		if ((null != ua) && (null != ua.getAttentions())) {
            long[] friends = includeFrom ? new long[ua
					.getAttentions().length + 1] : new long[ua
					.getAttentions().length];
            System.arraycopy(ua.getAttentions(), 0, friends, 0,
					ua.getAttentions().length);
            if (includeFrom) {
            	friends[friends.length - 1] = fromuid;
            }
			return friends;
		}
        // No data, which includes fromuid <= 0 (doGetFriends returns null), gives just {fromuid}
        // or an empty array.
        return includeFrom ? new long[] { fromuid } : new long[0];
	}
	
	/**
	 * Returns the first size followings in stored order. When the list already fits, the array
	 * from getAttentions is returned as is rather than copied. A negative size with a non-empty
	 * list fails at the new array.
	 */
	@Override
	public long[] getFriendUidsWithoutOrder(long fromuid, int size) {
		UserAttentions ua = doGetFriends(fromuid);
		if ((null != ua) && (null != ua.getAttentions())) {
            long[] result = ua.getAttentions();
            if (result.length <= size) {
                return result;
            }
            long[] ret = new long[size];
            System.arraycopy(result, 0, ret, 0, size);
            return ret;
		}
        return new long[0];
	}
	
	/**
	 * Maps each requested touid to the appId recorded for fromuid's follow of it, using the cached
	 * or database carrier from doGetFriendsSource.
	 */
	@Override
	public Map<Long, Integer> getFriendSources(long fromuid, long[] touids) {
		UserFriendShipCarrier carrier = doGetFriendsSource(fromuid);
        Map<Long, Integer> result = new HashMap<Long, Integer>();
		// A missing carrier or a count of 0 gives an empty map; a null touids array would fail
		// below at touids.length.
		if ((null == carrier) || (carrier.getCount() <= 0)) {
            return result;
		} 
		UserFriendShipAttributes[] attributes = carrier.getToUidsAttributes();
		if (null == attributes) {
            return result;
		}
		// Non-positive ids are dropped, and ids absent from the carrier are simply missing from
		// the result; the set makes each lookup constant time.
		Set<Long> index = new HashSet<Long>(touids.length);
		for (long touid : touids) { // ensure valid touids
			if (touid > 0) {
				index.add(touid);
			}
		}
		for (UserFriendShipAttributes usa : attributes) {
			if (index.contains(usa.getUid())) {
				result.put(usa.getUid(), usa.getAppId());
			}
		}
		return result;
	}

	/**
	 * 白名单用户走本地缓存；开关打开时在线程池中异步查询，
	 * 超时或异常时最多重试 RETRY_TIME 次。
	 */
	@Override
	public Set<Long> checkFriends(final long fromuid, Set<Long> touids) {
		// Returns the subset of touids that fromuid follows; a non-positive fromuid or an empty or
		// null set gives the shared empty set.
		if ((fromuid <= 0) || (touids == null) || (touids.size() == 0)) {
			return Collections.emptySet();
		}

		// Null elements are dropped here; the primitive list is what the attention service
		// receives.
		final LongArrayList toUidsNew = new LongArrayList();
		for (Long touid : touids) {
			if (null != touid) {
				toUidsNew.add(touid);
			}
		}

		// 白名单用户走本地缓存，结束整个方法
		if (friendsLocalCache != null && friendsLocalCache.containsKey(fromuid)) {
			// A whitelisted fromuid is answered entirely from the local snapshot, with no remote
			// call and no async path.
			Set<Long> friends = friendsLocalCache.get(fromuid);
			ApiLogger.info("Get friends from localcache, fromuid = " + fromuid);

			Set<Long> result = new HashSet<Long>();
			long[] toUidsArray = toUidsNew.toArray();
			for (long uid : toUidsArray) {
				Long touid = uid;
				if (friends.contains(touid)) {
					result.add(touid);
				}
			}
			return result;
		}

		// isClose false means the async switch is on: the lookup runs in a FutureTask on one of
		// the two pools.
		if (!checkFriendsEnableFutureTask.isClose()) {
			FutureTask<Set<Long>> futureTask = new FutureTask<Set<Long>>(new Callable<Set<Long>>() {
				@Override
				public Set<Long> call() {
					// Tourist users have their follows in the tourist graph service, so the check
					// is a scan of that list against the requested ids.
					if (TouristUser.isTouristUser(fromuid)) {
						Set<Long> result = new HashSet<Long>();
						List<Long> touristAttentions = touristGraphService.getTouristAttentions(fromuid);
						for (Long touristAttention : touristAttentions) {
							if (touids.contains(touristAttention)) {
								result.add(touristAttention);
							}
						}
						return result;
					}
					return friendAttentionService.checkFriends(fromuid, toUidsNew.toArray());
				}
			});

			// The same FutureTask is submitted on each attempt. FutureTask.run does nothing once
			// the task has started, so a retry in effect waits another asyncWaitTime for the first
			// run's result.
			for (int retryTime = 0; retryTime < RETRY_TIME; ++retryTime) {
				try {
					if (ENABLED_NEWPOOL_SERVICE.isEnabled()) {
						graphPool_weibo.submit(futureTask);
						return futureTask.get(asyncWaitTime, TimeUnit.MILLISECONDS);
					} else {
						graphPool.submit(futureTask);
						return futureTask.get(asyncWaitTime, TimeUnit.MILLISECONDS);
					}
					
				} catch (InterruptedException ie) {
					ApiLogger.warn(String.format("Async CheckFriends, be interrupted. fromuid=%d, touids=%s", fromuid,
							toUidsNew), ie);
				} catch (TimeoutException te) {
					ApiLogger.warn(String.format("Async CheckFriends, time out. fromuid=%d, touids=%s", fromuid,
							toUidsNew), te);
				} catch (Exception e) {
					ApiLogger.warn(String.format("Async CheckFriends exception. fromuid=%d, touids=%s", fromuid,
							toUidsNew), e);
				}
			}// end of for(retrytime)
			// After RETRY_TIME failed waits the caller gets an empty set, which reads the same as
			// "follows none of them".
			return Collections.emptySet();
		} else {
			// Synchronous path, taken while the async switch is closed; it repeats the tourist and
			// attention-service logic on the calling thread.
			if (TouristUser.isTouristUser(fromuid)) {
				Set<Long> result = new HashSet<Long>();
				List<Long> touristAttentions = touristGraphService.getTouristAttentions(fromuid);
				for (Long touristAttention : touristAttentions) {
					if (toUidsNew.contains(touristAttention)) {
						result.add(touristAttention);
					}
				}

				return result;
			}
			return friendAttentionService.checkFriends(fromuid, toUidsNew.toArray());
		}
	}

	/**
	 * Pages the followings together with their add times. Example: 7 followings, cursor 5, count 3
	 * gives fetchLen 2 and nextCursor 7; since 7 >= getCount() of 7, nextCursor is
	 * CURSOR_NO_RECORD.
	 */
	@Override
	public AttentionResult<long[]> getFriends(long uid, int cursor, int count) {
		AttentionResult<long[]> attentionResult = new AttentionResult<long[]>();
		UserAttentions ua = doGetFriends(uid);

		long[] attentions = (long[]) null;
		if (null != ua) {
			attentions = ua.getAttentions();
			attentionResult.setTotalNumber(ua.getCount());

			if (cursor < attentions.length) {
				int fetchLen = attentions.length - cursor;
				if (fetchLen > count) {
					fetchLen = count;
				}
				long[] retr = new long[fetchLen];
				System.arraycopy(attentions, cursor, retr, 0, fetchLen);
				attentionResult.setAttentions(retr);
				int nextCursor = cursor + fetchLen;
				if (nextCursor >= ua.getCount()) {
					attentionResult.setNextCursor(Constants.CURSOR_NO_RECORD);
				} else {
					attentionResult.setNextCursor(nextCursor);
				}
				long[] timeRetr = new long[fetchLen];
				// A list without add times gets the same fixed value in every slot, and its cache
				// is cleared so the next read reloads it with real times.
				if (ua.getAddTimes() == null) {
					ApiLogger.warn(String.format("addtimes not found for user = %s", uid));
					for (int i = 0; i < timeRetr.length; i++) {
						// 2009-08-14 00:00:00 UTC
						timeRetr[i] = 1250208000L;
					}
					// Clear cache
					friendAttentionService.clearCache(uid);
				} else {
					System.arraycopy(ua.getAddTimes(), cursor, timeRetr, 0, fetchLen);
				}
				attentionResult.setAddTime(timeRetr);
			} else {
				// A cursor at or past the end returns empty arrays with no next page; totalNumber
				// is still set from the count.
				attentionResult.setAttentions(new long[0]);
				attentionResult.setNextCursor(Constants.CURSOR_NO_RECORD);
				attentionResult.setAddTime(new long[0]);
				ApiLogger.info(new StringBuilder(64).append("Cursor is bigger than limit when get Friends, uid=")
						.append(uid).append(",cursor=").append(cursor));
			}
			return attentionResult;
		} else {
			ApiLogger.info(new StringBuffer(64).append("getFriends but no records with uid=").append(uid));
			// Reached for uid <= 0, since doGetFriends returns null only then; the shared default
			// result is returned.
			return AttentionResult.DEFAULT_ATTENTION_IDS_RESULT;
		}
	}

	/*
	 * 合并用户自建页面关注和系统关注
	 */
	@Override
	public AttentionResult<long[]> getFriendsWithPage(long uid, int cursor, int count) {
		AttentionResult<long[]> attentionResult = new AttentionResult<long[]>();
		UserAttentions ua = doGetFriends(uid);
		// All page follows are fetched at once (0 to Integer.MAX_VALUE) because the merge needs
		// the whole list.
		PageAttentionResult<long[]> pa = pageFriendService.getFriends(uid, 0, Integer.MAX_VALUE);

		long[] attentions = (long[]) null;
		long[] addtimes = (long[]) null;
		// 判断两中组合关注那个是为空
		if (null == ua && null == pa) {
			ApiLogger.info(new StringBuffer(64).append("getFriends but no records with uid=").append(uid));
			return AttentionResult.DEFAULT_ATTENTION_IDS_RESULT;
		} else if (ua != null && ua.getAttentions() != null) {
			if (pa != null && pa.getAttentions() != null && pa.getAddTime() != null) {
				// The merged arrays are sized from the counts: getCount() of the system list plus
				// getTotalNumber() of the page list.
				attentions = new long[ua.getCount() + pa.getTotalNumber()];
				addtimes = new long[attentions.length];

				long[] uatts = ua.getAttentions(); // system attentions
				long[] patts = pa.getAttentions(); // page attentions

				long[] uaddtimes = ua.getAddTimes(); // system attentions times
				// Missing system add times are filled with the same fixed value used in getFriends
				// and the cache is cleared, so the merge below still has a time for every id.
				if (uaddtimes == null) {
					uaddtimes = new long[ua.getCount()];
					ApiLogger.warn(String.format("addtimes not found for user = %s", uid));
					for (int i = 0; i < uaddtimes.length; i++) {
						uaddtimes[i] = 1250208000L;
					}
					// Clear cache
					friendAttentionService.clearCache(uid);
				}
				long[] paddtimes = pa.getAddTime(); // page attentions times

				int i = 0; // attentions & addtimes index;
				int k = 0; // system attentions index;
				int j = 0; // page attentions index;

				// 按 addtime 降序合并
				for (i = 0; k < ua.getCount() && j < pa.getTotalNumber(); i++) {
					// Two-pointer merge of lists that are each in descending add-time order; a tie
					// takes the system entry first. Example: system times [9,5] and page times
					// [7,3] merge to 9,7,5,3, and the loop stops once the system list runs out.
					if (uaddtimes[k] >= paddtimes[j]) {
						attentions[i] = uatts[k];
						addtimes[i] = uaddtimes[k];
						k++;
					} else if (uaddtimes[k] < paddtimes[j]) {
						attentions[i] = patts[j];
						addtimes[i] = paddtimes[j];
						j++;
					}
				}

				// Copies the remainder of whichever list still has entries. In the example above
				// the page list still holds 3, which is copied into the last slot.
				if (pa.getTotalNumber() == j) {
					// page attentions over
					System.arraycopy(uatts, k, attentions, i, ua.getCount() - k);
					System.arraycopy(uaddtimes, k, addtimes, i, ua.getCount() - k);
				} else if (ua.getCount() == k) {
					// system attentions over
					System.arraycopy(patts, j, attentions, i, pa.getTotalNumber() - j);
					System.arraycopy(paddtimes, j, addtimes, i, pa.getTotalNumber() - j);
				}
			} else {
				attentions = ua.getAttentions();
				addtimes = ua.getAddTimes();
			}

		} else {
			// Taken when the system list is missing, so the page follows alone are paged.
			attentions = pa.getAttentions();
			addtimes = pa.getAddTime();
		}

		// 数组截取
		if (cursor < attentions.length) { // cursor starts with 0
			// Paging over the merged list: totalNumber and the next-cursor test both use the
			// merged length, not a stored count.
			int fetchLen = attentions.length - cursor;
			if (fetchLen > count) {
				fetchLen = count;
			}
			long[] retr = new long[fetchLen];
			System.arraycopy(attentions, cursor, retr, 0, fetchLen);
			attentionResult.setAttentions(retr);
			attentionResult.setTotalNumber(attentions.length);

			int nextCursor = cursor + fetchLen;
			if (nextCursor >= attentions.length) {
				attentionResult.setNextCursor(Constants.CURSOR_NO_RECORD);
			} else {
				attentionResult.setNextCursor(nextCursor);
			}

			// addtimes can be null when only the system list was used and it has no times; the
			// result's add times are then null too.
			attentionResult.setAddTime(addtimes == null ? null : Arrays.copyOfRange(addtimes, cursor, cursor + fetchLen));

		} else {
			attentionResult.setAttentions(new long[0]);
			attentionResult.setNextCursor(Constants.CURSOR_NO_RECORD);
			attentionResult.setAddTime(new long[0]);
			attentionResult.setTotalNumber(attentions.length);
			ApiLogger.info(new StringBuilder(64).append("Cursor is bigger than limit when get Friends, uid=")
					.append(uid).append(",cursor=").append(cursor));
		}
		return attentionResult;
	}

	/**
	 * Returns followings added strictly after timestamp; count 0 means all of them, otherwise the
	 * last count of the matching entries are kept.
	 */
	@Override
	public UserAttentions getFriendsByAddtime(long uid, long timestamp, int count) {
		// Invalid input and an empty list both return the shared INVALID_REINFORCED_USERATTENTIONS
		// object.
		if (uid <= 0 || timestamp < 0 || count < 0) {
			return UserAttentions.INVALID_REINFORCED_USERATTENTIONS;
		}
		UserAttentions ret = new UserAttentions();
		UserAttentions ua = doGetFriends(uid);
		if (null != ua && null != ua.getAttentions() && ua.getAttentions().length > 0) {
			List<Long> attList = new ArrayList<Long>(count);
			List<Long> addtimeList = new ArrayList<Long>(count);
			long[] attentions = ua.getAttentions();
			long[] addtimes = ua.getAddTimes();
			for (int i = 0; i < attentions.length; ++i) {
				// The scan keeps stored order, so attList and addtimeList stay index-aligned.
				if (addtimes[i] > timestamp) {
					attList.add(attentions[i]);
					addtimeList.add(addtimes[i]);
				}
			}
			int size = attList.size();

			if (count == 0 || size <= count) {
				ret.setAttentions(ArrayUtil.toLongArr(attList));
				ret.setAddTimes(ArrayUtil.toLongArr(addtimeList));
				ret.setLastAddtime(addtimeList.size() == 0 ? 0 : addtimeList.get(0));
				ret.setCount(size);
				ret.setUid(uid);
			} else {
				long[] retAttentions = new long[count];
				long[] retAddtimes = new long[count];
				// Takes the tail of the matches. Example: 5 matches and count 2 give fetchPos 3
				// and 4, and lastAddtime is the time of the first kept entry.
				for (int i = 0; i < count; i++) {
					int fetchPos = size - count + i;
					retAttentions[i] = attList.get(fetchPos);
					retAddtimes[i] = addtimeList.get(fetchPos);
				}
				ret.setAttentions(retAttentions);
				ret.setAddTimes(retAddtimes);
				ret.setLastAddtime(retAddtimes[0]);
				ret.setCount(count);
				ret.setUid(uid);
			}

			return ret;
		} else {
			return UserAttentions.INVALID_REINFORCED_USERATTENTIONS;
		}
	}

	/**
	 * Removes every id Util.isNodeId flags, keeping order; null or empty input returns the shared
	 * empty array.
	 */
	private long[] trimNode(long[] attentions) {
		if (attentions != null && attentions.length > 0) {
			List<Long> attention = new ArrayList<Long>(attentions.length);
			for (long uid : attentions) {
				if (!Util.isNodeId(uid)) {
					attention.add(uid);
				}
			}
			return ArrayUtils.toPrimitive(attention.toArray(new Long[0]));
		}
		return emptyLongArray;
	}

	/**
	 * Same paging as getFriends, without add times. When trimNode is set, the trimmed length is
	 * written back into the UserAttentions so that totalNumber and the next-cursor test count only
	 * the kept ids.
	 */
	@Override
	public AttentionResult<long[]> getFriends(long uid, int cursor, int count, boolean trimNode) {
		AttentionResult<long[]> attentionResult = new AttentionResult<long[]>();
		UserAttentions ua = doGetFriends(uid);

		long[] attentions = (long[]) null;
		if (null != ua) {
			attentions = ua.getAttentions();
			if (trimNode) {
				attentions = trimNode(attentions);
				ua.setCount(attentions.length);
			}
			attentionResult.setTotalNumber(ua.getCount());

			if (cursor < attentions.length) { // cursor starts with 0
				int fetchLen = attentions.length - cursor;
				if (fetchLen > count) {
					fetchLen = count;
				}
				long[] retr = new long[fetchLen];
				System.arraycopy(attentions, cursor, retr, 0, fetchLen);
				attentionResult.setAttentions(retr);
				int nextCursor = cursor + fetchLen;
				if (nextCursor >= ua.getCount()) {
					attentionResult.setNextCursor(Constants.CURSOR_NO_RECORD);
				} else {
					attentionResult.setNextCursor(nextCursor);
				}
			} else {
				attentionResult.setAttentions(new long[0]);
				attentionResult.setNextCursor(Constants.CURSOR_NO_RECORD);
				ApiLogger.info(new StringBuilder(64).append("Cursor is bigger than limit when get Friends, uid=")
						.append(uid).append(",cursor=").append(cursor));
			}
			return attentionResult;
		} else {
			ApiLogger.info(new StringBuffer(64).append("getFriends but no records with uid=").append(uid));
			return AttentionResult.DEFAULT_ATTENTION_IDS_RESULT;
		}
	}

	/**
	 * Pages an array the caller already holds. nextCursor is tested against the caller's
	 * attentionCount while totalNumber is the array length. Example: a 10-element array,
	 * attentionCount 12, cursor 8, count 5 gives 2 ids and nextCursor 10, which is below 12, so 10
	 * is returned as the next cursor.
	 */
	@Override
	public AttentionResult<long[]> partionFriendIds(long uid, int cursor, int count, int attentionCount,
			long[] attentions) {
		if (null == attentions) {
			ApiLogger.info(new StringBuffer(64).append("partionFriendIds but attetions is null with uid=").append(uid));
			return new AttentionResult<long[]>(new long[0], Constants.CURSOR_NO_RECORD);
		}
		AttentionResult<long[]> attentionResult = new AttentionResult<long[]>();
		if (cursor < attentions.length) { // cursor starts with 0
			int fetchLen = attentions.length - cursor;
			if (fetchLen > count) {
				fetchLen = count;
			}
			long[] retr = new long[fetchLen];
			System.arraycopy(attentions, cursor, retr, 0, fetchLen);
			attentionResult.setAttentions(retr);
			int nextCursor = cursor + fetchLen;
			if (nextCursor >= attentionCount) {
				attentionResult.setNextCursor(Constants.CURSOR_NO_RECORD);
			} else {
				attentionResult.setNextCursor(nextCursor);
			}
			attentionResult.setTotalNumber(attentions.length);
		} else {
			attentionResult.setAttentions(new long[0]);
			attentionResult.setNextCursor(Constants.CURSOR_NO_RECORD);
			attentionResult.setTotalNumber(attentions.length);
			ApiLogger.info(new StringBuilder(new StringBuilder(64).append(
					"Cursor is bigger than limit when get Friends, uid=").append(uid).append(",cursor=")
					.append(cursor)));
		}
		return attentionResult;
	}

	/**
	 * Counts come straight from the attention service; non-positive uids give 0 without a call.
	 */
	@Override
	public int getFriendsCount(long uid) {
		if (uid <= 0) {
			return 0;
		}
		return friendAttentionService.getFriendAttentionsCount(uid);
	}

	/**
	 * Single-id form of checkFriends: whitelist snapshot first, then the same async-or-sync
	 * choice, tourist branch and retry loop, with false as the fallback after failed attempts.
	 */
	@Override
	public boolean isFriend(final long fromUid, final long toUid) {
		if (friendsLocalCache != null && friendsLocalCache.containsKey(fromUid)) {
            Set<Long> friends = friendsLocalCache.get(fromUid);
            ApiLogger.info("Get friends from localcache, fromuid = " + fromUid);
            return friends.contains(toUid);
        }

		if (!checkFriendsEnableFutureTask.isClose()) {
			FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					if (TouristUser.isTouristUser(fromUid)) {
						List<Long> touristAttentions = touristGraphService.getTouristAttentions(fromUid);
						if (touristAttentions.contains(toUid)) {
							return true;
						}
						return false;
					}
					Set<Long> touids = friendAttentionService.checkFriends(fromUid, toUid);
					return touids.contains(toUid);
				}
			});
			for (int retryTime = 0; retryTime < RETRY_TIME; ++retryTime) {
				try {
					if (ENABLED_NEWPOOL_SERVICE.isEnabled()) {
						graphPool_weibo.submit(futureTask);
						return futureTask.get(asyncWaitTime, TimeUnit.MILLISECONDS);
					} else {
						graphPool.submit(futureTask);
						return futureTask.get(asyncWaitTime, TimeUnit.MILLISECONDS);
					}
				} catch (InterruptedException ie) {
					ApiLogger.warn(String.format("Async CheckFriends, be interrupted. fromuid=%d, touid=%s", fromUid,
							toUid), ie);
				} catch (TimeoutException te) {
					ApiLogger.warn(String.format("Async CheckFriends, time out. fromuid=%d, touid=%s", fromUid, toUid),
							te);
				} catch (Exception e) {
					ApiLogger
							.warn(String.format("Async CheckFriends exception. fromuid=%d, touid=%s", fromUid, toUid),
									e);
				}
			} // end-of for(retrytime)
			return false;
		} else {
			if (TouristUser.isTouristUser(fromUid)) {
				List<Long> touristAttentions = touristGraphService.getTouristAttentions(fromUid);
				return touristAttentions.contains(toUid);
			}
			Set<Long> touids = friendAttentionService.checkFriends(fromUid, toUid);
			return touids.contains(toUid);
		}
	}

	/**
	 * Reads the following list directly from the attention service (no async path) and scans for
	 * toUid; 0 means not found, no list, or id and time arrays of different lengths.
	 */
	@Override
	public long getAddFriendTime(long fromUid, long toUid) {
		UserAttentions ua = friendAttentionService.getFriends(fromUid);
		if (ua == null) {
			return 0;
		}
		long[] atts = ua.getAttentions();
		long[] addtimes = ua.getAddTimes();

		if (atts != null && addtimes != null && atts.length == addtimes.length) {
			for (int i = 0; i < atts.length; i++) {
				if (toUid == atts[i]) {
					return addtimes[i];
				}
			}
		}

		return 0;
	}

	/**
	 * Delegates the single-pair mutual check to the mutual-follow service.
	 */
	@Override
	public boolean isBothFriend(long uidA, long uidB) {
		return bothFriendService.checkBothFriend(uidA, uidB);
	}

	/**
	 * Loads the whole mutual list and intersects it with touids, so the cost grows with the size
	 * of fromuid's mutual list, not with the size of touids.
	 */
	@Override
	public Set<Long> checkBothFriends(long fromuid, Set<Long> touids) {
		if (fromuid <= 0 || touids == null || touids.size() == 0)
			return Collections.emptySet();
		long[] bothFriends = getBothFriendUids(fromuid);
		Set<Long> result = new HashSet<Long>();
		for (long bothFriend : bothFriends) {
			if (touids.contains(bothFriend)) {
				result.add(bothFriend);
			}
		}
		return result;
	}

	/**
	 * BothFriendNum counts calls and BothFriendCost accumulates elapsed milliseconds, so their
	 * ratio gives the mean cost per call.
	 */
	@Override
	public long[] getBothFriendUids(long uid) {
		BothFriendNum.inc();
		long begin = System.currentTimeMillis();
		UserAttentions ua = doGetBothFriend(uid);
		long[] result = new long[0];
		if (null != ua) {
			result = ua.getAttentions();
		}
		BothFriendCost.inc(System.currentTimeMillis() - begin);
		return result;
	}

	/**
	 * Pages the mutual list; nextCursor is tested against getCount(), while the past-the-end
	 * branch reports the array length as totalNumber.
	 */
	@Override
	public AttentionResult<long[]> getBothFriends(long uid, int cursor, int count) {
		UserAttentions ua = doGetBothFriend(uid);
		if (null == ua) {
			ApiLogger.info(new StringBuilder(64).append("No records when getBothFriends with uid=").append(uid));
			return AttentionResult.DEFAULT_ATTENTION_IDS_RESULT;
		}
		long[] attentions = ua.getAttentions();

		AttentionResult<long[]> attentionResult = new AttentionResult<long[]>();
		if (cursor < attentions.length) { // cursor starts with 0
			int fetchLen = attentions.length - cursor;
			if (fetchLen > count) {
				fetchLen = count;
			}
			long[] retr = new long[fetchLen];
			System.arraycopy(attentions, cursor, retr, 0, fetchLen);
			attentionResult.setAttentions(retr);
			attentionResult.setTotalNumber(ua.getCount());
			int nextCursor = cursor + fetchLen;
			if (nextCursor >= ua.getCount()) {
				attentionResult.setNextCursor(Constants.CURSOR_NO_RECORD);
			} else {
				attentionResult.setNextCursor(nextCursor);
			}
		} else {
			attentionResult.setAttentions(new long[0]);
			attentionResult.setNextCursor(Constants.CURSOR_NO_RECORD);
			attentionResult.setTotalNumber(attentions.length);
			ApiLogger.info(new StringBuilder(64).append("Cursor is bigger than limit when get bothFriends, uid=")
					.append(uid).append(",cursor=").append(cursor));
		}
		return attentionResult;
	}

	/**
	 * 获取包含addtime的所有互粉关系
	 * 
	 * @param uid
	 * @return
	 */
	@Override
	public UserAttentions getBothFriends(long uid) {
		// Returns null for uid <= 0 and the invalid sentinel when every async attempt fails.
		return doGetBothFriend(uid);
	}

	@Override
	public int getBothFriendCount(long uid) {
		if (uid <= 0) {
			return 0;
		}
		return bothFriendService.getBothFriendCount(uid);
	}

	/**
	 * 增加异步(future task)方式 获取互粉
	 * 
	 * @param uid
	 * @return UserAttentions ua
	 */
	private UserAttentions doGetBothFriend(final long uid) {
		// Non-positive uids return null before any call.
		if (uid <= 0)
			return null;
		// The synchronous call is used while the async switch is closed; otherwise the same
		// submit-and-wait retry pattern as doGetFriends is used.
		if (getFriendsEnableFutureTask.isClose()) {
			return bothFriendService.getBothFriendList(uid);
		} else {
			FutureTask<UserAttentions> futureTask = new FutureTask<UserAttentions>(new Callable<UserAttentions>() {
				@Override
				public UserAttentions call() {
					return bothFriendService.getBothFriendList(uid);
				}
			});
			for (int retryTime = 0; retryTime < RETRY_TIME; ++retryTime) {
				try {
					if (ENABLED_NEWPOOL_SERVICE.isEnabled()) {
						graphPool_weibo.submit(futureTask);
						return futureTask.get(asyncWaitTime, TimeUnit.MILLISECONDS);
					} else {
						graphPool.submit(futureTask);
						return futureTask.get(asyncWaitTime, TimeUnit.MILLISECONDS);
					}
				} catch (InterruptedException ie) {
					ApiLogger.warn(String.format("Async Get BothFriend list, be interrupted. uid=%d", uid), ie);
				} catch (TimeoutException te) {
					ApiLogger.warn(String.format("Async Get BothFriend list, time out. uid=%d", uid), te);
				} catch (Exception e) {
					ApiLogger.warn(String.format("Async Get BothFriend list exception. uid=%d", uid), e);
				}
			} // end-of for(retrytime)
		}
		// Reached only after RETRY_TIME failed async attempts; callers compare against or read
		// this sentinel rather than null.
		return UserAttentions.INVALID_REINFORCED_USERATTENTIONS;
	}

	/**
	 * Same intersection as checkBothFriends but with no input checks, so a null touids fails once
	 * the mutual list has an entry.
	 */
	public Set<Long> checkBothFriendsByMCAndDB(long fromuid, Set<Long> touids) {
		long[] bothFriends = getBothFriendUids(fromuid);
		Set<Long> result = new HashSet<Long>();
		for (long bothFriend : bothFriends) {
			if (touids.contains(bothFriend)) {
				result.add(bothFriend);
			}
		}
		return result;
	}

	/**
	 * Cache-aside read of fromUid's followings with their source attributes. A cached carrier with
	 * count >= 0 is returned, even when the count is 0.
	 */
	private UserFriendShipCarrier doGetFriendsSource(long fromUid) {
		if (fromUid <= 0) { // error predicate
			return null;
		}

		UserFriendShipCarrier carrier = null;
		byte[] data = null;
		String sourceAttentionCacheKey = StorageAble.getCacheKey(fromUid,
				StorageAble.Type.attention_uid_friends_source);
		data = graphSourceMemCache.get(sourceAttentionCacheKey);
		if (null != data) {
			carrier = FriendshipsUtil.parseCarrierFromBytes(data);
		}
		if ((null != carrier) && (carrier.getCount() >= 0)) {
			return carrier;
		}

		try {
			carrier = followingDao.getFriendsAttributes(fromUid);
			// Only a non-empty carrier is written back, so a user with no followings goes to the
			// database on every call.
			if ((null != carrier) && (carrier.getCount() > 0)) {
				byte[] carrierData = FriendshipsUtil.carrierToBytes(carrier);
				if (null != carrierData) {
					graphSourceMemCache.set(sourceAttentionCacheKey, carrierData);
				}
			}
		} catch (DataAccessException de) {
			// A database failure is logged and whatever carrier holds is returned, which is null
			// when the DAO threw.
			ApiLogger.error(new StringBuilder(128).append("doGetFriendsSource failed due to ").append(
					de.getMessage()), de);
		}
		return carrier;
	}

	/**
	 * Same cache-aside pattern as doGetFriendsSource, but for fromUid's followers, loaded through
	 * the HBase fan client.
	 */
	private UserFriendShipCarrier doGetFollowersSource(long fromUid) {
		if (fromUid <= 0) {
			return null;
		}

		UserFriendShipCarrier carrier = null;
		byte[] data = null;
		String sourceFollowersCacheKey = StorageAble.getCacheKey(fromUid,
				StorageAble.Type.attention_uid_followers_source);
		data = graphSourceMemCache.get(sourceFollowersCacheKey);
		if (null != data) {
			carrier = FriendshipsUtil.parseCarrierFromBytes(data);
		}
		if ((null != carrier) && (carrier.getCount() >= 0)) {
			return carrier;
		}

		try {
			carrier = fansHbaseRPC.getFansAttributes(fromUid);
			if ((null != carrier) && (carrier.getCount() > 0)) {
				byte[] careerData = FriendshipsUtil.carrierToBytes(carrier);
				if (null != careerData) {
					graphSourceMemCache.set(sourceFollowersCacheKey, careerData);
				}
			}
		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(128).append("doGetFollowersSource failed due to ").append(
					de.getMessage()), de);
		}
		return carrier;
	}

	/**
	 * 增加异步(future task)方式 获取好友
	 * 
	 * @param uid
	 * @return UserAttentions ua
	 */
	private UserAttentions doGetFriends(final long uid) {
		if (uid <= 0)
			return null;
		if (getFriendsEnableFutureTask.isClose()) {
			return friendAttentionService.getFriends(uid);
		} else {
			FutureTask<UserAttentions> futureTask = new FutureTask<UserAttentions>(new Callable<UserAttentions>() {
				@Override
				public UserAttentions call() {
					return friendAttentionService.getFriends(uid);
				}
			});
			for (int retryTime = 0; retryTime < RETRY_TIME; ++retryTime) {
				try {
					if (ENABLED_NEWPOOL_SERVICE.isEnabled()) {
						graphPool_weibo.submit(futureTask);
						return futureTask.get(asyncWaitTime, TimeUnit.MILLISECONDS);
					} else {
						graphPool.submit(futureTask);
						return futureTask.get(asyncWaitTime, TimeUnit.MILLISECONDS);
					}
				} catch (InterruptedException ie) {
					ApiLogger.warn(String.format("Async Get FriendAttention list, be interrupted. uid=%d", uid), ie);
				} catch (TimeoutException te) {
					ApiLogger.warn(String.format("Async Get FriendAttention list, time out. uid=%d", uid), te);
				} catch (Exception e) {
					ApiLogger.warn(String.format("Async Get FriendAttention list exception. uid=%d", uid), e);
				}
			} // end of for (retrytime)
		}
		return UserAttentions.INVALID_REINFORCED_USERATTENTIONS;
	}

	/**
	 * Builds a UserAttentions from a uid-to-add-time map. Ids follow the map's key iteration
	 * order, and lastAddtime is the time of whichever id comes first; per-id add times are not
	 * set.
	 */
	private UserAttentions wrapAnUserAttentionsWithMap(long uid, Map<Long, Long> attentions) {
		UserAttentions ua = null;
		if ((null != attentions) && (!attentions.isEmpty())) {
			ua = new UserAttentions();
			ua.setUid(uid);
			ua.setCount(attentions.size());
			long[] toUids = new long[attentions.size()];
			int i = 0;
			for (Long toUid : attentions.keySet()) {
				toUids[i++] = toUid;
			}
			ua.setAttentions(toUids);
			ua.setLastAddtime(attentions.get(toUids[0]));
		} else {
			// An empty or null map yields an empty list with count 0 and lastAddtime 0.
			ua = new UserAttentions(uid, new long[0], 0);
			// This is fake info.
			ua.setLastAddtime(0L);
		}
		return ua;
	}

	@Override
	public long[] getFollowerUids(long uid) {
		// Cursor 0 with count -1 makes doGetFollowers return up to its 5000-entry cap.
		UserAttentions ua = doGetFollowers(uid, 0, -1);
		return ua != null ? ua.getAttentions() : null;
	}

	@Override
	public long[] getFollowerUidsWithoutOrder(long uid, int size) {
		UserAttentions ua = doGetFollowers(uid, 0, size);
		return ua != null ? ua.getAttentions() : null;
	}

	/**
	 * 取粉丝列表末尾（最早关注）的 count 个粉丝，结果缓存在 fanMostMemCache 中。
	 * 粉丝数超过 5000 时按 regTime 从 HBase 读取。
	 */
	protected final long [] doGetFollowersForeMost(long fromUid, long regTime, int count) {
		// The cached foremost list is returned when present, parses, has totalNumber >= 0 and
		// carries ids; no freshness check is made.
		String fansForeMostKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.friendlist_fans_foremost);
		if (null != fanMostMemCache) {
			byte[] bValue = fanMostMemCache.get(fansForeMostKey);
			if (null != bValue) {
				AttentionResult<long[]> fansForMost = FriendshipsUtil.parseFansForeMostFromBytes(bValue);
				if ((null != fansForMost) && (fansForMost.getTotalNumber() >= 0)) {
					long[] targetIds = fansForMost.getAttentions();
					if (null != targetIds) {
						return targetIds;
					}
				}
			}
		}

		// Up to 5000 followers, the follower list cache is the source; above that, HBase is
		// queried by registration time.
		int fansCount = aggregateCounterService.getFollowersCounter(fromUid);
		if (fansCount <= 5000) {
			String fansKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.graph_followers_list);
			UserAttentions followersUA = doGetFollowersInLeveledMemcached(followersMemCache, fansKey);
			if (null != followersUA) {
				long[] followers = followersUA.getAttentions();
				int followersCount = followers.length;
				long[] fetchIds = null;
				AttentionResult<long[]> target = null;
				// Takes count ids from the tail of the cached list, last first. Example: 8
				// followers and count 3 give the entries at indices 7, 6 and 5, in that order.
				if (followersCount > count) {
					fetchIds = new long[count];
					for (int i = followers.length - 1, k = 0; k != count; ++k, --i) {
						// take from the tail of the list
						fetchIds[k] = followers[i];
					}
					target = new AttentionResult<long[]>(fetchIds, Constants.CURSOR_NO_RECORD, count);
				} else {
					// if( followersCount <= count ) return all;
					target = new AttentionResult<long[]>(followers, Constants.CURSOR_NO_RECORD, followersCount);
				}
				byte[] bValue = FriendshipsUtil.fansForeMostToBytes(target);
				if (null != bValue && null != fanMostMemCache) {
					// An empty follower list is cached for ten minutes only, so a new follower
					// shows up soon; non-empty results use the cache's own default expiry.
					if (followersCount == 0) {
						fanMostMemCache.set(fansForeMostKey, bValue, GraphConstans.TEN_MINUTES);
					} else {
						fanMostMemCache.set(fansForeMostKey, bValue);
					}
				}
				return (null != fetchIds) ? fetchIds : followers;
			} else {
				// On a follower-cache miss, HBase results are cached and returned only when
				// non-empty and the first id is not 0; otherwise the method falls through to the
				// empty array.
				long[] followers = fansHBaseService.getFansByRegTime(fromUid, regTime, count);
				if ((null != followers) && (0 != followers.length) && (followers[0] != 0)) {
					if (null != fanMostMemCache) {
						byte[] bValue = FriendshipsUtil.fansForeMostToBytes(new AttentionResult<long[]>(followers,
								Constants.CURSOR_NO_RECORD, followers.length));
						if (null != bValue) {
							fanMostMemCache.set(fansForeMostKey, bValue);
						}
					}
					return followers;
				}
			}
		} else {
			// Above 5000 followers, any non-null HBase result is cached and returned, including an
			// empty one.
			long[] targetIds = fansHBaseService.getFansByRegTime(fromUid, regTime, count);
			if (null != targetIds) {
				if (null != fanMostMemCache) {
					byte[] bValue = FriendshipsUtil.fansForeMostToBytes(new AttentionResult<long[]>(targetIds,
							Constants.CURSOR_NO_RECORD, targetIds.length));
					if (null != bValue) {
						fanMostMemCache.set(fansForeMostKey, bValue);
					}
				}
				return targetIds;
			}
		}
		return new long[0];
	}

	/**
	 * 从最早的粉丝中过滤掉已取消关注的用户，返回最多 count 个；
	 * 发现已取消关注的用户时回写缓存。
	 * @param fromUid
	 * @param regTime
	 * @param count
	 * @return
	 */
	@Override
	public final AttentionResult<long[]> getFollowersForeMost(long fromUid, long regTime, int count) {
		// Keeps only foremost fans who still follow fromUid, stopping at count results or after
		// FANS_MOST_FETCH_CACHE candidates.
		if ((fromUid <= 0) || (count <= 0)) {
			return AttentionResult.DEFAULT_ATTENTION_IDS_RESULT;
		}
		// Asks for 10 candidates whatever count is, so at most min(count, 10) ids come back.
		final long[] targetIds = doGetFollowersForeMost(fromUid, regTime, 10);
		if (null != targetIds) {
			int targetCount = targetIds.length;
			if (targetCount > 0) {
				List<Long> resultIds = new ArrayList<Long>(count);
				boolean needCopy = false;
				int index = 0;
				List<Long> cacheIds = null;
				for (long targetId : targetIds) {
					if (resultIds.size() >= count) {
						break;
					} else if (index >= FANS_MOST_FETCH_CACHE) {
						break;
					}
					// The argument order asks whether the candidate follows fromUid. A false from
					// isFriend, including one from a timed-out async check, drops the candidate
					// from the result and the rewritten cache.
					if (isFriend(targetId, fromUid)) {
						resultIds.add(targetId);
						if (needCopy) {
							cacheIds.add(targetId);
						}
					} else {
						// On the first unfollowed candidate, the cache copy is started with every
						// earlier candidate, all confirmed. Example: candidates [a, b, c] with b
						// unfollowed give cacheIds [a] here and then [a, c].
						if (!needCopy) {
							needCopy = true;
							cacheIds = new ArrayList<Long>();
							if (0 != index) {
								for (int i = 0; i != index; ++i) {
									cacheIds.add(targetIds[i]);
								}
							}
						}
					}
					++index;
				}
				// The cache is rewritten only when something was dropped, and it holds just the
				// candidates checked before the loop stopped.
				if (needCopy) {
					if ( cacheIds.size() == 0 ) {
						ApiLogger.error(new StringBuilder(64).append(
								"FriendService.getFollowersForeMost has encountered a user=").append(fromUid).append(
								" who has ").append(count).append(
								" unfollowed fans, causing an empty foremost foloowers cache ids."));
					}
					byte[] bNewValue = FriendshipsUtil.fansForeMostToBytes(new AttentionResult<long[]>(
							ArrayUtil.toLongArr(cacheIds), Constants.CURSOR_NO_RECORD, cacheIds.size()));
					if (null != bNewValue && null != fanMostMemCache) {
						String fansForeMostKey = StorageAble.getCacheKey(fromUid,
								StorageAble.Type.friendlist_fans_foremost);
						// An all-unfollowed result is cached empty for twelve hours; otherwise the
						// cache's default expiry applies.
						if ( cacheIds.size() == 0 ) {
							fanMostMemCache.set(fansForeMostKey, bNewValue, GraphConstans.TWELVE_HOURS);
						}
						else {
							fanMostMemCache.set(fansForeMostKey, bNewValue);
						}
					}
				}
				return new AttentionResult<long[]>(ArrayUtil.toLongArr(resultIds), Constants.CURSOR_NO_RECORD,
						resultIds.size());
			} else {
				return AttentionResult.DEFAULT_ATTENTION_IDS_RESULT;
			}
		} else {
			return AttentionResult.DEFAULT_ATTENTION_IDS_RESULT;
		}
	}

	@Override
	public AttentionResult<long[]> getAbsoluteFollowers(long fromUid, int cursor, int count) {
		if ((fromUid <= 0) || (count <= 0)) {
			return AttentionResult.DEFAULT_ATTENTION_IDS_RESULT;
		}
		AttentionResult<long[]> result = new AttentionResult<long[]>();
		long[] followerUids = getFollowerUids(fromUid);
		long[] friendUids = null;
		UserAttentions ua = doGetFriends(fromUid);
		if (ua != null) {
			friendUids = ua.getAttentions();
		}
		if (followerUids != null && friendUids != null) {
			// The following list is subtracted from the follower list. Example: followers
			// [1,2,3,4] and followings [2,4] leave [1,3]; cursor 1 and count 5 then give [3].
			long[] absFollowerUids = differenceSetsArrayCompute(fromUid, followerUids, friendUids);
			if (cursor < absFollowerUids.length) { // cursor starts with 0
				// count is shrunk so the copy ends at the array's end. Example: 2 ids, cursor 1,
				// count 5 gives endlen 6 > 2, so count becomes 1.
				int endlen = count + cursor;

				if (endlen > absFollowerUids.length) {
					count = absFollowerUids.length - cursor;
				}
				long[] rtn = new long[count];
				System.arraycopy(absFollowerUids, cursor, rtn, 0, rtn.length);
				result.setAttentions(rtn);
				result.setTotalNumber(absFollowerUids.length);
				return result;
			}
		}
		else if (followerUids == null) {
			// No follower data gives an empty page without totalNumber.
			result.setAttentions(new long[0]);
			return result;
		} else if (friendUids == null && cursor < followerUids.length) {
			int endlen = count + cursor;

			if (endlen > followerUids.length) {
				count = followerUids.length - cursor;
			}
			long[] rtn = new long[count];
			System.arraycopy(followerUids, cursor, rtn, 0, rtn.length);
			result.setAttentions(rtn);
			result.setTotalNumber(followerUids.length);
			return result;
		}
		// Also reached when the cursor is past the end; the result has empty attentions and no
		// totalNumber.
		result.setAttentions(new long[0]);
		return result;
	}

	@Override
	public Map<Long, Integer> getFollowerSources(long fromuid, long[] touids) {
		Map<Long, Integer> result = new HashMap<Long, Integer>(3);
		UserFriendShipCarrier carrier = new UserFriendShipCarrier();
		carrier = doGetFollowersSource(fromuid);
		if ((null == carrier) || (carrier.getCount() <= 0)) {
			return result;
		}
		UserFriendShipAttributes[] attributes = carrier.getToUidsAttributes();
		if (null == attributes) {
			return result;
		}
		Set<Long> index = new HashSet<Long>(touids.length); // To accelerate
															// the search of
															// touid
		for (long touid : touids) { // ensure valid touids
			if (touid > 0) {
				index.add(touid);
			}
		}
		for (UserFriendShipAttributes usa : attributes) /*
								 * we only hope to get source of some specified
								 * toUids, so we don't need the entire source
								 * list of fromuid
								 */
		{
			if (index.contains(usa.getUid())) {
				result.put(usa.getUid(), usa.getAppId());
			}
		}
		return result;
	}

	@Override
	public Map<Long, Set<Long>> batchCheckFollowers(Set<Long> fromuids, Set<Long> touids) {
		// Allows 1 to 20 source ids and 1 to 5000 target ids; anything outside those bounds
		// returns an empty map without calling the helper.
		if (fromuids == null || fromuids.size() == 0 || fromuids.size() > 20) {
			return Collections.emptyMap();
		}
		if (touids == null || touids.size() == 0 || touids.size() > 5000) {
			return Collections.emptyMap();
		}
		return CommentBatchCheckHelper
				.commentBatchCheck(aggregateCounterService, this, friendAttentionService, fromuids, touids);
	}

	@Override
	public Set<Long> checkFollowers(long fromuid, Set<Long> touids) {
		// Only a negative fromuid is rejected here, so 0 reaches the attention service; null
		// elements are dropped before the call.
		if (fromuid < 0 || touids == null || touids.size() == 0) {
			return Collections.emptySet();
		}
		Set<Long> targets = new HashSet<Long>();
		for (Long touid : touids) {
			if (null != touid) {
				targets.add(touid);
			}
		}
		Set<Long> result = friendAttentionService.checkFollowers(fromuid, ArrayUtil.toLongArr(targets));
		if (result != null)
			return result;
		return Collections.emptySet();
	}

	@Override
	public AttentionResult<long[]> getFollowers(long uid, int cursor, int count) {
		// A negative count means "as many as the cache size constant", since doGetFollowers treats
		// count as a page length.
		if (count < 0) {
			count = Constants.MAX_FRIEND_CACHE_SIZE;
		}
		String debugInfo = String.format("[get followers list too slow] uid = %d", uid);
		LinkedList<Long> stamps = followersListMonitor.start(null, false);
		UserAttentions ua = doGetFollowers(uid, cursor, count);
		followersListMonitor.mark(stamps, false);
		AttentionResult<long[]> result = new AttentionResult<long[]>();
		if ((null != ua) && (null != ua.getAttentions()) && (ua.getAttentions().length > 0)) {
			result.setAttentions(ua.getAttentions());
			result.setTotalNumber(ua.getCount());
			// doGetFollowers has already sliced the page, so the next cursor is the cursor plus
			// the page length, compared with the total count. Example: 120 followers, cursor 100,
			// count 50 gives 20 ids and nextCursor 120, which is CURSOR_NO_RECORD.
			int nextCursor = cursor + ua.getAttentions().length;
			if (nextCursor >= ua.getCount()) {
				result.setNextCursor(Constants.CURSOR_NO_RECORD);
			} else {
				result.setNextCursor(nextCursor);
			}
		} else {
			result.setAttentions(new long[0]);
			result.setNextCursor(Constants.CURSOR_NO_RECORD);
		}
		followersListMonitor.end(stamps, debugInfo, false, false, Constants.OP_SOCIAL_GRAPH);
		return result;
	}

	@Override
	public int getFollowersCount(long uid) {
		if (uid <= 0)
			return 0;
		long[] followers = getFollowerUids(uid);
		if (null != followers) {
			return followers.length;
		}
		return 0;
	}

	protected UserAttentions doGetFollowersInLeveledMemcached(CacheAble<byte[]> memcached, String key) {
		// Returns null for a miss, an unparsable value or null arguments, so callers can tell "not
		// cached" apart from an empty list.
		if (memcached == null || key == null) {
			return null;
		}
		byte[] data = memcached.get(key);
		UserAttentions followers = null;
		boolean missed = true;
		if (null != data) {
			followers = FriendshipsUtil.parseFollowersFromBytes(data);
			if (followers != null)
				missed = false;
		}
		// Every call counts as an invocation and every null result as a miss, so the statistics
		// give the hit ratio of this cache level.
		if (null != leveledStats) {
			leveledStats.invoke();
			if (missed) {
				leveledStats.miss();
			}
		}
		return followers;
	}

	/*
	 * cursor 为负数时按 0 处理，count 最大为 5100。
	 */
	protected UserAttentions doGetFollowersFromDatabase(final long id, final int cursor, final int count) {
		// A non-positive count returns the shared INVALID_USERATTENTIONS sentinel; callers compare
		// against it by reference.
		if (count <= 0) {
			return UserAttentions.INVALID_USERATTENTIONS;
		}
		int mcursor = (cursor < 0) ? 0 : cursor; // -1 markup
		// Example: cursor -1 becomes 0 and count 6000 is capped to 5100.
		int c = count > 5100 ? 5100 : count;
		long[] followers;
		try {
			// The HBase client reports success through this one-element array; false triggers the
			// diff check, run on this thread, when useHbaseForFansCheck is on.
			boolean[] result = new boolean[] { true };
			followers = fansHbaseRPC.getFansUidByCount(id, mcursor, c, result);
			if ((!result[0]) && useHbaseForFansCheck.isEnabled()) {
				ApiLogger.info("get fans fromhbase return  : fromuid = " + id + "    result = " + result[0]);
				CheckFriendFansDiffHelper.checkFolleringFansDiff(this, id);
			}
		} catch (DataAccessException e) {
			ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
					"doGetFollowersFromDatabase() exceptioned", FriendshipHallMark.QUERY).detail("DataAccessException")
					.detail(Pair.of("@id", id)).detail(Pair.of("@cursor", mcursor)).detail(Pair.of("@count", c)).build());
			return UserAttentions.INVALID_USERATTENTIONS;
		}
		// The returned count is the fetched length, and the last add time is the same fixed value
		// used elsewhere; no per-id add times are set.
		return new UserAttentions(id, followers, followers.length, 1250208000L);
	}

	/**
	 * @param memcached
	 *            The cache pool
	 * @param key
	 *            The cache key
	 * @param followers
	 *            What to be stored (which User Attentions must be not null)
	 * @param expire
	 *            null means ten minutes
	 */
	protected void doPushFollowersBackToMemcached(CacheAble<byte[]> memcached, String key, UserAttentions followers,
			Date expire) {
		// Nothing is written for a missing cache, a missing key or a list without ids.
		if ((memcached == null) || (key == null) || followers == null || followers.getAttentions() == null) {
			return;
		}
		if (null == expire) {
			expire = GraphConstans.TEN_MINUTES;
		}
		// A null serialization skips the write, so the cache keeps whatever it held.
		byte[] data = FriendshipsUtil.toFollowersBytes(followers);
		if (null != data) {
			memcached.set(key, data, expire);
		}
	}

	/**
	 * @param id
	 * @param key
	 */
	protected UserAttentions doReadThroughFollowersFromBackupDataStorage(long id, String key) {
		// Read-through with write-back: the database result is pushed into followersMemCache.
		return doReadThroughControlFollowersFromBackupDataStorage(id, key, true);
	}

	/**
	 * @param id
	 * @param key
	 * @param readThrough
	 *            whether to push the loaded list back to memcached
	 * @return the loose fans list
	 */
	protected UserAttentions doReadThroughControlFollowersFromBackupDataStorage(long id, String key,
			boolean readThrough) {
		// Loads up to the 5100 cap; the sentinel result is never written to the cache, so a
		// database failure is retried on the next read.
		UserAttentions result = doGetFollowersFromDatabase(id, 0, 5100);
		if (readThrough && result != UserAttentions.INVALID_USERATTENTIONS) {
			doPushFollowersBackToMemcached(followersMemCache, key, result, GraphConstans.ONE_DAY);
		}
		return result;
	}

	/**
	 * The central follower read: cache, then HBase read-through, then normalisation, an optional
	 * newbie-guide entry, and finally slicing to [cursor, endlen).
	 */
	protected UserAttentions doGetFollowers(final long uid, int cursor, final int count) {

		if (uid <= 0)
			return null;
		if (cursor < 0) {
			cursor = 0;
		}
		int endlen = 0;
		// endlen is capped at 5000. Example: cursor 100 and count 50 give 150; count -1 gives
		// 5000; cursor 4990 and count 50 give 5000, so only 10 ids are fetched.
		if (count >= 0 && (cursor + count) <= 5000)
			endlen = cursor + count;
		else
			endlen = 5000;

		String fansNewKey = StorageAble.getCacheKey(uid, StorageAble.Type.graph_followers_list);

		UserAttentions att = doGetFollowersInLeveledMemcached(followersMemCache, fansNewKey);
		if (att == null) {
			att = doReadThroughFollowersFromBackupDataStorage(uid, fansNewKey);
		}
		// The shared sentinel is replaced by a fresh object because the steps below modify it, and
		// changing the constant would affect every other caller.
		if (att == UserAttentions.INVALID_USERATTENTIONS) {
			att = new UserAttentions(uid, att.getAttentions(), att.getCount());
		}
		if (att != null && att.getAttentions() == null) {
			att.setAttentions(new long[0]);
			att.setCount(0);
			ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE, "doGetFollowers",
					FriendshipHallMark.QUERY).detail("UserAttentions != null but .getAttentions == null").build());
		}

		// When the newbie-guide check is true and the list is below 5000,
		// UserRegulationCheck.newBieUID is appended as an extra follower and the count is raised
		// by 1.
		if (UserRegulationCheck.checkUserNewbieGuide(uid) && att.getAttentions().length < 5000
				&& att.getCount() < 5000) {
			long[] ats = new long[att.getAttentions().length + 1];
			System.arraycopy(att.getAttentions(), 0, ats, 0, att.getAttentions().length);
			ats[ats.length - 1] = UserRegulationCheck.newBieUID;
			att.setAttentions(ats);
			att.setCount(att.getCount() + 1);
		}

		// A cursor past the end returns the object with an empty list and count 0.
		if (cursor >= att.getAttentions().length) {
			att.setAttentions(new long[0]);
			att.setCount(0);
			return att;
		}
		int fetchlen = endlen - cursor;

		// The slice is clipped to the list's end. Example: a 120-entry list with cursor 100 and
		// endlen 150 gives fetchlen 20.
		if (fetchlen + cursor > att.getAttentions().length) {
			fetchlen = att.getAttentions().length - cursor;
		}
		long[] ats = new long[fetchlen];
		System.arraycopy(att.getAttentions(), cursor, ats, 0, fetchlen);
		att.setAttentions(ats);
		return att;
	}

	@Override
	public String getRemark(long fromUid, long toUid) {
		if (fromUid <= 0 || toUid <= 0) {
			return null;
		}
		return remarkService.getAttentionRemark(fromUid, toUid);
	}

	@Override
	public Map<Long, String> getRemarks(final long fromUid, long[] toUids) {
		// A null array gives null, while a non-positive fromUid gives every requested id mapped to
		// null, wrapped as unmodifiable.
		if (toUids == null) {
			return null;
		}
		if (fromUid <= 0) {
			final Map<Long, String> remarks = new HashMap<Long, String>(toUids.length);
			for (long l : toUids) {
				remarks.put(l, null);
			}
			return Collections.unmodifiableMap(remarks);
		}
		LongArrayList list = LongArrayList.from(toUids);
		final LongArrayList tmp = list;
		// forEach returns the procedure instance, which is why its inner list can be read right
		// after; only positive ids become IdUser targets.
		List<IdUser> targets = tmp.forEach(new LongProcedure() {
			List<IdUser> inner = new ArrayList<IdUser>(tmp.size());

			@Override
			public void apply(long l) {
				if (l > 0l) {
					this.inner.add(new IdUser(l));
				}
			}
		}).inner;
		Map<Long, String> remarks = new HashMap<Long, String>(list.size());
		// With no positive ids left, every requested id maps to null, duplicates included once.
		if (targets.isEmpty()) {
			for (LongCursor cursor : list) {
				remarks.put(cursor.value, null);
			}
			return Collections.unmodifiableMap(remarks);
		}
		// Lists.transform is a lazy view that converts each IdUser to its id as the remark service
		// reads the list.
		return Collections.unmodifiableMap(remarkService.getSpecifiedAttentionRemarks(fromUid,
				Lists.transform(targets, new Function<IdUser, Long>() {
					@Override
					@Nullable
					public Long apply(@Nullable IdUser input) {
						return input.userId();
					}
				})));
	}

	@Override
	@Deprecated
	public void setRemark(long fromUid, long toUid, String remark) {
		// Only evicts the remark cache key; the remark argument itself is not stored anywhere
		// here.
		if (fromUid <= 0 || toUid <= 0 || remark == null) {
			return;
		}
		graphSourceMemCache.delete(StorageAble.getCacheKey(fromUid, StorageAble.Type.friendlist_remark));
	}

	@Override
	public boolean addRemark(long fromuid, long touid, String remark, long addTime) {
		// addTime is converted to the service's time type with convertAndTimeSeconds; updateRemark
		// and delRemark stamp the current time instead.
		return remarkService.updateAttentionRemark(fromuid, touid, remark,
				MillisecondsTime.convertAndTimeSeconds(addTime).timestamp());
	}

	@Override
	public boolean updateRemark(long fromuid, long touid, String remark) {
		return remarkService.updateAttentionRemark(fromuid, touid, remark, MillisecondsTime.current().timestamp());
	}

	@Override
	public boolean delRemark(long fromuid, long touid) {
		return remarkService.deleteAttentionRemark(fromuid, touid, MillisecondsTime.current().timestamp());
	}

	@Override
	public long[] getAttentionIds(long uid, long startTime, long endTime, int cursor, int count) {
		if (endTime < startTime) {
			return new long[0];
		}
		UserAttentions attentions = doGetFriends(uid);
		if (null != attentions && attentions.getCount() != 0) {
			long[] addtimes = attentions.getAddTimes();
			long[] attentionIds = attentions.getAttentions();

			int i = 0;
			// Skips entries newer than endTime. Example: times [50,40,30,20,10], startTime 15,
			// endTime 35, cursor 1 gives i = 2 and j = 3; 20 is kept and 10 stops the scan, so one
			// id is returned.
			while ((i < addtimes.length) && (addtimes[i] > endTime)) {
				i++;
			}
			if (i >= addtimes.length) {
				return new long[0];
			}

			List<Long> touids = new ArrayList<Long>();
			int k = 0;
			int j = i + cursor;
			while (j < addtimes.length) {
				if (k >= count) {
					break;
				}

				if (addtimes[j] < startTime) {
					break;
				}

				touids.add(attentionIds[j]);
				j++;
				k++;
			}
			return ArrayUtils.toPrimitive(touids.toArray(new Long[touids.size()]));
		} else {
			return new long[0];
		}
	}

	@Override
	public UserFriendShipCarrier getAttentions(long uid, long startTime, long endTime, int cursor, int count) {
		long[] touids = getAttentionIds(uid, startTime, endTime, cursor, count);
		if (touids == null || touids.length == 0) {
			return null;
		}
		return followingDao.getFollowingsOrderByTime(uid, touids, true);
	}

	@Override
	public int getAttentionCount(long uid, long startTime, long endTime) {
		if (endTime < startTime) {
			return 0;
		}
		UserAttentions attentions = doGetFriends(uid);
		if (null != attentions && attentions.getCount() != 0) {
			long[] addtimes = attentions.getAddTimes();

			int i = 0;
			while ((i < addtimes.length) && (addtimes[i] > endTime)) {
				i++;
			}
			if (i >= addtimes.length) {
				return 0;
			}

			int count = 0;
			while ((i < addtimes.length) && (addtimes[i] >= startTime)) {
				count++;
				i++;
			}

			return count;
		} else {
			return 0;
		}
	}

	@Override
	public UserFriendShipCarrier getFans(long uid, long startTime, int cursor, int count) {
		// Queries the window starting at startTime and ending at startTime plus 3600000; note that
		// the HBase call takes the end bound before the start bound.
		return fansHbaseRPC.getFansBetweenAddtimes(uid, startTime + 3600000, startTime, cursor, count);
	}

	@Override
	public UserFriendShipCarrier getFans(long uid, long startTime, long endTime, int cursor, int count) {
		// Passes endTime before startTime, matching the HBase client's argument order.
		return fansHbaseRPC.getFansBetweenAddtimes(uid, endTime, startTime, cursor, count);
	}

	@Deprecated
	@Override
	public void updateAttention(long fromUid, long toUid, boolean isAdd) {
		updateAttention(fromUid, toUid, isAdd, DEFAULT_APPID);
	}

	@Override
	public void updateAttention(long fromUid, long toUid, boolean isAdd, int apppid) {
		// The add or remove time is taken in seconds, the unit addAttention and delAttention
		// expect.
		long addTime = System.currentTimeMillis() / 1000L;
		if (isAdd) {
			addAttention(fromUid, toUid, addTime, apppid);
		} else {
			delAttention(fromUid, toUid, addTime);
		}
	}

	@Override
	@Deprecated
	public void addAttention(long fromUid, long toUid, long addTime) {
		addAttention(fromUid, toUid, addTime, DEFAULT_APPID);
	}

	@Override
	public void addAttention(long fromUid, long toUid, long addTime, int appid) {

		if ((fromUid <= 0) || (toUid <= 0) || (fromUid == toUid)) {
			ApiLogger.error("Illegal fromUid and toUid [ fromUid = " + fromUid + " , toUid = " + toUid + " ]");
			return;
		}

		// Must run before the caches change: it asks whether toUid already follows fromUid, which
		// decides whether the mutual caches of both users are patched.
		boolean needAddBothFriend = isFriend(toUid, fromUid);
		boolean updateFromRedisCache = friendAttentionService.updateAttentionRedisCache(fromUid, true, addTime,
				new long[] { toUid });
		if (!updateFromRedisCache) {
			ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE, "modifying redis cache",
					FriendshipHallMark.ADD).detail("failed to add a following").detail(Pair.of("source", fromUid)).detail(
					Pair.of("target", toUid)).detail(Pair.of("ctime", addTime)).build());
		}

		// Patches toUid's cached follower list and, when the follow is now mutual, both users'
		// mutual caches.
		clearFriendshipsCache(fromUid, toUid, needAddBothFriend, 1, addTime);

		friendAttentionService.updateAttentionMCCache(fromUid, true, addTime, new long[] { toUid });

		// Then updates the two source-attribute carriers and drops fromUid's residual lists so the
		// next filtered read rebuilds them.
		clearFriendshipsAttributeCache(fromUid, toUid, 1, addTime, appid);
		clearFiltedCache(fromUid);

	}

	/**
	 * If toUid already follows fromUid, toUid is added to fromUid's stored mutual list; the add
	 * time arrives in seconds and is passed in milliseconds.
	 */
	private void addBothFriend(long fromUid, long toUid, long addTime) {
		boolean needAddBothFriends = isFriend(toUid, fromUid);
		if (needAddBothFriends) {
			ApiLogger.info("BothFriendCheck : addAttention   fromUid" + fromUid + " toUid:" + toUid);
			bothFriendService.addBothFriendList(fromUid, new long[] { toUid }, addTime * 1000);
		}
	}

	private void addAttentionBatch(long fromUid, long[] toUids, long addTime, int appid) {
		// Each id runs the full single-id cache sequence, including its own reverse-follow check.
		for (long toUid : toUids) {
			addAttention(fromUid, toUid, addTime, appid);
		}
	}

	@Override
	public void delAttention(long fromUid, long toUid, long addTime) {
		if ((fromUid <= 0) || (toUid <= 0)) {
			ApiLogger.error("Illegal fromUid [ fromUid = " + fromUid + " , toUid = " + toUid + " ]");
			return;
		}

		// Always true here: an unfollow ends any mutual relation, so both users' mutual caches are
		// updated and the relation caches deleted without checking first.
		boolean needDelBothFriend = true;

		boolean updateFromRedisCache = friendAttentionService.updateAttentionRedisCache(fromUid, false, addTime,
				new long[] { toUid });
		if (!updateFromRedisCache) {
			ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE, "modifying redis cache",
					FriendshipHallMark.DEL).detail("failed to remove a following").detail(Pair.of("source", fromUid))
					.detail(Pair.of("target", toUid)).detail(Pair.of("ctime", addTime)).build());
		}

		clearFriendshipsCache(fromUid, toUid, needDelBothFriend, -1, addTime);

		clearFriendshipsAttributeCache(fromUid, toUid, -1, addTime, 1);

		friendAttentionService.updateAttentionMCCache(fromUid, false, addTime, new long[] { toUid });
		clearFiltedCache(fromUid);
	}

	public void delAttentionBath(long fromUid, long[] toUids, long addTime) {
		// One delAttention per id, each with the same timestamp.
		for (long toUid : toUids) {
			delAttention(fromUid, toUid, addTime);
		}
	}

	/*
	 * 删除B来源于A 的bothfriends关系
	 */
	private void delBothFriend(long fromUid, long toUid) {
		// With the check enabled, the delete is issued only when the database confirms the mutual
		// row exists.
		if (checkBeforeDeleteBothfriends.isEnabled()) {
			if (bothFriendService.checkBothFriendFromDB(fromUid, toUid)) {
				bothFriendService.delBothFriendList(fromUid, new long[] { toUid });
			}
		} else {
			bothFriendService.delBothFriendList(fromUid, new long[] { toUid });
		}
	}

	/*
	 * 删除B来源于A 的bothfriends关系
	 */
	private void delBothFriends(long fromUid, long[] toUids) {
		// Batch version; with the check enabled only the confirmed mutual ids are deleted, and an
		// empty confirmed set deletes nothing.
		if (checkBeforeDeleteBothfriends.isEnabled()) {
			Set<Long> bothfriendSet = bothFriendService.checkBothFriendsFromDB(fromUid, toUids);
			if (CollectionUtils.isNotEmpty(bothfriendSet)) {
				bothFriendService.delBothFriendList(fromUid, ArrayUtil.toLongArr(bothfriendSet));
			}
		} else {
			bothFriendService.delBothFriendList(fromUid, toUids);
		}
	}

	/**
	 * 删除置顶信息
	 * 
	 * @param fromUid
	 *            用户uid
	 * @param toUids
	 *            要删除的好友集合
	 */
	private void delTopFriends(long fromUid, long[] toUids) {
		// Only pinned ids are processed. A DataAccessException leaves result false, so that
		// failure is logged twice: once as an exception and once as a failed delete.
		Set<Long> topFriends = topFriendService.checkTopFriends(fromUid, ArrayUtil.arrayToSet(toUids));
		for (Long uid : topFriends) {
			boolean result = false;
			try {
				result = topFriendService.destroyTopAttention(fromUid, uid);
			} catch (DataAccessException e) {
				ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
						"delete top friends exception", FriendshipHallMark.DEL).detail(Pair.of("@fromuid", fromUid))
						.detail(Pair.of("@touid", uid)).build());
			}

			if (!result) {
				ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
						"delete top friends failed", FriendshipHallMark.DEL).detail(Pair.of("@fromuid", fromUid))
						.detail(Pair.of("@touid", uid)).build());
			}
		}
	}

	@Override
	public boolean createAttention(long fromuid, long touid, int appid, String ip, long addtime) {
		// trivial parameter checking
		if ((fromuid <= 0) || (touid <= 0) || (fromuid == touid)) {
			ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
					"createAttention with illegal parameters", FriendshipHallMark.ADD).detail(
					Pair.of("@fromuid", fromuid)).detail(Pair.of("@touid", touid)).detail(Pair.of("@appid", appid))
					.detail(Pair.of("@ip", ip)).detail(Pair.of("@addtime", addtime)).build());
			return false;
		}
		boolean succ = false;
		try {
			// addtime arrives in seconds; the DAO and the fan store take milliseconds, while
			// addAttention below gets the seconds value.
			succ = followingDao.addAttention(fromuid, touid, appid, ip, addtime * 1000);
			if (succ) {
				try {
					addFansHbase(fromuid, new long[] { touid }, addtime * 1000, appid, IpConvert.ipToLong(ip));
					if (updateAttentionCountGraph.isEnabled()) {
						// A single follow reports 1 as affected rows, so counters move by one
						// step.
						changeAttentionCounter(fromuid, new HashSet<Long>(Arrays.asList(touid)), 1, true);
					}
				} catch (DataAccessException e) {
					ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
							"createAttention fansDao exceptioned", FriendshipHallMark.ADD).detail(
							Pair.of("DataAccessException", e)).detail(Pair.of("@fromuid", fromuid)).detail(
							Pair.of("@touid", touid)).detail(Pair.of("@appid", appid)).detail(Pair.of("@ip", ip))
							.detail(Pair.of("@addtime", addtime)).build());
				}
				// add both friend relationship
				try {
					// Runs after the following row is written; a failure here is logged and the
					// cache step still runs.
					addBothFriend(fromuid, touid, addtime);
				} catch (DataAccessException e) {
					ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
							"createAttention addBothFriend exceptioned", FriendshipHallMark.ADD).detail(
							Pair.of("DataAccessException", e)).detail(Pair.of("@fromuid", fromuid)).detail(
							Pair.of("@touid", touid)).detail(Pair.of("@appid", appid)).detail(Pair.of("@ip", ip))
							.detail(Pair.of("@addtime", addtime)).build());
				}
				// clear FriendshipsCache
				addAttention(fromuid, touid, addtime, appid);
			}
		} catch (DataAccessException e) {
			ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
					"createAttention exceptioned", FriendshipHallMark.ADD).detail(Pair.of("DataAccessException", e))
					.detail(Pair.of("@fromuid", fromuid)).detail(Pair.of("@touid", touid)).detail(
							Pair.of("@appid", appid)).detail(Pair.of("@ip", ip)).detail(Pair.of("@addtime", addtime))
					.build());
			return false;
		}
		return succ;
	}

	@Override
	public boolean createAttentions(long fromuid, long[] touids, int appid, String ip, long addTime) {
		// trivial parameter checking
		if ((fromuid <= 0) || (null == touids) || (touids.length == 0)) {
			ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
					"createAttentions with illegal parameters", FriendshipHallMark.ADD).detail(
					Pair.of("@fromuid", fromuid)).detail(Pair.of("@touids", Arrays.toString(touids))).detail(
					Pair.of("@appid", appid)).detail(Pair.of("@ip", ip)).detail(Pair.of("@addTime", addTime)).build());
			return false;
		}
		int result = 0;
		int resultFans = 0;
		try {
			// result is the DAO's count of inserted rows; when it is 0, every later step is
			// skipped.
			result = followingDao.addAttentions(fromuid, touids, appid, ip, addTime * 1000);
			if (result > 0) {
				try {
					addFansHbase(fromuid, touids, addTime * 1000, appid, IpConvert.ipToLong(ip));
					if (updateAttentionCountGraph.isEnabled()) {
						changeAttentionCounter(fromuid, new HashSet<Long>(Arrays.asList(ArrayUtil.toLongArr(touids))),
								result, true);
					}
				} catch (DataAccessException e) {
					ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
							"createAttentions fansDao exceptioned", FriendshipHallMark.ADD).detail(
							Pair.of("DataAccessException", e)).detail(Pair.of("@fromuid", fromuid)).detail(
							Pair.of("@touids", Arrays.toString(touids))).detail(Pair.of("@appid", appid)).detail(
							Pair.of("@ip", ip)).detail(Pair.of("@addTime", addTime)).build());
				}
				// add both friend relationship
				try {
					for (int i = 0; i < touids.length; i++) {
						// Each target gets its own mutual check, so only targets that already
						// follow fromuid join its mutual list.
						addBothFriend(fromuid, touids[i], addTime);
					}
				} catch (DataAccessException e) {
					ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
							"createAttentions addBothFriend exceptioned", FriendshipHallMark.ADD).detail(
							Pair.of("DataAccessException", e)).detail(Pair.of("@fromuid", fromuid)).detail(
							Pair.of("@touids", Arrays.toString(touids))).detail(Pair.of("@appid", appid)).detail(
							Pair.of("@ip", ip)).detail(Pair.of("@addTime", addTime)).build());
				}
				// clear FriendshipsCache
				addAttentionBatch(fromuid, touids, addTime, appid);
			}
		} catch (DataAccessException e) {
			ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
					"createAttentions exceptioned", FriendshipHallMark.ADD).detail(Pair.of("DataAccessException", e))
					.detail(Pair.of("@fromuid", fromuid)).detail(Pair.of("@touids", Arrays.toString(touids))).detail(
							Pair.of("@appid", appid)).detail(Pair.of("@ip", ip)).detail(Pair.of("@addTime", addTime))
					.build());
			return false;
		}
		// Any non-negative row count, including 0 when nothing was inserted, returns true.
		return result >= 0;
	}

	@Override
	public boolean destroyAttention(long fromuid, long touid) {
		// trivial parameter checking
		if ((fromuid <= 0) || (touid <= 0) || (fromuid == touid)) {
			ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
					"destroyAttention with illegal parameters", FriendshipHallMark.DEL).detail(
					Pair.of("@fromuid", fromuid)).detail(Pair.of("@touid", touid)).build());
			return false;
		}

		boolean succ = false;
		long ctime = System.currentTimeMillis() / 1000L;

		try {
			long addTime = -1;
			// The following row's add time, in seconds, is converted to milliseconds; -1 means it
			// could not be read.
			if (useHbaseForFansWrite.isEnabled()) {
				try {
					UserFriendShipCarrier ufc = followingDao.getFollowings(fromuid, new long[] { touid });
					if (ufc != null && ufc.getToUidsAttributes().length == 1) {
						UserFriendShipAttributes ufa = ufc.getToUidsAttributes()[0];
						if (ufa != null) {
							addTime = ufa.getAddTime() * 1000;
						}
					}
				} catch (Exception e) {
					ApiLogger.error("fansHbaseRPC.delFans get ufc error  : uid = " + fromuid + " msg : "
							+ e.getMessage());
				}
			}

			// The following row is removed here; a false result skips every step below.
			succ = followingDao.delAttention(fromuid, touid);

			if (succ) {
				try {
					try {
						if (useHbaseForFansWrite.isEnabled()) {
							// Fallback: scans the first 5000 entries getFansByCount returns for
							// fromuid, looking for touid. If touid is absent, addTime stays -1 and
							// is passed on as is.
							if (addTime == -1) {
								ApiLogger.warn("fansHbaseRPC.delFans gettime from attentionDB -1 : uid = " + fromuid);
								UserAttentions userAttentions = fansHbaseRPC.getFansByCount(fromuid, 0, 5000);
								if (userAttentions != null && userAttentions.getAddTimes() != null
										&& userAttentions.getAttentions() != null) {
									for (int i = 0; i < userAttentions.getAttentions().length; i++) {
										if (userAttentions.getAttentions()[i] == touid) {
											addTime = userAttentions.getAddTimes()[i];
										}
									}
								}
							}
							delFansHbase(fromuid, touid, addTime);
						}
					} catch (Exception e) {
						ApiLogger.error("fansHbaseRPC.delFans error : uid = " + fromuid + " msg : " + e.getMessage());
					}

					// One row was removed, so counters move by one step.
					if (updateAttentionCountGraph.isEnabled()) {
						changeAttentionCounter(fromuid, new HashSet<Long>(Arrays.asList(touid)), 1, false);
					}
				} catch (DataAccessException e) {
					ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
							"destroyAttention fansDao exceptioned", FriendshipHallMark.DEL).detail(
							Pair.of("DataAccessException", e)).detail(Pair.of("@fromuid", fromuid)).detail(
							Pair.of("@touid", touid)).detail(Pair.of("@destroyTime", ctime * 1000)).build());
				}
				// del both friend relationship
				try {
					// Order of the remaining steps: mutual list, then pinned entry, then caches
					// through delAttention with the current time in seconds.
					delBothFriend(fromuid, touid);
				} catch (DataAccessException e) {
					ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
							"destroyAttention delBothFriend exceptioned", FriendshipHallMark.DEL).detail(
							Pair.of("DataAccessException", e)).detail(Pair.of("@fromuid", fromuid)).detail(
							Pair.of("@touid", touid)).detail(Pair.of("@destroyTime", ctime * 1000)).build());
				}
				// 删除置顶
				delTopFriends(fromuid, new long[] { touid });
				// clear FriendshipsCache
				delAttention(fromuid, touid, ctime);
			}
		} catch (DataAccessException e) {
			ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
					"destroyAttention exceptioned", FriendshipHallMark.DEL).detail(Pair.of("DataAccessException", e))
					.detail(Pair.of("@fromuid", fromuid)).detail(Pair.of("@touid", touid)).detail(
							Pair.of("@destroyTime", ctime * 1000)).build());
			return false;
		}
		return succ;
	}

	@Override
	public int destroyAttentions(long fromUid, long[] toUids) {
		// trivial parameter checking
		if ((fromUid <= 0) || (null == toUids) || (toUids.length == 0)) {
			ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
					"destroyAttentions with illegal parameters", FriendshipHallMark.DEL).detail(
					Pair.of("@fromUid", fromUid)).detail(Pair.of("@toUids", Arrays.toString(toUids))).build());
			return 0;
		}
		long ctime = System.currentTimeMillis() / 1000L;
		int affected = 0,
		reverseAffected = 0;

		try {
			UserFriendShipCarrier ufc = null;

			if (useHbaseForFansWrite.isEnabled()) {
				try {
					// Read before deletion so the HBase rows can be deleted by add time; a failure
					// leaves ufc null and the fallback below is used.
					ufc = followingDao.getFollowings(fromUid, toUids);
				} catch (Exception e) {
					ApiLogger.error("fansHbaseRPC.delFans get ufc error : uid = " + fromUid + " msg : "
							+ e.getMessage());
				}
			}

			affected = followingDao.delAttentions(fromUid, toUids);
			if (affected > 0) {
				try {
					try {
						if (useHbaseForFansWrite.isEnabled()) {
							long[] addTimes = new long[toUids.length];
							// Attributes are paired with toUids by position, and only when the
							// lengths match; otherwise times come from getFansAddTimeFromHbase,
							// which gives 0 for ids it cannot find.
							if (ufc != null && ufc.getToUidsAttributes().length == toUids.length) {
								for (int j = 0; j < toUids.length; j++) {
									addTimes[j] = ufc.getToUidsAttributes()[j].getAddTime() * 1000;
								}
							} else {
								ApiLogger.warn("fansHbaseRPC.delFans gettime from attentionDB -1 : uid = " + fromUid);
								addTimes = getFansAddTimeFromHbase(fromUid, toUids);
							}
							for (int i = 0; i < toUids.length; i++) {
								delFansHbase(fromUid, toUids[i], addTimes[i]);
							}
						}
					} catch (Exception e) {
						ApiLogger.error("fansHbaseRPC.delFans error : uid = " + fromUid + " msg : " + e.getMessage());
					}

					if (updateAttentionCountGraph.isEnabled()) {
						// The counters receive the DAO's affected count for followings but walk
						// every requested id for followers.
						changeAttentionCounter(fromUid,
								new HashSet<Long>(Arrays.asList(ArrayUtil.toLongArr(toUids))), affected, false);
					}
				} catch (DataAccessException e) {
					ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
							"destroyAttentions fansDao exceptioned", FriendshipHallMark.DEL).detail(
							Pair.of("DataAccessException", e)).detail(Pair.of("@fromUid", fromUid)).detail(
							Pair.of("@toUids", Arrays.toString(toUids))).detail(Pair.of("@destroyTime", ctime * 1000))
							.build());
				}
				// del both friend relationship
				try {
					delBothFriends(fromUid, toUids);
				} catch (DataAccessException e) {
					ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
							"destroyAttentions delBothFriend exceptioned", FriendshipHallMark.DEL).detail(
							Pair.of("DataAccessException", e)).detail(Pair.of("@fromUid", fromUid)).detail(
							Pair.of("@toUids", Arrays.toString(toUids))).detail(Pair.of("@destroyTime", ctime * 1000))
							.build());
				}
				// 删除置顶
				delTopFriends(fromUid, toUids);
			}
			if (affected > 0) {
				// Cache updates run for every requested id, including ids whose row was not
				// actually deleted.
				delAttentionBath(fromUid, toUids, ctime);
			}
		} catch (DataAccessException e) {
			ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
					"destroyAttentions exceptioned", FriendshipHallMark.DEL).detail(Pair.of("DataAccessException", e))
					.detail(Pair.of("@fromUid", fromUid)).detail(Pair.of("@toUids", Arrays.toString(toUids))).detail(
							Pair.of("@destroyTime", ctime * 1000)).build());
		}

		return affected;
	}

	@Override
	public int createFollowers(long fromUid, long[] toUids, int appId, String ip, long addTime) {
		// trivial parameter checking
		if ((fromUid <= 0) || (null == toUids) || (toUids.length == 0)) {
			ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
					"createFollowers with illegal parameters", FriendshipHallMark.ADD).detail(
					Pair.of("@fromUid", fromUid)).detail(Pair.of("@toUids", Arrays.toString(toUids))).detail(
					Pair.of("@appId", appId)).detail(Pair.of("@ip", ip)).detail(Pair.of("@addTime", addTime)).build());
			return 0;
		}
		int affected = 0,
		reverseAffected = 0;
		// Here addTime is in milliseconds and 0 means now, unlike createAttention, which takes
		// seconds.
		if (0 == addTime) {
			addTime = System.currentTimeMillis();
		}
		try {
			// The DAO call writes the rows with toUids as the source and fromUid as the target.
			reverseAffected = followingDao.addAttentionsUninterruptibly(toUids, fromUid, appId, ip, addTime);
			if (reverseAffected > 0) {
				try {
					addFansHbase(toUids, fromUid, addTime, appId, IpConvert.ipToLong(ip));
				} catch (DataAccessException e) {
					ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
							"createFollowers fansDao exceptioned", FriendshipHallMark.ADD).detail(
							Pair.of("DataAccessException", e)).detail(Pair.of("@fromUid", fromUid)).detail(
							Pair.of("@toUids", Arrays.toString(toUids))).detail(Pair.of("@appId", appId)).detail(
							Pair.of("@ip", ip)).detail(Pair.of("@addTime", addTime)).build());
				}

				// add both friend relationship
				try {
					for (int i = 0; i < toUids.length; i++) {
						// The millisecond time is divided down to seconds, which addBothFriend
						// multiplies back up.
						addBothFriend(toUids[i], fromUid, addTime / 1000L);
					}
				} catch (DataAccessException e) {
					ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
							"createFollowers addBothFriend exceptioned", FriendshipHallMark.ADD).detail(
							Pair.of("DataAccessException", e)).detail(Pair.of("@fromUid", fromUid)).detail(
							Pair.of("@toUids", Arrays.toString(toUids))).detail(Pair.of("@appId", appId)).detail(
							Pair.of("@ip", ip)).detail(Pair.of("@addTime", addTime)).build());
				}
			}
			if (reverseAffected > 0) {
				// addAttention is called in the reverse direction (toUid follows fromUid) with
				// seconds, matching the rows just written.
				long addTimeRepresentingBySeconds = addTime / 1000L; // 换算成秒
				for (long toUid : toUids)
					addAttention(toUid, fromUid, addTimeRepresentingBySeconds, appId);
			}
		} catch (DataAccessException e) {
			ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
					"createFollowers exceptioned", FriendshipHallMark.ADD).detail(Pair.of("DataAccessException", e))
					.detail(Pair.of("@fromUid", fromUid)).detail(Pair.of("@toUids", Arrays.toString(toUids))).detail(
							Pair.of("@appId", appId)).detail(Pair.of("@ip", ip)).detail(Pair.of("@addTime", addTime))
					.build());
		}
		return reverseAffected;
	}

	@Override
	public int destroyFollowers(long fromUid, long[] toUids) {
		// trivial parameter checking
		if ((fromUid <= 0) || (null == toUids) || (toUids.length == 0)) {
			ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
					"destroyFollowers with illegal parameters", FriendshipHallMark.DEL).detail(
					Pair.of("@fromUid", fromUid)).detail(Pair.of("@toUids", Arrays.toString(toUids))).build());
			return 0;
		}
		int affected = 0,
		reverseAffected = 0;
		long ctime = System.currentTimeMillis();
		try {
			Map<Long, Long> addTimeMap = new HashMap<Long, Long>();
			if (useHbaseForFansWrite.isEnabled()) {
				try {
					// Looks up each toUid's follow of fromUid one call at a time; an exception
					// stops the loop, and the ids not yet read fall back to the HBase lookup
					// below.
					for (long touid : toUids) {
						UserFriendShipCarrier ufc = followingDao.getFollowings(touid, new long[] { fromUid });
						if (ufc != null && ufc.getToUidsAttributes().length == 1) {
							addTimeMap.put(touid, ufc.getToUidsAttributes()[0].getAddTime() * 1000);
						}
					}
				} catch (Exception e) {
					ApiLogger.error("fansHbaseRPC.delFans  get ufc error : uid = " + fromUid + " msg : "
							+ e.getMessage());
				}
			}

			reverseAffected = followingDao.delAttentionsUninterruptibly(toUids, fromUid);
			if (reverseAffected > 0) {
				try {
					if (useHbaseForFansWrite.isEnabled()) {
						List<Long> missTOUids = new ArrayList<Long>();
						for (long touid : toUids) {
							// Ids with a known add time are deleted directly; the rest go through
							// getFansAddTimeFromHbase, which gives 0 for any it cannot find.
							if (addTimeMap.get(touid) != null)
								delFansHbase(touid, fromUid, addTimeMap.get(touid));
							else
								missTOUids.add(touid);
						}
						if (missTOUids.size() > 0) {
							long[] missuids = ArrayUtil.toLongArr(missTOUids);
							long[] addTimes = getFansAddTimeFromHbase(fromUid, missuids);
							for (int i = 0; i < missuids.length; i++) {
								delFansHbase(missuids[i], fromUid, addTimes[i]);
							}
						}
					}
				} catch (DataAccessException e) {
					ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
							"destroyFollowers fansDao exceptioned", FriendshipHallMark.DEL).detail(
							Pair.of("DataAccessException", e)).detail(Pair.of("@fromUid", fromUid)).detail(
							Pair.of("@toUids", Arrays.toString(toUids))).build());
				}

				// del both friend relationship
				try {
					delBothFriends(fromUid, toUids);
				} catch (DataAccessException e) {
					ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
							"destroyFollowers delBothFriend exceptioned", FriendshipHallMark.DEL).detail(
							Pair.of("DataAccessException", e)).detail(Pair.of("@fromUid", fromUid)).detail(
							Pair.of("@toUids", Arrays.toString(toUids))).build());
				}
				// 删除置顶
				for (long toUid : toUids) {
					// The pinned entry removed is fromUid in each toUid's list.
					delTopFriends(toUid, new long[] { fromUid });
				}
			}
			if (reverseAffected > 0) {
				// ctime was taken in milliseconds; delAttention expects seconds.
				long cTimeRepresentingBySeconds = ctime / 1000L;
				for (long toUid : toUids)
					delAttention(toUid, fromUid, cTimeRepresentingBySeconds);
			}
		} catch (DataAccessException e) {
			ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
					"destroyFollowers exceptioned", FriendshipHallMark.DEL).detail(Pair.of("DataAccessException", e))
					.detail(Pair.of("@fromUid", fromUid)).detail(Pair.of("@toUids", Arrays.toString(toUids))).build());
		}
		return reverseAffected;
	}

	protected boolean clearFriendshipsCache(long fromUid, long toUid, boolean needOpBothFriend, int operation,
			long addtime) {
		if (followersMemCache == null) {
			ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE, "clearFriendshipsCache()",
					FriendshipHallMark.UPDATE).detail("followersMemCache == null or ").build());
			// Without a follower cache there is nothing to patch; the mutual caches are also
			// skipped and true is returned.
			return true;
		}
		String fansNewKey = StorageAble.getCacheKey(toUid, StorageAble.Type.graph_followers_list);
		boolean upFlooower = updateFollowersCacheCAS(fansNewKey, followersMemCache, fromUid, toUid, operation);
		if (needOpBothFriend) {
			bothFriendService.updateMC(fromUid, new long[] { toUid }, addtime, operation == OPERATION_ADD);
			bothFriendService.updateMC(toUid, new long[] { fromUid }, addtime, operation == OPERATION_ADD);
			if (operation == OPERATION_DEL) {
				bothFriendService.deleteBothFriendRelationCache(fromUid, toUid);
				bothFriendService.deleteBothFriendRelationCache(toUid, fromUid);
			}
		}
		return upFlooower;
	}

	private long[] getFansAddTimeFromHbase(long fromuid, long[] toUids) {
		// For each target, scans the first 5000 fans of fromuid; ids not found keep 0, and the
		// last match wins if an id repeats. The cost is targets times list length.
		long addTimes[] = new long[toUids.length];
		UserAttentions userAttentions = fansHbaseRPC.getFansByCount(fromuid, 0, 5000);
		if (userAttentions != null && userAttentions.getAddTimes() != null && userAttentions.getAttentions() != null) {
			for (int j = 0; j < toUids.length; ++j) {
				for (int i = 0; i < userAttentions.getAttentions().length; i++) {
					if (userAttentions.getAttentions()[i] == toUids[j]) {
						addTimes[j] = userAttentions.getAddTimes()[i];
					}
				}
			}
		}
		return addTimes;
	}

	private void clearFriendshipsAttributeCache(long fromUid, long toUid, int operation, long addTime, int appid) {
		// update both source caches, which are in friendshipsAttribute cache
		// key namespace
		String attentionSourceCacheKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.attention_uid_friends_source);
		setFriendshipsAttributeCacheCAS(attentionSourceCacheKey, graphSourceMemCache, fromUid, toUid, addTime,
				operation, appid);
		String fansSourceKey = StorageAble.getCacheKey(toUid, StorageAble.Type.attention_uid_followers_source);
		setFriendshipsAttributeCacheCAS(fansSourceKey, graphSourceMemCache, toUid, fromUid, addTime, operation, appid);
	}

	@Override
	public void clearAttentionMC(long fromUid, long toUid, long addTime, int operation) {
		clearAttentionMC(fromUid, toUid, addTime, operation, DEFAULT_APPID);
	}

	// possible two operations,add/ (del / follow/ unfollow).
	@Override
	public void clearAttentionMC(long fromUid, long toUid, long addTime, int operation, int appId) {
		// Checked before the caches change: whether toUid follows fromUid decides if the mutual
		// caches are touched.
		boolean needOpBothFriend = isFriend(toUid, fromUid);
		// Any other operation code skips all cache patching; the account timeline is still cleared
		// below.
		if (operation == OPERATION_ADD || operation == OPERATION_DEL) {
			friendAttentionService.updateAttentionMCCache(fromUid, operation == OPERATION_ADD, addTime,
					new long[] { toUid });
			friendAttentionService.updateAttentionRedisCache(fromUid, operation == OPERATION_ADD, addTime,
					new long[] { toUid });

			clearFriendshipsCache(fromUid, toUid, needOpBothFriend, operation, addTime);
			clearFriendshipsAttributeCache(fromUid, toUid, operation, addTime, appId);
			clearFiltedCache(fromUid);
		}
		accountTimelineSmartService.clearAccountTimelineSmart(fromUid);
	}

	@Override
	public void clearAttentionMC(long fromUid, long[] toUids, long addTime, int operation) {
		clearAttentionMC(fromUid, toUids, addTime, operation, DEFAULT_APPID);
	}

	// possible two operations,add/ (del / follow/ unfollow).
	@Override
	public void clearAttentionMC(long fromUid, long[] toUids, long addTime, int operation, int appId) {
		// Both attention caches receive the whole array first; any operation other than
		// OPERATION_ADD is passed to them as a removal.
		friendAttentionService.updateAttentionMCCache(fromUid, operation == OPERATION_ADD, addTime, toUids);
		friendAttentionService.updateAttentionRedisCache(fromUid, operation == OPERATION_ADD, addTime, toUids);

		for (int i = 0; i < toUids.length; i++) {
			// Ids <= 0, including ones zeroed by an earlier call, are skipped.
			if (toUids[i] > 0) {
				boolean needOpBothFriend = isFriend(toUids[i], fromUid);
				if (operation == OPERATION_ADD || operation == OPERATION_DEL) {
					boolean result = clearFriendshipsCache(fromUid, toUids[i], needOpBothFriend, operation, addTime);
					clearFriendshipsAttributeCache(fromUid, toUids[i], operation, addTime, appId);
					if (!result) {
						// Writes into the caller's array: an id whose follower-cache update
						// reported false is set to 0, marking it for the caller.
						toUids[i] = 0;
					}
				}
				// Unlike the single-id version, residual lists are dropped only on delete.
				if (operation == OPERATION_DEL) {
					clearFiltedCache(fromUid);
				}
				accountTimelineSmartService.clearAccountTimelineSmart(fromUid);
			}
		}
	}

	/**
	 * 删除关注和互粉的过滤结果缓存
	 * 
	 * @param fromuid
	 */
	@Override
	public void clearFiltedCache(final long fromuid) {
		// Deletes both residual keys; getFilteredFriendIds and getFilteredBothFriendIds rebuild
		// them on their next call.
		friendshipsMemCache.delete(StorageAble.getCacheKey(fromuid, StorageAble.Type.friendlist_attentions_residual));
		friendshipsMemCache.delete(StorageAble.getCacheKey(fromuid, StorageAble.Type.friendlist_bothfans_residual));
	}

	/**
	 * 基于CAS修改memcached的粉丝列表缓存
	 */
	@Override
	public boolean updateFollowersCacheCAS(String key, CacheAble<byte[]> memcached, long fromUid, long toUid,
			int operation) {

		// No cache means nothing to keep consistent, so this counts as success.
		if (memcached == null) {
			return true;
		}

		UserAttentions ua = null;
		// With the pre-decrement in the loop test, 3 allows at most 3 attempts.
		int retryCount = 3;
		boolean succ = true,
		skipped = false;
		boolean result = true;

		do {
			// make sure not to submit the cas op too fast, otherwise failures
			// frequency higher.
			if (!succ) {
				// Waits 100 ms before each retry after a failed CAS, so back-to-back attempts do
				// not collide again.
				ApiUtil.safeSleep(100);
			}
			CasValue<byte[]> data = memcached.getCas(key);
			if ((null != data) && (null != data.getValue())) {
				ua = FriendshipsUtil.parseFollowersFromBytes(data.getValue());
			}
			// An absent or unparsable entry returns true: there is nothing to patch, and the next
			// read reloads the list.
			if (ua == null) {
				// nothing cached, nothing to update
				return true;
			}
			long[] followers = ua.getAttentions();
			if (OPERATION_ADD == operation) {
				// A follower already in the list is not added twice; the method reports false so
				// callers can tell it was skipped.
				int found = ArrayUtils.indexOf(followers, fromUid);
				if (found != ArrayUtils.INDEX_NOT_FOUND) {
					skipped = true; // unable to add the same fans in the
									// memcached's followers list
					result = false;
					ApiLogger.info(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
							"cas adding a follower in Memcached", FriendshipHallMark.ADD).detail(
							"already exists id").detail(Pair.of("op_id", toUid)).detail(
							Pair.of("target_id", fromUid)).build());
					break;
				}
				// New followers go to the front, keeping the newest follower at index 0.
				long[] modifiedFollowers = ArrayUtils.add(followers, 0, fromUid);
				ua.setAttentions(modifiedFollowers);
				ua.setCount(modifiedFollowers.length);
			} else if (OPERATION_DEL == operation) {
				int found = ArrayUtils.indexOf(followers, fromUid);
				// Removing a follower that is absent is skipped but still reports true.
				if (found == ArrayUtils.INDEX_NOT_FOUND) {
					skipped = true;
					ApiLogger.info(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
							"cas removing a follower in Memcached", FriendshipHallMark.DEL).detail(
							"already removed id").detail(Pair.of("op_id", toUid)).detail(
							Pair.of("target_id", fromUid)).build());
					break; // unable to remove the non-existence fans in the
							// followers list
				}
				long[] modifiedFollowers = ArrayUtils.removeElement(followers, fromUid);
				if (followers.length >= 5000 && modifiedFollowers.length < 5000) {
					// the cached list was full (>= 5000) and drops below 5000
					// after removal; reload it from storage when the user
					// still has at least 5000 followers.
					Integer followersCount = aggregateCounterService.getApiFollowersCounter(toUid);
					// Example: a 5000-entry cache drops to 4999. If the counter reads 7000, then
					// 6999 is still at least 5000, so up to 5100 ids are reloaded without
					// write-back and fromUid is removed from them. If the counter reads 5000, the
					// 4999-entry list is kept.
					if (null != followersCount && followersCount.intValue() - 1 >= 5000) {
						ApiLogger.info(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
								"reconstruct followers when being decreased to 5000", FriendshipHallMark.UPDATE).detail(
								Pair.of("user", toUid)).build());
						UserAttentions allFollowers = doReadThroughControlFollowersFromBackupDataStorage(toUid, key,
								false);
						if ((null != allFollowers) && (null != allFollowers.getAttentions())
								&& (allFollowers != UserAttentions.INVALID_USERATTENTIONS)) {
							long[] allFollowersIds = allFollowers.getAttentions();
							if (allFollowersIds.length < 5000) {
								ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
										"reconstruct followers when being decreased to 5000", FriendshipHallMark.UPDATE)
										.detail(Pair.of("user", toUid)).detail(
												Pair.of("fetch_count", allFollowersIds.length)).build());
							}
							modifiedFollowers = ArrayUtils.removeElement(allFollowersIds, fromUid);
						}
					}
				}
				ua.setAttentions(modifiedFollowers);
				ua.setCount(modifiedFollowers.length);
			}
			if (!skipped) {
				data.setValue(FriendshipsUtil.toFollowersBytes(ua));
				// The CAS token from getCas makes this write fail if another writer changed the
				// entry in between, which triggers the retry.
				succ = memcached.cas(key, data, GraphConstans.TEN_MINUTES);
			}
		} while (!succ && --retryCount > 0);
		// After the last failed attempt the entry is deleted, so the next read reloads it from
		// storage instead of using a list without this change.
		if (!succ) {
			if (OPERATION_ADD == operation) {
				ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
						"cas adding a follower in Memcached", FriendshipHallMark.ADD).detail("cas failed").detail(
						Pair.of("op_id", toUid)).detail(Pair.of("target_id", fromUid)).build());
			} else if (OPERATION_DEL == operation) {
				ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE,
						"cas removing a follower in Memcached", FriendshipHallMark.DEL).detail("cas failed").detail(
						Pair.of("op_id", toUid)).detail(Pair.of("target_id", fromUid)).build());
			}
			// If we failed to update the data to memcached, delete the cached
			// item for data consistency.
			memcached.delete(key);
		}
		return result;
	}

	private void setFriendshipsAttributeCacheCAS(String key, CacheAble<byte[]> storage, long fromUid, long toUid,
			long addTime, int operation, int appid) {
		UserFriendShipCarrier carrier = null;
		byte[] value = null;
		int retryCount = 3;
		boolean succ = true;
		do {
			if (!succ) {
				try {
					// Waits 100 ms between attempts; an interrupt only logs, and the retry
					// proceeds.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					ApiLogger.warn("Interrupted when waiting for next retry on setting cas cache.");
				}
			}
			value = storage.get(key);
			if (null != value) {
				carrier = FriendshipsUtil.parseCarrierFromBytes(value);
			}
			if (null != carrier) {
				UserFriendShipAttributes attribute = new UserFriendShipAttributes(toUid, appid, addTime);
				if (OPERATION_ADD == operation) {
					boolean op = carrier.addFriendShip(attribute);
					if (!op) {
						ApiLogger.debug(new StringBuilder(64).append("duplicate toUid ").append(toUid).append(
								" in fromUid ").append(fromUid).append("'s attentionattributelist"));
						break;
					}
				} else if (OPERATION_DEL == operation) {
					boolean op = carrier.delFriendShip(attribute);
					if (!op) {
						ApiLogger.debug(new StringBuilder(64).append("illegal attribute ").append(" in fromUid ")
								.append(fromUid).append("'s attentionattributelist"));
						break;
					}
				}
				// The rewritten carrier expires after ten minutes; a false from set causes another
				// attempt.
				succ = storage.set(key, FriendshipsUtil.carrierToBytes(carrier), GraphConstans.TEN_MINUTES);
			}
		} while (!succ && --retryCount > 0);
		if (!succ) {
			StringBuilder sb = new StringBuilder(64);
			sb.append("set cas cache for uid ").append(fromUid).append(" when ");
			if (OPERATION_ADD == operation) {
				sb.append("adding ");
			} else if (OPERATION_DEL == operation) {
				sb.append("deling ");
			}
			sb.append(toUid);
			ApiLogger.error(sb.toString());
			// If we failed to update the data to memcached, delete the cached
			// item for data consistency.
			storage.delete(key);
		}
	}

	/**
	 * 互粉列表中过滤掉屏蔽的用户
	 */
	@Override
	public long[] getFilteredBothFriendIds(long uid, boolean includeSelf) {
		// Mutual list minus FOLLOWINGS mutes, cached under the residual key. A cached count of -1
		// marks "no mutes", and a count of 0 is treated the same as a miss.
		UserAttentions att = null;
		long[] srcAttentions;
		String aKey = StorageAble.getCacheKey(uid, StorageAble.Type.friendlist_bothfans_residual);
		byte[] value = friendshipsMemCache.get(aKey);
		if (null != value) {
			att = FriendshipsUtil.parseFromBytes(value);
		}
		if (null == att || att.getCount() == 0) {
			// 1. 拿取要过滤的用户列表
			Mutes list = muteService.mutes(new IdUser(uid), Scope.FOLLOWINGS);
			LongArray toUids = new LongArray(list.size());
			LongArray seconds = new LongArray(list.size());
			for (Mute m : list) {
				toUids.add(m.target().userId());
				seconds.add(m.time().seconds().intValue());
			}
			UserAttentions ua = new UserAttentions(uid, toUids.toArray(), seconds.toArray(), list.size(),
					list.size() > 0 ? list.get(list.size() - 1).time().seconds().intValue()
							: SecondTimer.currentTimeSeconds());
			// With mutes present, they are subtracted from the mutual list, and the result is
			// cached only when it is non-empty.
			if (ua.getAttentions().length > 0) {
				// 2. 互粉列表去掉过滤列表，同时更新memcache
				long[] frdIds = getBothFriendUids(uid);

				long[] fltdIds = ua.getAttentions();
				long[] fltdFrdIds = differenceSetsArrayCompute(uid, frdIds, fltdIds);
				att = new UserAttentions();
				att.setUid(uid);
				att.setLastAddtime(System.currentTimeMillis() / 1000);
				att.setAttentions(fltdFrdIds);
				att.setCount(fltdFrdIds.length);
				if (att.getCount() > 0) {
					friendshipsMemCache.set(aKey, FriendshipsUtil.toBytes(att));
				}
			} else {
				// 没有需要过滤的用户
				att = new UserAttentions();
				// With no mutes, the -1 marker is cached and the plain mutual list is returned,
				// with uid appended when includeSelf is set.
				att.setAttentions(new long[0]);
				att.setCount(-1);
				att.setUid(uid);
				att.setLastAddtime(System.currentTimeMillis() / 1000);
				friendshipsMemCache.set(aKey, FriendshipsUtil.toBytes(att));
				long[] frdIds = getBothFriendUids(uid);
				if (includeSelf) {
					long[] newRtn = new long[frdIds.length + 1];
					System.arraycopy(frdIds, 0, newRtn, 0, frdIds.length);
					newRtn[frdIds.length] = uid;
					return newRtn;
				}
				return frdIds;
			}
		}

		// The marker cached by an earlier call leads to the plain mutual list from
		// doGetBothFriend.
		if (att.getCount() == -1) {
			// nothing to filter: the cached marker means the plain both-friend list
			att = doGetBothFriend(uid);
		}
		srcAttentions = att.getAttentions();
		if (includeSelf) {
			int length = att.getAttentions().length;
			long[] rtn = new long[length + 1];
			System.arraycopy(srcAttentions, 0, rtn, 0, length);

			rtn[length] = uid;
			return rtn;
		}
		return srcAttentions;
	}

	@Override
	public long[] getFilteredBothFriendIds(long fromuid, boolean includeSelf, boolean needBothFriendFilter) {
		if (fromuid <= 0) {
			return new long[0];
		} else if (!needBothFriendFilter) {
			return getFilteredBothFriendIds(fromuid, includeSelf);
		}

		UserAttentions bothFriends = doGetBothFriend(fromuid);
		if (bothFriends == null || bothFriends == UserAttentions.INVALID_REINFORCED_USERATTENTIONS
				|| bothFriends.getAttentions() == null || bothFriends.getAttentions().length <= 0) {
			// No mutual list at all, or the failed-async sentinel, yields only fromuid when
			// includeSelf is set, otherwise an empty array.
			return includeSelf ? new long[] { fromuid } : new long[0];
		}

		Mutes mutes = muteService.accumulatedMutes(new IdUser(fromuid), Scope.BI_FOLLOWINGS);
		Set<Long> transformer = new HashSet<Long>(mutes.size());
		for (Mute mute : mutes) {
			transformer.add(mute.target().userId());
		}

		List<Long> bothFollowings = new ArrayList<Long>(bothFriends.getAttentions().length + (includeSelf ? 1 : 0));
		for (long both : bothFriends.getAttentions()) {
			if (transformer.contains(both)) {
				continue;
			}
			bothFollowings.add(both);
		}

		if (includeSelf) {
			bothFollowings.add(fromuid);
		}

		return Longs.toArray(bothFollowings);
	}

	/**
	 * 获得输入用户过滤掉屏蔽用户后的关注列表
	 */
	@Override
	public long[] getFilteredFriendIds(long uid) {
		// Shortcut with includeSelf set to true.
		return getFilteredFriendIds(uid, true);
	}

	@Override
	public long[] getUltimateFriendIds(final long fromuid, boolean includeSecretAttention) {
		Timer.Context timer = FriendServiceTimer.time();
		try {
			if (getFriendsEnableFutureTask.isClose()) {
				return getUltimateFriendIds(fromuid, false, includeSecretAttention);
			} else {
				FutureTask<long[]> futureTask = new FutureTask<long[]>(new Callable<long[]>() {
					@Override
					public long[] call() {
						return getUltimateFriendIds(fromuid, false, includeSecretAttention);
					}
				});
				for (int retryTime = 0; retryTime < RETRY_TIME; ++retryTime) {
					try {
						if (ENABLED_NEWPOOL_SERVICE.isEnabled()) {
							graphPool_weibo.submit(futureTask);
						} else {
							graphPool.submit(futureTask);
						}
						return futureTask.get(Constants.OP_SOCIAL_GRAPH, TimeUnit.MILLISECONDS);
					} catch (InterruptedException ie) {
						ApiLogger.warn(String.format("Async Get UltimateFriendIds, be interrupted. uid=%d", fromuid),
								ie);
					} catch (TimeoutException te) {
						ApiLogger.warn(String.format("Async Get UltimateFriendIds, time out. uid=%d", fromuid), te);
					} catch (Exception e) {
						ApiLogger.warn(String.format("Async Get UltimateFriendIds exception. uid=%d", fromuid), e);
					}
				} // end-of for(retrytime)
				// Every attempt failed, so an empty array is returned; the timer is still stopped
				// by the finally block.
				return new long[0];
			}
		} finally {
			timer.stop();
		}
	}

	@Override
	public long[] getUltimateFriendIds(long uid, boolean includeSelf, boolean includeSecretAttention) {
		UltimateFriendIdsNum.inc();
		long begin = System.currentTimeMillis();
		UseTimeStasticsMonitor monitor = friendServiceFeedListMonitor;
		LinkedList<Long> stamps = monitor.start(null, false);
		long[] friends = getFilteredFriendIds(uid, includeSelf);
		monitor.mark(stamps, false);
		// Private follows are added only when the list has entries; getSecretAttentionIds returns
		// null while allFriendsWithoutSecret is open.
		if (includeSecretAttention) {
			UserAttentions ua = getSecretAttentionIds(uid);
			if ((null != ua) && ua.getCount() > 0) {
				long[] secret = ua.getAttentions();
				long[] result = new long[friends.length + secret.length];
				System.arraycopy(friends, 0, result, 0, friends.length);
				System.arraycopy(secret, 0, result, friends.length, secret.length);
				monitor.mark(stamps, false);
				String debugInfo = new StringBuilder(64).append("[getFeedFriendList too slow]fromuid=").append(uid)
						.toString();
				monitor.end(stamps, debugInfo, false, false, Constants.OP_SOCIAL_GRAPH);
				UltimateFriendIdsCost.inc(System.currentTimeMillis() - begin);
				return result;
			}
		}
		monitor.mark(stamps, false);
		String debugInfo = new StringBuilder(64).append("[getFeedFriendList too slow]fromuid=").append(uid).toString();
		monitor.end(stamps, debugInfo, false, false, Constants.OP_SOCIAL_GRAPH);
		UltimateFriendIdsCost.inc(System.currentTimeMillis() - begin);
		return friends;
	}

	/**
	 * 获得输入用户过滤掉屏蔽用户后的关注列表，过滤结果缓存在 friendshipsMemCache 中
	 */
	@Override
	public long[] getFilteredFriendIds(long uid, boolean includeSelf) {
		// Followings minus FOLLOWINGS mutes, cached under the residual key. A cached count of -1
		// means no mutes, and a count of 0 counts as a miss.
		UserAttentions att = null;
		UserAttentions ua = null;
		String aKey = null;
		if (!allFriendsWithoutSecret.isOpen()) {
			aKey = StorageAble.getCacheKey(uid, StorageAble.Type.friendlist_attentions_residual);
			// residualMcdTotal counts lookups and residualMcHits counts usable cached entries, so
			// together they give the residual cache hit ratio.
			residualMcdTotal.inc();
			byte[] value = friendshipsMemCache.get(aKey);
			if (null != value) {
				att = FriendshipsUtil.parseFromBytes(value);
			}

			if (null == att || att.getCount() == 0) {
				Mutes list = muteService.mutes(new IdUser(uid), Scope.FOLLOWINGS);
				LongArray toUids = new LongArray(list.size());
				LongArray seconds = new LongArray(list.size());
				for (Mute m : list) {
					toUids.add(m.target().userId());
					seconds.add(m.time().seconds().intValue());
				}
				ua = new UserAttentions(uid, toUids.toArray(), seconds.toArray(), list.size(),
						list.size() > 0 ? list.get(list.size() - 1).time().seconds().intValue()
								: SecondTimer.currentTimeSeconds());
			} else {
				residualMcHits.inc();
				// The marker means no mutes, so the plain following list answers, with includeSelf
				// passed through.
				if (att.getCount() == -1) {
					return getFriendUids(uid, includeSelf);
				}
				long[] srcAttentions = att.getAttentions();
				if (includeSelf) {
					int length = att.getAttentions().length;
					long[] rtn = new long[length + 1];
					System.arraycopy(srcAttentions, 0, rtn, 0, length);

					rtn[length] = uid;
					return rtn;
				}
				return srcAttentions;
			}
		}

		// Example: 30 followings minus 2 muted ids leaves 28 entries, which is more than 20, so
		// the result is cached; a 15-entry result is recomputed on every call.
		if (ua != null && ua.getAttentions().length > 0) {
			// 关注列表去掉过滤列表，同时更新memcache
			long[] frdIds = getFriendUids(uid, false);
			long[] fltdIds = ua.getAttentions();
			long[] fltdFrdIds = differenceSetsArrayCompute(uid, frdIds, fltdIds);
			att = new UserAttentions();
			att.setUid(uid);
			att.setLastAddtime(System.currentTimeMillis() / 1000);
			att.setAttentions(fltdFrdIds);
			att.setCount(fltdFrdIds.length);
			if (att.getCount() > 20) {
				friendshipsMemCache.set(aKey, FriendshipsUtil.toBytes(att));
			}
			if (includeSelf) {
				long[] newRtn = new long[fltdFrdIds.length + 1];
				System.arraycopy(fltdFrdIds, 0, newRtn, 0, fltdFrdIds.length);
				newRtn[fltdFrdIds.length] = uid;
				return newRtn;
			}
			return fltdFrdIds;
		} else {
			// With no mutes, or with the switch open, the -1 marker is cached when a key exists,
			// and the plain following list is returned.
			att = new UserAttentions();
			att.setAttentions(new long[0]);
			att.setCount(-1);
			att.setUid(uid);
			att.setLastAddtime(System.currentTimeMillis() / 1000);
			if (aKey != null) {
				friendshipsMemCache.set(aKey, FriendshipsUtil.toBytes(att));
			}
			long[] frdIds = getFriendUids(uid, includeSelf);
			return frdIds;
		}
	}

	@Override
	public UserAttentions getFilteredIds(long fromuid, int flag) {
		final IdUser user = new IdUser(fromuid);
		final Scope scope = Scope.getByUniqueId((byte) flag);
		Preconditions.checkArgument(scope != null, "flag %s must be a valid unique id of Scope", flag);
		final Mutes list = muteService.mutes(user, scope);
		final LongArray toUids = new LongArray(list.size());
		final LongArray seconds = new LongArray(list.size());
		for (Mute m : list) {
			toUids.add(m.target().userId());
			seconds.add(m.time().seconds().intValue());
		}
		// lastAddtime is the last mute's time, or the current time when there are none.
		return new UserAttentions(fromuid, toUids.toArray(), seconds.toArray(), list.size(),
				list.size() > 0 ? list.get(list.size() - 1).time().seconds().intValue()
						: SecondTimer.currentTimeSeconds());
	}

	@Override
	public UserAttentions getFilteredIds(long fromuid) {
		// Shortcut for flag 1.
		return getFilteredIds(fromuid, 1);
	}

	@Override
	public UserAttentions getFilteredIds(long fromuid, int page, int count, int flag) {
		// A non-positive page or count returns an empty list without calling the mute service.
		if (page <= 0 || count <= 0) {
			return new UserAttentions(fromuid, new long[0], new long[0], 0, 0);
		}
		final IdUser user = new IdUser(fromuid);
		final Scope scope = Scope.getByUniqueId((byte) flag);
		Preconditions.checkArgument(scope != null, "flag %s must be a valid unique id of Scope", flag);
		final Mutes list = muteService.mutes(user, scope);
		final ValuePaginator<Mute> paginator = new ValuePaginator<Mute>(list, count);
		final List<Mute> paged = paginator.page(page);
		final LongArray toUids = new LongArray(paged.size());
		final LongArray seconds = new LongArray(paged.size());
		for (Mute m : paged) {
			toUids.add(m.target().userId());
			seconds.add(m.time().seconds().intValue());
		}
		// The count is the paginator's total record count, not the page size, and lastAddtime here
		// comes from the first mute.
		return new UserAttentions(fromuid, toUids.toArray(), seconds.toArray(), paginator.recordCount(),
				list.size() > 0 ? list.get(0).time().seconds().intValue() : SecondTimer.currentTimeSeconds());
	}

	@Override
	public boolean checkFiltered(long fromuid, long touid, int flag) {
		// Non-positive ids return false before the flag is checked.
		if (fromuid <= 0 || touid <= 0)
			return false;
		final Scope scope = Scope.getByUniqueId((byte) flag);
		Preconditions.checkArgument(scope != null, "flag %s must be a valid unique id of Scope", flag);
		return muteService.isExistingMute(Mute.maskItem(new IdUser(fromuid), new IdUser(touid), scope));
	}

	@Override
	public Set<Long> checkFiltered(long fromuid, Set<Long> touid, int flag) {
		if (fromuid <= 0) {
			return Collections.emptySet();
		}
		// A null set throws NullPointerException with the message "toUid"; an empty set returns
		// the empty set.
		final int size = Preconditions.checkNotNull(touid, "toUid").size();
		if (size == 0) {
			return Collections.emptySet();
		}
		final Scope scope = Scope.getByUniqueId((byte) flag);
		Preconditions.checkArgument(scope != null, "flag %s must be a valid unique id of Scope", flag);
		final IdUser user = new IdUser(fromuid);
		Mutes mutes = Mutes.forSource(user, size);
		for (Long target : touid) {
			mutes.add(Mute.maskItem(user, new IdUser(target), scope));
		}
		// The mute service keeps only the masks that exist; their target ids form the result.
		Mutes results = muteService.retainExistingMutes(mutes);
		if (results.size() > 0) {
			final Set<Long> transformer = new HashSet<Long>(results.size());
			for (Mute m : results) {
				transformer.add(m.target().userId());
			}
			return transformer;
		}
		return Collections.emptySet();
	}

	@Override
	public void addFiltered(long fromuid, long touid, long addTime, int flag) {
		// The residual lists are dropped only when the mute service reports that it stored the
		// mute.
		final Scope scope = Scope.getByUniqueId((byte) flag);
		Preconditions.checkArgument(scope != null, "flag %s must be a valid unique id of Scope", flag);
		final boolean result = muteService.addMute(Mute.maskFor(new IdUser(fromuid), new IdUser(touid), scope,
				MillisecondsTime.convertAndTimeSeconds(addTime)));
		if (result) {
			clearFiltedCache(fromuid);
		}
	}

	@Override
	public void addFilteredBatch(long fromuid, Set<Long> toUids, long addTime, int flag) {
		final Scope scope = Scope.getByUniqueId((byte) flag);
		Preconditions.checkArgument(scope != null, "flag %s must be a valid unique id of Scope", flag);
		final IdUser user = new IdUser(fromuid);
		final MillisecondsTime time = MillisecondsTime.convertAndTimeSeconds(addTime);
		Mutes mutes = Mutes.forSource(user, Preconditions.checkNotNull(toUids, "toUids").size());
		for (Long target : toUids) {
			mutes.add(Mute.maskFor(user, new IdUser(target), scope, time));
		}
		final boolean result = muteService.addMutes(mutes);
		if (result) {
			clearFiltedCache(fromuid);
		}
	}

	@Override
	public void delFiltered(long fromuid, long touid, long addTime, int flag) {
		final Scope scope = Scope.getByUniqueId((byte) flag);
		Preconditions.checkArgument(scope != null, "flag %s must be a valid unique id of Scope", flag);
		final boolean result = muteService.removeMute(Mute.maskItem(new IdUser(fromuid), new IdUser(touid), scope));
		if (result) {
			clearFiltedCache(fromuid);
		}
	}

	@Override
	public void delFilteredBatch(long fromuid, Set<Long> toUids, long addTime, int flag) {
		final Scope scope = Scope.getByUniqueId((byte) flag);
		Preconditions.checkArgument(scope != null, "flag %s must be a valid unique id of Scope", flag);
		final IdUser user = new IdUser(fromuid);
		Mutes mutes = Mutes.forSource(user, Preconditions.checkNotNull(toUids, "toUids").size());
		for (Long target : toUids) {
			mutes.add(Mute.maskItem(user, new IdUser(target), scope));
		}
		final boolean result = muteService.removeMutes(mutes);
		if (result) {
			clearFiltedCache(fromuid);
		}
	}

	@Override
	public long[] differenceSetsArrayCompute(long uid, long[] a, long[] b) {
		int aLength = a.length;
		int bLength = b.length;
		long[] rtn = null;
		int i = 0;

		if (bLength == 0) {
			return a;
		} else {
			Set<Long> index = new HashSet<Long>(bLength);
			for (long l : b) {
				index.add(l);
			}
			long[] temp = new long[aLength];
			for (long l : a) {
				if (!index.contains(l)) {
					temp[i++] = l;
				}
			}
			rtn = new long[i];
			System.arraycopy(temp, 0, rtn, 0, i);

			if (i != aLength - bLength) {
				ApiLogger.error("At least one of the filtered uids from " + uid + " is not in friends uids.");
			}
		}
		return rtn;
	}

	@Override
	public boolean addSecretAttention(long fromUid, long toUid, long addTime) {
		final IdUser source = new IdUser(fromUid);
		final IdUser target = new IdUser(toUid);
		final MillisecondsTime millisecondsTime = MillisecondsTime.convertAndTimeSeconds(addTime);
		return privateService.addPrivate(Private.privateFor(source, target, millisecondsTime));
	}

	@Override
	public boolean addSecretAttentionBatch(long fromUid, long[] toUids, long addTime) {
		final IdUser source = new IdUser(fromUid);
		final Privates newPrivates = Privates.forSource(source, Preconditions.checkNotNull(toUids, "toUids").length);
		final MillisecondsTime millisecondsTime = MillisecondsTime.convertAndTimeSeconds(addTime);
		for (final long toUid : toUids) {
			newPrivates.add(Private.privateFor(source, new IdUser(toUid), millisecondsTime));
		}
		return privateService.addPrivates(newPrivates);
	}

	@Override
	public boolean addSecretAttentionFreely(long fromUid, long toUid, long addTime) {
		// Returns true without storing anything.
		return true;
	}

	/**
	 * @param fromUid
	 * @param toUid
	 * @return 是否有效
	 */
	@Override
	public boolean delSecretAttention(long fromUid, long toUid, long addTime) {
		// Removal uses privateFor with the add time, while the batch removal below uses
		// privateItem, which carries no time.
		return privateService.removePrivate(Private.privateFor(new IdUser(fromUid), new IdUser(toUid),
				MillisecondsTime.convertAndTimeSeconds(addTime)));
	}

	@Override
	public boolean delSecretAttentionBatch(long fromUid, long[] toUids, long addTime) {
		final IdUser source = new IdUser(fromUid);
		final Privates existingPrivates = Privates.forSource(source,
				Preconditions.checkNotNull(toUids, "toUids").length);
		for (final long toUid : toUids) {
			existingPrivates.add(Private.privateItem(source, new IdUser(toUid)));
		}
		return privateService.removePrivates(existingPrivates);
	}

	@Override
	public int getSecretAttentionCount(long fromUid) {
		// The count comes from the private-follow service, not from the list.
		return privateService.privatesCount(new IdUser(fromUid));
	}

	@Override
	public UserAttentions getSecretAttentionIds(long fromUid) {
		// While the switch is open, private follows are hidden and callers get null.
		if (allFriendsWithoutSecret.isOpen()) {
			return null;
		}
		Privates privates = privateService.privates(new IdUser(fromUid));
		LongArray toUids = new LongArray(privates.size());
		LongArray seconds = new LongArray(privates.size());
		for (final Private p : privates) {
			toUids.add(p.target().userId());
			seconds.add(p.time().seconds().intValue());
		}
		// lastAddtime is the first private follow's time, or the current time when there are none.
		return new UserAttentions(fromUid, toUids.toArray(), seconds.toArray(), privates.size(),
				privates.size() > 0 ? privates.get(0).time().seconds().intValue() : SecondTimer.currentTimeSeconds());
	}

	@Override
	public UserAttentions getPartitionSecretAttentionIds(long fromUid, int page, int count) {
		// Non-positive page or count throws IllegalArgumentException instead of returning an empty
		// result.
		Preconditions.checkArgument(page > 0 && count > 0, "page must be > 0 and count must also be > 0");
		Privates privates = privateService.privates(new IdUser(fromUid));
		final ValuePaginator<Private> paginator = new ValuePaginator<Private>(privates, count);
		final List<Private> pagedPrivates = paginator.page(page);
		LongArray toUids = new LongArray(pagedPrivates.size());
		LongArray seconds = new LongArray(pagedPrivates.size());
		for (final Private p : pagedPrivates) {
			toUids.add(p.target().userId());
			seconds.add(p.time().seconds().intValue());
		}
		return new UserAttentions(fromUid, toUids.toArray(), seconds.toArray(), paginator.recordCount(),
				privates.size() > 0 ? privates.get(0).time().seconds().intValue() : SecondTimer.currentTimeSeconds());
	}

	@Override
	public boolean checkSecretAttention(long fromUid, long toUid) {
		// Single-pair existence check through the private-follow service.
		return privateService.isExistingPrivate(Private.privateItem(new IdUser(fromUid), new IdUser(toUid)));
	}

	@Override
	public Set<Long> checkSecretAttentionBatch(long fromUid, long[] toUids) {
		final IdUser source = new IdUser(fromUid);
		final Privates uncertainPrivates = Privates.forSource(source, Preconditions.checkNotNull(toUids, "toUids").length);
		for (final long toUid : toUids) {
			uncertainPrivates.add(Private.privateItem(source, new IdUser(toUid)));
		}
		// Only the pairs that exist come back; their target ids form an unmodifiable set.
		final Privates existingPrivates = privateService.retainExistingPrivates(uncertainPrivates);
		if (existingPrivates.size() == 0) {
			return Collections.emptySet();
		}
		final Set<Long> existingUsers = Sets.newHashSetWithExpectedSize(existingPrivates.size());
		for (final Private ep : existingPrivates) {
			existingUsers.add(ep.target().userId());
		}
		return Collections.unmodifiableSet(existingUsers);
	}
	
	// 关注数，粉丝数，互粉数，根据处理结果变动
	private void changeAttentionCounter(long fromUid, Set<Long> toUids, int affected, boolean isFollow) {
		// Moves the bi-follower, follower and following counters after a follow or unfollow of
		// toUids by fromUid. Each counter change is caught on its own, so one failed counter does
		// not stop the others.
		if ((null == toUids) || (toUids.size() == 0)) {
			return;
		}
		// A row count that differs from the id count is only logged; the following counter below
		// still moves by affected.
		if (affected != toUids.size()) {
			ApiLogger.debug(new FriendshipStatLogItem.Builder(FriendshipStatModule.DAO, "affected not consistent",
					isFollow ? FriendshipHallMark.ADD : FriendshipHallMark.DEL).detail(Pair.of("@fromuid", fromUid))
					.detail(Pair.of("@touids", Arrays.toString(toUids.toArray(new Long[0]))))
					.detail(Pair.of("@affected", affected)).build());
		}

		if (printAttentionCounterLog.isEnabled()) {
			ApiLogger.debug(new FriendshipStatLogItem.Builder(FriendshipStatModule.SERVICE, "update attention counter",
					isFollow ? FriendshipHallMark.ADD : FriendshipHallMark.DEL).detail(Pair.of("@fromuid", fromUid))
					.detail(Pair.of("@touids", Arrays.toString(toUids.toArray(new Long[0]))))
					.detail(Pair.of("@affected", affected)).build());
		}

		// num is incremented before its test, so num takes the values 1 to 4 and there are at most
		// 4 attempts. Only checkFollowerBatch can raise JedisException to this level, since each
		// counter call sits in its own catch of Exception, so a retry happens before any counter
		// has changed.
		int num = 0;
		// retry on jedis errors, at most 4 attempts
		while (++num < 5) {
			try {
				// These are the targets that already follow fromUid; each such pair became mutual
				// on a follow or stopped being mutual on an unfollow.
				Set<Long> fansSet = checkFollowerBatch(fromUid, ArrayUtils.toPrimitive(toUids.toArray(new Long[0])));
				if (fansSet == null) {
					fansSet = new HashSet<Long>(0);
				}

				try {
					if (fansSet.size() > 0) {
						// fromUid's bi-follower counter moves once for each such target.
						for (int i = 1; i <= fansSet.size(); i++) {
							if (isFollow) {
								userExtCountService.incr(fromUid, StorageAble.Type.counter_user_bifollower);
							} else {
								userExtCountService.decr(fromUid, StorageAble.Type.counter_user_bifollower);
							}
						}
					}
				} catch (Exception e) {
					ApiLogger.error("set bil follower count failed,uid=" + fromUid);
				}

				// Each target's own bi-follower counter moves only when the pair is mutual, while
				// its follower counter always moves; a null result from the counter service is
				// logged.
				for (Long toUid : toUids) {
					if (fansSet.contains(toUid)) {
						try {
							if (isFollow) {
								userExtCountService.incr(toUid, StorageAble.Type.counter_user_bifollower);
							} else {
								userExtCountService.decr(toUid, StorageAble.Type.counter_user_bifollower);
							}
						} catch (Exception e) {
							ApiLogger.error("incr or decr bil follower count failed,uid=" + toUid);
						}
					}

					// incr followers counter
					Integer result = null;
					try {
						if (isFollow) {
							result = aggregateCounterService.incrApiFollowersCounter(toUid);
							if (result == null) {
								ApiLogger.error("incr followers count failed, uid : " + toUid);
							}
						} else {
							result = aggregateCounterService.decrApiFollowersCounter(toUid);
							if (result == null) {
								ApiLogger.error("decr followers count failed, uid : " + toUid);
							}
						}
					} catch (Exception e) {
						ApiLogger.error("incr or decr followers count failed, uid : " + toUid);
					}
				}

				try {
					// incr following count
					for (int i = 1; i <= affected; ++i) {
						if (isFollow) {
							aggregateCounterService.incrApiFollowingsCounter(fromUid);
						} else {
							aggregateCounterService.decrApiFollowingsCounter(fromUid);
						}
					}
				} catch (Exception e) {
					ApiLogger.error("incr or decr following count failed, uid : " + fromUid);
				}
			} catch (JedisException e) {
				// Waits 200 ms before the next attempt; an interrupt during the wait is ignored.
				ApiLogger.warn(new StringBuilder().append("jedis error, retrying: (" + num + ") ")
						.append(isFollow ? "follow" : "unfollow").append(e.toString()));

				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					// do nothing
				}
				continue;
			}

			break;
		}
	}

	@Override
	@Deprecated
	public void clearAttentionSecretMC(long fromUid, long toUid) {
		friendshipsMemCache.delete(StorageAble.getCacheKey(fromUid, StorageAble.Type.attention_uid_secret));
	}

	// uid is invalid, true; else false;
	protected boolean isInvalidUser(long uid) {
		// Only 0 counts as invalid; negative ids return false.
		boolean succ = false;
		if (0 == uid) {
			return true;
		}
		return succ;
	}

	@Override
	public Set<Long> checkFollowerBatch(long fromUid, long[] toUids) {
		Set<Long> followers = null;
		if (fromUid <= 0) {
			return followers;
		} else if (toUids.length == 0) {
			RuntimeException re = new RuntimeException(
					"checkFollowerBatch failed because toUids's length == 0");
			throw re;
		}
		Set<Long> touidsSet = new HashSet<Long>(toUids.length);
		for (long touid : toUids) {
			touidsSet.add(touid);
		}
		return checkFollowers(fromUid, touidsSet);
	}

	@Override
	public int getAllFollowersCount(long uid) {
		if (uid <= 0) {
			return 0;
		}
		return aggregateCounterService.getFollowersCounter(uid);
	}

	private boolean isReadFansHbase(long uid) {
		// The uid argument is not used; the answer depends only on the switch.
		return useHbaseForFansRead.isEnabled();
	}

	public void setFollowersMemCache(CacheAble<byte[]> followersMemCache) {
		// Null is rejected with NullPointerException, so this cache is required wherever a setter
		// enforces it.
		this.followersMemCache = Preconditions.checkNotNull(followersMemCache);
	}

	public void setGraphSourceMemCache(CacheAble<byte[]> graphSourceMemCache) throws NullPointerException {
		this.graphSourceMemCache = Preconditions.checkNotNull(graphSourceMemCache);
	}

	public void setFriendshipsMemCache(CacheAble<byte[]> friendshipsMemCache) throws NullPointerException {
		this.friendshipsMemCache = Preconditions.checkNotNull(friendshipsMemCache);
	}

	public void setFollowingDao(FollowingDao followingDao) throws NullPointerException {
		this.followingDao = Preconditions.checkNotNull(followingDao);
	}

	public void setFanMostMemCache(CacheAble<byte[]> fanMostMemCache) {
		// Null is allowed; every use checks fanMostMemCache before reading or writing.
		this.fanMostMemCache = fanMostMemCache;
	}

	public void setAggregateCounterService(AggregateCounterService aggregateCounterService) {
		this.aggregateCounterService = aggregateCounterService;
	}

	public void setUserExtCountService(UserExtCountService userExtCountService) {
		this.userExtCountService = userExtCountService;
	}

	public void setTouristGraphService(TouristGraphService touristGraphService) {
		this.touristGraphService = Preconditions.checkNotNull(touristGraphService, "tourist graph service");
	}

	public void setPrivateService(PrivateService privateService) {
		this.privateService = Preconditions.checkNotNull(privateService, "private service");
	}

	public void setLeveledStats(FollowersLeveledCacheStatistics leveledStats) throws NullPointerException {
		this.leveledStats = Preconditions.checkNotNull(leveledStats);
	}

	@Override
	public long[] getFriendListUidsFromDB(long fromUid) {
		if (fromUid > 0) {
			Map<Long, Long> attentionWithAddTime = followingDao.getAttentions(fromUid);
			if (null != attentionWithAddTime) {
				UserAttentions att = wrapAnUserAttentionsWithMap(fromUid, attentionWithAddTime);
				return att.getAttentions();
			}
		}
		return null;
	}

	@Override
	public boolean updateBothFriendRelation(long fromUid, long toUid, String relation) {
		// Delegates to the mutual-follow service, which stores the relation label for the pair.
		return bothFriendService.updateBothFriendRelation(fromUid, toUid, relation);
	}

	@Override
	public String getBothFriendRelation(long fromUid, long toUid) {
		return bothFriendService.getBothFriendRelation(fromUid, toUid);
	}

	/**
	 * Keeps an HBase fan entry only when the fan still follows uid and the database row matches
	 * it: the HBase time in milliseconds equals the row time in seconds times 1000, and the appId
	 * is the same. Example: HBase 5000 and row 5 match. Any other entry is deleted from HBase and
	 * logged.
	 */
	public void checkFollowingFansDiff(long uid) {
		UserFriendShipCarrier ufc = fansHbaseRPC.getFansAttributes(uid);
		if (ufc != null && ufc.getToUidsAttributes().length > 0) {
			for (UserFriendShipAttributes ufa : ufc.getToUidsAttributes()) {
				if (ufa != null) {
					boolean isDel = true;

					Set<Long> ids = friendAttentionService.checkFriends(ufa.getUid(), uid);
					if (ids.contains(uid)) {
						UserFriendShipCarrier ufcF = followingDao.getFollowings(ufa.getUid(), new long[] { uid });
						if (ufcF != null && ufcF.getToUidsAttributes().length > 0) {
							UserFriendShipAttributes ufaF = ufcF.getToUidsAttributes()[0];
							if (ufaF != null && ufa.getAddTime() == ufaF.getAddTime() * 1000
									&& ufa.getAppId() == ufaF.getAppId()) {
								isDel = false;
							}
						}
					}
					if (isDel) {
						delFansHbase(uid, ufa.getUid(), ufa.getAddTime());
						ApiLogger.error("hbase del : fromuid=" + uid + " touid=" + ufa.getUid());
					}
				}
			}
		}
	}

	/**
	 * Up to 3 attempts, stopping at the first true result; exceptions are logged and count as
	 * attempts, and a final failure is left logged only.
	 */
	public void addFansHbase(long fromUid, long[] toUid, long time, int appId, long ip) {
		if (useHbaseForFansWrite.isEnabled()) {
			int tryCount = 0;
			boolean flag = false;
			while (tryCount < 3 && !flag) {
				try {
					flag = fansHbaseRPC.addFans(fromUid, toUid, time, appId, ip);
				} catch (Exception e) {
					ApiLogger.error("fansHbaseRPC.addFans error : uid = " + fromUid + " msg : " + e.getMessage());
				} finally {
					tryCount++;
				}
			}
		}
	}

	/**
	 * Reverse form: several fans are added for one target in a single HBase call, with the same
	 * 3-attempt loop.
	 */
	public void addFansHbase(long[] fromUid, long toUid, long time, int appId, long ip) {
		if (useHbaseForFansWrite.isEnabled()) {
			int tryCount = 0;
			boolean flag = false;
			while (tryCount < 3 && !flag) {
				try {
					flag = fansHbaseRPC.addFans(fromUid, toUid, time, appId, ip);
				} catch (Exception e) {
					ApiLogger.error("fansHbaseRPC.addFans error : uid = " + fromUid + " msg : " + e.getMessage());
				} finally {
					tryCount++;
				}
			}
		}
	}

	/**
	 * Not gated by useHbaseForFansWrite; callers check the switch where it matters. Up to 3
	 * attempts, stopping at the first true result.
	 */
	public void delFansHbase(long fromUid, long toUid, long time) {
		int tryCount = 0;
		boolean flag = false;
		while (tryCount < 3 && !flag) {
			try {
				flag = fansHbaseRPC.delFans(fromUid, toUid, time);
			} catch (Exception e) {
				ApiLogger.error("fansHbaseRPC.delFans error : uid = " + fromUid + " msg : " + e.getMessage());
			} finally {
				tryCount++;
			}
		}
	}

	public void setFriendAttentionService(FriendAttentionService friendAttentionService) {
		this.friendAttentionService = friendAttentionService;
	}

	public void setBothFriendService(BothFriendService bothFriendService) {
		this.bothFriendService = bothFriendService;
	}

	public void setWhiteListService(WhiteListService whiteListService) {
		this.whiteListService = whiteListService;
	}
	
	public void setRemarkService(RemarkService remarkService) {
		this.remarkService = Preconditions.checkNotNull(remarkService, "remark service");
	}

	public void setMuteService(MuteService muteService) {
		this.muteService = Preconditions.checkNotNull(muteService, "mute service");
	}

	public void setAsyncWaitTime(int asyncWaitTime) {
		// Wait per async attempt in milliseconds; it does not affect getUltimateFriendIds, which
		// uses Constants.OP_SOCIAL_GRAPH.
		this.asyncWaitTime = asyncWaitTime;
	}

	public void setGraphPool(ThreadPoolExecutor graphPool) {
		// Pool used by every async branch while ENABLED_NEWPOOL_SERVICE is off; it should be set
		// before init registers it.
		this.graphPool = graphPool;
	}
	
	
	public void setTopFriendService(TopFriendService topFriendService) {
		this.topFriendService = topFriendService;
	}

	public void setPageFriendService(PageFriendService pageFriendService) {
		this.pageFriendService = pageFriendService;
	}
	
	public void setFansHbaseRPC(FansHbaseRPC fansHbaseRPC) {
		this.fansHbaseRPC = fansHbaseRPC;
	}

	public void setAccountTimelineSmartService(AccountTimelineSmartService accountTimelineSmartService) {
		this.accountTimelineSmartService = accountTimelineSmartService;
	}

	public void setFansHBaseService(FansHBaseService fansHBaseService) {
		this.fansHBaseService = fansHBaseService;
	}

	/**
	 * All counters and the timer below register in the shared default registry under names scoped
	 * to this class.
	 */
	private static final MetricRegistry registry = InternalMetricsFactory.getDefaultMetricsRegistry();

	/**
	 * Incremented in getFilteredFriendIds when a cached residual entry has a non-zero count.
	 */
	private static final Counter residualMcHits = registry.counter(MetricRegistry.name(FriendServiceImpl.class,
			"residual", "memcached", "get", "hits"));

	/**
	 * Incremented for every residual-cache lookup in getFilteredFriendIds.
	 */
	private static final Counter residualMcdTotal = registry.counter(MetricRegistry.name(FriendServiceImpl.class,
			"residual", "memcached", "get", "total"));

	/**
	 * Calls to the three-argument getUltimateFriendIds; UltimateFriendIdsCost accumulates their
	 * milliseconds.
	 */
	private static final Counter UltimateFriendIdsNum = registry.counter(MetricRegistry.name(FriendServiceImpl.class,
			"UltimateFriend", "ultimateNum", "total"));
	
	private static final Counter UltimateFriendIdsCost = registry.counter(MetricRegistry.name(FriendServiceImpl.class,
			"UltimateFriend", "ultimateCost", "total"));

	/**
	 * Calls to getBothFriendUids; BothFriendCost accumulates their milliseconds.
	 */
	private static final Counter BothFriendNum = registry.counter(MetricRegistry.name(FriendServiceImpl.class,
			"getBothFriendList", "getNum", "total"));
	
	private static final Counter BothFriendCost = registry.counter(MetricRegistry.name(FriendServiceImpl.class,
			"getBothFriendList", "getCost", "total"));

	/**
	 * Times the two-argument getUltimateFriendIds, including the async waits.
	 */
	private static final Timer FriendServiceTimer = registry.timer(
			MetricRegistry.name(FriendServiceImpl.class, "getUltimateFriendIds-cost"));

	/**
	 * A zero-length array has no elements to modify, so trimNode returns this one instance for
	 * every empty input.
	 */
	private final long[] emptyLongArray = new long[0];
}

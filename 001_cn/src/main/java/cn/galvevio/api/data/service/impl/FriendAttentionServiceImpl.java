/*
 * Serves a user's following list and recent-follow data from memcached, Redis and the database,
 * and builds follow suggestions from what a sample of seed users followed recently. Reads try the
 * cache first: getFriendAttentions tries friendMC, falls back to FollowingDao through
 * doGetFriendAttentionFromStroage, and writes a non-empty result back, while the Redis checks fail
 * over to storage and push the loaded list back into Redis. Writes patch the caches in place: the
 * memcached full list through CAS retries, Redis by adding or deleting fields with the whole key
 * deleted on failure, and the seven-day recent-follow record by a pruning read-modify-write. The
 * timeline methods share one seed-sampling step driven by two switchers, a filter that drops the
 * viewer and their known relations, and per-target grouping into coolMap and hotMap. Dependencies
 * are injected through the setters at the end.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.data.dao.FollowingDao;
import cn.galvevio.api.data.model.AttentionDynamicModel;
import cn.galvevio.api.data.model.AttentionModel;
import cn.galvevio.api.data.model.Pair;
import cn.galvevio.api.data.model.RecentAttentionModel;
import cn.galvevio.api.data.model.RecentAttentionsMcModel;
import cn.galvevio.api.data.service.CounterService;
import cn.galvevio.api.data.service.FriendAttentionService;
import cn.galvevio.api.data.service.task.CountDownLatchAttentionHelper;
import cn.galvevio.api.data.service.task.FriendMcGetMultiSplitHelper;
import cn.galvevio.api.data.statistics.FriendsLeveledCacheStatistics;
import cn.galvevio.api.data.storage.redis.FriendRedisCache;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.util.FriendAttentionUtil;
import cn.galvevio.api.util.FriendshipStatLogItem;
import cn.galvevio.api.util.FriendshipStatLogUtil.FriendshipHallMark;
import cn.galvevio.api.util.FriendshipStatLogUtil.FriendshipStatModule;
import cn.galvevio.api.util.FriendshipsUtil;
import cn.galvevio.api.util.GraphUtil;
import cn.norvanor.memcached.CasValue;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.google.common.base.Function;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.api.commons.memcache.MemCacheTemplate;
import com.weibo.graph.metrics.InternalMetricsFactory;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.dao.DataAccessException;

import reactor.tuple.Tuple3;

import redis.clients.jedis.exceptions.JedisException;

/*
* 关注相关操作：一般操作 + 部分动态操作
*/

public class FriendAttentionServiceImpl implements FriendAttentionService {
	/**
	 * Shared by all instances; getFriendAttentions calls invoke() on every lookup and miss()
	 * whenever memcached yields no usable list.
	 */
	private static FriendsLeveledCacheStatistics stats = new FriendsLeveledCacheStatistics(
			FriendAttentionServiceImpl.class.getSimpleName()); // 日志统计

	/**
	 * Each monitor times one public path: start() returns a stamp list, mark() adds a stage, and
	 * end() receives the debug text and OP_SLOW_TIME.
	 */
	public static final UseTimeStasticsMonitor friendServiceGetFriendsMonitor = new UseTimeStasticsMonitor(
			"friendServiceGetFriendsMonitor");
	public static final UseTimeStasticsMonitor friendServiceCheckFriendMonitor = new UseTimeStasticsMonitor(
			"friendServiceCheckFriendMonitor");
	public static final UseTimeStasticsMonitor friendServiceCheckFollowerMonitor = new UseTimeStasticsMonitor(
			"friendServiceCheckFollowerMonitor");

	/**
	 * Passed as the threshold argument to every monitor end() call in this class.
	 */
	private static final int OP_SLOW_TIME = 50;

	// 依赖属性
	private FollowingDao followingDao;
	/**
	 * Holds each user's full following list under the ".fdult" key for that uid;
	 * getFriendAttentions, updateAttentionMCCache and clearCache treat null as no cache.
	 */
	private CacheAble<byte[]> friendMC;
	/**
	 * Holds the seven-day recent-follow records under ".wfa" keys and the timeline marks under
	 * ".atlm" keys.
	 */
	private MemCacheTemplate<byte[]> friendRecentMC;
	/**
	 * Redis copy of the following lists, used by the count, check and update methods; it is
	 * refilled from storage or deleted when it cannot answer.
	 */
	private FriendRedisCache friendRedisCache;
	/**
	 * Supplies follower counts for the threshold in getRecentAttentionCount and for the type split
	 * in createRecentAttention.
	 */
	private CounterService counterService;

	/**
	 * Default seedCount, and the sample size when the full-seed switcher is on and the input is
	 * longer than this.
	 */
	private static final int MAX_ATTENTION_TIMELINE_SEED = 50;// 关注时间线的种子UID数
	/**
	 * Sample size when the min-seed switcher is on; that switcher is checked first, so it wins
	 * when both are open.
	 */
	private static final int MIN_ATTENTION_TIMELINE_SEED = 25;// 降级时：关注时间线的半种子UID数

	/**
	 * Registered in the static block below; the first two start off and the AB switcher starts on.
	 */
	public final static Switcher MAX_ATTENTION_TIMELINE_SEED_SWITCHER;
	public final static Switcher MIN_ATTENTION_TIMELINE_SEED_SWITCHER;
	public final static Switcher ATTENTION_TEST_AB_SWITCHER;

	/**
	 * Holds seconds, 60*60*24*7 = 604800, because it is subtracted from
	 * System.currentTimeMillis()/1000; updateAttentionWeekMCCache multiplies it by 1000 to compare
	 * in milliseconds.
	 */
	private static final int TIME_MILLIS_FOR_7DAYS = 60 * 60 * 24 * 7;
	/**
	 * 3600*24*3 = 259200 seconds, the three-day cutoff.
	 */
	private static final int TIME_MILLIS_FOR_3DAYS = 3600 * 24 * 3;
	/**
	 * 86400 seconds, the one-day cutoff used to skip idle seeds in getAttentionChainTimeLineNew.
	 */
	private static final int TIME_MILLIS_FOR_DAYS = 3600 * 24;
	/**
	 * A seed with more than 30 three-day candidates contributes none of them in
	 * getAttentionChainTimeLineGroupByFriend.
	 */
	private static final int ATTENTION_TIMELINE_COUNT_FOR_3DAYS = 30;// 关注时间轴近3天该值无效
	static {

		// Registration happens during static init, so every switcher exists before any method
		// calls isOpen() on it.
		SwitcherManager swManager = SwitcherManagerFactoryLoader
				.getSwitcherManagerFactory().getSwitcherManager();

		/**
		 * 获取关注时间轴UID
		 * 
		 * 开关为OFF: 默认传递关注UID列表给种子
		 * 
		 * 开关为ON:随机从关注UID列表中取出50种子
		 */
		MAX_ATTENTION_TIMELINE_SEED_SWITCHER = swManager.registerSwitcher(
				"full.attention.timeline.seed.sw", false);

		/**
		 * 获取关注时间轴UID
		 * 
		 * 开关为OFF: 默认随机取最大值种子数
		 * 
		 * 开关为ON:随机从关注UID列表中取出25种子
		 */
		MIN_ATTENTION_TIMELINE_SEED_SWITCHER = swManager.registerSwitcher(
				"min.attention.timeline.seed.sw", false);

		/**
		 * 关注时间轴AB开关
		 * 
		 * OFF：原有逻辑
		 * 
		 * ON: A=原有逻辑，B=关注粉丝数renew
		 */
		ATTENTION_TEST_AB_SWITCHER = swManager.registerSwitcher(
				"attention.test.ab.sw", true);

	}

	// 以下用于异步请求MC

	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 10,
			2, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	private final static MetricRegistry registry = InternalMetricsFactory
			.getDefaultMetricsRegistry();

	/**
	 * Updated on each getFriendAttentions call: call count, summed memcached milliseconds, cache
	 * hits, and summed storage-path milliseconds.
	 */
	private static final com.codahale.metrics.Counter attentionMcNum = registry
			.counter(MetricRegistry.name(FriendAttentionServiceImpl.class,
					"getFriendAttentions", "attentionMcNum", "total"));

	private static final com.codahale.metrics.Counter attentionMcCost = registry
			.counter(MetricRegistry.name(FriendAttentionServiceImpl.class,
					"getFriendAttentions", "attentionMcCost", "total"));

	private static final com.codahale.metrics.Counter attentionMcHit = registry
			.counter(MetricRegistry.name(FriendAttentionServiceImpl.class,
					"getFriendAttentions", "attentionMcHit", "total"));

	private static final com.codahale.metrics.Counter attentionStorageCost = registry
			.counter(MetricRegistry.name(FriendAttentionServiceImpl.class,
					"getFriendAttentions", "attentionStorageCost", "total"));
	
	/**
	 * Times only the database load inside getFriendAttentions, not the write-back.
	 */
	private static final com.codahale.metrics.Timer attentionDbTimer = registry
			.timer(MetricRegistry.name(FriendAttentionServiceImpl.class,
					"getFriendsAttentions", "cost"));

	/**
	 * Cache-aside read of one user's following list: memcached first, then storage, with a
	 * non-empty storage result written back under the same key.
	 */
	@Override
	public UserAttentions getFriendAttentions(long uid) {
		// A non-positive uid yields null here, whereas getFriends returns the
		// INVALID_REINFORCED_USERATTENTIONS sentinel for the same input.
		if (uid <= 0) {
			return null;
		}
		attentionMcNum.inc();
		byte[] friendBytes = null;
		UserAttentions ua = null;

		String debugInfo = String.format("[get friend attentions too slow] uid = %d", uid);
		LinkedList<Long> stamps = friendServiceGetFriendsMonitor.start(null, false);
		// 从缓存中获取好友数据
		String key = FriendAttentionUtil.getCacheKey(uid, ".fdult");
		long mcBegin = System.currentTimeMillis();
		// A null friendMC is treated as a miss, so the method still works from storage alone.
		friendBytes = (friendMC == null ? null : friendMC.get(key));
		attentionMcCost.inc(System.currentTimeMillis() - mcBegin);
		friendServiceGetFriendsMonitor.mark(stamps, false);
		stats.invoke(); // 日志统计数值
		if (friendBytes != null) {
			// A parse failure is logged with the raw bytes and leaves ua null, so the call falls
			// through to storage, and a non-empty storage result then overwrites the bad entry.
			try {
				ua = FriendshipsUtil.parseFromBytes(friendBytes);
			} catch (Exception e) {
				friendServiceGetFriendsMonitor.mark(stamps, false);
				ApiLogger
						.error(new StringBuilder(128).append("err log get list uid : ")
									.append(uid).append(" data : ")
									.append(Arrays.toString(friendBytes))
								, e);
			}
			if (ua != null) {
				attentionMcHit.inc();
				friendServiceGetFriendsMonitor.end(stamps, debugInfo, false, false, OP_SLOW_TIME);
				return ua;
			}
		}
		// Counted both for absent and for unparsable cache entries.
		stats.miss();
		// 从存储中获取好友数据（包括memcached cache miss的情况）
		long storageBegin = System.currentTimeMillis();
		Timer.Context timer = attentionDbTimer.time();
		// Returns null on database errors or on the broken-result sentinel, which skips the
		// write-back below.
		UserAttentions friends = doGetFriendAttentionFromStroage(uid);
		timer.stop();
		friendServiceGetFriendsMonitor.mark(stamps, false);
		// 回填到memcached
		if (friends == null || friends.getAttentions() == null
				|| friends.getAttentions().length == 0) {
			// 获取空数据则不会回填到memcached中
		} else {
			// Only non-empty lists are cached, so a user who follows nobody reaches storage on
			// every call.
			byte[] data = FriendshipsUtil.toBytes(friends);
			if (friendMC != null) {
				friendMC.set(key, data);
			}
		}
		// storageBegin was taken before the load, so this sum also includes serialisation and the
		// memcached set.
		attentionStorageCost.inc(System.currentTimeMillis() - storageBegin);
		friendServiceGetFriendsMonitor.end(stamps, debugInfo, false, false, OP_SLOW_TIME);
		return friends;
	}

	/**
	 * 通过多个用户id从缓存中获取好友id列表
	 * @param uids
	 * @return
	 */
	@Override
	public Map<String, UserAttentions> getFriendAttentionsFromMC(long[] uids) {
		// Batch read of full following lists. The result is keyed by cache key string, not by uid,
		// keeps null values for keys that came back empty, and lets parse exceptions propagate.
		if (uids == null || uids.length == 0) {
			return Collections.emptyMap();
		}
		Map<String, byte[]> attentionBytes = null;
		
		//获得缓存key列表
		String[] keys = FriendAttentionUtil.getCacheMultiKey(uids, ".fdult");

		// More than 200 keys go to FriendMcGetMultiSplitHelper with the argument 50; 200 or fewer
		// use one getMulti call.
		if (keys.length > 200) {
			attentionBytes = FriendMcGetMultiSplitHelper
					.getMulitAttentionAsync(friendMC, keys, 50);
		} else {
			attentionBytes = friendMC.getMulti(keys);
		}
		if (attentionBytes != null && attentionBytes.size() > 0) {
			Map<String, UserAttentions> result = new HashMap<String, UserAttentions>();
			UserAttentions ua = null;
			for (Entry<String, byte[]> entry : attentionBytes.entrySet()) {
				if (entry.getValue() != null) {
					ua = FriendshipsUtil.parseFromBytes(entry.getValue());
					result.put(entry.getKey(), ua);
				} else {
					result.put(entry.getKey(), null);
				}
			}
			return result;
		} else {
			// A null or empty batch result gives an empty map, never null.
			return Collections.emptyMap();
		}
	}

	/**
	 * Collects accounts that sampled seeds followed in the last seven days, skipping the viewer
	 * and anything in allBUid, and splits them into coolMap and hotMap by how many seeds reached
	 * them.
	 */
	@Override
	public AttentionDynamicModel getAttentionChainTimeLine(long aUid,
			long[] bUid, long[] allBUid) {
		if (bUid == null || bUid.length == 0) {
			return null;
		}
		// By default every uid in bUid is a seed; the switchers only shrink large inputs to a
		// contiguous window. Example: with the min switcher on and 40 uids, the index falls in
		// 0..14 and 25 consecutive uids are copied from there.
		int seedCount = MAX_ATTENTION_TIMELINE_SEED;
		long[] seedUids = bUid;
		if(MIN_ATTENTION_TIMELINE_SEED_SWITCHER.isOpen()){
			seedCount = MIN_ATTENTION_TIMELINE_SEED;
		}
		if (MIN_ATTENTION_TIMELINE_SEED_SWITCHER.isOpen()
				&& bUid.length > MIN_ATTENTION_TIMELINE_SEED) {
			seedUids = new long[MIN_ATTENTION_TIMELINE_SEED];
			// 从bUser uids中随机取出seedCount个uid
			Random r = new Random();
			// bUid.length is above 25 on this path, so the nextInt bound is positive.
			int index = r.nextInt(bUid.length - MIN_ATTENTION_TIMELINE_SEED);
			System.arraycopy(bUid, index, seedUids, 0, seedCount);
		} else if (MAX_ATTENTION_TIMELINE_SEED_SWITCHER.isOpen()
				&& bUid.length > MAX_ATTENTION_TIMELINE_SEED) {
			seedUids = new long[MAX_ATTENTION_TIMELINE_SEED];
			// 从bUser uids中随机取出seedCount个uid
			Random r = new Random();
			int index = r.nextInt(bUid.length - MAX_ATTENTION_TIMELINE_SEED);
			System.arraycopy(bUid, index, seedUids, 0, seedCount);
		}

		// 去除aUid的好友数据
		Set<Long> myFriends = new HashSet<Long>(allBUid.length);// 粉丝好友
		// allBUid must be non-null; any target found in it is skipped.
		for (long myFriendId : allBUid) {
			myFriends.add(myFriendId);
		}
		// 获取过去7天的时间戳
		long lastWeekTimeMillis = System.currentTimeMillis() / 1000
				- TIME_MILLIS_FOR_7DAYS;
		// 初始化值
		Map<Long, AttentionModel> coolMap = new HashMap<Long, AttentionModel>();// 普通用户
		// Targets start in coolMap and move to hotMap once enough seeds have reached them.
		Map<Long, AttentionModel> hotMap = new HashMap<Long, AttentionModel>();// 大V
		// 从mc中查询7天内的关注关系
		Map<String, UserAttentions> uas = getFriendAttentionsFromMC(seedUids);
		// Entry keys are cache keys; a seed missing from memcached has a null value and is
		// skipped.
		for (Entry<String, UserAttentions> entry : uas.entrySet()) {
			if (entry != null && entry.getValue() != null) {
				long[] toUids = entry.getValue().getAttentions();// 目的uid
				long[] attentionTimes = entry.getValue().getAddTimes();// 关注的时间:秒
				// The parallel arrays must line up, or this seed's times cannot be matched to its
				// targets.
				if (toUids == null || attentionTimes == null
						|| toUids.length != attentionTimes.length) {
					continue;
				}
				// 截取fromUid
				String key = entry.getKey();
				// The seed uid is the part of the cache key before the first dot, so keys must
				// start with the uid followed by a dot.
				long fromUid = Long.valueOf(key.substring(0, key.indexOf(".")));
				// 过滤出7天内有关注的目的uid(不为xxx好友/粉丝的用户)

				for (int i = 0; i < toUids.length; i++) {
					// Uses break, not continue: this relies on addTimes being ordered newest
					// first, so the first entry at or before the cutoff ends the scan for this
					// seed.
					if (attentionTimes[i] <= lastWeekTimeMillis) {
						break;
					}
					if (myFriends.contains(toUids[i])) {
						continue;
					}
					if (aUid == toUids[i]) {// 去除自己
						continue;
					}
					// Looks in coolMap, then in hotMap; a target seen for the first time becomes a
					// new model with this seed as its fromUid.
					AttentionModel temp = coolMap.get(toUids[i]);
					if (temp == null) {
						temp = hotMap.get(toUids[i]);
						if (temp == null) {
							coolMap.put(toUids[i], new AttentionModel(fromUid,
									toUids[i], attentionTimes[i]));
						} else {
							// 比较某用户的关注时间新旧
							if (temp.attTime < attentionTimes[i]) {
								// The newest follower becomes fromUid and the older one goes to
								// the other list. Example: seed A at time 100, then seed B at 200,
								// leaves fromUid = B and attTime = 200, with A added as an other.
								temp.addOtherFromUid(temp.fromUid);
								temp.fromUid = fromUid;
								temp.attTime = attentionTimes[i];
							} else {
								temp.addOtherFromUid(fromUid);
							}
						}
					} else {
						// 比较某用户的关注时间新旧
						if (temp.attTime < attentionTimes[i]) {
							temp.addOtherFromUid(temp.fromUid);
							temp.fromUid = fromUid;
							temp.attTime = attentionTimes[i];
						} else {
							temp.addOtherFromUid(fromUid);
						}
						// The promotion check runs only on the coolMap path; once followerCount
						// exceeds 2 the model moves to hotMap and stays there.
						if (temp.followerCount > 2) {
							coolMap.remove(toUids[i]);
							hotMap.put(toUids[i], temp);
						}
					}
				}
			}
		}
		// 生成返回结果（大V优先，优质用户其次）
		AttentionDynamicModel result = new AttentionDynamicModel();
		// Empty maps are not assigned, so the model's fields keep their initial values when
		// nothing qualified.
		if (hotMap != null && hotMap.size() > 0) {
			result.hotAttention = hotMap;
		}
		if (coolMap != null && coolMap.size() > 0) {
			result.coolAttention = coolMap;
		}
		return result;
	}

	/**
	 * Returns the newest count recent follows across seeds, grouped by seed. Each result model has
	 * a seed as fromUid, its chosen targets added through addOtherFromUid, and the seed's
	 * recent-follow count as followerCount.
	 */
	@Override
	public List<AttentionModel> getAttentionChainTimeLineGroupByFriend(
			long aUid, long[] bUid, long[] allBUid, int count) {
		if (bUid == null || bUid.length == 0) {
			return null;
		}
		// Same seed sampling as the other timeline methods.
		int seedCount = MAX_ATTENTION_TIMELINE_SEED;
		long[] seedUids = bUid;
		if(MIN_ATTENTION_TIMELINE_SEED_SWITCHER.isOpen()){
			seedCount = MIN_ATTENTION_TIMELINE_SEED;
		}
		if (MIN_ATTENTION_TIMELINE_SEED_SWITCHER.isOpen()
				&& bUid.length > MIN_ATTENTION_TIMELINE_SEED) {
			seedUids = new long[MIN_ATTENTION_TIMELINE_SEED];
			// 从bUser uids中随机取出seedCount个uid
			Random r = new Random();
			int index = r
					.nextInt(bUid.length - MIN_ATTENTION_TIMELINE_SEED);
			System.arraycopy(bUid, index, seedUids, 0, seedCount);
		} else if (MAX_ATTENTION_TIMELINE_SEED_SWITCHER.isOpen()
				&& bUid.length > MAX_ATTENTION_TIMELINE_SEED) {
			seedUids = new long[MAX_ATTENTION_TIMELINE_SEED];
			// 从bUser uids中随机取出seedCount个uid
			Random r = new Random();
			int index = r
					.nextInt(bUid.length - MAX_ATTENTION_TIMELINE_SEED);
			System.arraycopy(bUid, index, seedUids, 0, seedCount);
		}

		// 去除aUid的好友数据
		Set<Long> myFriends = new HashSet<Long>(allBUid.length);// 粉丝好友
		for (long myFriendId : allBUid) {
			myFriends.add(myFriendId);
		}
		// 获取过去7天的时间戳
		long lastWeekTimeMillis = System.currentTimeMillis() / 1000
				- TIME_MILLIS_FOR_7DAYS;
		// 获取过去3天的时间戳
		long last3DaysTimeMillis = System.currentTimeMillis() / 1000
				- TIME_MILLIS_FOR_3DAYS;

		// 从mc中查询7天内的关注关系
		Map<String, RecentAttentionsMcModel> uas = getRecentAttentionFromMC(seedUids);
		// Reads the ".wfa" recent-follow records rather than the full lists, so verified types are
		// available for filtering.
		List<AttentionModel> attList = new ArrayList<AttentionModel>();
		for (RecentAttentionsMcModel ra : uas.values()) {
			if (ra == null) {
				continue;
			}
			// count, attentions, addTimes and verifiedTypes must all match in length, or the seed
			// is skipped.
			int attCount = ra.getCount();// 总数
			long[] toUids = ra.getAttentions();// 目的uid
			long[] attentionTimes = ra.getAddTimes();// 关注的时间:秒
			int[] verifiedTypes =  ra.getVerifiedTypes();//V类型
			// Per-seed candidates left after removing entries older than three days, known
			// relations, the viewer, and verified types 2, 5 and 6. They join attList only if the
			// seed has at most 30 of them.
			List<AttentionModel> attList_3days = new ArrayList<AttentionModel>();
			if (attCount <= 0 || attCount != toUids.length
					|| attCount != attentionTimes.length||attCount != verifiedTypes.length) {
				continue;
			}

			// 循环开始过滤值
			for (int i = 0; i < attCount; i++) {
				// 过滤掉超过3天的数据(只过滤时间)
				if (attentionTimes[i] < last3DaysTimeMillis) {
					continue;
				}
				// 去除粉丝(即其共同关注)
				if (myFriends.contains(toUids[i])) {
					continue;
				}
				// 去除自己
				if (aUid == toUids[i]) {
					continue;
				}
				// 去除V用户
				if (verifiedTypes[i] == 2 || verifiedTypes[i] == 5 || verifiedTypes[i] == 6) {
					continue;
				}
				// The seed comes from ra.getUid() here, not from the key prefix as in the other
				// timeline methods.
				attList_3days.add(new AttentionModel(ra.getUid(), toUids[i], attentionTimes[i]));
				
			}
			// 近3天关注数不超过阈值时才计入
			if(attList_3days.size()<=ATTENTION_TIMELINE_COUNT_FOR_3DAYS)
				attList.addAll(attList_3days);
		}

		// 对attList排序
		Ordering<AttentionModel> ordering = Ordering.natural().onResultOf(
				new Function<AttentionModel, Long>() {
					// Orders by attTime, so greatestOf keeps the count latest follows, newest
					// first.
					@Override
					public Long apply(AttentionModel am) {
						return am.attTime;
					}
				});
		List<AttentionModel> greatestAttList = ordering.greatestOf(
				attList.iterator(), count);

		// 合并相同订阅的用户(去重)
		Map<Long, AttentionModel> greatestAttMap = new HashMap<Long, AttentionModel>();
		// Groups the kept follows by seed; a later follow by the same seed appends its toUid to
		// that seed's model.
		for (AttentionModel am : greatestAttList) {
			if (greatestAttMap.containsKey(am.fromUid)) {
				greatestAttMap.get(am.fromUid).addOtherFromUid(am.toUid);
			} else {
				AttentionModel newAm = new AttentionModel(am.fromUid);
				newAm.addOtherFromUid(am.toUid);
				greatestAttMap.put(am.fromUid, newAm);
			}
		}

		// 添加订阅量并生成返回结果
		List<AttentionModel> result = new ArrayList<AttentionModel>();
		for (AttentionModel am : greatestAttMap.values()) {
			// The seed's ".wfa" record is found by rebuilding its key as uid plus ".wfa". The list
			// follows HashMap iteration order, so it is not ordered by time.
			am.followerCount = uas.get(am.fromUid + ".wfa").getCount();
			result.add(am);
		}
		return result;
	}

	/**
	 * Variant that returns (coolMap, hotMap, orangeVList) from the recent-follow records. Verified
	 * types 2, 5 and 6 are dropped, the rest of 1 to 7 collect only in coolMap, types 11 and 12
	 * are also listed as orange V, and types outside 1 to 7 can be promoted to hotMap.
	 */
	@Override
	public Tuple3<Map<Long, AttentionModel>, Map<Long, AttentionModel>, List<Long>> getAttentionChainTimeLineNew(
			long aUid, long[] bUid, long[] allBUid, int count) {
		if (bUid == null || bUid.length == 0) {
			return null;
		}
		int seedCount = MAX_ATTENTION_TIMELINE_SEED;
		long[] seedUids = bUid;
		if(MIN_ATTENTION_TIMELINE_SEED_SWITCHER.isOpen()){
			seedCount = MIN_ATTENTION_TIMELINE_SEED;
		}
		if (MIN_ATTENTION_TIMELINE_SEED_SWITCHER.isOpen()
				&& bUid.length > MIN_ATTENTION_TIMELINE_SEED) {
			seedUids = new long[MIN_ATTENTION_TIMELINE_SEED];
			// 从bUser uids中随机取出seedCount个uid
			Random r = new Random();
			int index = r
					.nextInt(bUid.length - MIN_ATTENTION_TIMELINE_SEED);
			System.arraycopy(bUid, index, seedUids, 0, seedCount);
		} else if (MAX_ATTENTION_TIMELINE_SEED_SWITCHER.isOpen()
				&& bUid.length > MAX_ATTENTION_TIMELINE_SEED) {
			seedUids = new long[MAX_ATTENTION_TIMELINE_SEED];
			// 从bUser uids中随机取出seedCount个uid
			Random r = new Random();
			int index = r
					.nextInt(bUid.length - MAX_ATTENTION_TIMELINE_SEED);
			System.arraycopy(bUid, index, seedUids, 0, seedCount);
		}

		// 去除aUid的好友数据
		Set<Long> myFriends = new HashSet<Long>(allBUid.length);// 粉丝好友
		for (long myFriendId : allBUid) {
			myFriends.add(myFriendId);
		}
		// 获取过去7天的时间戳
		long lastWeekTimeMillis = System.currentTimeMillis() / 1000
				- TIME_MILLIS_FOR_7DAYS;

		// 获取过去1天的时间戳
		long lastDayTimeMillis = System.currentTimeMillis() / 1000
				- TIME_MILLIS_FOR_DAYS;
		// 初始化值
		List<Long> orangeVList = new ArrayList<Long>(seedUids.length);// 橙V
		// Gets a target uid once per qualifying type 11 or 12 follow, so a target followed by
		// several seeds appears several times.
		Map<Long, AttentionModel> coolMap = new HashMap<Long, AttentionModel>();// 普通用户
		Map<Long, AttentionModel> hotMap = new HashMap<Long, AttentionModel>();// 达人
		// 从mc中查询7天内的关注关系
		Map<String, RecentAttentionsMcModel> uas = getRecentAttentionFromMC(seedUids);
		// A null record, for a seed with no cached recent follows, is skipped.
		for (Entry<String, RecentAttentionsMcModel> entry : uas.entrySet()) {
			if (entry != null && entry.getValue() != null) {
				int attCount = entry.getValue().getCount();// 总数
				long[] toUids = entry.getValue().getAttentions();// 目的uid
				long[] attentionTimes = entry.getValue().getAddTimes();// 关注的时间:秒
				int[] verifiedTypes =  entry.getValue().getVerifiedTypes();//V类型
				if (attCount <= 0 || attCount != toUids.length
						|| attCount != attentionTimes.length
						|| attCount != verifiedTypes.length ) {
					continue;
				}
				// With 50 or more records, the 50th (index 49) is checked; if it is older than one
				// day the seed is skipped as inactive, which assumes newest-first order.
				if(attentionTimes.length>=50){//种子用户的关注超过50个
					if(attentionTimes[49]<lastDayTimeMillis){//表明该种子用户最近一天没有关注活动,则跳过
						continue;
					}						
				}
				// 截取fromUid
				String key = entry.getKey();
				// The seed uid is the key prefix before the first dot.
				long fromUid = Long.valueOf(key.substring(0, key.indexOf(".")));
				// 过滤出7天内有关注的目的uid(不为xxx好友/粉丝的用户)

				for (int i = 0; i < attCount; i++) {
					// 过滤掉超过7天的数据(只过滤时间)
					if (attentionTimes[i] < lastWeekTimeMillis) {
						continue;
					}
					// 去除粉丝(即其共同关注)
					if (myFriends.contains(toUids[i])) {
						continue;
					}
					// 去除自己
					if (aUid == toUids[i]) {
						continue;
					}
					// 去除美女达人写手、商家
					if (verifiedTypes[i] == 2 || verifiedTypes[i] == 5 || verifiedTypes[i] == 6) {
						continue;
					}
					// Types 1, 3, 4 and 7 reach this branch and only accumulate in coolMap; this
					// branch never promotes them.
					if(verifiedTypes[i]>=1 && verifiedTypes[i]<=7){//认证类型1~7
						AttentionModel temp = coolMap.get(toUids[i]);
						if(temp==null){
							coolMap.put(toUids[i], new AttentionModel(fromUid,
									toUids[i], attentionTimes[i]));
						}else{
							temp.addOtherFromUid(fromUid,attentionTimes[i]);
						}	
					}else{
						if(verifiedTypes[i]==12||verifiedTypes[i]==11){
							orangeVList.add(toUids[i]);//橙v
						}
						// Here each follow records its time through addOtherFromUid(fromUid, time)
						// instead of swapping fromUid, and the target moves to hotMap once
						// followerCount exceeds 2.
						AttentionModel temp = coolMap.get(toUids[i]);		
						if (temp == null) {
							temp = hotMap.get(toUids[i]);
							if (temp == null) {
								coolMap.put(toUids[i], new AttentionModel(fromUid,
										toUids[i], attentionTimes[i]));
							} else {
								temp.addOtherFromUid(fromUid,attentionTimes[i]);							
							}
						} else {
							temp.addOtherFromUid(fromUid,attentionTimes[i]);
							if (temp.followerCount > 2) {
								coolMap.remove(toUids[i]);
								hotMap.put(toUids[i], temp);
							}
						}
					}
				}
			}
		}
		// Returns the maps themselves, with no ordering or truncation.
		return Tuple3.of(coolMap, hotMap, orangeVList);
	
	}

	/**
	 * Counts targets that enough seeds followed within seven days, where at least one of those
	 * follows falls inside three days; the number of seeds needed grows with the viewer's own
	 * follower count.
	 */
	@Override
	public int getRecentAttentionCount(long aUid, long[] bUid, long[] allBUid) {
		if (bUid == null || bUid.length == 0) {
			return 0;
		}
		int seedCount = MAX_ATTENTION_TIMELINE_SEED;
		long[] seedUids = bUid;
		if(MIN_ATTENTION_TIMELINE_SEED_SWITCHER.isOpen()){
			seedCount = MIN_ATTENTION_TIMELINE_SEED;
		}
		if (MIN_ATTENTION_TIMELINE_SEED_SWITCHER.isOpen()
				&& bUid.length > MIN_ATTENTION_TIMELINE_SEED) {
			seedUids = new long[MIN_ATTENTION_TIMELINE_SEED];
			// 从bUser uids中随机取出seedCount个uid
			Random r = new Random();
			int index = r
					.nextInt(bUid.length - MIN_ATTENTION_TIMELINE_SEED);
			System.arraycopy(bUid, index, seedUids, 0, seedCount);
		} else if (MAX_ATTENTION_TIMELINE_SEED_SWITCHER.isOpen()
				&& bUid.length > MAX_ATTENTION_TIMELINE_SEED) {
			seedUids = new long[MAX_ATTENTION_TIMELINE_SEED];
			// 从bUser uids中随机取出seedCount个uid
			Random r = new Random();
			int index = r
					.nextInt(bUid.length - MAX_ATTENTION_TIMELINE_SEED);
			System.arraycopy(bUid, index, seedUids, 0, seedCount);
		}

		// 去除aUid的好友数据
		Set<Long> myFriends = new HashSet<Long>(allBUid.length);// 粉丝好友
		for (long myFriendId : allBUid) {
			myFriends.add(myFriendId);
		}
		// 根据粉丝数设置好友个数
		int threshold = 0;
		// Thresholds: above 1000 followers needs 5 seeds, 500 to 1000 needs 3, and fewer needs 2.
		int aFollowersCount = counterService.getApiFollowersCounter(aUid);
		if (aFollowersCount > 1000) {
			threshold = 5;
		} else if (aFollowersCount >= 500  && aFollowersCount <= 1000) {
			threshold = 3;
		} else {
			threshold = 2;
		}

		// 获取过去7天的时间戳
		long lastWeekTimeMillis = System.currentTimeMillis() / 1000
				- TIME_MILLIS_FOR_7DAYS;
		// 获取过去3天的时间戳
		long last3DayTimeMillis = System.currentTimeMillis() / 1000
				- TIME_MILLIS_FOR_3DAYS;
		// map holds {seed follows within seven days, 1 if any was within three days} for each
		// pending target; result holds the targets that met both conditions.
		Map<Long, int[]> map = new HashMap<Long, int[]>();
		Set<Long> result = new HashSet<Long>();
		// 从mc中查询7天内的关注关系
		Map<String, RecentAttentionsMcModel> uas = getRecentAttentionFromMC(seedUids);
		int[] count = null;
		for (Entry<String, RecentAttentionsMcModel> entry : uas.entrySet()) {
			if (entry != null && entry.getValue() != null) {
				int attCount = entry.getValue().getCount();// 总数
				long[] toUids = entry.getValue().getAttentions();// 目的uid
				long[] attentionTimes = entry.getValue().getAddTimes();// 关注的时间:秒
				int[] verifiedTypes =  entry.getValue().getVerifiedTypes();//V类型
				// 循环开始过滤值
				if (attCount > 0 && attCount == toUids.length
						&& attCount == attentionTimes.length&& attCount == verifiedTypes.length) {
					// A seed whose arrays disagree in length is skipped with no log.
					for (int i = 0; i < attCount; i++) {
						//和result比较
						if(result.contains(toUids[i])) {
                            // A target that already qualified is not tallied again.
                            continue;
                        }
						// 过滤掉超过7天的数据(只过滤时间)
						if (attentionTimes[i] < lastWeekTimeMillis) {
							continue;
						}
						// 过滤出7天内有关注的目的uid(不为xxx好友/粉丝的用户)
						// 去除粉丝(即其共同关注)
						if (myFriends.contains(toUids[i])) {
							continue;
						}
						// 去除自己
						if (aUid == toUids[i]) {
							continue;
						}
						// 去除美女达人写手、商家、橙V
						if (verifiedTypes[i] >= 1 && verifiedTypes[i] <=7 || verifiedTypes[i]==12 ) {
							// Drops verified types 1 to 7 and 12; type 11 and other values still
							// count.
							continue;
						}
						// 如果存在，则累加，否则，新建
						count = map.get(toUids[i]);
						// Example with threshold 2: seed A followed T five days ago, giving {1,
						// 0}; seed B followed T one day ago, giving {2, 1}, so T moves to result.
						if (count != null && count.length == 2) {
							count[0]++;
						} else {
							count = new int[] { 1, 0 };
						}
						// The three-day flag stays at 1 once set, even for later, older follows.
						if(attentionTimes[i]>last3DayTimeMillis)
							count[1] = 1;
						//如果同时满足均满足条件则以符合
                        if(count[0] >= threshold && count[1] == 1){
                            map.remove(toUids[i]);
                            result.add(toUids[i]);
                        }else{
                            map.put(toUids[i], count);
                        }

					}
				}
			}
		}
		// Only the number of qualifying targets is returned, not the targets themselves.
		return result.size();
	}

	/**
	 * List form of the timeline: hot targets first, then cool ones filling the rest of count. Here
	 * the exclusion set is bUid itself.
	 */
	@Override
	public List<AttentionModel> getAttentionChainTimeLine(long aUid,
			long[] bUid, int count) {
		if (bUid == null || bUid.length == 0) {
			return Collections.emptyList();
		}
		int seedCount = MAX_ATTENTION_TIMELINE_SEED;
		long[] seedUids = bUid;
		if(MIN_ATTENTION_TIMELINE_SEED_SWITCHER.isOpen()){
			seedCount = MIN_ATTENTION_TIMELINE_SEED;
		}
		if (MIN_ATTENTION_TIMELINE_SEED_SWITCHER.isOpen()
				&& bUid.length > MIN_ATTENTION_TIMELINE_SEED) {
			seedUids = new long[MIN_ATTENTION_TIMELINE_SEED];
			// 从bUser uids中随机取出seedCount个uid
			Random r = new Random();
			int index = r
					.nextInt(bUid.length - MIN_ATTENTION_TIMELINE_SEED);
			System.arraycopy(bUid, index, seedUids, 0, seedCount);
		} else if (MAX_ATTENTION_TIMELINE_SEED_SWITCHER.isOpen()
				&& bUid.length > MAX_ATTENTION_TIMELINE_SEED) {
			seedUids = new long[MAX_ATTENTION_TIMELINE_SEED];
			// 从bUser uids中随机取出seedCount个uid
			Random r = new Random();
			int index = r
					.nextInt(bUid.length - MAX_ATTENTION_TIMELINE_SEED);
			System.arraycopy(bUid, index, seedUids, 0, seedCount);
		}

		// 去除aUid的好友数据
		Set<Long> myFriends = new HashSet<Long>();
		// Every uid in bUid, not just the sampled seeds, is excluded as a target.
		for (long myFriendId : bUid) {
			myFriends.add(myFriendId);
		}
		// 获取过去7天的时间戳
		long lastWeekTimeMillis = System.currentTimeMillis() / 1000
				- TIME_MILLIS_FOR_7DAYS;
		// 初始化值
		Map<Long, AttentionModel> coolMap = new HashMap<Long, AttentionModel>();// 普通用户
		Map<Long, AttentionModel> hotMap = new HashMap<Long, AttentionModel>();// 大V
		// 从mc中查询7天内的关注关系
		Map<String, UserAttentions> uas = getFriendAttentionsFromMC(seedUids);
		for (Entry<String, UserAttentions> entry : uas.entrySet()) {
			if (entry != null && entry.getValue() != null) {
				long[] toUids = entry.getValue().getAttentions();// 目的uid
				long[] attentionTimes = entry.getValue().getAddTimes();// 关注的时间:秒
				if (toUids == null || attentionTimes == null
						|| toUids.length != attentionTimes.length) {
					continue;
				}
				// 截取fromUid
				String key = entry.getKey();
				long fromUid = Long.valueOf(key.substring(0, key.indexOf(".")));
				// 过滤出7天内有关注的目的uid(不为xxx好友/粉丝的用户)

				for (int i = 0; i < toUids.length; i++) {
					// Again relies on addTimes being ordered newest first.
					if (attentionTimes[i] <= lastWeekTimeMillis) {
						break;
					}
					if (myFriends.contains(toUids[i])) {
						continue;
					}
					if (aUid == toUids[i]) {// 去除自己
						continue;
					}
					AttentionModel temp = coolMap.get(toUids[i]);
					if (temp == null) {
						temp = hotMap.get(toUids[i]);
						if (temp == null) {
							coolMap.put(toUids[i], new AttentionModel(fromUid,
									toUids[i], attentionTimes[i]));
						} else {
							// 比较某用户的关注时间新旧
							if (temp.attTime < attentionTimes[i]) {
								temp.addOtherFromUid(temp.fromUid);
								temp.fromUid = fromUid;
								temp.attTime = attentionTimes[i];
							} else {
								temp.addOtherFromUid(fromUid);
							}
						}
					} else {
						// 比较某用户的关注时间新旧
						if (temp.attTime < attentionTimes[i]) {
							temp.addOtherFromUid(temp.fromUid);
							temp.fromUid = fromUid;
							temp.attTime = attentionTimes[i];
						} else {
							temp.addOtherFromUid(fromUid);
						}
						if (temp.followerCount > 2) {
							coolMap.remove(toUids[i]);
							hotMap.put(toUids[i], temp);
						}
					}
				}
			}
		}
		// 生成返回结果（大V优先，优质用户其次）
		List<AttentionModel> resultList = new LinkedList<AttentionModel>();
		// Sorted by AttentionModel's natural ordering; if the hot targets alone exceed count, only
		// the first count of them are returned.
		if (hotMap != null && hotMap.size() > 0) {
			resultList = new LinkedList<AttentionModel>(hotMap.values());
			// 对hotList进行从大到小排序
			if (resultList != null && resultList.size() > 0) {
				Collections.sort(resultList);
				if (resultList.size() > count)
					return resultList.subList(0, count);
			}
		}

		// Slots left for cool targets. Example: count 10 with 4 hot gives 6; with exactly 10 hot
		// it is 0, and subList(0, 0) adds nothing.
		int coolCount = count - resultList.size();
		if (coolMap != null && coolMap.size() > 0) {
			List<AttentionModel> coolList = new LinkedList<AttentionModel>(
					coolMap.values());
			if (coolList != null && coolList.size() > 0) {
				// 对coolList进行从大到小排序
				Collections.sort(coolList);
				if (coolList.size() > coolCount)
					coolList = coolList.subList(0, coolCount);
			}
			// Cool targets always come after the hot ones.
			resultList.addAll(coolList);
		}
		return resultList;
	}

	/**
	 * Linear scan of the list from getFriends, which reads memcached and falls back to storage on
	 * a miss.
	 */
	@Override
	public boolean checkFriendFromMC(long fromUid, long toUid) {
		UserAttentions ua = getFriends(fromUid);
		if (ua != null && ua.getAttentions() != null) {// 有好友列表数据
			long[] toUids = ua.getAttentions();
			for (long uid : toUids) {
				if (uid == toUid) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public UserAttentions getFriends(long uid) {
		// Non-positive uids return the sentinel rather than null, so callers must compare against
		// INVALID_REINFORCED_USERATTENTIONS.
		if (uid <= 0) {
			return UserAttentions.INVALID_REINFORCED_USERATTENTIONS;
		} else {
			return getFriendAttentions(uid);
		}
	}

	/**
	 * Reads straight from Redis, with no storage fallback.
	 */
	@Override
	public UserAttentions getFriendsFromRedisCache(long uid) {
		if (uid <= 0) {
			return UserAttentions.INVALID_REINFORCED_USERATTENTIONS;
		} else {
			return friendRedisCache.hgetAllFriends(uid);
		}
	}

	/**
	 * Count from Redis, falling back to storage and refilling Redis when Redis reports a negative
	 * count.
	 */
	@Override
	public int getFriendAttentionsCount(long uid) {
		if (uid <= 0)
			return 0;
		// While the degradation switcher is open, the method returns 0 without any lookup.
		if (GraphUtil.checkFriendsDegradation.isOpen())
			return 0; // 降级
		int count = friendRedisCache.getCount(uid);
		// A negative count is treated as a Redis miss; storage is read and the list is pushed back
		// so later calls can be answered from Redis.
		if (count < 0) {
			UserAttentions ua = doGetFriendAttentionFromStroage(uid);
			if (ua != null && ua.getAttentions() != null) {
				count = ua.getAttentions().length;
				doPushFollowingsBackToRedisCache(uid, ua);
			} else {
				count = 0;
			}
		}
		return count;
	}

	/**
	 * Returns the subset of touids that fromuid follows, from Redis first and from storage on
	 * failover.
	 */
	@Override
	public Set<Long> checkFriends(long fromuid, long... touids) {
		if (fromuid <= 0 || touids == null || touids.length == 0)
			return Collections.emptySet();
		if (GraphUtil.checkFriendsDegradation.isOpen())
			return Collections.emptySet();
		
		String debugInfo = String.format("[checkFriends too slow] fromuid = %s", fromuid);
		LinkedList<Long> stamps = friendServiceCheckFriendMonitor.start(null, false);
		// --- 从Redis检查 ---
		Set<Long> result = friendRedisCache.isFriends(fromuid, touids);
		friendServiceCheckFriendMonitor.mark(stamps, false);
		
		// A non-null Redis answer, even an empty set, is final; only null falls through to
		// storage.
		if (result != null) {
			friendServiceCheckFriendMonitor.end(stamps, debugInfo, false, false, OP_SLOW_TIME);
			return result;
		}
		// --- FAIL OVER到存储检查 ---

		UserAttentions att = doGetFriendAttentionFromStroage(fromuid);
		friendServiceCheckFriendMonitor.mark(stamps, false);
		// If storage also returns nothing, the result is an empty set rather than null.
		if (att == null || att.getAttentions() == null) {
			friendServiceCheckFriendMonitor.end(stamps, debugInfo, false, false, OP_SLOW_TIME);
			return Collections.emptySet();
		}
		
		// Refills Redis before answering, so the next check can be served there.
		doPushFollowingsBackToRedisCache(fromuid, att);
		friendServiceCheckFriendMonitor.mark(stamps, false);
		// A set of the following list turns each membership test into a hash lookup. Example: list
		// {1, 2, 3} and touids {2, 5} give {2}.
		final Set<Long> vlookup = ArrayUtil.arrayToSet(att.getAttentions());
		result = Sets.newHashSet();
		for(long toUid : touids)
			if (vlookup.contains(toUid)) result.add(toUid);
		
		friendServiceCheckFriendMonitor.end(stamps, debugInfo, false, false, OP_SLOW_TIME);
		return result;
	}
	
	/**
	 * Hands the per-target Redis checks to CountDownLatchAttentionHelper, passing this service and
	 * the cache; while the degradation switcher is open, an empty set is returned without any
	 * lookup.
	 */
	@Override
	public Set<Long> checkFollowers(long fromuid, long... touids) {
		if (fromuid <= 0 || touids == null || touids.length == 0)
			return Collections.emptySet();
		if (GraphUtil.checkFollowersDegradation.isOpen())
			return Collections.emptySet();
		
		LinkedList<Long> stamps = friendServiceCheckFollowerMonitor.start(null, false);
		String debugInfo = String.format("[checkFollower too slow] fromuid = %s", fromuid);
		// 多线程从REDIS中获取
		Set<Long> ret = CountDownLatchAttentionHelper.checkFollowingAsync(this,
				friendRedisCache, touids, fromuid);
		friendServiceCheckFollowerMonitor.mark(stamps, false);
		friendServiceCheckFollowerMonitor.end(stamps, debugInfo, false, false, OP_SLOW_TIME);
		return ret;	
	}

	/**
	 * Adds or removes fields in the user's Redis entry; on a Jedis error or a false result the
	 * whole Redis key is deleted, so the stale entry is dropped.
	 */
	@Override
	public boolean updateAttentionRedisCache(long fromUid, boolean isAdd, long addtime, long[] toUids) {
		if (fromUid <= 0 || toUids == null)
			return false;
		boolean updated;
		// Non-positive ids are dropped before the Redis call.
		List<Long> uidsList = new ArrayList<>();
		for(long id : toUids)
			if(id >0)
				uidsList.add(id);
		try {
			if (isAdd)
				updated = friendRedisCache.setFriendFields(fromUid, ArrayUtils.toPrimitive(uidsList.toArray(new Long[0])));
			else
				updated = friendRedisCache.delFriendFields(fromUid, ArrayUtils.toPrimitive(uidsList.toArray(new Long[0])));
		} catch (JedisException e) {
			ApiLogger.warn(
					new FriendshipStatLogItem.Builder(
							FriendshipStatModule.SERVICE, "modifying redis cache",
							isAdd ? FriendshipHallMark.ADD : FriendshipHallMark.DEL)
							.detail("failed to update followings")
							.detail(Pair.of("exception", e))
							.detail(Pair.of("source", fromUid))
							.detail(Pair.of("targets", Arrays.toString(toUids)))
							.detail(Pair.of("ctime", addtime))
					.build(), e);
			deleteRedisAttentionCache(fromUid);
			return false;
		}

		if (!updated)
			deleteRedisAttentionCache(fromUid);
        return updated;
	}

	/**
	 * Returns whether the key was deleted; both a false result and a Jedis error are only logged.
	 */
	private boolean deleteRedisAttentionCache(long user) {
		boolean deleted;
		try {
			deleted = friendRedisCache.deleteAll(user);
			if (!deleted)
				ApiLogger.warn(
						new FriendshipStatLogItem.Builder(
								FriendshipStatModule.SERVICE, "deleting redis cache key",
								FriendshipHallMark.DEL)
								.detail("failed to delete redis cache key")
								.detail(Pair.of("source", user))
						.build());
		} catch (JedisException e) {
			ApiLogger.warn(
					new FriendshipStatLogItem.Builder(
							FriendshipStatModule.SERVICE, "deleting redis cache key",
							FriendshipHallMark.DEL)
							.detail("failed to update followings")
							.detail(Pair.of("exception", e))
							.detail(Pair.of("source", user))
					.build(), e);
			deleted = false;
		}
		return deleted;
	}
	
	/**
	 * Patches the memcached full list under CAS, retrying up to five times; when the patch cannot
	 * be applied, the key is deleted.
	 */
	@Override
	public boolean updateAttentionMCCache(long fromUid, boolean isAdd, long addtime, long[] toUids) {
		boolean isCasOk = false;
		String key = null;
		try {
			if (fromUid <= 0)
				return false;
			// Having no memcached configured counts as success.
			if (friendMC == null) {
				return true;
			}
			ApiLogger
					.debug(new StringBuilder(128)
							.append("NewGraph updateAttention Cache, uid: ")
							.append(fromUid)
							.append(" , isAdd:")
							.append(isAdd)
							.append(" , addtime:")
							.append(addtime)
							.append(" , touids:")
							.append(Arrays.toString(toUids)));

			key = FriendAttentionUtil.getCacheKey(fromUid, ".fdult");
			byte[] data;
			CasValue<byte[]> userBytes = null;
			UserAttentions ua = null;
			long[] friendUid;
			long[] addTime;
			boolean isOld;
			// Each try rereads the value and its CAS token, so a concurrent writer only costs a
			// retry.
			for (byte tried = 0; !isCasOk && tried < 5; tried++) {
				isOld = false;
				ua = null;
				userBytes = friendMC.getCas(key);
				// A missing or unparsable value (BufferUnderflowException) leaves ua null and ends
				// the loop; an entry that was read but not parsed is then deleted below.
				if (userBytes == null || userBytes.getValue() == null)
					data = null;
				else {
					data = userBytes.getValue();
					try {
						ua = FriendshipsUtil.parseFromBytes(data);
					} catch (BufferUnderflowException e) {
						ApiLogger.error(new StringBuilder(128)
								.append("err log  update  uid : ")
								.append(fromUid).append(" data : ")
								.append(Arrays.toString(data)), e);
					}
				}
				if (ua == null) {// 没有好友列表数据
					ApiLogger.debug(new StringBuilder(128)
							.append("NewGraph updateAttention Cache, uid: ")
							.append(fromUid).append(
									" get miss from MC "));
					break;
				} else {// 有好友列表数据，则进行拼装
					friendUid = ua.getAttentions();
					addTime = ua.getAddTimes();
					if (friendUid != null) {
						if (addTime == null)
							addTime = new long[0];
						// Lists and times must match one to one; otherwise the entry is deleted
						// rather than patched.
						if (friendUid.length != addTime.length) {// 长度不一致则删除缓存
							friendMC.delete(key);
							break;
						}
						// A uid-to-time map merges the change, so re-adding a uid creates no
						// duplicate.
						Map<Long, Long> uidMap = new HashMap<Long, Long>(
								friendUid.length + toUids.length);
						for (int i = 0; i < friendUid.length; i++)
							uidMap.put(friendUid[i], addTime[i]);
						if (isAdd) {
							for (int i = 0; i < toUids.length; i++) {
								if (toUids[i] <= 0)
									continue;
								if (uidMap.get(toUids[i]) == null)
									uidMap.put(toUids[i], addtime);
								else {// 如果某主体已存储，则清空以中断修改
									// Zeroes the caller's array slot and skips the CAS for this
									// try; on the next try that slot fails the <= 0 check, so the
									// CAS goes ahead with the other uids. Example: adding {7, 9}
									// when 7 is present takes two tries and leaves toUids as {0,
									// 9}.
									toUids[i] = 0;
									isOld = true;
								}
							}
						} else {
							// Removal ignores uids that are absent.
							for (long tuid : toUids)
								uidMap.remove(tuid);
						}
						ua = GraphUtil.wrapAnUserAttentionsWithMap(fromUid,
								uidMap);
						byte[] dataNew = FriendshipsUtil.toBytes(ua);
						if (!isOld) {
							isCasOk = doCasMemcached(key, dataNew, userBytes.getCasUnique());
						}
					}
				}
				if (!isCasOk&&userBytes!=null) {
					ApiLogger
							.info(new StringBuilder(128)
									.append("NewGraph updateAttention check Cache, uid: ")
									.append(fromUid).append("  "
											+ isCasOk));
				}
			}

			// After a failed patch of a value that was read, the entry is deleted, so
			// getFriendAttentions falls back to storage instead of serving an outdated list.
			if (!isCasOk && userBytes != null) {
				ApiLogger
						.info(new StringBuilder(128)
								.append("NewGraph updateAttention Cache, uid: ")
								.append(fromUid).append(" didn't Set , and delete it!"));
				friendMC.delete(key);
			}
			return isCasOk;
		} catch (Exception e) {
			ApiLogger
					.error(new StringBuilder(128)
							.append("NewGraph updateAttention Cache, uid: ")
							.append(fromUid).append(" Exception !"), e);
			// Any exception also clears the key.
			friendMC.delete(key);
			return false;
		}
	}

	/**
	 * Conditional write using the token from getCas; the expiry argument is a Date of 1000*60*5 =
	 * 300000 milliseconds.
	 */
	private boolean doCasMemcached(String key, byte[] bytes, long casUniq) {
		return friendMC.cas(key, new CasValue<byte[]>(bytes, casUniq), new Date(
				1000 * 60 * 5));
	}

	/**
	 * Drops both cached copies of the following list; always returns true.
	 */
	@Override
	public boolean clearCache(long uid) {
		String key = FriendAttentionUtil.getCacheKey(uid, ".fdult");
		if (friendMC != null) {
			friendMC.delete(key);
		}
		if (friendRedisCache != null) {
			friendRedisCache.deleteAll(uid);
		}
		return true;
	}
	
	/**
	 * Writes the full list into Redis; a failed push is only logged.
	 */
	private void doPushFollowingsBackToRedisCache(long user, UserAttentions followings) {
		if (followings == null || followings.getAttentions() == null)
			return;
		boolean pushed = friendRedisCache.setAll(user, followings.getAttentions());
		if (!pushed) {
			ApiLogger.warn(
					new FriendshipStatLogItem.Builder(
							FriendshipStatModule.SERVICE, "pushing back to redis cache",
							FriendshipHallMark.ADD)
							.detail("failed to push followings")
							.detail(Pair.of("source", user))
					.build());
		}
	}
	

	/**
	 * Storage read that logs the INVALID_REINFORCED_USERATTENTIONS sentinel and maps it to null,
	 * so callers only need a null check.
	 */
	@Override
	public UserAttentions doGetFriendAttentionFromStroage(long uid) {
		if (uid <= 0)
			return null;

		UserAttentions att = doGetFriendAttentionFromDB(uid);
		if (att != null) {
			if (att == UserAttentions.INVALID_REINFORCED_USERATTENTIONS) {
				ApiLogger.warn(new FriendshipStatLogItem.Builder(
						FriendshipStatModule.SERVICE,
						"query ending up with a broken result",
						FriendshipHallMark.QUERY).detail(Pair.of("source", uid))
						.build());
				return null;
			}
			return att;
		}
		return null;
	}

	// 从数据库加载关注列表
	private UserAttentions doGetFriendAttentionFromDB(long uid) {
		// Database errors are logged and return null; other exceptions are not caught.
		try {
			return GraphUtil.wrapAnUserAttentionsWithMap(uid,
					this.followingDao.getAttentions(uid));
		} catch (DataAccessException e) {
			ApiLogger.error(
					(new FriendshipStatLogItem.Builder(
							FriendshipStatModule.SERVICE,
							"loading followings from database",
							FriendshipHallMark.QUERY))
							.detail(Pair.of("exception", e))
							.detail(Pair.of("source", uid)).build(), e);
			return null;
		}
	}

	
	/*
	 * 动态关注公用方法：destroyRecentAttention  --- 取消关注
	 */
	@Override
	public boolean destroyRecentAttention(long fromUid, long addTime, long[] toUids) {		
		// vTypes is null, which updateAttentionWeekMCCache accepts only when removing.
		return updateAttentionWeekMCCache(fromUid, false, addTime, toUids,null);
	}
	
	/**
	 * Turns string types into ints for the recent-follow record; strTypes must hold at least
	 * toUids.length entries, and non-numeric text throws NumberFormatException.
	 */
	@Override
	public boolean createRecentAttention(long fromUid, long addTime,
			long[] toUids,List<String> strTypes) {//关注时type为单个数值
		int[] vTypes = new int[toUids.length];//vType集合，由strTypes转化而来
		int vType = -1;
		int followerCount=0;
		for(int i=0;i<toUids.length;i++){
			if(strTypes.get(i)!=null){
				vType = Integer.parseInt(strTypes.get(i));
				// Type 0 is split by the target's follower count: above 5,000,000 becomes 12,
				// otherwise 11. Example: 6,000,000 followers gives 12.
				if(vType==0){//普通用户，需按照粉丝数识别橙V
					followerCount = counterService.getApiFollowersCounter(toUids[i]);
					if(followerCount>5000000){//橙V
						vTypes[i] = 12;
					}else{
						vTypes[i] = 11;//普通用户
					}
				}else if(vType<0){//异常
					// Negative and null types are stored as -1; positive types are kept as they
					// are.
					vTypes[i] =-1;
				}else{//大V或达人
					vTypes[i] = vType;
				}				
			}else{
				vTypes[i] = -1;
			}
		}			
		return updateAttentionWeekMCCache(fromUid, true, addTime,toUids,vTypes);
	}
	
	/*
	 * 动态关注公用方法：create和destroy RecentAttention  公用方法
	 */
	private boolean updateAttentionWeekMCCache(long fromUid, boolean isAdd,
			long addtime, long[] toUids,int[] vTypes) {
		// Read-modify-write of the ".wfa" record: keeps entries from the last seven days, applies
		// the add or remove, then writes the result back, or deletes the key when nothing is left.
		boolean isOk = false;
		String key = null;
		try {
			if (fromUid <= 0)
				return false;
			// When adding, vTypes must match toUids in length.
			if(toUids==null||(isAdd&&(vTypes==null ||toUids.length!=vTypes.length))){//vTypes为非null时，toUids.length才能==vTypes.length
				return false;
			}
			if (friendRecentMC == null) {
				return true;
			}
			ApiLogger
					.debug(new StringBuilder(128)
							.append("updateAttentionWeekMCCache, uid: ")
							.append(fromUid)
							.append(" , isAdd:")
							.append(isAdd)
							.append(" , addtime:")
							.append(addtime)
							.append(" , touids:")
							.append(Arrays.toString(toUids)));

			key = FriendAttentionUtil.getCacheKey(fromUid, ".wfa");
			byte[] data = null;
			// Plain get and set with up to three tries; a retry happens only when set returns
			// false.
			for (byte tried = 0; !isOk && tried < 3; tried++) {
				Map<Long, RecentAttentionModel> validAttentions = new HashMap<Long, RecentAttentionModel>();
				RecentAttentionsMcModel recentAttention = null;
				data = friendRecentMC.get(key);
				if (data != null) {// 有好友列表数据，则进行拼装
					recentAttention = FriendshipsUtil
							.parseRecentAttentionFromBytes(data);	
					int count = recentAttention.getCount();
					long[] friendUids = recentAttention.getAttentions();
					long[] addTimes = recentAttention.getAddTimes();
					int[] verifiedTypes = recentAttention.getVerifiedTypes();
					long now = System.currentTimeMillis();
					// A record whose arrays disagree in length is discarded and rebuilt from the
					// change alone.
					if(count>0&&count==friendUids.length&&count==addTimes.length&&count==verifiedTypes.length){
						for (int i = 0; i < count; i++) {
							// addTimes are in seconds, so both sides are scaled to milliseconds.
							// Example: an entry added eight days ago fails this test and is
							// pruned, while one added six days ago is kept.
							if ((addTimes[i] * 1000L + TIME_MILLIS_FOR_7DAYS * 1000L) >= now) {
								validAttentions.put(friendUids[i], new RecentAttentionModel(
										friendUids[i], addTimes[i],verifiedTypes[i]));
							}
						}
					}

				}
						
				if(isAdd){
					for(int i=0;i<toUids.length;i++){
						// An existing entry keeps its original time and type.
						if(!validAttentions.containsKey(toUids[i])){//默认add不会存在
							validAttentions.put(toUids[i], new RecentAttentionModel(toUids[i], addtime,vTypes[i]));
						}
					}
				}else{
					for(int i=0;i<toUids.length;i++){
						if(validAttentions.containsKey(toUids[i])){//默认destroy一定存在
							validAttentions.remove(toUids[i]);
						}
					}
				}

				if(validAttentions.size()>0){
					byte[] dataNew = FriendshipsUtil
							.recentAttentionToBytes(fromUid, validAttentions);
					isOk = friendRecentMC.set(key,dataNew);						
				}else{//没有有效关注则删除缓存
					// Deleting an empty record counts as success.
					friendRecentMC.delete(key);
					isOk = true;
				}
			}
			return isOk;
		} catch (Exception e) {
			ApiLogger
					.error(new StringBuilder(128)
							.append("updateAttentionWeekMCCache Cache, uid: ")
							.append(fromUid).append(" Exception !"), e);
			return false;
		}
	}
	
	/**
	 * Same batch logic as getFriendAttentionsFromMC, but on friendRecentMC with ".wfa" keys.
	 */
	@Override
	public Map<String, RecentAttentionsMcModel> getRecentAttentionFromMC(long[] uids) {
		if (uids == null || uids.length == 0) {
			return Collections.emptyMap();
		}
		Map<String, byte[]> attentionBytes = null;
		
		//获得缓存key列表
		String[] keys = FriendAttentionUtil.getCacheMultiKey(uids, ".wfa");

		if (keys.length > 200) {
			attentionBytes = FriendMcGetMultiSplitHelper
					.getMulitAttentionAsync(friendRecentMC, keys, 50);
		} else {
			attentionBytes = friendRecentMC.getMulti(keys);
		}
		if (attentionBytes != null && attentionBytes.size() > 0) {
			Map<String, RecentAttentionsMcModel> result = new HashMap<String, RecentAttentionsMcModel>();
			RecentAttentionsMcModel ua = null;
			for (Entry<String, byte[]> entry : attentionBytes.entrySet()) {
				if (entry.getValue() != null) {
					ua = FriendshipsUtil.parseRecentAttentionFromBytes(entry.getValue());
					result.put(entry.getKey(), ua);
				} else {
					result.put(entry.getKey(), null);
				}
			}
			return result;
		} else {
			return Collections.emptyMap();
		}
	}
	/**
	 * Reads a 4-byte int mark; returns 0 when it is absent or no recent cache is configured. A
	 * value shorter than 4 bytes would make getInt throw BufferUnderflowException.
	 */
	@Override
	public int getAccountTimeLineMark(long uid){
		String key = FriendAttentionUtil.getCacheKey(uid, ".atlm");
		byte[] value = null;
		if (friendRecentMC != null) {
			value = friendRecentMC.get(key);
			if(value!=null)
				return ByteBuffer.wrap(value).getInt();
		}
		return 0;
	}	
	/**
	 * Stores the int 1 as four big-endian bytes; the expiry argument is a Date of 24*60*60*1000 =
	 * 86400000 milliseconds.
	 */
	@Override
	public boolean setAccountTimeLineMark(long uid){
		String key = FriendAttentionUtil.getCacheKey(uid, ".atlm");
		if(friendRecentMC!=null){
			ByteBuffer bb = ByteBuffer.allocate(4);
			bb.putInt(1);
			if(friendRecentMC.set(key,bb.array(),new Date(24*60*60*1000))){
				return true;
			}
		}
		return false;	
	}

	/**
	 * Setters inject the dependencies; clearCache checks friendRedisCache for null, but the other
	 * methods use followingDao, friendRedisCache and counterService without null checks.
	 */
	public void setFollowingDao(FollowingDao followingDao) {
		this.followingDao = followingDao;
	}

	public void setFriendRedisCache(FriendRedisCache friendRedisCache) {
		this.friendRedisCache = friendRedisCache;
	}

	public void setFriendMC(CacheAble<byte[]> friendMC) {
		this.friendMC = friendMC;
	}

	public void setCounterService(CounterService counterService) {
		this.counterService = counterService;
	}

	public void setFriendRecentMC(MemCacheTemplate<byte[]> friendRecentMC) {
		this.friendRecentMC = friendRecentMC;
	}
}

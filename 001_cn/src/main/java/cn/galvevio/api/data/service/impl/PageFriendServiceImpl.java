/*
 * Manages page-follow relations: the pages a user follows (each entry has an id, a page type and
 * an add time), the users who follow a page (fans), the pages a user has muted (filters), and the
 * app each follow came from. Reads try memcached first, fall back to the DAOs, and write what they
 * load back to the cache; the attention read can run on a bounded pool with a timeout and one
 * retry. Writes hit the following DAO first; only on success do they adjust counters, patch the
 * attention cache by CAS, then write the fans row, fans counter and fans cache. Destroys also
 * remove the matching filter, top-friend entry and group memberships. Static switches let each
 * area return empty results at runtime.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.MutesDao;
import cn.galvevio.api.data.dao.PageFansDao;
import cn.galvevio.api.data.dao.PageFollowingDao;
import cn.galvevio.api.data.model.AttentionResult;
import cn.galvevio.api.data.model.PageAttentionResult;
import cn.galvevio.api.data.model.Pair;
import cn.galvevio.api.data.service.CounterService;
import cn.galvevio.api.data.service.GroupService;
import cn.galvevio.api.data.service.PageFriendService;
import cn.galvevio.api.data.service.TopFriendService;
import cn.galvevio.api.data.statistics.FollowersLeveledCacheStatistics;
import cn.galvevio.api.data.statistics.FriendsLeveledCacheStatistics;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.switching.InternalSwitch;
import cn.galvevio.api.data.switching.InternalSwitchFactory;
import cn.galvevio.api.user.PageAttentions;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.user.UserFriendShipAttributes;
import cn.galvevio.api.user.UserFriendShipCarrier;
import cn.galvevio.api.util.FriendshipStatLogItem;
import cn.galvevio.api.util.FriendshipStatLogUtil;
import cn.galvevio.api.util.FriendshipsUtil;
import cn.galvevio.api.util.GraphUtil;
import cn.galvevio.api.commons.util.JsonUtil;
import cn.norvanor.memcached.CasValue;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;
import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.model.Mute;
import com.weibo.graph.model.Mutes;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.util.GraphConstans;
import com.weibo.graph.util.ThreadPoolWrapper.WeiboThreadPool;

import java.nio.BufferUnderflowException;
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
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.springframework.dao.DataAccessException;

/**
 * Publish PageFriend Attention service class.
 */
public class PageFriendServiceImpl implements PageFriendService {

	/**
	 * Memcached pool help statistics utils.
	 */
	private static FriendsLeveledCacheStatistics stats = new
		FriendsLeveledCacheStatistics("PageFriendAttentionServiceImpl");

	/**
	 * Thread pool used to fetch page attentions with a timeout.
	 */
	public static final WeiboThreadPool pageAttentionPool = new WeiboThreadPool("pageAttentionPool",
			10, 64, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(200));
	static {
		// Registering the pool with StatLog lets its executor figures be reported alongside the
		// other registered pools.
		StatLog.registerExecutor("pageAttentionPool", pageAttentionPool);
	}

	/**
	 * Timing monitor for reading page attentions.
	 */
	public static final UseTimeStasticsMonitor pageFriendServiceGetFriendsMonitor =
		new UseTimeStasticsMonitor("pageFriendServiceGetFriendsMonitor");

	/**
	 * Timing monitor for reading page followers.
	 */
	public static final UseTimeStasticsMonitor pageFriendServiceGetFollowersMonitor =
		new UseTimeStasticsMonitor("pageFriendServiceGetFollowersMonitor");

	/**
	 * Timing monitor for reading page filters.
	 */
	public static final UseTimeStasticsMonitor userFilterMonitor =
		new UseTimeStasticsMonitor("userFilterMonitor");

	/**
	 * Timing monitor for reading page attentions for feed.
	 */
	public static final UseTimeStasticsMonitor pageFriendServiceForFeedMonitor =
		new UseTimeStasticsMonitor("pageFriendServiceForFeedMonitor");

	/**
	 * switcher of total open or close count service on page-attention-fans counting.
	 */
	private static final InternalSwitch pageCounterDegradationSwitcher =
		InternalSwitchFactory.getInstance("pageCounterDegradationSwitcher", false);

	/**
	 * Switch to open or close page-attention cache service for getting ultimate friends for feed.
	 * Open this switcher will close getting ultimate friends for feed at runtime.
	 */
	private static final InternalSwitch pageAttentionFeedDegradationSwitcher =
		InternalSwitchFactory.getInstance("pageAttentionFeedDegradationSwitcher", false);

	/**
	 * Switch to open or close page-attention service(totally).
	 * Open this switcher will close all service involve with page-attention at runtime.
	 */
	private static final InternalSwitch pageAttentionDegradationSwitcher =
		InternalSwitchFactory.getInstance("pageAttentionDegradationSwitcher", false);

	/**
	 * Switch to open or close filter of page-attention.
	 */
	private static final InternalSwitch pageAttFilterDegradationSwitcher =
		InternalSwitchFactory.getInstance("pageAttFilterDegradationSwitcher", false);

	/**
	 * Switch to read page attentions through the thread pool instead of synchronously.
	 */
	private static final InternalSwitch pageAttentionPoolSwitcher =
		InternalSwitchFactory.getInstance("pageAttentionPoolSwitcher", true);

	/**
	 * Slow-operation threshold in ms for the timing monitors.
	 */
	private static final int OP_SLOW_TIME = 50;

	/**
	 * The max count of page followers.
	 */
	private static final int MAX_FOLLOWERS_COUNT = 5000;

	/**
	 * Memcached key to get the page-attention for a uid.
	 */
	private static final String PAGE_ATTENTION_KEY = "pfatt";

	/**
	 * Memcached key to get the page-fans for a uid.
	 */
	private static final String PAGE_FANS_KEY = "pffans";

	/**
	 * Memcached key to get the page-attention-filter for a uid.
	 */
	private static final String PAGE_ATTENTION_FILTER_KEY = ".pfattf";

	/**
	 * page-friend following dao.
	 */
	private PageFollowingDao pageFollowingDao;

	/**
	 * page fans dao.
	 */
	private PageFansDao pageFansDao;

	/**
	 * page-attention memcached service about relation-graph storage for a uid.
	 */
	private CacheAble<byte[]> pageFriendMC;

	/**
	 * page-fans memcached service about relation-graph storage for a uid.
	 */
	private CacheAble<byte[]> pageFansMC;

	/**
	 * User defined mutes dao.
	 */
	private MutesDao mutesDao;

	/**
	 * page follower counter service.
	 */
	private CounterService pageGraphCounterService;

	/**
	 * Top friend service.
	 */
	private TopFriendService topFriendService;

	/**
	 * Followers memcached pool helper statistics utils.
	 */
	private FollowersLeveledCacheStatistics leveledStats;

	/**
	 * User's group related service.
	 */
	private GroupService groupService;

	/**
	 * The memcached service about storage user-attention's attribute.
	 */
	private CacheAble<byte[]> graphSourceMemCache;

	/**
	 * Default application id.
	 */
	public static final int DEFAULT_APPID = 1;

	/**
	 * Set the memcached cache-available key-value storage service.
	 * Also used to assemble service about getting user-friend-attributes.
	 *
	 * @param graphSourceMemCache sub-storage service for source of attentions one user has.
	 * @throws NullPointerException param is null
	 */
	public void setGraphSourceMemCache(CacheAble<byte[]> graphSourceMemCache) throws NullPointerException {
		// Guava checkNotNull throws on null, so this cache is required; doGetFriendsPageSource and
		// setFriendshipsAttributeCacheCAS call it with no null check of their own.
		this.graphSourceMemCache = Preconditions.checkNotNull(graphSourceMemCache);
	}

	/**
	 * Set the service about group-related operation for each user.
	 * <p>
	 * When getting rid off one follow, it will try to get every group's member that current user had added, and remove.
	 *
	 * @param groupService related service of user's group operation.
	 */
	public void setGroupService(GroupService groupService) {
		this.groupService = groupService;
	}

	/**
	 * Set the memcached cache-available key-value storage service for page-fans storage.
	 *
	 * @param pageFansMC page-fans service helper member.
	 */
	public void setPageFansMC(CacheAble<byte[]> pageFansMC) {
		// clearFollowerMC calls getCas on this cache without a null check, so it must be set
		// before any create or destroy call; doGetFollowersInLeveledMemcached alone tolerates
		// null.
		this.pageFansMC = pageFansMC;
	}

	/**
	 * Set the memcached cache-available key-value storage service for page-attention.
	 *
	 * @param pageFriendMC page-attention helper member.
	 */
	public void setPageFriendMC(CacheAble<byte[]> pageFriendMC) {
		// May be left null for the attention read and clearAttentionMC, which then skip the cache;
		// doGetPageFilteredIds, clearFilterMC's CAS and doCasMemcached use it directly.
		this.pageFriendMC = pageFriendMC;
	}

	/**
	 * Set the page-attention dao.
	 *
	 * @param pageFollowingDao also call page-friend dao, used to operate page-friend following database.
	 */
	public void setPageFollowingDao(PageFollowingDao pageFollowingDao) {
		this.pageFollowingDao = pageFollowingDao;
	}

	/**
	 * Set the page-fans dao.
	 *
	 * @param pageFansDao page-fans dao.
	 */
	public void setPageFansDao(PageFansDao pageFansDao) {
		this.pageFansDao = pageFansDao;
	}

	/**
	 * Set counter service.
	 *
	 * @param pageGraphCounterService page-counter service.
	 */
	public void setPageGraphCounterService(CounterService pageGraphCounterService) {
		this.pageGraphCounterService = pageGraphCounterService;
	}

	/**
	 * Set the user customized mutes dao.
	 *
	 * @param mutesDao user's self-defined filter operation.
	 */
	public void setMutesDao(MutesDao mutesDao) {
		// The mutes DAO backs every filter read on a cache miss and every filter create or
		// destroy, so it is checked for null when injected.
		this.mutesDao = Preconditions.checkNotNull(mutesDao, "mutes dao");
	}

	/**
	 * Inject the top-friend service member.
	 *
	 * @param topFriendService top-friend service.
	 */
	public void setTopFriendService(TopFriendService topFriendService) {
		this.topFriendService = topFriendService;
	}

	/**
	 * For statistics of memcached info.
	 *
	 * @param leveledStats helper statistics tool.
	 */
	public void setLeveledStats(FollowersLeveledCacheStatistics leveledStats) {
		// Optional; doGetFollowersInLeveledMemcached records hits and misses only when it is set.
		this.leveledStats = leveledStats;
	}

	@Override
	public PageAttentionResult<long[]> getFriends(final long id, int cursor, int count) {
		// Type 0 means no type filter, as trimAttsWithType returns the list unchanged for it.
		return getFriends(id, cursor, count, 0);
	}

	@Override
	public PageAttentionResult<long[]> getFriends(final long id, int cursor, int count, final int type) {
		PageAttentionResult<long[]> attentionResult = new PageAttentionResult<long[]>();
		// Bad id or a non-positive page size returns an empty result with no attentions set, not
		// the shared default result.
		if (id <= 0 || count <= 0) {
			return attentionResult;
		}
		// Group-typed entries are never listed here, so asking for that type returns an empty
		// result at once.
		if (type == GraphConstans.PAGE_GROUP_TYPE) {
			return attentionResult;
		}
		// May return null when the read fails, times out twice or the degradation switch is on;
		// that case goes to the else branch below.
		PageAttentions allpa = doGetFriends(id, type);
		List<Long> filteredAtts = new LinkedList<Long>();
		List<Long> filteredAddtimes = new LinkedList<Long>();
		List<Integer> filteredTypes = new LinkedList<Integer>();
		if (allpa != null && allpa.getAttentions() != null) {
			long[] allAtts = allpa.getAttentions();
			long[] allAddtimes = allpa.getAddTimes();
			int[] allTypes = allpa.getTypes();
			// The loop runs to getCount(), so the three parallel arrays must hold at least that
			// many entries; index i keeps id, add time and type aligned.
			for (int i = 0; i < allpa.getCount(); i++) {
				if (allTypes[i] != GraphConstans.PAGE_GROUP_TYPE) {
					filteredAtts.add(allAtts[i]);
					filteredAddtimes.add(allAddtimes[i]);
					filteredTypes.add(allTypes[i]);
				}
			}
			// The total is counted after group entries are dropped, so paging and nextCursor work
			// on the filtered list only.
			int totalAttNum = filteredAtts.size();
			attentionResult.setTotalNumber(totalAttNum);
			// Worked case: 7 kept entries, cursor 5, count 10 gives fetchLen 2 (indexes 5 and 6)
			// and nextCursor 7, which equals the total, so CURSOR_NO_RECORD is returned; a
			// negative cursor is first raised to 0.
			if (cursor < totalAttNum) {
				if (cursor < 0) {
					cursor = 0;
				}
				int fetchLen = totalAttNum - cursor;
				if (fetchLen > count) {
					fetchLen = count;
				}
				long[] retr = new long[fetchLen];
				// Each list is turned into an array before the copy, so all three slices start at
				// the same cursor and have the same length.
				System.arraycopy(ArrayUtil.toLongArr(filteredAtts), cursor, retr, 0, fetchLen);
				int[] rett = new int[fetchLen];
				System.arraycopy(ArrayUtil.toIntArr(filteredTypes), cursor, rett, 0, fetchLen);
				long[] timeRetr = new long[fetchLen];
				System.arraycopy(ArrayUtil.toLongArr(filteredAddtimes), cursor, timeRetr, 0, fetchLen);
				attentionResult.setAttentions(retr);
				attentionResult.setTypes(rett);
				attentionResult.setAddTime(timeRetr);
				int nextCursor = cursor + fetchLen;
				// A next cursor at or past the end is replaced by CURSOR_NO_RECORD so callers know
				// no further page exists.
				if (nextCursor >= totalAttNum) {
					attentionResult.setNextCursor(Constants.CURSOR_NO_RECORD);
				} else {
					attentionResult.setNextCursor(nextCursor);
				}
				return attentionResult;
			} else {
				// Cursor past the end still reports the real total but gives empty arrays and no
				// next page.
				attentionResult.setAttentions(new long[0]);
				attentionResult.setTypes(new int[0]);
				attentionResult.setNextCursor(Constants.CURSOR_NO_RECORD);
				attentionResult.setAddTime(new long[0]);
				ApiLogger.info(new StringBuilder(64).append("Cursor is bigger than limit "
						+ "when get PageFriends, uid=").append(id).append(",cursor=").append(cursor));
				return attentionResult;
			}
		} else {
			ApiLogger.info(new StringBuffer(64).append("getPageFriends but no records with uid=").append(id));
			// A shared default result is returned here, unlike the fresh object used for bad input
			// above.
			return PageAttentionResult.DEFAULT_ATTENTION_IDS_RESULT;
		}
	}

	/**
	 * Returns the page attention list for a user, trimmed to type (0 keeps all). With the pool
	 * switch off the read runs on the caller's thread; with it on each attempt runs on
	 * pageAttentionPool and waits at most Constants.OP_SOCIAL_GRAPH ms.
	 */
	private PageAttentions doGetFriends(final long id, final int type) {
		if (!pageAttentionPoolSwitcher.isEnabled()) {
			return doGetFriendsSync(id, type);
		} else {
			// Post-decrement gives exactly two attempts: 2>0 and 1>0 run the body, 0>0 stops;
			// after both fail the method returns null.
			int tryTime = 2;
			while (tryTime-- > 0) {
				Future<PageAttentions> future = pageAttentionPool.submit(new Callable<PageAttentions>() {
					public PageAttentions call() {
						return doGetFriendsSync(id, type);
					}
				});
				try {
					// A timed-out future is not cancelled here, so its task may still finish later
					// and fill the cache.
					return future.get(Constants.OP_SOCIAL_GRAPH, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.
							SERVICE, "get page attention exceptioned", FriendshipStatLogUtil.FriendshipHallMark.QUERY).
							detail(Pair.<String, Object>of("InterruptedException", e)).
							detail(Pair.<String, Object>of("@uid", id)).
							detail(Pair.<String, Object>of("@type", type)).build(), e);
				} catch (ExecutionException e) {
					ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.
							SERVICE, "get page attention exceptioned", FriendshipStatLogUtil.FriendshipHallMark.QUERY).
							detail(Pair.<String, Object>of("ExecutionException", e)).
							detail(Pair.<String, Object>of("@uid", id)).
							detail(Pair.<String, Object>of("@type", type)).build(), e);
				} catch (TimeoutException e) {
					ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.
							SERVICE, "get page attention exceptioned", FriendshipStatLogUtil.FriendshipHallMark.QUERY).
							detail(Pair.<String, Object>of("TimeoutException", e)).
							detail(Pair.<String, Object>of("@uid", id)).
							detail(Pair.<String, Object>of("@type", type)).build(), e);
				}
			}
			return null;
		}
	}

	/**
	 * Cache-then-database read of one user's page attentions; the monitor stamps split the time
	 * spent into cache, parse and database parts, and end() logs debugInfo when the total passes
	 * OP_SLOW_TIME ms.
	 */
	private PageAttentions doGetFriendsSync(long id, int type) {
		if (id <= 0) {
			return null;
		}
		// Degradation returns null, which every caller treats as "no attentions".
		if (pageAttentionDegradationSwitcher.isEnabled()) {
			return null;
		}
		String debugInfo = String.format("[get page friend attentions too slow] id = %d", id);
		LinkedList<Long> stamps = pageFriendServiceGetFriendsMonitor.start(null, false);
		String key = getCacheKey(id);
		byte[] friendBytes = null;
		// A null cache service is treated as a miss and the read goes to the database.
		friendBytes = pageFriendMC == null ? null : pageFriendMC.get(key);
		pageFriendServiceGetFriendsMonitor.mark(stamps, false);
		stats.invoke();
		if (friendBytes != null) {
			try {
				PageAttentions ua = FriendshipsUtil.parsePageFromBytes(friendBytes);
				if (ua != null) {
					pageFriendServiceGetFriendsMonitor.end(stamps, debugInfo, false, false, OP_SLOW_TIME);

					return trimAttsWithType(ua, type);
				}
			} catch (Exception e) {
				pageFriendServiceGetFriendsMonitor.mark(stamps, false);
				ApiLogger.error(new StringBuilder(128).append("err log get list uid : ").append(id)
						.append(" data : ").append(Arrays.toString(friendBytes)), e);
			}
		}
		// Counted as a miss both when the key is absent and when its bytes did not parse.
		stats.miss();
		// Type 0 is passed so the full list is loaded and cached once; the requested type is
		// applied afterwards in trimAttsWithType.
		PageAttentions friends = doGetFriendAttentionFromDB(id, 0);
		pageFriendServiceGetFriendsMonitor.mark(stamps, false);
		// Nothing is cached when the load failed or found no attention array, so the next call
		// tries the database again.
		if (friends != null && friends.getAttentions() != null) {
			byte[] data = FriendshipsUtil.toBytes(friends);
			if (pageFriendMC != null) {
				pageFriendMC.set(key, data);
			}
		}
		pageFriendServiceGetFriendsMonitor.end(stamps, debugInfo, false, false, OP_SLOW_TIME);

		return trimAttsWithType(friends, type);
	}

	/**
	 * Get the atts according to the type.
	 *
	 * @param pageAtt all attentions.
	 * @param type which type of page-friends to keep, 0 keeps all.
	 * @return all the friends of the given type of pages.
	 */
	private PageAttentions trimAttsWithType(PageAttentions pageAtt, int type) {
		// A null list stays null so callers can tell "no data" from an empty list.
		if (pageAtt == null || pageAtt.getAttentions() == null) {
			return null;
		}
		if (type == 0) {
			// With type 0 the same object is returned, including the cached parse result, with no
			// copy.
			return pageAtt;
		}
		PageAttentions pa = new PageAttentions();
		ArrayList<Long> retAttentions = new ArrayList<Long>();
		ArrayList<Long> retAddTimes = new ArrayList<Long>();
		ArrayList<Integer> retTypes = new ArrayList<Integer>();
		long[] attentions = pageAtt.getAttentions();
		long[] addtimes = pageAtt.getAddTimes();
		int[] types = pageAtt.getTypes();
		// Only entries whose type equals the requested type are kept; e.g. types [1,2,1] with type
		// 1 keeps indexes 0 and 2 and gives count 2.
		for (int i = 0; i < types.length; i++) {
			if (types[i] == type) {
				retAttentions.add(attentions[i]);
				retAddTimes.add(addtimes[i]);
				retTypes.add(types[i]);
			}
		}
		pa.setUid(pageAtt.getUid());
		pa.setAttentions(ArrayUtil.toLongArr(retAttentions));
		pa.setAddTimes(ArrayUtil.toLongArr(retAddTimes));
		pa.setTypes(ArrayUtil.toIntArr(retTypes));
		pa.setCount(retAttentions.size());
		// The last add time is the add time of the first kept entry, or 0 when nothing matched.
		pa.setLastAddtime(retAttentions.size() > 0 ? retAddTimes.get(0) : 0);
		return pa;
	}

	@Override
	public long[] getUltimateFriendIds(final long id) {
		// Type 0 keeps every type, group entries included.
		return getUltimateFriendIds(id, 0);
	}

	@Override
	public long[] getUltimateFriendIdsWithoutGroup(final long id) {
		// With the feed switch on, feed callers get an empty array rather than any cached data.
		if (pageAttentionFeedDegradationSwitcher.isEnabled()) {
			return new long[0];
		}
		String debugInfo = String.format("[get page ultimate friend without group attentions for feed too slow]"
				+ " id = %d", id);
		LinkedList<Long> stamps = pageFriendServiceForFeedMonitor.start(null, false);
		// Reads every type, then drops group entries in the loop below.
		PageAttentions pageAttentions = doGetFriends(id, 0);
		pageFriendServiceForFeedMonitor.mark(stamps, false);
		if (pageAttentions == null || pageAttentions.getAttentions() == null) {
			pageFriendServiceForFeedMonitor.end(stamps, debugInfo, false, false, Constants.FEED_TIMEOUT);
			return new long[0];
		}
		List<Long> attList = new LinkedList<Long>();
		long[] attArr = pageAttentions.getAttentions();
		int[] typeArr = pageAttentions.getTypes();
		for (int i = 0; i < typeArr.length; i++) {
			if (typeArr[i] != GraphConstans.PAGE_GROUP_TYPE) {
				attList.add(attArr[i]);
			}
		}
		// No non-group pages means there is nothing to subtract filters from.
		if (attList.size() == 0) {
			pageFriendServiceForFeedMonitor.end(stamps, debugInfo, false, false, Constants.FEED_TIMEOUT);
			return new long[0];
		}
		pageFriendServiceForFeedMonitor.mark(stamps, false);
		// getPageFilteredIds never returns null; on a bad id or filter switch it passes through
		// the invalid constant, which the null checks below treat as "no filters".
		UserAttentions userAttentions = getPageFilteredIds(id);
		if (userAttentions == null || userAttentions.getAttentions() == null) {
			pageFriendServiceForFeedMonitor.end(stamps, debugInfo, false, false, Constants.FEED_TIMEOUT);
			return ArrayUtil.toLongArr(attList);
		}
		pageFriendServiceForFeedMonitor.end(stamps, debugInfo, false, false, Constants.FEED_TIMEOUT);
		// Muted page ids are subtracted from the non-group list, keeping the order of the list.
		return differenceSetsArrayCompute(id, ArrayUtil.toLongArr(attList), userAttentions.getAttentions());
	}

	@Override
	public long[] getUltimateFriendIds(final long id, final int type) {
		if (pageAttentionFeedDegradationSwitcher.isEnabled()) {
			return new long[0];
		}
		String debugInfo = String.format("[get page ultimate friend attentions for feed too slow] id = %d", id);
		LinkedList<Long> stamps = pageFriendServiceForFeedMonitor.start(null, false);
		// Unlike the variant without group, group entries stay in unless the type argument selects
		// only one type.
		PageAttentions pageAttentions = doGetFriends(id, type);
		pageFriendServiceForFeedMonitor.mark(stamps, false);
		if (pageAttentions == null || pageAttentions.getAttentions() == null) {
			pageFriendServiceForFeedMonitor.end(stamps, debugInfo, false, false, Constants.FEED_TIMEOUT);
			return new long[0];
		}
		long[] attentions = pageAttentions.getAttentions();
		UserAttentions userAttentions = getPageFilteredIds(id);
		pageFriendServiceForFeedMonitor.mark(stamps, false);
		if (userAttentions == null || userAttentions.getAttentions() == null) {
			pageFriendServiceForFeedMonitor.end(stamps, debugInfo, false, false, Constants.FEED_TIMEOUT);
			// Returned as it came from doGetFriends, which may be the array of the cached parse
			// result.
			return attentions;
		}
		pageFriendServiceForFeedMonitor.end(stamps, debugInfo, false, false, Constants.FEED_TIMEOUT);
		// Muted pages are removed; the result keeps the order of the attention list.
		return differenceSetsArrayCompute(id, attentions, userAttentions.getAttentions());
	}

	/**
	 * The type is passed to the DAO as given; doGetFriendsSync always uses 0. A
	 * DataAccessException is logged and turned into null, which callers treat as a miss and never
	 * cache.
	 */
	private PageAttentions doGetFriendAttentionFromDB(long id, final int type) {
		try {
			return GraphUtil.wrapAnPageAttentionsWithMap(id,
					pageFollowingDao.getAttentions(id, type));
		} catch (DataAccessException e) {
			ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.SERVICE,
					"loading followings from database", FriendshipStatLogUtil.FriendshipHallMark.QUERY).detail(
							Pair.<String, Object>of("exception", e)).detail(Pair.<String, Object>of("source", id))
							.build(), e);
			return null;
		}
	}

	@Override
	public int getFriendsCount(long id) {
		if (id <= 0) {
			return 0;
		}
		// The counter switch makes every count read 0 without touching the counter service.
		if (pageCounterDegradationSwitcher.isEnabled()) {
			return 0;
		}
		Integer count = pageGraphCounterService.getPageAttentionCount(id);
		// A missing counter reads as 0.
		if (count == null) {
			return 0;
		}
		// A negative counter is taken as broken: it is rebuilt from the full attention list (type
		// 0, so group entries are counted), or deleted when no list can be read.
		if (count < 0) {
			PageAttentions ua = doGetFriends(id, 0);
			if (ua != null && ua.getAttentions() != null) {
				pageGraphCounterService.setPageAttentionCount(id, ua.getCount());
				count = ua.getCount();
			} else {
				pageGraphCounterService.delPageAttentionCounter(id);
				count = 0;
			}
		}
		return count;
	}

	/**
	 * Batch lookup of attention counters keyed by id; ids missing from the counter result map to
	 * 0.
	 */
	@Override
	public Map<Long, Integer> getMultiFriendsCount(long[] ids) {
		if (ids == null || ids.length == 0) {
			return new HashMap<Long, Integer>();
		}
		if (pageCounterDegradationSwitcher.isEnabled()) {
			return new HashMap<Long, Integer>();
		}
		Map<Long, Integer> retMap = new HashMap<Long, Integer>(ids.length);
		// A single id goes through getFriendsCount, which also repairs negative counters; the
		// batch path returns stored values as they are.
		if (ids.length == 1) {
			retMap.put(ids[0], getFriendsCount(ids[0]));
			return retMap;
		}
		Map<String, Integer> countMap = pageGraphCounterService.getMultiPageAttentionCount(ids);
		for (long id : ids) {
			// The counter result is keyed by StorageAble cache keys, so each id is turned back
			// into its key to look it up.
			String key = StorageAble.getCacheKey(id, StorageAble.Type.counter_page_att);
			if (countMap.containsKey(key)) {
				retMap.put(id, countMap.get(key));
			} else {
				retMap.put(id, 0);
			}
		}
		return retMap;
	}

	@Override
	public int getFollowersCount(long id) {
		if (id <= 0) {
			return 0;
		}
		if (pageCounterDegradationSwitcher.isEnabled()) {
			return 0;
		}
		// Fan counts come only from the counter service; no list is read here.
		Integer count = pageGraphCounterService.getPageFansCount(id);
		if (count == null) {
			return 0;
		}
		// A negative fans counter is deleted and read as 0; it is not rebuilt from the fans list.
		if (count < 0) {
			pageGraphCounterService.delPageFansCounter(id);
			return 0;
		}
		return count;
	}

	/**
	 * Batch fans counts; a single id goes through getFollowersCount, the rest map missing keys to
	 * 0.
	 */
	@Override
	public Map<Long, Integer> getMultiFollowersCount(long[] ids) {
		if (ids == null || ids.length == 0) {
			return new HashMap<Long, Integer>();
		}
		if (pageCounterDegradationSwitcher.isEnabled()) {
			return new HashMap<Long, Integer>();
		}
		Map<Long, Integer> retMap = new HashMap<Long, Integer>(ids.length);
		if (ids.length == 1) {
			retMap.put(ids[0], getFollowersCount(ids[0]));
			return retMap;
		}
		Map<String, Integer> countMap = pageGraphCounterService.getMultiPageFansCount(ids);
		for (long id : ids) {
			String key = StorageAble.getCacheKey(id, StorageAble.Type.counter_page_fans);
			if (countMap.containsKey(key)) {
				retMap.put(id, countMap.get(key));
			} else {
				retMap.put(id, 0);
			}
		}
		return retMap;
	}

	@Override
	public boolean isFriend(long fromId, long toId) {
		if (fromId <= 0 || toId <= 0) {
			return false;
		}
		// Looks up fromId's own attention list of every type and scans it linearly for toId.
		PageAttentions ua = doGetFriends(fromId, 0);
		if (ua == null || ua.getAttentions() == null) {
			return false;
		}
		return ArrayUtils.contains(ua.getAttentions(), toId);
	}

	@Override
	public Set<Long> checkFriends(long fromId, Set<Long> toIds) {
		// Bad input returns an immutable empty set.
		if (fromId <= 0 || toIds == null || toIds.isEmpty()) {
			return Collections.emptySet();
		}
		// Non-positive ids are removed from the caller's set in place, so toIds must be mutable
		// and the caller sees it shrink.
		for (Iterator<Long> iterator = toIds.iterator(); iterator.hasNext();) {
			if (iterator.next() <= 0) {
				iterator.remove();
			}
		}
		PageAttentions ua = doGetFriends(fromId, 0);
		if (ua == null || ua.getAttentions() == null) {
			return Collections.emptySet();
		}
		// The attention array is turned into a set so each candidate check is a hash lookup.
		Set<Long> atts = ArrayUtil.arrayToSet(ua.getAttentions());
		Set<Long> result = new HashSet<Long>(atts.size());
		for (Long id : toIds) {
			if (atts.contains(id)) {
				result.add(id);
			}
		}
		return result;
	}

	@Override
	public Set<Long> checkFollowers(long fromId, Set<Long> toIds) {
		Set<Long> result = new HashSet<Long>();
		if (fromId <= 0 || toIds == null || toIds.size() == 0) {
			return result;
		}
		// Either switch returns an empty set, since the fans path needs both the attention service
		// and the counter.
		if (pageAttentionDegradationSwitcher.isEnabled() || pageCounterDegradationSwitcher.isEnabled()) {
			return result;
		}
		int followersCount = getFollowersCount(fromId);
		// Under 5000 fans the whole list fits in one getFollowers call and is scanned. Otherwise
		// each candidate is checked through isFriend(id, fromId).
		if (followersCount < MAX_FOLLOWERS_COUNT) {
			// Reads at most MAX_FOLLOWERS_COUNT fans from index 0; the list is scanned once
			// against the candidate set.
			AttentionResult<long[]> followers = getFollowers(fromId, 0, MAX_FOLLOWERS_COUNT);
			if (followers != null && followers.getAttentions() != null) {
				for (long id : followers.getAttentions()) {
					if (toIds.contains(id)) {
						result.add(id);
					}
				}
				return result;
			}
		}
		// Reached when the page has 5000 or more fans or the list read gave nothing; each
		// candidate costs one read of that candidate's attention list.
		for (long id : toIds) {
			if (isFriend(id, fromId)) {
				result.add(id);
			}
		}
		return result;
	}

	@Override
	public boolean createAttention(long fromId, long toId, int appId, String ip, long addtime, int type) {
		if (fromId <= 0 || toId <= 0) {
			return false;
		}
		// Times at or below 9999999999 are taken as seconds and scaled to milliseconds; e.g.
		// 1500000000 becomes 1500000000000, while an input already in ms passes through.
		if (addtime <= 9999999999L) {
			addtime = addtime * 1000L;
		}
		// The database write comes first; counters and caches change only when the row was
		// created.
		boolean created = pageFollowingDao.addAttention(fromId, toId, appId, ip, addtime, type);
		if (created) {
			// Group-typed attentions are kept out of the attention counter.
			if (type != GraphConstans.PAGE_GROUP_TYPE) {
				pageGraphCounterService.incrPageAttentionCounter(fromId);
			}
			// Patches fromId's cached list by CAS; the addtime here is already in ms, so
			// clearAttentionMC does not scale it again.
			clearAttentionMC(fromId, new long[]{toId}, addtime, new int[]{type}, true, appId);
			// The fans row is written after the attention row; its counter is raised for every
			// type, group included.
			boolean addFans = pageFansDao.addFollower(toId, fromId, appId, ip, addtime, type);
			if (addFans) {
				// Puts fromId at the head of the page's cached fans list, if that list is cached.
				clearFollowerMC(fromId, toId, true);
				pageGraphCounterService.incrPageFansCounter(toId);
			}
		}
		return created;
	}

	@Override
	public boolean createAttention(long fromId, long[] toIds, int appId, String ip, long addtime, int[] types) {
		if (fromId <= 0 || toIds == null || toIds.length == 0) {
			return false;
		}
		// Types are required because each kept id takes its type from the same index in the input.
		if (types == null || types.length == 0) {
			return false;
		}

		// An empty set after GraphUtil.getRealIds counts as success with nothing written.
		Set<Long> toIdSet = GraphUtil.getRealIds(toIds);
		if (toIdSet.size() == 0) {
			return true;
		}
		long[] toidArray = ArrayUtil.toLongArr(toIdSet);
		// Each kept id takes the type given with it, so types stays in line with toidArray.
		Map<Long, Integer> typeMap = new HashMap<Long, Integer>(toIds.length);
		// types is read by the index of toIds, so it must be at least as long as toIds; a repeated
		// id keeps its last type, e.g. toIds [7,7,9] with types [1,2,1] maps 7 to 2.
		for (int i = 0; i < toIds.length; i++) {
			typeMap.put(toIds[i], types[i]);
		}
		types = new int[toidArray.length];
		for (int i = 0; i < toidArray.length; i++) {
			types[i] = typeMap.get(toidArray[i]);
		}

		// Group-typed ids are counted so they can be kept out of the attention counter below.
		int grpCount = 0;
		for (int t : types) {
			if (t == GraphConstans.PAGE_GROUP_TYPE) {
				grpCount++;
			}
		}
		if (addtime <= 9999999999L) {
			addtime = addtime * 1000L;
		}
		// One batch insert; affected may be lower than the number of ids, which is only logged.
		int affected = pageFollowingDao.addAttention(fromId, toidArray, appId, ip, addtime, types);
		if (affected > 0) {
			if (affected != toidArray.length) {
				ApiLogger.warn(String.format("create multi page attention, to added record is %d, but affedcted" +
						" record is %d, affected id is %d.", toidArray.length, affected, fromId));
			}
			// Raises the counter affected minus grpCount times; e.g. 5 ids, 2 of them group, all 5
			// inserted gives 3 increments.
			for (int i = 0; i < affected - grpCount; i++) {
				pageGraphCounterService.incrPageAttentionCounter(fromId);
			}
			// One CAS patch covers all new ids; types is aligned with toidArray, which
			// clearAttentionMC needs on the add path.
			clearAttentionMC(fromId, toidArray, addtime, types, true, appId);
			// The fans rows are added one page at a time, so only a page whose row was really
			// inserted gets a fans increment and a cache update.
			for (int i = 0; i < toidArray.length; i++) {
				if (pageFansDao.addFollowers(new long[]{toidArray[i]}, fromId, appId, ip, addtime, new int[]{types[i]}) > 0) {
					pageGraphCounterService.incrPageFansCounter(toidArray[i]);
					clearFollowerMC(fromId, toidArray[i], true);
				}
			}
		}
		return affected > 0;
	}

	@Override
	public boolean createAttention(long[] fromIds, long toId, int appid, String ip, long addtime, int type) {
		if (fromIds == null || fromIds.length == 0) {
			return false;
		}
		if (toId <= 0) {
			return false;
		}
		// More than 20 sources is rejected with an exception instead of a false return.
		if (fromIds.length > 20) {
			throw new WeiboApiException(ExcepFactor.E_INPUT_IDS_LIMIT);
		}

		// An empty set after GraphUtil.getRealIds counts as success with nothing written.
		Set<Long> fromIdSet = GraphUtil.getRealIds(fromIds);
		if (fromIdSet.size() == 0) {
			return true;
		}
		long[] toAddIdArray = ArrayUtil.toLongArr(fromIdSet);
		if (addtime <= 9999999999L) {
			addtime = addtime * 1000L;
		}
		// One batch insert of many sources to one page; a shortfall is only logged.
		int affected = pageFollowingDao.addAttentions(toAddIdArray, toId, appid, ip, addtime, type);
		if (affected > 0) {
			if (affected != toAddIdArray.length) {
				ApiLogger.warn(String.format("multi create page attentions, to added record is %d, but affedcted "
						+ "record is %d, affected ids are %s.", toAddIdArray.length,
						affected, Arrays.toString(toAddIdArray)));
			}
			// Every source gets a counter increment and cache patch, even if the batch inserted
			// fewer rows than there are sources.
			for (long fromid : toAddIdArray) {
				if (type != GraphConstans.PAGE_GROUP_TYPE) {
					pageGraphCounterService.incrPageAttentionCounter(fromid);
				}
				clearAttentionMC(fromid, new long[]{toId}, addtime, new int[]{type}, true, appid);
			}
			// Fans rows go in as one batch for the page; the page's counter is raised once per
			// inserted row.
			int addFansAffected = pageFansDao.addFollowers(toId, toAddIdArray, appid, ip, addtime, type);
			if (addFansAffected > 0) {
				if (addFansAffected != toAddIdArray.length) {
					ApiLogger.warn(String.format("multi create page followers, to added record is %d, but affedcted "
							+ "record is %d, affected id is %d.", toAddIdArray.length, affected, toId));
				}
				for (int i = 0; i < addFansAffected; i++) {
					pageGraphCounterService.incrPageFansCounter(toId);
				}
				// Each source is offered to the page's cached fans list; sources already there are
				// skipped by clearFollowerMC.
				for (long fromid : toAddIdArray) {
					clearFollowerMC(fromid, toId, true);
				}
			}
		}
		return affected > 0;
	}

	@Override
	public boolean destroyAttention(long fromId, long toId) {
		if (fromId <= 0 || toId <= 0) {
			return false;
		}
		// The type must be read before the delete, since the row is gone afterwards and the type
		// decides the counter change.
		int type = pageFollowingDao.getPageType(fromId, toId);
		boolean deleted = pageFollowingDao.delAttention(fromId, toId);
		if (deleted) {
			if (type != GraphConstans.PAGE_GROUP_TYPE) {
				pageGraphCounterService.decrPageAttentionCounter(fromId);
			}
			// On the remove path clearAttentionMC reads neither types nor addtime, so empty values
			// are passed; appId 1 only goes to the attribute cache.
			clearAttentionMC(fromId, new long[]{toId}, 0, new int[0], false, 1);
			// The fans row is removed only after the attention row; its counter falls for every
			// type.
			boolean delFans = pageFansDao.delFollower(toId, fromId);
			if (delFans) {
				pageGraphCounterService.decrPageFansCounter(toId);
				clearFollowerMC(fromId, toId, false);
			}
			// Following is gone, so a mute of the page, a top-friend mark and group memberships
			// for it are cleared too.
			if (checkPageFiltered(fromId, toId)) {
				destroyPageFilter(fromId, toId);
			}
			if (topFriendService.isTopFriend(fromId, toId)) {
				topFriendService.destroyTopAttention(fromId, toId);
			}
			long[] groupIds = groupService.getUserListedGroups(fromId, toId);
			if (null != groupIds && groupIds.length > 0) {
				for (long groupId : groupIds) {
					groupService.doRemoveMemberInGroup(fromId, groupId, toId);
				}
			}
			// Both group caches are cleared even when the page was in no group.
			groupService.clearUnGroupCache(fromId);
			groupService.clearListedCache(toId, fromId);
		}
		return deleted;
	}

	@Override
	public boolean destroyAttention(long fromId, long[] toIds) {
		if (fromId <= 0 || toIds == null || toIds.length == 0) {
			return false;
		}
		// An empty set after GraphUtil.getRealIds counts as success with nothing deleted.
		Set<Long> friendSet = GraphUtil.getRealIds(toIds);
		if (friendSet.size() == 0) {
			return true;
		}

		// The user's group-typed attentions come from the database before the delete, so the ones
		// being removed can be counted.
		Map<Long, Integer> groupAttsMap = pageFollowingDao.getFriends(fromId, GraphConstans.PAGE_GROUP_TYPE);

		// grpCount counts requested ids that are group-typed; they were never in the attention
		// counter.
		int grpCount = 0;
		if (groupAttsMap != null) {
			for (Long uuid : groupAttsMap.keySet()) {
				if (friendSet.contains(uuid)) {
					grpCount++;
				}
			}
		}
		long[] toIdsArray = ArrayUtil.toLongArr(friendSet);
		int affected = pageFollowingDao.delAttention(fromId, toIdsArray);
		if (affected > 0) {
			if (affected != toIdsArray.length) {
				ApiLogger.warn(String.format("delete multi page attention, to deleted record is %d, but affedcted "
						+ "record is %d, affected id is %d.", toIdsArray.length, affected, fromId));
			}
			// Lowers the counter affected minus grpCount times; e.g. 4 deleted with 1 group-typed
			// gives 3 decrements.
			for (int i = 0; i < affected - grpCount; i++) {
				pageGraphCounterService.decrPageAttentionCounter(fromId);
			}
			// One CAS patch removes every requested id from the cached list.
			clearAttentionMC(fromId, toIdsArray, 0, new int[0], false, 1);
			// The fans rows are removed one page at a time, so only a page whose row was really
			// deleted gets a fans decrement and a cache update.
			for (long toid : toIdsArray) {
				if (pageFansDao.delFollowers(new long[]{toid}, fromId) > 0) {
					pageGraphCounterService.decrPageFansCounter(toid);
					clearFollowerMC(fromId, toid, false);
				}
			}
			// Filters are checked as a batch and removed only for ids actually muted.
			Set<Long> filtered = checkPageFiltered(fromId, toIdsArray);
			if (filtered != null && filtered.size() > 0) {
				destroyBatchPageFilter(fromId, ArrayUtil.toLongArr(filtered));
			}
			// Only ids marked as top friends are removed from the top-friend service.
			Set<Long> topFriends = topFriendService.checkTopFriends(fromId, friendSet);
			for (long toId : topFriends) {
				topFriendService.destroyTopAttention(fromId, toId);
			}

			// Group memberships are removed page by page; the un-group cache is cleared once per
			// page.
			for (long id : toIdsArray) {
				long[] groupIds = groupService.getUserListedGroups(fromId, id);
				if (null != groupIds && groupIds.length > 0) {
					for (long groupId : groupIds) {
						groupService.doRemoveMemberInGroup(fromId, groupId, id);
					}
				}
				groupService.clearUnGroupCache(fromId);

				groupService.clearListedCache(id, fromId);
			}
		}
		return affected > 0;
	}

	@Override
	public boolean destroyAttention(long[] fromIds, long toId) {
		if (fromIds == null || fromIds.length == 0) {
			return false;
		}
		if (toId <= 0) {
			return false;
		}
		// More than 20 sources is rejected with an exception instead of a false return.
		if (fromIds.length > 20) {
			throw new WeiboApiException(ExcepFactor.E_INPUT_IDS_LIMIT);
		}

		Set<Long> followerSet = GraphUtil.getRealIds(fromIds);
		if (followerSet.size() == 0) {
			return true;
		}
		long[] delIdArray = ArrayUtil.toLongArr(followerSet);
		// The type of each source's attention is read before the delete. Sources found not
		// following the page get no counter decrement.
		Map<Long, Integer> followingTypes = new HashMap<Long, Integer>(delIdArray.length);
		for (long fromId : delIdArray) {
			PageAttentions pa = doGetFriends(fromId, 0);
			// The type is recorded when the source's list could not be read or contains the page;
			// a readable list without the page records nothing.
			if (pa == null || pa.getAttentions() == null || ArrayUtils.contains(pa.getAttentions(), toId)) {
				followingTypes.put(fromId, pageFollowingDao.getPageType(fromId, toId));
			}
		}
		// One batch delete; the per-source clean-up below runs for every source, not only those
		// whose row was deleted.
		int affected = pageFollowingDao.delAttention(delIdArray, toId);
		if (affected > 0) {
			if (affected != delIdArray.length) {
				ApiLogger.warn(String.format("multi delete page attention, to deleted record is %d, but "
						+ "affedcted record is %d, affected ids are %s.", delIdArray.length,
						affected, Arrays.toString(delIdArray)));
			}
			for (long fromId : delIdArray) {
				clearAttentionMC(fromId, new long[]{toId}, 0, new int[0], false, 1);
				// A missing type means the source did not follow the page, so its counter is left
				// alone; group types are skipped too.
				Integer type = followingTypes.get(fromId);
				if (type != null && type != GraphConstans.PAGE_GROUP_TYPE) {
					pageGraphCounterService.decrPageAttentionCounter(fromId);
				}
				if (checkPageFiltered(fromId, toId)) {
					destroyPageFilter(fromId, toId);
				}
				if (topFriendService.isTopFriend(fromId, toId)) {
					topFriendService.destroyTopAttention(fromId, toId);
				}
				long[] groupIds = groupService.getUserListedGroups(fromId, toId);
				if (null != groupIds && groupIds.length > 0) {
					for (long groupId : groupIds) {
						groupService.doRemoveMemberInGroup(fromId, groupId, toId);
					}
				}
				groupService.clearUnGroupCache(fromId);
				groupService.clearListedCache(toId, fromId);
			}
			// Fans rows are removed as one batch; the page's counter falls once per removed row.
			int delFansAffected = pageFansDao.delFollowers(toId, delIdArray);
			if (delFansAffected > 0) {
				if (delFansAffected != delIdArray.length) {
					ApiLogger.warn(String.format("delete multi page fans, to deleted record is %d, but affedcted "
							+ "record is %d, affected id is %d.", delIdArray.length, affected, toId));
				}
				for (int i = 0; i < delFansAffected; i++) {
					pageGraphCounterService.decrPageFansCounter(toId);
				}
				// Every source is offered for removal from the cached fans list; absent ones are
				// skipped by clearFollowerMC.
				for (long fromId : delIdArray) {
					clearFollowerMC(fromId, toId, false);
				}
			}
		}
		return affected > 0;
	}

	@Override
	public UserAttentions getPageFilteredIds(long fromId) {
		UserAttentions ua =  doGetPageFilteredIds(fromId);
		// Only null is replaced with an empty result; the invalid constant from
		// doGetPageFilteredIds is returned as it is.
		if (null == ua) {
			ua = new UserAttentions(fromId, new long[0], new long[0], 0, 0);
		}
		return ua;
	}

	@Override
	public UserAttentions getPageFilteredIds(long fromId, int page, int count) {
		UserAttentions ua = new UserAttentions();
		ua.setUid(fromId);
		// Pages start at 1; a bad page or count gives an empty result.
		if (page <= 0 || count <= 0) {
			ApiLogger.warn("getFilteredIds when illegal page parameters[page: " + page + ", count: " + count + "]");
			ua = new UserAttentions(fromId, new long[0], new long[0], 0, 0);
			return ua;
		}
		UserAttentions wholeUa =  doGetPageFilteredIds(fromId);
		if (null != wholeUa && wholeUa.getCount() != 0) {
			int totalCount = wholeUa.getCount();
			// Ceiling division: 23 filtered ids with count 10 gives 3 pages, and page 4 would be
			// rejected.
			int totalPages = (totalCount % count) > 0 ? (totalCount / count + 1) : (totalCount / count);
			if (totalPages < page) {
				ApiLogger.warn("page getFilteredIds when total " + totalCount
						+ " filtered users won't fill with " + page + " pages");
				ua = new UserAttentions(fromId, new long[0], new long[0], 0, 0);
				return ua;
			}
			// Page 3 of the example starts at 20; ArrayUtils.subarray clips the end 30 to 23,
			// giving 3 ids.
			int startNum = (page - 1) * count;
			long[] newAttentions = ArrayUtils.subarray(wholeUa.getAttentions(), startNum, startNum + count);
			long[] newAddTimes = ArrayUtils.subarray(wholeUa.getAddTimes(), startNum, startNum + count);
			ua.setAttentions(newAttentions);
			ua.setAddTimes(newAddTimes);
			// The count is the full filtered total, not the number of ids on this page.
			ua.setCount(totalCount);
			ua.setLastAddtime(wholeUa.getLastAddtime());
		} else {
			ua = new UserAttentions(fromId, new long[0], new long[0], 0, 0);
		}
		return ua;
	}

	/**
	 * Cache-then-mutes read of the pages a user has muted; a bad uid or the filter switch returns
	 * the invalid constant instead of reading anything.
	 */
	private UserAttentions doGetPageFilteredIds(long uid) {
		if (uid <= 0) {
			return UserAttentions.INVALID_REINFORCED_USERATTENTIONS;
		}
		if (pageAttFilterDegradationSwitcher.isEnabled()) {
			return UserAttentions.INVALID_REINFORCED_USERATTENTIONS;
		}
		UserAttentions att = null;
		// The filter entry shares the pageFriendMC service with attention lists but uses a
		// separate key.
		String filterKey = StorageAble.getCacheKey(uid, PAGE_ATTENTION_FILTER_KEY);
		String debugInfo = String.format("[get page filtered too slow] uid = %d", uid);
		LinkedList<Long> stamps = userFilterMonitor.start(null, false);
		byte[] values = pageFriendMC.get(filterKey);
		if (null != values) {
			att = FriendshipsUtil.parseFromBytes(values);
		}
		// A key whose bytes do not parse is treated as a miss and reloaded.
		if (null != att) {
			userFilterMonitor.end(stamps, debugInfo, false, false, OP_SLOW_TIME);
			return att;
		}
		userFilterMonitor.mark(stamps, false);
		//get from data-base.
		Mutes mutes = mutesDao.mutes(new IdUser(uid), Mute.Scope.PAGES);
		List<Long> mIds = new ArrayList<Long>(mutes.size());
		List<Long> mTimes = new ArrayList<Long>(mutes.size());
		for (Mute mute : mutes) {
			mIds.add(mute.target().userId());
			// Mute times are stored in seconds, matching the scale createPageFilter and
			// clearFilterMC use.
			mTimes.add(mute.time().seconds().longValue());
		}
		att = new UserAttentions(uid, ArrayUtil.toLongArr(mIds), ArrayUtil.toLongArr(mTimes), mutes.size(),
				mutes.size() > 0 ? mTimes.get(0) : 0);
		userFilterMonitor.mark(stamps, false);
		ApiLogger.debug("get feed filtered friends from DB for " + uid);
		// An empty mute list is also written back, so the next read hits the cache instead of the
		// DAO.
		byte[] val = FriendshipsUtil.toBytes(att);
		if (null != val) {
			pageFriendMC.set(filterKey, val);
		} else {
			ApiLogger.warn("toBytes error for " + uid);
		}
		userFilterMonitor.end(stamps, debugInfo, false, false, OP_SLOW_TIME);
		return att;
	}

	@Override
	public boolean checkPageFiltered(long fromId, long toId) {
		// Reads through cache and mutes DAO, then scans linearly for toId.
		UserAttentions ua = doGetPageFilteredIds(fromId);
		if (null == ua || ua.getAttentions() == null || ua.getAttentions().length <= 0) {
			return false;
		}
		return ArrayUtils.contains(ua.getAttentions(), toId);
	}

	@Override
	public Set<Long> checkPageFiltered(long fromId, long[] toIds) {
		UserAttentions ua = doGetPageFilteredIds(fromId);
		if (null == ua || ua.getAttentions() == null || ua.getAttentions().length <= 0) {
			return Collections.emptySet();
		}
		// Every requested id starts as false and is set true when found among the filters;
		// repeated ids collapse into one key.
		Map<Long, Boolean> tempMap = new HashMap<Long, Boolean>();
		for (long toid : toIds) {
			tempMap.put(toid, false);
		}
		for (long filteredId : ua.getAttentions()) {
			if (tempMap.containsKey(filteredId)) {
				tempMap.put(filteredId, true);
			}
		}
		// Example: toIds [3,5,8] against filters [5,9] gives the set {5}.
		Set<Long> result = new HashSet<Long>();
		for (Map.Entry<Long, Boolean> entry : tempMap.entrySet()) {
			if (entry.getValue()) {
				result.add(entry.getKey());
			}
		}
		return result;
	}

	@Override
	public boolean createPageFilter(long fromId, long toId, long addTime) {
		boolean result = false;
		// Filter times are kept in seconds, so millisecond inputs are scaled down; e.g.
		// 1500000000000 becomes 1500000000.
		if (addTime > 9999999999L) {
			addTime = addTime / 1000L;
		}
		try {
			// A DataAccessException is logged and leaves result false, so the cache is not
			// touched.
			result = mutesDao.addMute(Mute.maskFor(new IdUser(fromId), new IdUser(toId),
					Mute.Scope.PAGES, MillisecondsTime.convertAndTimeSeconds(addTime)));
		} catch (DataAccessException de) {
			ApiLogger.error("createPageFilter failed because of feedFilteredDao.addFiltered's failure for " + de);
		}
		// The cached filter list is patched only after the mute was stored.
		if (result) {
			clearFilterMC(fromId, new long[]{toId}, addTime, true);
		}
		return result;
	}

	@Override
	public boolean createBatchPageFilter(long fromId, long[] toIds, long addTime) {
		if (fromId <= 0 || toIds == null || toIds.length == 0) {
			return false;
		}
		// Already in seconds here, so the scaling inside createPageFilter does nothing.
		if (addTime > 9999999999L) {
			addTime = addTime / 1000L;
		}
		int succ = 0;
		// Each id is added one by one; the batch succeeds if at least one was added.
		for (long toid : toIds) {
			if (createPageFilter(fromId, toid, addTime)) {
				succ++;
			}
		}
		return succ > 0;
	}

	@Override
	public boolean destroyPageFilter(long fromId, long toId) {
		boolean result = false;
		// A DataAccessException is logged and leaves result false, so the cache is not touched.
		try {
			result = mutesDao.removeMute(Mute.maskItem(new IdUser(fromId), new IdUser(toId),
					Mute.Scope.PAGES));
		} catch (DataAccessException de) {
			ApiLogger.error("destroyPageFilter failed because of feedFilteredDao.addFiltered's failure for " + de);
		}
		if (result) {
			clearFilterMC(fromId, new long[] { toId }, 0, false);
		}
		return result;
	}

	@Override
	public boolean destroyBatchPageFilter(long fromId, long[] toIds) {
		if (fromId <= 0 || toIds == null || toIds.length == 0) {
			return false;
		}
		int succ = 0;
		// Each id is removed one by one; the batch succeeds if at least one was removed.
		for (long toid : toIds) {
			if (destroyPageFilter(fromId, toid)) {
				succ++;
			}
		}
		return succ > 0;
	}

	/**
	 * Patches the cached filter list in place by CAS with up to three tries; a cache miss writes
	 * nothing, so the next read loads from the mutes DAO.
	 */
	@Override
	public void clearFilterMC(long fromId, long[] toIds, long addtime, boolean isAdd) {
		if (fromId <= 0) {
			return;
		}
		if (pageFriendMC == null) {
			return;
		}
		// Filter times are kept in seconds, so millisecond inputs are scaled down first.
		if (addtime > 9999999999L) {
			addtime = addtime / 1000L;
		}
		ApiLogger.debug(new StringBuilder(128).append("Page updateFilter Cache, id: ").append(fromId)
				.append(" , isAdd:").append(isAdd).append(Arrays.toString(toIds)));
		// update memcached for id(from) [pageFriendMC]
		String filterKey = StorageAble.getCacheKey(fromId, PAGE_ATTENTION_FILTER_KEY);
		try {
			boolean isCasOk = false;
			int tried = 0;
			CasValue<byte[]> filterBytes = null;
			UserAttentions ua = null;
			while ((!isCasOk) && (tried < 3)) {
				// get cas value
				filterBytes = pageFriendMC.getCas(filterKey);
				if (filterBytes != null && filterBytes.getValue() != null) {
					byte[] data = filterBytes.getValue();
					try {
						ua = FriendshipsUtil.parseFromBytes(data);
					} catch (BufferUnderflowException e) {
						ApiLogger.error(new StringBuilder(128).append("Page updateFilter Cache, id: ")
								.append(fromId).append(" data : ").append(Arrays.toString(data)), e);
					}
				}
				if (ua == null) {
					ApiLogger.debug(new StringBuilder(128).append("Page updateFilter Cache, id: ")
							.append(fromId).append(" get miss from MC "));
					break;
				}
				long[] friendIds = ua.getAttentions();
				long[] addTimes = ua.getAddTimes();
				if (friendIds != null) {
					if (addTimes == null) {
						addTimes = new long[0];
					}
					// Id and time arrays of different length mean a broken entry, which is deleted
					// instead of patched.
					if (friendIds.length != addTimes.length) {
						pageFriendMC.delete(filterKey);
						break;
					}
					Map<Long, Long> uidMap = new HashMap<Long, Long>(friendIds.length);
					for (int i = 0; i < friendIds.length; i++) {
						uidMap.put(friendIds[i], addTimes[i]);
					}
					// On add only ids not yet present are inserted, so an existing mute keeps its
					// earlier time; the last add time moves to addtime.
					if (isAdd) {
						for (long toid : toIds) {
							if (uidMap.get(toid) == null) {
								uidMap.put(toid, addtime);
								ua.setLastAddtime(addtime);
							}
						}
					} else {
						for (long toid : toIds) {
							uidMap.remove(toid);
						}
					}
					// The list is rebuilt from the map, so the order of the cached ids may change.
					ua = GraphUtil.wrapAnUserAttentionsWithMap(fromId, uidMap);
					byte[] dataNew = FriendshipsUtil.toBytes(ua);
					isCasOk = doCasMemcached(filterKey, dataNew, filterBytes.getCasUnique());
				}
				tried++;
			}
			if (!isCasOk) {
				if (filterBytes != null) {
					ApiLogger.info(new StringBuilder(128).append("Page updateFilter Cache, uid: ")
							.append(fromId).append(" didn't Set , and delete it!"));
				}
			}
		} catch (Exception e) {
			ApiLogger.error(new StringBuilder(128).
					append("Page updateFilter Cache, uid: ").append(fromId).append(" Exception !"), e);
			pageFriendMC.delete(filterKey);
		}
	}

	@Override
	public void clearAttentionMC(long fromId, long[] toIds, long addtime, int[] types, boolean isAdd, int appId) {
		String key = null;
		// Scaled to ms before the guards, so the stored list gets addtime/1000 in seconds while
		// the attribute cache gets ms; e.g. 1500000000 becomes 1500000000000 here and 1500000000
		// in the list.
		if (addtime <= 9999999999L) {
			addtime = addtime * 1000L;
		}
		try {
			if (fromId <= 0) {
				return;
			}
			// Without a cache service there is nothing to patch.
			if (pageFriendMC == null) {
				return;
			}
			ApiLogger.debug(new StringBuilder(128).append("Page updateAttention Cache, id: ").append(fromId)
					.append(" , isAdd:").append(isAdd).append(" , addtime:").append(addtime).append(" , toids:")
					.append(Arrays.toString(toIds)));
			// update memcached for id(from) [pageFriendMC]
			key = getCacheKey(fromId);
			boolean isCasOk = false;
			int tried = 0;
			CasValue<byte[]> userBytes = null;
			while ((!isCasOk) && (tried < 3)) {
				// get cas value
				PageAttentions pageAttentions = null;
				userBytes = pageFriendMC.getCas(key);
				if (userBytes != null && userBytes.getValue() != null) {
					byte[] data = userBytes.getValue();
					try {
						pageAttentions = FriendshipsUtil.parsePageFromBytes(data);
					} catch (BufferUnderflowException e) {
						ApiLogger.error(new StringBuilder(128).append("err log  update  id : ").append(fromId)
								.append(" data : ").append(Arrays.toString(data)), e);
						pageAttentions = null;
					}
				}
				// A missing or unparsable entry is left alone; the next read loads it from the
				// database.
				if (pageAttentions == null) {
					ApiLogger.debug(new StringBuilder(128).append("Page updateAttention Cache, id: ").append(fromId)
							.append(" get miss from MC "));
					break;
				}
				long[] friendIds = pageAttentions.getAttentions();
				int[] friendTypes = pageAttentions.getTypes();
				long[] addTimes = pageAttentions.getAddTimes();
				if (friendIds != null) {
					if (addTimes == null) {
						addTimes = new long[0];
					}
					// Arrays of different length mean a broken entry, which is deleted so it gets
					// rebuilt.
					if (friendIds.length != friendTypes.length || friendIds.length != addTimes.length) {
						pageFriendMC.delete(key);
						break;
					}
					// Each id maps to [type, add time] so entries can be added or removed by id.
					Map<Long, List<Long>> idMap = new HashMap<Long, List<Long>>(friendIds.length);
					for (int i = 0; i < friendIds.length; i++) {
						List<Long> valList = new ArrayList<Long>(2);
						valList.add((long)friendTypes[i]);
						valList.add(addTimes[i]);
						idMap.put(friendIds[i], valList);
					}
					if (isAdd) {
						// Only ids not already cached get an attribute update and a new entry;
						// types[i] must line up with toIds[i].
						for (int i = 0; i < toIds.length; i++) {
							if (idMap.get(toIds[i]) == null) {
								clearFriendshipsAttributeCache(fromId, toIds[i], 1, addtime, appId);
								List<Long> valList = new ArrayList<Long>(2);
								valList.add((long)types[i]);
								valList.add(addtime / 1000);
								idMap.put(toIds[i], valList);
							}
						}
					} else {
						// Every id has its attribute removed even when it was not in the cached
						// list.
						for (long tuid : toIds) {
							clearFriendshipsAttributeCache(fromId, tuid, -1, addtime, appId);
							idMap.remove(tuid);
						}
					}
					// The list is rebuilt from the map, so the order of the cached ids may change.
					pageAttentions = GraphUtil.wrapAnPageAttentionsWithMap(fromId, idMap);
					byte[] dataNew = FriendshipsUtil.toBytes(pageAttentions);
					try {
						isCasOk = doCasMemcached(key, dataNew, userBytes.getCasUnique());
					} catch (Exception ex) {
						ApiLogger.error("Update attention MC key:" + key + ", exception " + ex);
						isCasOk = false;
					}
				}
				tried++;
			}
			// After three failed CAS tries the key is deleted, so the next read reloads from the
			// database instead of serving a stale list.
			if (!isCasOk) {
				if (userBytes != null) {
					ApiLogger.info(new StringBuilder(128).append("Page updateAttention Cache, uid: ")
							.append(fromId).append(" didn't Set , and delete it!"));
					pageFriendMC.delete(key);
				}
			}
		} catch (Exception e) {
			ApiLogger.error(new StringBuilder(128).append("Page updateAttention Cache, uid: ").append(fromId)
					.append(" Exception !"), e);
			pageFriendMC.delete(key);
		}
	}

	/**
	 * Update the friendships attribute memcached cache for one attention change.
	 *
	 * @param fromUid where this ask comes
	 * @param toUid to whom
	 * @param operation add new attribute or remove old attribute
	 * @param addTime when this operation occurs
	 * @param appid application source of this attention from
	 */
	private void clearFriendshipsAttributeCache(long fromUid, long toUid, int operation, long addTime, int appid) {
		// Uses the same key type that doGetFriendsPageSource reads, so both see one carrier per
		// user.
		String attentionSourceCacheKey = StorageAble.getCacheKey(fromUid,
				StorageAble.Type.attention_uid_friends_page_source);
		setFriendshipsAttributeCacheCAS(attentionSourceCacheKey, graphSourceMemCache, fromUid, toUid,
				addTime, operation, appid);
	}

	/**
	 * Update the friendships attribute memcached cache, retrying the set up to three times.
	 *
	 * @param key memcached-key.
	 * @param storage friendships attribute memcached service.
	 * @param fromid where this ask comes
	 * @param toid to whom,
	 * @param addTime when this operation occurs
	 * @param operation add new attribute or remove old attribute
	 * @param appid application source of this attention from
	 */
	private void setFriendshipsAttributeCacheCAS(String key, CacheAble<byte[]> storage,
			long fromid, long toid, long addTime, int operation, int appid) {
		// Read-modify-write on a carrier of per-follow attributes using a plain get and a set with
		// a ten-minute expiry, with no CAS token.
		UserFriendShipCarrier carrier = null;
		byte[] value = null;
		int retryCount = 3;
		boolean succ = true;
		// Up to three tries, with a 100 ms pause before each retry; retryCount 3 gives tries at 3,
		// 2 and 1.
		do {
			if (!succ) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					ApiLogger.warn("Interrupted when waiting for next retry on setting cas cache.");
				}
			}
			value = storage.get(key);
			if (null != value) {
				carrier = FriendshipsUtil.parseCarrierFromBytes(value);
			}
			// With no carrier cached, succ stays true and nothing is written; the next read loads
			// the carrier from the DAO.
			if (null != carrier) {
				UserFriendShipAttributes attribute = new UserFriendShipAttributes(toid, appid, addTime);
				if (1 == operation) {
					boolean op = carrier.addFriendShip(attribute);
					// A duplicate add stops the loop without writing.
					if (!op) { //failed to add
						ApiLogger.debug(new StringBuilder(64).append("duplicate toid ").append(toid)
								.append(" in fromid ").append(fromid).append("'s attentionattributelist"));
						break;
					}
				} else if (-1 == operation) {
					boolean op = carrier.delFriendShip(attribute);
					// A failed remove stops the loop without writing.
					if (!op) { // illegal operator
						ApiLogger.debug(new StringBuilder(64).append("illegal attribute ")
								.append(" in fromid ").append(fromid).append("'s attentionattributelist"));
						break;
					}
				}
				// An operation other than 1 or -1 writes the carrier back unchanged.
				succ = storage.set(key, FriendshipsUtil.carrierToBytes(carrier), GraphConstans.TEN_MINUTES);
			}
		} while (!succ && --retryCount > 0);
		// If all three sets failed the key is deleted so no stale carrier stays.
		if (!succ) {
			StringBuilder sb = new StringBuilder(64);
			sb.append("set cas cache for id ").append(fromid);
			sb.append(" when ");
			if (1 == operation) {
				sb.append("adding ");
			} else if (-1 == operation) {
				sb.append("deling ");
			}
			sb.append(toid);
			ApiLogger.error(sb.toString());
			storage.delete(key);
		}
	}

	/**
	 * Set cache value by cas on memcached.
	 *
	 * @param key By-key to set value.
	 * @param bytes Value casted.
	 * @param casUniq Cas unique value.
	 * @return True if set success.
	 */
	private boolean doCasMemcached(String key, byte[] bytes, long casUniq) {
		// The write succeeds only if the entry still has the CAS token from the earlier getCas; a
		// change in between makes it return false.
		return pageFriendMC.cas(key, new CasValue<byte[]>(bytes, casUniq), new Date(300000));
	}

	/**
	 * Get the difference sets of array a and array b.
	 *
	 * @param id which id to filter
	 * @param a first array
	 * @param b second array
	 * @return the difference sets of these two array.
	 */
	private long[] differenceSetsArrayCompute(long id, long[] a, long[] b) {
		int aLength = a.length;
		int bLength = b.length;
		long[] rtn = null;
		int i = 0;
		// With nothing to remove, a itself is returned, not a copy.
		if (bLength == 0) {
			return a;
		}
		Set<Long> index = new HashSet<Long>(bLength);
		for (long l : b) {
			index.add(l);
		}
		long[] temp = new long[aLength];
		// Keeps the order of a and any repeats in it; ids in b are dropped.
		for (long l : a) {
			if (!index.contains(l)) {
				temp[i++] = l;
			}
		}
		rtn = new long[i];
		System.arraycopy(temp, 0, rtn, 0, i);
		// The count differs from aLength - bLength when some b ids are not in a; e.g. a
		// [1,2,3,4,5], b [2,9] keeps 4 ids against an expected 3, so the error is logged.
		if (i != aLength - bLength) {
			ApiLogger.error("At least one of the filtered ids from " + id + " is not in page friends ids.");
		}
		return rtn;
	}

    @Override
    public AttentionResult<long[]> getFollowers(long id, int cursor, int count) {
		// A negative count asks for Constants.MAX_FRIEND_CACHE_SIZE ids, which doGetFollowers caps
		// again at 5000.
		if (count < 0) {
			count = Constants.MAX_FRIEND_CACHE_SIZE;
		}
		String debugInfo = String.format("[get page followers list too slow] uid = %d", id);
		LinkedList<Long> stamps = pageFriendServiceGetFollowersMonitor.start(null, false);
		UserAttentions ua = doGetFollowers(id, cursor, count);
		pageFriendServiceGetFollowersMonitor.mark(stamps, false);
		AttentionResult<long[]> result = new AttentionResult<long[]>();
		if (null != ua && null != ua.getAttentions() && ua.getAttentions().length > 0) {
			result.setAttentions(ua.getAttentions());
			// The total is the count from the full fans list, not the size of this slice.
			result.setTotalNumber(ua.getCount());
			// Example: cursor 0 with 5 ids returned and a total of 12 gives next cursor 5; a total
			// of 5 gives CURSOR_NO_RECORD.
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
		pageFriendServiceGetFollowersMonitor.end(stamps, debugInfo, false, false, Constants.OP_SOCIAL_GRAPH);
		return result;
	}

	/**
	 * Get page follower list.
	 *
	 * @param id which page's followers will be get
	 * @param cursor start index
	 * @param count need count
	 * @return user followers
	 */
	private UserAttentions doGetFollowers(long id, int cursor, int count) {
		if (id <= 0) {
			return null;
		}
		if (cursor < 0) {
			cursor = 0;
		}
		int endlen = 0;
		// The slice never goes past index 5000; e.g. cursor 4990 and count 20 gives endlen 5000
		// and so 10 ids.
		if (count < 0 || (cursor + count) > MAX_FOLLOWERS_COUNT) {
			endlen = MAX_FOLLOWERS_COUNT;
		} else {
			endlen = cursor + count;
		}
		String fansKey = getFansCacheKey(id);
		UserAttentions att = doGetFollowersInLeveledMemcached(pageFansMC, fansKey);
		// A cache miss reads from the database and writes the result back.
		if (att == null) {
			att = doReadThroughFollowersFromBackupDataStorage(id, fansKey);
		}
		// A result without an id array is turned into an empty list so the slicing below can run.
		if (att != null && att.getAttentions() == null) {
			att.setAttentions(new long[0]);
			att.setCount(0);
			ApiLogger.warn(new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.SERVICE,
					"doGetPageFollowers", FriendshipStatLogUtil.FriendshipHallMark.QUERY).detail(
					"UserAttentions != null but .getAttentions == null").build());
		}
		// A cursor at or past the end returns an empty list with count 0.
		if (cursor >= att.getAttentions().length) {
			att.setAttentions(new long[0]);
			att.setCount(0);
			return att;
		}
		int fetchlen = endlen - cursor;
		// The slice is clipped to the list length, so a short list returns fewer than count ids.
		if (fetchlen + cursor > att.getAttentions().length) {
			fetchlen = att.getAttentions().length - cursor;
		}
		long[] ats = new long[fetchlen];
		System.arraycopy(att.getAttentions(), cursor, ats, 0, fetchlen);
		// Only the ids are sliced; the count stays that of the full list.
		att.setAttentions(ats);
		return att;
	}

	/**
	 * Get user followers in memcached.
	 *
	 * @param memcached followears of memcached service.
	 * @param key to get value.
	 * @return user followers
	 */
	protected UserAttentions doGetFollowersInLeveledMemcached(CacheAble<byte[]> memcached, String key) {
		// Returns null on a miss or when the bytes do not parse, which makes the caller read from
		// the database.
		if (null == memcached || null == key) {
			return null;
		}
		byte[] data = memcached.get(key);
		UserAttentions followers = null;
		boolean missed = true;
		if (null != data) {
			followers = FriendshipsUtil.parseFollowersFromBytes(data);
			if (followers != null) {
				missed = false;
			}
		}
		// Every call counts as a lookup, and a miss is added when nothing usable came back.
		if (null != leveledStats) {
			leveledStats.invoke();
			if (missed) {
				leveledStats.miss();
			}
		}
		return followers;
	}

	/**
	 * Get user followers from data-base and push them back to memcached.
	 *
	 * @param id user id
	 * @param key key to get memcached.
	 * @return the followers of one user.
	 */
	private UserAttentions doReadThroughFollowersFromBackupDataStorage(long id, String key) {
		// Loads up to MAX_FOLLOWERS_COUNT + 100 = 5100 fans, so the cached list can hold a little
		// more than the 5000 that callers read.
		UserAttentions result = doGetFollowersFromDatabase(id, 0, MAX_FOLLOWERS_COUNT + 100);
		// The invalid constant from a failed load is never cached; a good result is kept for one
		// day.
		if (result != UserAttentions.INVALID_USERATTENTIONS) {
			doPushFollowersBackToMemcached(pageFansMC, key, result, GraphConstans.ONE_DAY);
		}
		return result;
	}

	/**
	 * Get user followers from data-base;
	 *
	 * @param id user id
	 * @param cursor start index
	 * @param count end index
	 * @return the followers in database between cursor and count.
	 */
	private UserAttentions doGetFollowersFromDatabase(long id, int cursor, int count) {
		// A non-positive count returns the invalid constant without touching the DAO.
		if (count <= 0) {
			return UserAttentions.INVALID_USERATTENTIONS;
		}
		if (cursor < 0) {
			cursor = 0;
		}
		// Reads never ask the DAO for more than 5100 rows.
		if (count > 5100) {
			count = 5100;
		}
		long[] followers;
		try {
			followers = pageFansDao.getFollowers(id, cursor, count);
		} catch (DataAccessException e) {
			ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.SERVICE,
					"doGetPageFollowersFromDatabase() exceptioned", FriendshipStatLogUtil.FriendshipHallMark.QUERY).detail(
							"DataAccessException").detail(Pair.<String, Object>of("@id", id)).detail(
							Pair.<String, Object>of("@cursor", cursor)).detail(Pair.<String, Object>of("@count", count)
									).build());
			return UserAttentions.INVALID_USERATTENTIONS;
		}
		// The count is the number of ids read, so it is at most 5100.
		return new UserAttentions(id, followers, followers.length, 1250208000L);
	}

	/**
	 * Write followers of one user into memcached.
	 *
	 * @param memcached previous or next level of memcached pool.
	 * @param key to put cache new value
	 * @param followers user's followers of one user
	 * @param expire expiry of the cached value, ten minutes if null
	 */
	private void doPushFollowersBackToMemcached(CacheAble<byte[]> memcached, String key, UserAttentions followers,
			Date expire) {
		if (memcached == null || key == null || followers == null || followers.getAttentions() == null) {
			return;
		}
		// Without an expiry the entry is kept ten minutes.
		if (null == expire) {
			expire = GraphConstans.TEN_MINUTES;
		}
		byte[] data = FriendshipsUtil.toFollowersBytes(followers);
		if (null != data) {
			memcached.set(key, data, expire);
		}
	}

	/**
	 * Patches the cached fans list of page toId by CAS, up to three tries with a 100 ms pause
	 * between them; a missing entry is left for the next read to load.
	 */
	@Override
	public void clearFollowerMC(long fromId, long toId, boolean isAdd) {
		UserAttentions ua = null;
		int retryCount = 3;
		boolean succ = true;
		boolean skipped = false;
		String key = getFansCacheKey(toId);
		do {
			if (!succ) {
				ApiUtil.safeSleep(100L);
			}
			CasValue<byte[]> data = pageFansMC.getCas(key);
			if (data != null && data.getValue() != null) {
				ua = FriendshipsUtil.parseFollowersFromBytes(data.getValue());
			}
			if (ua == null) {
				// Nothing cached means nothing to patch; the next read loads the list from the
				// database.
				return;
			}
			long[] followers = ua.getAttentions();
			if (isAdd) {
				// An id already present is skipped; a new fan goes at index 0, so the cached list
				// is newest first.
				int found = ArrayUtils.indexOf(followers, fromId);
				if (found != ArrayUtils.INDEX_NOT_FOUND) {
					skipped = true;
					ApiLogger.info(new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.SERVICE,
							"cas adding a page follower in Memcached", FriendshipStatLogUtil.FriendshipHallMark.ADD)
							.detail("already exists id").detail(Pair.<String, Object>of("op_id", toId)).detail(
									Pair.<String, Object>of("target_id", fromId)).build());
					break;
				}
				long[] modifiedFollowers = ArrayUtils.add(followers, 0, fromId);
				ua.setAttentions(modifiedFollowers);
				ua.setCount(modifiedFollowers.length);
			} else {
				// An id already absent is skipped; otherwise its first occurrence is removed.
				int found = ArrayUtils.indexOf(followers, fromId);
				if (found == ArrayUtils.INDEX_NOT_FOUND) {
					skipped = true;
					ApiLogger.info(new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.SERVICE,
							"cas removing a page follower in Memcached", FriendshipStatLogUtil.FriendshipHallMark.DEL)
							.detail("already removed id").detail(Pair.<String, Object>of("op_id", toId)).detail(
									Pair.<String, Object>of("target_id", fromId)).build());
					break;
				}
				long[] modifiedFollowers = ArrayUtils.removeElement(followers, fromId);
				// When the list drops below 5000 from 5000 or more and the counter minus one is
				// still at least 5000, the cache held only part of the fans: e.g. counter 6000
				// gives 5999, so the full list is reloaded and fromId removed from it.
				if (followers.length >= MAX_FOLLOWERS_COUNT && modifiedFollowers.length < MAX_FOLLOWERS_COUNT) {
					Integer followersCount = pageGraphCounterService.getPageFansCount(toId);
					if (null != followersCount && followersCount - 1 >= MAX_FOLLOWERS_COUNT) {
						ApiLogger.info(new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.
								SERVICE, "reconstruct page followers when being decreased to 5000",
								FriendshipStatLogUtil.FriendshipHallMark.UPDATE).detail(Pair.<String, Object>of("user", toId)).build());
						// The reload also rewrites the key with a one-day expiry before the CAS
						// below.
						UserAttentions allFollowers = doReadThroughFollowersFromBackupDataStorage(toId, key);
						if (allFollowers != null && allFollowers.getAttentions() != null && allFollowers !=
								UserAttentions.INVALID_USERATTENTIONS) {
							modifiedFollowers = ArrayUtils.removeElement(allFollowers.getAttentions(), fromId);
						}
					}
				}
				ua.setAttentions(modifiedFollowers);
				ua.setCount(modifiedFollowers.length);
			}
			// A skipped change writes nothing and leaves succ true, so the loop ends.
			if (!skipped) {
				data.setValue(FriendshipsUtil.toFollowersBytes(ua));
				// The CAS uses the token from this round's getCas and a ten-minute expiry.
				succ = pageFansMC.cas(key, data, GraphConstans.TEN_MINUTES);
			}

		} while (!succ && --retryCount > 0);
		// After three failed CAS tries the key is deleted so the next read rebuilds it.
		if (!succ) {
			if (isAdd) {
				ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.SERVICE,
						"cas adding a page follower in Memcached", FriendshipStatLogUtil.FriendshipHallMark.ADD)
						.detail("cas failed").detail(Pair.<String, Object>of("op_id", toId)).detail(
								Pair.<String, Object>of("target_id", fromId)).build());
			} else {
				ApiLogger.error(new FriendshipStatLogItem.Builder(FriendshipStatLogUtil.FriendshipStatModule.SERVICE,
						"cas removing a page follower in Memcached", FriendshipStatLogUtil.FriendshipHallMark.DEL)
						.detail("cas failed").detail(Pair.<String, Object>of("op_id", toId)).detail(
								Pair.<String, Object>of("target_id", fromId)).build());
			}
			pageFansMC.delete(key);
		}
	}

	@Override
	public Map<Long, Integer> getFriendPageSources(long fromuid, long[] touids) {
		// Reads the user's follow-source carrier, from cache or DAO.
		UserFriendShipCarrier carrier = doGetFriendsPageSource(fromuid);
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		if (null != carrier && carrier.getCount() > 0) {
			UserFriendShipAttributes[] attributes = carrier.getToUidsAttributes();
			if (null != attributes) {
				// Non-positive ids are ignored; the result maps each requested page id found in
				// the carrier to its app id.
				Set<Long> index = new HashSet<Long>(touids.length);
				for (long touid : touids) {
					if (touid > 0) {
						index.add(touid);
					}
				}
				for (UserFriendShipAttributes usa : attributes) {
					if (index.contains(usa.getUid())) {
						result.put(usa.getUid(), usa.getAppId());
					}
				}
			}
		}
		return result;
	}

	/**
	 * Get one user's friend page sources.
	 * <p>
	 * Read from <code>graphSourceMemCache</code> first, and from the dao if the cache misses.
	 *
	 * @param fromUid user-id which wanting to get all his friends attributes from.
	 * @return Carrier of friend attributes
	 */
	private UserFriendShipCarrier doGetFriendsPageSource(long fromUid) {
		// Cache-then-DAO read of the carrier holding each followed page's app id and add time.
		if (fromUid <= 0) {
			return null;
		}
		UserFriendShipCarrier carrier = null;
		String sourceAttentionCacheKey = StorageAble.getCacheKey(fromUid,
				StorageAble.Type.attention_uid_friends_page_source);
		byte[] data = graphSourceMemCache.get(sourceAttentionCacheKey);
		if (null != data) {
			carrier = FriendshipsUtil.parseCarrierFromBytes(data);
		}
		// A cached carrier with count 0 or more is accepted, so an empty one stops the DAO read.
		if (null != carrier && carrier.getCount() >= 0) {
			return carrier;
		}
		try {
			carrier = pageFollowingDao.getFriendsPageAttributes(fromUid);
			// Only non-empty carriers are cached, so a user with no sources is read from the DAO
			// each time.
			if (null != carrier && carrier.getCount() > 0) {
				byte[] carrierData = FriendshipsUtil.carrierToBytes(carrier);
				if (null != carrierData) {
					graphSourceMemCache.set(sourceAttentionCacheKey, carrierData);
				}
			}
		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(128).append("doGetFriendsSource failed due to ")
							.append(de.getMessage()), de);
		}
		return carrier;
	}

	@Override
	public boolean setPageFriendsCount(long uid, int count) {
		// Overwrites the counter with no check against the list.
		return pageGraphCounterService.setPageAttentionCount(uid, count);
	}

    @Override
    public boolean setPageFansCount(long pageId, int count) {
        // Overwrites the fans counter with no check against the list.
        return pageGraphCounterService.setPageFansCount(pageId, count);
    }

	@Override
	public void updateAttentionMC(long fromId, List<Long> toIds, List<Integer> types) {
		// Maps each id to its new type; toIds and types must be the same length, and a repeated id
		// keeps its last type. The map is built before the id and cache checks.
		Map<Long, Integer> toIdTypeMap = Maps.newHashMap();
		for (int i = 0; i < toIds.size(); i++) {
			toIdTypeMap.put(toIds.get(i), types.get(i));
		}
		String key = null;
		try {
			if (fromId <= 0) {
				return;
			}
			if (pageFriendMC == null) {
				return;
			}
			ApiLogger.debug(new StringBuilder(128).append("Page updateAttention Cache, id: ").append(fromId)
					.append(" , toids:").append(JsonUtil.toJson(toIds)));
			// update memcached for id(from) [pageFriendMC]
			key = getCacheKey(fromId);
			boolean isCasOk = false;
			int tried = 0;
			CasValue<byte[]> userBytes = null;
			while ((!isCasOk) && (tried < 3)) {
				// get cas value
				PageAttentions pageAttentions = null;
				userBytes = pageFriendMC.getCas(key);
				if (userBytes != null && userBytes.getValue() != null) {
					byte[] data = userBytes.getValue();
					try {
						pageAttentions = FriendshipsUtil.parsePageFromBytes(data);
					} catch (BufferUnderflowException e) {
						ApiLogger.error(new StringBuilder(128).append("err log  update  id : ").append(fromId)
								.append(" data : ").append(Arrays.toString(data)), e);
						pageAttentions = null;
					}
				}
				// A missing or unparsable entry is left alone; the next read loads types from the
				// database.
				if (pageAttentions == null) {
					ApiLogger.debug(new StringBuilder(128).append("Page updateAttention Cache, id: ").append(fromId)
							.append(" get miss from MC "));
					break;
				}
				long[] friendIds = pageAttentions.getAttentions();
				int[] friendTypes = pageAttentions.getTypes();
				long[] addTimes = pageAttentions.getAddTimes();
				if (friendIds != null) {
					if (addTimes == null) {
						addTimes = new long[0];
					}
					// Arrays of different length mean a broken entry, which is deleted so it gets
					// rebuilt.
					if (friendIds.length != friendTypes.length || friendIds.length != addTimes.length) {
						pageFriendMC.delete(key);
						break;
					}
					// Types are changed in place for ids already cached; ids not in the list are
					// ignored and add times stay as they were.
					for (int i = 0; i < friendIds.length; i++) {
						friendTypes[i] = toIdTypeMap.get(friendIds[i]) != null ? toIdTypeMap.get(friendIds[i])
								: friendTypes[i];
					}
					byte[] dataNew = FriendshipsUtil.toBytes(pageAttentions);
					try {
						isCasOk = doCasMemcached(key, dataNew, userBytes.getCasUnique());
					} catch (Exception ex) {
						ApiLogger.error("Update attention MC key:" + key + ", exception " + ex);
						isCasOk = false;
					}
				}
				tried++;
			}
			// After three failed CAS tries the key is deleted so the next read reloads from the
			// database.
			if (!isCasOk) {
				if (userBytes != null) {
					ApiLogger.info(new StringBuilder(128).append("Page updateAttention Cache, uid: ")
							.append(fromId).append(" didn't Set , and delete it!"));
					pageFriendMC.delete(key);
				}
			}
		} catch (Exception e) {
			ApiLogger.error(new StringBuilder(128).append("Page updateAttention Cache, uid: ").append(fromId)
					.append(" Exception !"), e);
			pageFriendMC.delete(key);
		}
	}

	@Override
	public boolean flushAttentionType(long fromId, List<Long> toIds, List<Integer> types) {
		if (fromId <= 0 || CollectionUtils.isEmpty(toIds) || CollectionUtils.isEmpty(types)) {
			return false;
		}
		// The DAO returns one entry per update, and success means the array is non-empty.
		int[] affected = pageFollowingDao.updateAttentions(fromId, toIds, types);
		if (affected.length > 0) {
			// A length different from the number of ids is only logged.
			if (affected.length != toIds.size()) {
				ApiLogger.warn(String.format("create multi page attention, to added record is %d, but affedcted"
						+ " record is %s, affected id is %d.", toIds.size(), Arrays.toString(affected), fromId));
			}
			//set MC right now.
			updateAttentionMC(fromId, toIds, types);
		}
		return affected.length > 0;
	}

	/**
	 * Get the cache by the 'PAGE_ATTENTION_KEY'.
	 *
	 * @param id page uid
	 * @return which will be operate with memcached service.
	 */
	public static String getCacheKey(long id) {
		// Example: id 42 gives the key "42.pfatt"; it is public and static so other code can build
		// the same key.
		return String.format("%d.%s", id, PAGE_ATTENTION_KEY);
	}

	/**
	 * Get the fans' cache by the 'PAGE_FANS_KEY'.
	 *
	 * @param id current uid.
	 * @return what will be operate with memcached service.
	 */
	public static String getFansCacheKey(long id) {
		// Example: id 42 gives the key "42.pffans", the key of that page's cached fans list.
		return String.format("%d.%s", id, PAGE_FANS_KEY);
	}
}

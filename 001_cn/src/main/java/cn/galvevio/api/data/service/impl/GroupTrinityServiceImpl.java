/*
 * Implements the group service on three stores: groupDao for persistent groups, saved order,
 * members and reverse members; groupMemCache for serialized byte entries; and groupRedisCache plus
 * counterService for reverse-member lists and counters. Reads are cache-aside: build a key with
 * StorageAble.getCacheKey, decode the bytes with GroupUtil, and on a miss or failed decode load
 * from the DAO and write the encoded result back. Mutations call the DAO first and, only when it
 * reports success and enableCache is set, patch or delete the matching cache entries. The byte
 * entries shared across methods are the per-user group index (ids, statuses and picture ids in
 * parallel arrays), each group's content, each group's member list, and the ungrouped-friends and
 * listed-groups entries that membership changes invalidate.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.GroupDao;
import cn.galvevio.api.data.model.AttentionResult;
import cn.galvevio.api.data.model.GroupInfo;
import cn.galvevio.api.data.model.GroupMember;
import cn.galvevio.api.data.service.CounterService;
import cn.galvevio.api.data.service.FriendService;
import cn.galvevio.api.data.service.GroupService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.redis.GroupRedisCache;
import cn.galvevio.api.data.task.GroupMemberReverseTask;
import cn.galvevio.api.util.GraphUtil;
import cn.galvevio.api.util.GroupUtil;

import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;
import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.graph.util.GenericUtil;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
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
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.dao.DataAccessException;

/**
 * Holds no per-user state; every cache key is built from a uid, so one instance serves all users
 * once the setters have injected groupDao, groupMemCache, counterService, friendService and
 * groupRedisCache.
 */
public class GroupTrinityServiceImpl implements GroupService {

	/**
	 * Ten minutes in milliseconds, 10 * 60 * 1000 = 600,000. It is wrapped in a Date below and
	 * passed as the expiry whenever the group index or a member list is rewritten after a change.
	 */
	private static final long CACHE_EXPDATE_10M = 10 * 60 * 1000;
	private static final Date CACHE_EXPDATE_10M_DATE = new Date(CACHE_EXPDATE_10M);
	// fixed group like time frequency
	private static final int GROUP_LIKE_FREQUENCY = 7 * 24 * 60 * 60 * 1000;
	/**
	 * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in an int. It is the expiry of
	 * the like marker written by incrGroupLikeCounter, so a marker lasts a week.
	 */
	private static final Date GROUP_LIKE_FREQUENCY_DATE = new Date(GROUP_LIKE_FREQUENCY);
	// preallocated thread pool
	private static final ThreadPoolExecutor threadpool = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
	
	/**
	 * Required, since setGroupDao rejects null. Every read that misses the cache and every
	 * mutation goes through it.
	 */
	private GroupDao groupDao;
	/**
	 * Holds every byte entry named above. Read methods consult it whatever enableCache says; only
	 * the mutators' cache steps check that flag.
	 */
	private CacheAble<byte[]> groupMemCache;
	private CounterService counterService;
	private FriendService friendService;
	/**
	 * When false, mutators still write to the DAO but skip their cache patches and deletes. Reads,
	 * clearUnGroupCache and clearListedCache ignore it.
	 */
	private boolean enableCache = true;
	private GroupRedisCache groupRedisCache;
	/**
	 * Shared by all instances. It runs the reverse-member cache fills submitted by
	 * setCacheForMemberReverseMiss, apart from the three-thread threadpool that is registered with
	 * StatLog.
	 */
	public static ExecutorService threadPool = Executors.newFixedThreadPool(16);

	/**
	 * Returned by listGroupMemberReverse when nothing is left to list, so callers get an empty
	 * array rather than null in that case.
	 */
	private static final long[] EMPTY_GROUP_MEMBER_REVERSE = new long[0];
	/**
	 * Uid of the placeholder entry that keeps an empty reverse-member list present as a key.
	 * Readers put it in their map while parsing and then remove it.
	 */
	private static final long EMPTY_LIST_UID = -1;
	/**
	 * Gid reported for a reverse entry that carries only a uid.
	 */
	private static final long EMPTY_LIST_GID = -1;
	/**
	 * Separator between uid and gid inside one reverse-member cache entry.
	 */
	private static final String SPLIT = ",";
    /**
     * Picks the shape of new reverse-member entries: when open, addGroupMemberReverse writes
     * "fromUid,gid"; when closed, the bare fromUid. Readers and delGroupMemberReverse handle both
     * shapes.
     */
    public static final Switcher GROUP_MEMBER_REVERSE_NEW_SWITCHER;

	static {
		// register threadpool
		StatLog.registerExecutor("group_service_impl", threadpool);
        // Runs once at class load. The switch is registered open by default, and
        // addGroupMemberReverse reads it through isOpen on every call rather than keeping a copy.
        SwitcherManager swManager = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();
        GROUP_MEMBER_REVERSE_NEW_SWITCHER = swManager.registerSwitcher
                ("group.member.reverse.new.sw", true);
	}

	/**
	 * Counts at most one like per marker key while the marker lives. The first call increments the
	 * group's like counter and stores a marker keyed by toUid and groupId with a seven-day expiry;
	 * later calls return -1 without counting. Non-positive uids, or fromUid equal to toUid, also
	 * give -1. The marker key is built from toUid and groupId only.
	 */
	@Override
	public int incrGroupLikeCounter(long toUid, long fromUid, long groupId) {
		if (fromUid <= 0 || toUid <= 0 || fromUid == toUid) {
			return -1;
		}

		String iKey = StorageAble.getCacheKey(toUid, StorageAble.Type.group_like, "." + groupId);
		byte[] value = groupMemCache.get(iKey);
		if (null != value) {
			// in like info cache, return not-exists flag directly
			return -1;
		} else {
			int counter = 0;
			// do increment
			counter = counterService.incrGroupLikeCounter(groupId);
			// The marker bytes encode the new counter value. If encoding yields null no marker is
			// written, so the next call will count again.
			value = GroupUtil.groupLikeToBytes(counter);
			if (null != value) {
				groupMemCache.set(iKey, value, GROUP_LIKE_FREQUENCY_DATE);
			}

			return counter;
		}

	}

	/**
	 * fromUid is only validated, not used in the lookup; the count comes from counterService by
	 * groupId, and -1 means invalid input.
	 */
	@Override
	public int getGroupLikeCounters(long fromUid, long groupId) {

		if (fromUid <= 0 || groupId <= 0) {
			return -1;
		}

		Integer counter = counterService.getGroupLikeCounter(groupId);

		return counter;
	}

	/**
	 * Null or empty input returns a new empty mutable map without calling counterService.
	 */
	@Override
	public Map<Long, Integer> getGroupLikeCounters(long[] groupIds) {
		if (null == groupIds || groupIds.length == 0) {
			return new HashMap<Long, Integer>();
		}
		return counterService.getGroupLikeCounters(groupIds);
	}

	/**
	 * Same checks as getGroupLikeCounters, but the value is the group's member count from
	 * counterService. fromUid is used only for validation.
	 */
	@Override
	public int getGroupMemberCounters(long fromUid, long groupId) {

		if (fromUid <= 0 || groupId <= 0) {
			return -1;
		}

		Integer counter = counterService.getGroupMemberCounter(groupId);

		return counter;
	}

	/**
	 * Maps a user's mbtype and mbrank to a member limit. A null user gives 0.
	 */
	@Override
	public int getGroupMemberLimitByUserType(SinaUser sinaUser) {
		int result = 0;

		if (sinaUser == null) {
			return result;
		}
		int count = 200;
		int rangeFirst = 300;
		int rangeSecond = 500;
		int rangeThird = 800;
		int rangeFourth = 1000;

		// Types 0, 2 and 14 get the flat 200 whatever their rank. Type 12 uses the higher table
		// (ranks 1–3: 500, 4–5: 800, 6: 1000) and any other type the lower one (300, 500, 800); a
		// rank outside 1..6 leaves the result at 0. Example: type 12 rank 4 gives 800, and type 7
		// rank 4 gives 500.
		if (sinaUser.mbtype != 0 && sinaUser.mbtype != 2 && sinaUser.mbtype != 14) {
			if (sinaUser.mbtype == 12) {
				switch (sinaUser.mbrank) {
				case 1:
					result = rangeSecond;
					break;
				case 2:
					result = rangeSecond;
					break;
				case 3:
					result = rangeSecond;
					break;
				case 4:
					result = rangeThird;
					break;
				case 5:
					result = rangeThird;
					break;
				case 6:
					result = rangeFourth;
					break;
				default:
					break;
				}
			} else {
				switch (sinaUser.mbrank) {
				case 1:
					result = rangeFirst;
					break;
				case 2:
					result = rangeFirst;
					break;
				case 3:
					result = rangeFirst;
					break;
				case 4:
					result = rangeSecond;
					break;
				case 5:
					result = rangeSecond;
					break;
				case 6:
					result = rangeThird;
					break;
				default:
					break;
				}

			}
		} else {
			result = count;
		}
		return result;
	}

	/**
	 * Null or empty input returns an empty map; otherwise all counts come from one counterService
	 * call.
	 */
	@Override
	public Map<Long, Integer> getGroupMemberCounters(long[] groupIds) {
		if (null == groupIds || groupIds.length == 0) {
			return new HashMap<Long, Integer>();
		}
		return counterService.getGroupMemberCounters(groupIds);
	}

	/**
	 * Pages through the full ungrouped-friend list from doGetUnGroupedMembersUids. The cursor is
	 * an offset into that list: -1 means the first page, and any other negative value, a
	 * non-positive count or a non-positive uid gives the default result.
	 */
	@Override
	public AttentionResult<long[]> getUnGroupedMembersUids(long fromUid, long cursor, int count) {
		if (fromUid <= 0 || count <= 0) {
			return AttentionResult.DEFAULT_ATTENTION_IDS_RESULT;
		}

		if (cursor < 0) {
			if (cursor != -1L) {
				return AttentionResult.DEFAULT_ATTENTION_IDS_RESULT;
			} else {
				// first page
				cursor = 0;
			}
		}

		AttentionResult<long[]> ids = doGetUnGroupedMembersUids(fromUid);
		if (null != ids) {
			if (ids.getTotalNumber() >= 0) {
				// continue skip some of the result from cursor
				long[] allIds = ids.getAttentions();
				int total = allIds.length;
				int cursorValue = (int) cursor;
				// Example: 10 ids, cursor 8, count 5. fetchSize is 2, so count drops to 2, the
				// next cursor becomes CURSOR_NO_RECORD, and ids 8 and 9 are returned. With cursor
				// 0 and count 5 the next cursor is 5. A cursor at or past the end falls through to
				// the default result.
				int fetchSize = total - cursorValue;
				if (fetchSize > 0) {
					if (count > fetchSize) {
						count = fetchSize;
						// last page
						ids.setNextCursor(Constants.CURSOR_NO_RECORD);
					} else {
						ids.setNextCursor(cursorValue + count);
					}

					long[] fetchIds = new long[count];
					System.arraycopy(allIds, cursorValue, fetchIds, 0, count);

					// The object from doGetUnGroupedMembersUids is reused, with its id array
					// replaced by the page.
					ids.setAttentions(fetchIds);

					return ids;
				}
			}
		}

		return AttentionResult.DEFAULT_ATTENTION_IDS_RESULT;
	}

	/**
	 * Returns the friends of fromUid that are in none of fromUid's groups, in friend-list order.
	 * Only the case where the user has groups and a non-empty friend list is cached. A user with
	 * no groups gets the whole friend list, recomputed on each call.
	 */
	protected AttentionResult<long[]> doGetUnGroupedMembersUids(long fromUid) {

		String unGroupKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_ungroup);

		byte[] value = groupMemCache.get(unGroupKey);
		AttentionResult<long[]> result = null;

		if (null != value) {
			ApiLogger.debug("hit MC for getUnGroupedMembersUids");
			result = GroupUtil.parseUnGroupFromBytes(value);
			if (null != result) {
				return result;
			}
		}

		// find out if the user has any groups
		long[] groupIds = getGroupsId(fromUid);
		if (null != groupIds && groupIds.length > 0) {

			// retrieve friends
			long[] friends = friendService.getFriendUids(fromUid, false);

			if (friends.length > 0) {

				// Maps each friend uid to its position in the friend list, so that the original
				// order can be restored after grouped uids are removed.
				Map<Long, Integer> friendsMap = new HashMap<Long, Integer>(friends.length);

				for (int i = 0; i != friends.length; i++) {
					friendsMap.put(friends[i], i);
				}

				// retrieve group users
				Set<Long> toUidSet = groupDao.getGroupMember(fromUid);

				// groupDao.getGroupMember gives the uids placed in fromUid's groups; removing them
				// leaves only ungrouped friends. Grouped uids that are not friends are not keys,
				// so their removal changes nothing.
				for (long touid : toUidSet) {
					friendsMap.remove(touid);
				}

				// index of left UIDs
				int[] indexes = new int[friendsMap.size()];
				// get values from hash map,there are what we want
				Iterator<Integer> iter = friendsMap.values().iterator();
				int i = 0;
				while (iter.hasNext()) {
					Integer ixd = iter.next();
					indexes[i] = ixd;
					i++;
				}

				// order by index of friend
				Arrays.sort(indexes);

				long[] r = new long[indexes.length];

				for (int i1 = 0; i1 != indexes.length; i1++) {
					r[i1] = friends[indexes[i1]];
				}

				AttentionResult<long[]> rAR = new AttentionResult<long[]>(r, 0, r.length);

				byte[] bytes = GroupUtil.unGroupToBytes(rAR);

				if (null != bytes) {
					// Stored without an explicit expiry. Member adds and removes delete this key
					// through clearUnGroupCache, so the next read rebuilds it.
					groupMemCache.set(unGroupKey, bytes);
				}
				return rAR;

			} else {
				// empty friends
				return new AttentionResult<long[]>(new long[0], Constants.CURSOR_NO_RECORD, 0);
			}

		} else {
			// empty groups
			long[] uids = friendService.getFriendUids(fromUid, false);
			// A null friend list becomes an empty array here, so callers always get a result with
			// an array.
			if (null == uids) {
				uids = new long[0];
			}
			return new AttentionResult<long[]>(uids, 0, uids.length);
		}
	}

	/**
	 * Same offset paging as getUnGroupedMembersUids, applied to the full member id list of one
	 * group. When the group has no stored member record, or the cursor is at or past the end, the
	 * default result is returned.
	 */
	@Override
	public AttentionResult<long[]> getGroupMembersUids(long fromUid, long groupId, long cursor, int count) {

		AttentionResult<long[]> all = getGroupMembersUids(fromUid, groupId);

		if (null != all) {
			long[] ids = all.getAttentions();
			int total = ids.length;

			if (cursor < 0) {
				if (cursor != -1L) {
					return AttentionResult.DEFAULT_ATTENTION_IDS_RESULT;
				} else {
					// first page
					cursor = 0;
				}
			}

			// continue skip some of the result from cursor
			int cursorValue = (int) cursor;
			int fetchSize = total - cursorValue;
			if (fetchSize > 0) {
				if (count > fetchSize) {
					count = fetchSize;
					// last page
					all.setNextCursor(Constants.CURSOR_NO_RECORD);
				} else {
					all.setNextCursor(cursorValue + count);
				}

				long[] fetchIds = new long[count];
				System.arraycopy(ids, cursorValue, fetchIds, 0, count);

				// all is built anew by the unpaged getGroupMembersUids on each call, so replacing
				// its ids affects no other caller.
				all.setAttentions(fetchIds);

				return all;
			}
		}

		return AttentionResult.DEFAULT_ATTENTION_IDS_RESULT;
	}

	/**
	 * Pages over the members of one group that GraphUtil.isUid rejects, keeping member-list order.
	 * The total number is the count of those ids before paging. A negative cursor starts at 0; a
	 * cursor at or past the end returns an empty page with CURSOR_NO_RECORD. A non-positive count
	 * throws E_PARAM_ERROR.
	 */
	@Override
	public AttentionResult<long[]> getGroupPageMembersUids(long fromUid, long groupId, int cursor, int count) {
		if (count <= 0)
			throw new WeiboApiException(ExcepFactor.E_PARAM_ERROR);

		AttentionResult<long[]> result = new AttentionResult<long[]>();

		AttentionResult<long[]> allMembers = getGroupMembersUids(fromUid, groupId);
		if (null == allMembers || null == allMembers.getAttentions()) {
			return AttentionResult.DEFAULT_ATTENTION_IDS_RESULT;
		}

		List<Long> pageIds = new LinkedList<Long>();

		for (long id : allMembers.getAttentions()) {
			if (!GraphUtil.isUid(id)) {
				pageIds.add(id);
			}
		}

		result.setTotalNumber(pageIds.size());

		if (cursor < 0) {
			cursor = 0;
		}

		int fetchSize = pageIds.size() - cursor;
		if (fetchSize > 0) {
			if (count > fetchSize) {
				count = fetchSize;
				result.setNextCursor(Constants.CURSOR_NO_RECORD);
			} else {
				result.setNextCursor(cursor + count);
			}
			long[] resultAtts = new long[count];
			// The whole filtered list is turned into an array before the page is copied out.
			// Example: 7 matching ids, cursor 5, count 3: fetchSize is 2, so 2 ids are copied and
			// the next cursor is CURSOR_NO_RECORD.
			System.arraycopy(ArrayUtil.toLongArr(pageIds), cursor, resultAtts, 0, count);

			result.setAttentions(resultAtts);
		} else {
			result.setNextCursor(Constants.CURSOR_NO_RECORD);
			result.setAttentions(new long[0]);
		}
		return result;
	}

	/**
	 * Mirror of getGroupPageMembersUids that keeps the ids GraphUtil.isUid accepts. Paging, totals
	 * and the error on a non-positive count behave the same.
	 */
	@Override
	public AttentionResult<long[]> getGroupUserMembersUids(long fromUid, long groupId, int cursor, int count) {
		if (count <= 0) {
			throw new WeiboApiException(ExcepFactor.E_PARAM_ERROR);
		}

		AttentionResult<long[]> result = new AttentionResult<long[]>();

		AttentionResult<long[]> allMembers = getGroupMembersUids(fromUid, groupId);
		if (null == allMembers || null == allMembers.getAttentions()) {
			return AttentionResult.DEFAULT_ATTENTION_IDS_RESULT;
		}

		List<Long> userIds = new LinkedList<Long>();

		for (long id : allMembers.getAttentions()) {
			if (GraphUtil.isUid(id)) {
				userIds.add(id);
			}
		}

		result.setTotalNumber(userIds.size());

		if (cursor < 0) {
			cursor = 0;
		}

		int fetchSize = userIds.size() - cursor;
		if (fetchSize > 0) {
			if (count > fetchSize) {
				count = fetchSize;
				result.setNextCursor(Constants.CURSOR_NO_RECORD);
			} else {
				result.setNextCursor(cursor + count);
			}
			long[] resultAtts = new long[count];
			System.arraycopy(ArrayUtil.toLongArr(userIds), cursor, resultAtts, 0, count);

			result.setAttentions(resultAtts);
		} else {
			result.setNextCursor(Constants.CURSOR_NO_RECORD);
			result.setAttentions(new long[0]);
		}
		return result;
	}

	/**
	 * Returns all member uids of one group, in the order of the cached or stored member list. A
	 * cached entry that fails to decode is treated as a miss. Returns null when the DAO has no
	 * member record; that null is not cached, so each such call reaches the DAO.
	 */
	@Override
	public AttentionResult<long[]> getGroupMembersUids(long fromUid, long groupId) {

		String memberKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_gid_members, "." + groupId);

		byte[] value = groupMemCache.get(memberKey);

		GroupMember members = null;
		long[] ids = null;
		AttentionResult<long[]> result = null;

		if (null != value) {
			ApiLogger.debug("hit MC for getGroupMembersUids");
			members = GroupUtil.parseGroupMemberFromBytes(value);

			if (null != members) {
				GroupMember.Member[] mems = members.getGroupMembers();
				ids = new long[mems.length];

				for (int i = 0; i != mems.length; i++) {
					ids[i] = mems[i].getToUid();
				}
				return new AttentionResult<long[]>(ids, 0, ids.length);
			}

		}
		members = groupDao.getGroupMembers(fromUid, groupId);

		if (null != members) {
			GroupMember.Member[] mems = members.getGroupMembers();
			ids = new long[mems.length];

			for (int i = 0; i != mems.length; i++) {
				ids[i] = mems[i].getToUid();
			}

			result = new AttentionResult<long[]>(ids, 0, ids.length);

			value = GroupUtil.groupMemberToBytes(members);

			// here we don't care if it is successful
			groupMemCache.set(memberKey, value);
		}
		return result;
	}

	/**
	 * Returns the group ids the DAO lists under toUid when queried with both uids. The cache key
	 * is built from toUid with fromUid as suffix. clearListedCache,
	 * clearToUidsListedCacheInFromUid and clearUserMembersListedCache delete that same key when
	 * toUid's membership in fromUid's groups changes.
	 */
	@Override
	public long[] getUserListedGroups(long fromUid, long toUid) {
		// first try cache

		String listedKey = StorageAble.getCacheKey(toUid, StorageAble.Type.group_listed, "." + fromUid);

		byte[] value = groupMemCache.get(listedKey);

		if (null != value) {
			ApiLogger.debug("hit MC for getUserListedGroups");
			AttentionResult<long[]> result = GroupUtil.parseGroupListedFromBytes(value);
			if (null != result) {

				return result.getAttentions();
			}
		}

		Map<Long, List<Long>> listed = null;

		try {

			listed = groupDao.getListedGroups(new Long[] { fromUid, toUid });

			// A null map, or a DataAccessException (logged below), ends in an empty array, and
			// nothing is cached in that case.
			if (null != listed) {
				List<Long> listedIdsList = listed.get(toUid);
				long[] listedIds = ArrayUtil.toLongArr(listedIdsList);
				AttentionResult<long[]> result = new AttentionResult<long[]>(listedIds, 0,
						listedIds.length);

				value = GroupUtil.groupListedToBytes(result);

				if (null != value) {
					groupMemCache.set(listedKey, value);
				}

				return listedIds;
			}

		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(64).append("getUserListedGroups failed for fromUid ").append(fromUid)
					.append(" toUid ").append(toUid), de);
		}

		return new long[0];
	}

	/**
	 * Returns the stored reason for each requested uid that is a member of the group; uids not in
	 * the group are absent from the map. It works from the same member-list entry as
	 * getGroupMembersUids and loads and caches that entry on a miss.
	 */
	@Override
	public Map<Long, String> getGroupMembersReasons(long fromUid, long groupId, long[] toUids) {

		Map<Long, String> result = new HashMap<Long, String>();

		String memberKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_gid_members, "." + groupId);

		byte[] members = groupMemCache.get(memberKey);

		// A set makes each membership test constant time instead of scanning toUids for every
		// member.
		Set<Long> toUidsSet = new HashSet<Long>();

		for (long l : toUids) {
			toUidsSet.add(l);
		}

		if (null != members) {

			GroupMember member = GroupUtil.parseGroupMemberFromBytes(members);

			if (null != member) {
				GroupMember.Member[] mems = member.getGroupMembers();

				if (null != mems) {
					for (GroupMember.Member m : mems) {
						if (toUidsSet.contains(m.getToUid())) {
							result.put(m.getToUid(), m.getReason());
						}
					}
				}
			}

			// On a cache hit the result is returned even when the bytes fail to decode, so an
			// undecodable entry yields an empty map rather than a DAO read.
			return result;
		}

		GroupMember gm = groupDao.getGroupMembers(fromUid, groupId);

		if (null != gm) {
			// first put in cache
			String key = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_gid_members, "." + groupId);
			byte[] value = GroupUtil.groupMemberToBytes(gm);
			if (null != value) {
				groupMemCache.set(key, value);
			}

			// get refer to given toUids
			GroupMember.Member[] mbs = gm.getGroupMembers();

			if (null != mbs) {
				for (GroupMember.Member m : mbs) {
					if (toUidsSet.contains(m.getToUid())) {
						result.put(m.getToUid(), m.getReason());
					}
				}
			}

		}

		return result;
	}

	/**
	 * Returns one group with picId set from groupDao.getGroupFirstMember. A cache hit returns
	 * whatever the bytes decode to, possibly null, without touching the DAO. Non-positive ids give
	 * null.
	 */
	@Override
	public GroupInfo.Group getGroup(long fromUid, long groupId) {

		if (fromUid <= 0 || groupId <= 0) {
			return null;
		}

		String aKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_gid_info, "." + groupId);

		GroupInfo.Group group = null;

		byte[] value = groupMemCache.get(aKey);

		if (null != value) {
			ApiLogger.debug("hit MC when getGroup");
			// get information from cache
			group = GroupUtil.parseGroupFromBytes(value);
			return group;
		}

		// If either DAO call throws DataAccessException, it is logged and group is returned as
		// assigned so far, uncached: null if the first call failed, or a group whose picId was not
		// set if the second did.
		try {

			group = groupDao.getGroupById(fromUid, groupId);
			if (null == group) {
				return null;
			}
			long picId = groupDao.getGroupFirstMember(fromUid, groupId);

			group.picId = picId;

			if (null != group) {

				value = GroupUtil.groupToBytes(group);
				if (null != value) {
					groupMemCache.set(aKey, value);
				}
			}

		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(64).append("getGroup failed for fromUid ").append(fromUid)
					.append(" groupId ").append(groupId), de);
		}

		return group;
	}

	/**
	 * Returns all groups of fromUid in saved order. On an index hit, the contents come in one
	 * batch from doGetBatchGroupsInCache. On a miss, the DAO list is reordered, each picId is
	 * filled with one getGroupFirstMember call per group, and both the index and every group's
	 * content are cached.
	 */
	@Override
	public GroupInfo getGroups(long fromUid) {
		if (fromUid <= 0) {
			return null;
		}

		GroupInfo info = null;

		String aKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_uids);

		byte[] value = groupMemCache.get(aKey);

		if (null != value) {

			ApiLogger.debug("hit MC getGroups");
			// get index from cache
			GroupInfo.GroupIndex index = GroupUtil.parseGroupIndexFromBytes(value);

			if (null != index) {
				long groupIds[] = index.getGroupIds();
				info = doGetBatchGroupsInCache(fromUid, groupIds);
				return info;
			}

		}

		try {
			info = groupDao.getGroups(fromUid);
			if (null != info) {
				if (null != info.getGroups()) {
					List<GroupInfo.Group> groups = info.getGroups();
					int count = groups.size();
					if (count > 0) {
						// orderGroups puts groups that have a saved position first, in that order,
						// and appends the rest in DAO order.
						LinkedList<Long> order = groupDao.getGroupsOrder(fromUid);
						groups = orderGroups(order, groups);
						info.setGroups(groups);
						count = groups.size();
					}

					long[] groupIds = new long[count];

					GroupInfo.Group.GroupStatus[] statuses = new GroupInfo.Group.GroupStatus[count];

					long[] pics = new long[count];

					int i = 0;

					for (GroupInfo.Group g : groups) {
						groupIds[i] = g.id;
						statuses[i] = GroupInfo.Group.GroupStatus.getValueRepresentGroupStatus(g.status);

						long pic = groupDao.getGroupFirstMember(fromUid, g.id);

						g.picId = pic;

						pics[i] = pic;

						i++;
					}

					// The index keeps ids, statuses and pictures in parallel arrays. Every later
					// patch of the index must change all three at the same slot to keep them
					// aligned.
					GroupInfo.GroupIndex index = new GroupInfo.GroupIndex(groupIds, statuses, pics, count);

					byte[] indexBytes = GroupUtil.groupIndexToBytes(index);
					if (null != indexBytes) {
						groupMemCache.set(aKey, indexBytes);
					}

					byte[] contentBytes = null;

					// Content entries are written here as well, so a following getGroups hit finds
					// them through doGetBatchGroupsInCache without another DAO read.
					for (GroupInfo.Group g : groups) {
						String contentKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_gid_info,
								"." + g.id);
						contentBytes = GroupUtil.groupToBytes(g);
						if (null != contentBytes) {
							groupMemCache.set(contentKey, contentBytes);
						}
					}

				}

			}
		} catch (DataAccessException de) {
			ApiLogger.error("Get groups failed", de);
		}

		return info;

	}

	/**
	 * Builds a GroupInfo whose groups follow groupIds slot for slot. Cached contents fill their
	 * slots directly; missing or undecodable slots are loaded with one getGroupsByIds call and
	 * written back to the cache. Null or empty ids give an empty list.
	 */
	protected GroupInfo doGetBatchGroupsInCache(long fromUid, long[] groupIds) {

		GroupInfo info = new GroupInfo();

		if (null == groupIds || groupIds.length == 0) {
			info.setGroups(new ArrayList<GroupInfo.Group>());
			return info;
		}

		String[] keys = new String[groupIds.length];

		for (int i = 0; i != groupIds.length; i++) {
			keys[i] = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_gid_info, "." + groupIds[i]);
		}

		Map<String, byte[]> results = groupMemCache.getMulti(keys);

		// the indexes missing in cache
		List<Integer> index = new ArrayList<Integer>();

		if (null != results) {

			List<GroupInfo.Group> groups = new ArrayList<GroupInfo.Group>(keys.length);

			// initialize groups list
			for (int i = 0; i != keys.length; i++) {
				groups.add(null);
			}

			for (int i = 0; i != keys.length; i++) {

				byte[] b = results.get(keys[i]);

				if (null != b) {
					GroupInfo.Group g = GroupUtil.parseGroupFromBytes(b);
					if (null != g) {
						groups.set(i, g);
					} else {
						index.add(i);
					}
				} else {
					index.add(i);
				}
			}
			if (!index.isEmpty()) {
				// get left groups from dao
				Long[] gids = new Long[index.size()];
				int i = 0;
				for (int slot : index) {
					long gid = groupIds[slot];
					gids[i] = gid;
					i++;
				}
				// residual.get(i) is paired with the i-th missing slot, so this relies on
				// getGroupsByIds returning one group per id in the order of gids. Example: ids [4,
				// 5, 6] with 5 missing give index [1] and gids [5], and residual.get(0) lands in
				// slot 1.
				List<GroupInfo.Group> residual = groupDao.getGroupsByIds(fromUid, gids);

				for (i = 0; i != gids.length; i++) {

					// fill group list in original order
					int missIndex = index.get(i);
					GroupInfo.Group g = residual.get(i);
					groups.set(missIndex, g);

					String key = keys[missIndex];
					byte[] temp = GroupUtil.groupToBytes(g);
					if (null != temp) {
						groupMemCache.set(key, temp);
					}
				}
			}

			info.setGroups(groups);

			return info;

		}

		// get all groups from dao

		Long[] groupIdsArr = new Long[groupIds.length];
		// Reached only when getMulti returned null. Every group is then loaded from the DAO and
		// cached by position, which assumes the same one-per-id, same-order result.
		for (int i = 0; i != groupIds.length; i++) {
			groupIdsArr[i] = groupIds[i];
		}

		List<GroupInfo.Group> totalGroups = groupDao.getGroupsByIds(fromUid, groupIdsArr);

		if (null != totalGroups) {
			// update cache
			for (int i = 0; i != totalGroups.size(); i++) {
				String key = keys[i];
				byte[] temp = GroupUtil.groupToBytes(totalGroups.get(i));
				if (null != temp) {
					groupMemCache.set(key, temp);
				}
			}

			info.setGroups(totalGroups);

			return info;
		}

		info.setGroups(new ArrayList<GroupInfo.Group>());
		return info;

	}

	/**
	 * Returns group ids in saved order from the cached index. On a miss it rebuilds and caches the
	 * index as getGroups does, including the per-group picture lookups, but caches no group
	 * contents. Returns null for a non-positive uid, when the DAO returns nothing, or after a
	 * DataAccessException.
	 */
	@Override
	public long[] getGroupsId(long fromUid) {
		if (fromUid <= 0) {
			return null;
		}
		long[] result = null;

		String aKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_uids);

		byte[] value = groupMemCache.get(aKey);

		if (null != value) {
			ApiLogger.debug("hit MC getGroupsId");
			// get index from cache
			GroupInfo.GroupIndex index = GroupUtil.parseGroupIndexFromBytes(value);

			if (null != index) {
				long groupIds[] = index.getGroupIds();
				result = groupIds;
				return result;
			}

		}

		try {
			GroupInfo info = groupDao.getGroups(fromUid);
			if (null != info) {
				if (null != info.getGroups()) {
					List<GroupInfo.Group> groups = info.getGroups();
					int count = groups.size();
					if (count > 0) {
						LinkedList<Long> order = groupDao.getGroupsOrder(fromUid);
						groups = orderGroups(order, groups);
						info.setGroups(groups);
						count = groups.size();
					}

					long[] groupIds = new long[count];

					GroupInfo.Group.GroupStatus[] statuses = new GroupInfo.Group.GroupStatus[count];

					long[] pics = new long[count];

					int i = 0;

					for (GroupInfo.Group g : groups) {
						groupIds[i] = g.id;
						statuses[i] = GroupInfo.Group.GroupStatus.getValueRepresentGroupStatus(g.status);

						long pic = groupDao.getGroupFirstMember(fromUid, g.id);

						g.picId = pic;

						pics[i] = pic;

						i++;
					}

					GroupInfo.GroupIndex index = new GroupInfo.GroupIndex(groupIds, statuses, pics, count);

					byte[] indexBytes = GroupUtil.groupIndexToBytes(index);
					if (null != indexBytes) {
						groupMemCache.set(aKey, indexBytes);
					}

					result = groupIds;
					return result;
				}

			}
		} catch (DataAccessException de) {
			ApiLogger.error("Get groups failed", de);
		}

		return result;
	}

	/**
	 * Filters the result of getGroups in place, keeping groups whose status value matches any
	 * entry of statuses; a null statuses keeps all. A null info, as for a non-positive uid, is
	 * returned as is.
	 */
	@Override
	public GroupInfo getGroupsByStatus(long fromUid, GroupInfo.Group.GroupStatus[] statuses) {

		GroupInfo info = getGroups(fromUid);

		if (null != info) {
			if (null == statuses) {
				return info;
			}

			if (null == info.getGroups()) {
				// can not be here
				info.setGroups(new ArrayList<GroupInfo.Group>());
			}

			List<GroupInfo.Group> groups = info.getGroups();
			// Removal goes through the iterator so the list can shrink while it is traversed.
			Iterator<GroupInfo.Group> iter = groups.iterator();

			while (iter.hasNext()) {
				GroupInfo.Group g = iter.next();

				boolean exists = false;

				for (GroupInfo.Group.GroupStatus status : statuses) {
					if (g.status == status.getValue()) {
						exists = true;
						break;
					}
				}

				if (!exists) {
					iter.remove();
				}
			}
		}
		return info;
	}

	/**
	 * Like getGroupsByStatus, but works only on the index's parallel id and status arrays, so no
	 * group contents are loaded. Statuses are compared with equals against the values stored in
	 * the index. Returns all ids when statuses is null, and an empty array for a non-positive uid
	 * or a failed load.
	 */
	@Override
	public long[] getGroupsIdsByStatus(long fromUid, GroupInfo.Group.GroupStatus[] statuses) {

		if (fromUid <= 0) {
			return new long[0];
		}

		List<Long> result = new ArrayList<Long>();

		String aKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_uids);

		byte[] value = groupMemCache.get(aKey);

		if (null != value) {
			ApiLogger.debug("hit MC getGroupsId");
			// get index from cache
			GroupInfo.GroupIndex index = GroupUtil.parseGroupIndexFromBytes(value);

			if (null != index) {
				// calculate here
				long groupIds[] = index.getGroupIds();
				if (null == statuses) {
					return groupIds;
				}
				GroupInfo.Group.GroupStatus[] stats = index.getStatuses();

				// stats[i] and groupIds[i] describe the same group, so the kept id comes from the
				// matching slot. Example: ids [11, 12] with statuses [S1, S2] and filter [S2] give
				// [12].
				for (int i = 0; i != stats.length; i++) {
					boolean exists = false;
					for (GroupInfo.Group.GroupStatus gs : statuses) {
						if (stats[i].equals(gs)) {
							exists = true;
							break;
						}
					}
					if (exists) {
						result.add(groupIds[i]);
					}
				}

				return ArrayUtil.toLongArr(result);

			}

		}

		try {
			// This miss path applies the saved group order, as getGroups and getGroupsId do, so
			// the index written here holds ids in the saved order.
			GroupInfo info = groupDao.getGroups(fromUid);
			if (null != info) {
				if (null != info.getGroups()) {
					List<GroupInfo.Group> groups = info.getGroups();
					int count = groups.size();
					if (count > 0) {
						LinkedList<Long> order = groupDao.getGroupsOrder(fromUid);
						groups = orderGroups(order, groups);
						info.setGroups(groups);
						count = groups.size();
					}

					long[] groupIds = new long[count];

					GroupInfo.Group.GroupStatus[] stats = new GroupInfo.Group.GroupStatus[count];
					long[] pics = new long[count];

					int i = 0;

					for (GroupInfo.Group g : groups) {
						groupIds[i] = g.id;
						stats[i] = GroupInfo.Group.GroupStatus.getValueRepresentGroupStatus(g.status);

						long pic = groupDao.getGroupFirstMember(fromUid, g.id);
						g.picId = pic;
						pics[i] = pic;
						i++;
					}

					GroupInfo.GroupIndex index = new GroupInfo.GroupIndex(groupIds, stats, pics, count);

					byte[] indexBytes = GroupUtil.groupIndexToBytes(index);
					if (null != indexBytes) {
						groupMemCache.set(aKey, indexBytes);
					}

					if (null == statuses) {
						return groupIds;
					}

					for (i = 0; i != stats.length; i++) {
						boolean exists = false;
						for (GroupInfo.Group.GroupStatus gs : statuses) {
							if (stats[i].equals(gs)) {
								exists = true;
								break;
							}
						}
						if (exists) {
							result.add(groupIds[i]);
						}
					}

					return ArrayUtil.toLongArr(result);

				}

			}
		} catch (DataAccessException de) {
			ApiLogger.error("Get groups failed", de);
		}

		return ArrayUtil.toLongArr(result);
	}

	/**
	 * Returns the ids in groupIds that are among the groups of user id according to getGroupsId,
	 * each once. The smaller set is iterated and the larger probed. Example: owned {1, 2, 3} and
	 * asked [2, 2, 9] give sets {1, 2, 3} and {2, 9}, and the result is [2]. Output follows
	 * HashSet order, not input order.
	 */
	@Override
	public long[] groupsBelongToUser(long id, long[] groupIds) {
		GenericUtil.checkNotNull(groupIds, "groupIds must not be null");

		if (groupIds.length == 0)
			return new long[0];

		long[] groupsCreatedByUser = getGroupsId(id);

		if (null == groupsCreatedByUser || groupsCreatedByUser.length == 0)
			return new long[0];

		List<Long> groupsBelongToUser = new ArrayList<Long>();

		Set<Long> groupsCreatedByUserSet = new HashSet<Long>();

		for (long groupCreatedByUser : groupsCreatedByUser) {
			groupsCreatedByUserSet.add(groupCreatedByUser);
		}

		Set<Long> groupIdsSet = new HashSet<Long>();

		for (long groupId : groupIds) {
			groupIdsSet.add(groupId);
		}

		if (groupsCreatedByUserSet.size() > groupIdsSet.size()) {
			for (long groupId : groupIdsSet) {
				if (groupsCreatedByUserSet.contains(groupId)) {
					groupsBelongToUser.add(groupId);
				}
			}
		} else {
			for (long groupCreatedByUser : groupsCreatedByUserSet) {
				if (groupIdsSet.contains(groupCreatedByUser)) {
					groupsBelongToUser.add(groupCreatedByUser);
				}
			}
		}

		return ArrayUtil.toLongArr(groupsBelongToUser);
	}

	/**
	 * Persists a group, adds it to the user's saved order, then caches its content and appends it
	 * to the cached index if that index exists and lacks the id. A missing index stays missing;
	 * the next getGroups or getGroupsId rebuilds it from the DAO, order included.
	 */
	@Override
	public boolean createGroup(long uid, GroupInfo.Group group) {

		boolean succ = false;

		if (null == group) {
			ApiLogger.error(new StringBuilder(128)
					.append("null parameter when invoking GroupTrinityServiceImpl.createGroup for fromUid ").append(uid));
			return false;
		}

		if (group.id <= 0 || group.uid <= 0 || null == group.name
				|| group.name.trim().isEmpty()) {
			ApiLogger.error(new StringBuilder(128).append("unexpected params when invoking GroupTrinityServiceImpl.createGroup for fromUid ")
							.append(uid).append(" group info ").append(group.toString()));
		}

		try {
			succ = groupDao.addGroup(uid, group);

			// add to group order, every group must belongs to order
			if (succ)
				groupDao.addGroupToOrder(uid, group.id);

			if (succ && enableCache) {

				String aKey = StorageAble.getCacheKey(uid, StorageAble.Type.group_uids);

				String contentKey = StorageAble.getCacheKey(uid, StorageAble.Type.group_gid_info, "." + group.id);

				byte[] content = GroupUtil.groupToBytes(group);

				if (null != content) {
					groupMemCache.set(contentKey, content);
				}

				byte[] value = groupMemCache.get(aKey);

				if (null != value) {
					GroupInfo.GroupIndex index = GroupUtil.parseGroupIndexFromBytes(value);

					if (null != index) {
						long[] gids = index.getGroupIds();
						GroupInfo.Group.GroupStatus[] statuses = index.getStatuses();
						long[] pics = index.getPics();

						int slot = ArrayUtils.indexOf(gids, group.id);
						if (-1 == slot) {

							long[] newGids = ArrayUtils.add(gids, group.id);
							GroupInfo.Group.GroupStatus[] newStatuses = (GroupInfo.Group.GroupStatus[]) ArrayUtils
									.add(statuses, GroupInfo.Group.GroupStatus
											.getValueRepresentGroupStatus(group.status));
							// The new slot's picture is 0 since a new group has no members yet.
							// Id, status and picture are each appended, so the three arrays stay
							// aligned.
							long[] newpics = ArrayUtils.add(pics, 0L);

							index.setGroupIds(newGids);
							index.setStatuses(newStatuses);
							index.setPics(newpics);
							index.setCount(index.getCount() + 1);

							value = GroupUtil.groupIndexToBytes(index);
							if (null != value) {
								// The shorter expiry applies to this patched index, while an index
								// rebuilt from the DAO is stored without one.
								groupMemCache.set(aKey, value, CACHE_EXPDATE_10M_DATE);
							}
						}
					}
				}
			}

			return succ;
		} catch (DataAccessException de) {
			// Any DataAccessException, including one from addGroupToOrder after addGroup
			// succeeded, is logged and turned into false.
			ApiLogger.error(new StringBuilder(128).append("createGroup failed for uid ").append(uid)
					.append(" group info ").append(group.toString()));
			return false;
		}

	}

	/**
	 * Persists a batch after siftGroups drops nulls and equal duplicates. It returns the DAO's
	 * count of added groups, or 0 for invalid input or a DataAccessException. When at least one
	 * was added, the batch joins the saved order. If an index is cached, each group is appended to
	 * it with picture 0 and each group's content is cached; with no cached index, neither kind of
	 * entry is written.
	 */
	@Override
	public int createGroups(long userId, GroupInfo groups) {

		int result = 0;

		if (null == groups || null == groups.getGroups() || groups.getGroups().size() == 0 || userId <= 0)
			return 0;

		List<GroupInfo.Group> siftedGroups = siftGroups(groups.getGroups());

		if (siftedGroups.size() == 0)
			return 0;

		GroupInfo siftedGroupInfo = new GroupInfo();
		siftedGroupInfo.setGroups(siftedGroups);

		try {
			result = groupDao.addGroups(userId, siftedGroupInfo);
			if (result > 0) {
				groupDao.addGroupsToOrder(userId, siftedGroupInfo);

				String groupIndexKey = StorageAble.getCacheKey(userId, StorageAble.Type.group_uids);
				byte[] bGroupIndex = groupMemCache.get(groupIndexKey);
				if (null != bGroupIndex) {

					GroupInfo.GroupIndex index = GroupUtil.parseGroupIndexFromBytes(bGroupIndex);

					if (null != index) {
						// The arrays are read again from index on each pass because the previous
						// pass replaced them with extended copies.
						for (GroupInfo.Group group : siftedGroups) {

							long[] gids = index.getGroupIds();
							GroupInfo.Group.GroupStatus[] statuses = index.getStatuses();
							long[] pics = index.getPics();

							long[] newGids = ArrayUtils.add(gids, group.id);
							GroupInfo.Group.GroupStatus[] newStatuses = (GroupInfo.Group.GroupStatus[]) ArrayUtils
									.add(statuses, GroupInfo.Group.GroupStatus.getValueRepresentGroupStatus(group.status));
							long[] newpics = ArrayUtils.add(pics, 0L);

							index.setGroupIds(newGids);
							index.setStatuses(newStatuses);
							index.setPics(newpics);
							index.setCount(index.getCount() + 1);

						}
						byte[] bValue = GroupUtil.groupIndexToBytes(index);
						if (null != bValue) {
							// set cache
							groupMemCache.set(groupIndexKey, bValue, CACHE_EXPDATE_10M_DATE);
						}
					}

					for (GroupInfo.Group group : siftedGroups) {
						String groupContentKey = StorageAble.getCacheKey(userId,
								StorageAble.Type.group_gid_info, "." + group.id);
						byte[] bContent = GroupUtil.groupToBytes(group);
						if (null != bContent) {
							// set cache
							groupMemCache.set(groupContentKey, bContent);
						}
					}
				}
			}
		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(128).append("createGroups failed for user").append(userId));
			return 0;
		}
		return result;
	}

	/**
	 * Deletes the cached ungrouped-friend list so doGetUnGroupedMembersUids recomputes it; the
	 * member add and remove paths call it after a successful DAO write. Returns what the cache
	 * delete reports, or false for a non-positive uid.
	 */
	@Override
	public boolean clearUnGroupCache(long fromUid) {
		if (fromUid <= 0) {
			return false;
		}
		// clear ungroup
		String unGroupKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_ungroup);
		boolean success = groupMemCache.delete(unGroupKey);
		return success;
	}

	/**
	 * Removes the group from the saved order, deletes the group, then deletes all its members by
	 * passing null as the member argument. Only the delGroup result decides the return value and
	 * whether caches are touched.
	 */
	@Override
	public boolean deleteGroup(long uid, long gid) {
		if (uid <= 0 || gid <= 0) {
			return false;
		}
		boolean succ = false;

		try {

			// remove from order
			groupDao.removeGroupFromOrder(uid, gid);

			succ = groupDao.delGroup(uid, gid);

			// remove group members
			groupDao.delMember(gid, uid, null);

			if (succ && enableCache) {

				String aKey = StorageAble.getCacheKey(uid, StorageAble.Type.group_uids);

				String memKey = StorageAble.getCacheKey(uid, StorageAble.Type.group_gid_members, "." + gid);

				String contentKey = StorageAble.getCacheKey(uid, StorageAble.Type.group_gid_info, "." + gid);

				groupMemCache.delete(contentKey);

				byte[] value = groupMemCache.get(aKey);

				if (null != value) {

					GroupInfo.GroupIndex index = GroupUtil.parseGroupIndexFromBytes(value);

					if (null != index) {

						// index exists, check if target gid exists in index
						// and remove it if exists
						if (index.getCount() > 0) {

							long[] gids = index.getGroupIds();
							// indexOf gives -1 when the index doesn't hold gid, and then the index
							// is left unchanged.
							int slot = ArrayUtils.indexOf(gids, gid);
							if (-1 != slot) {

								// The gid, its status and its pic are removed together, so the
								// arrays stay aligned.
								long[] newGids = ArrayUtils.removeElement(gids, gid);

								index.setGroupIds(newGids);
								index.setStatuses((GroupInfo.Group.GroupStatus[]) ArrayUtils.remove(index.getStatuses(), slot));
								index.setPics(ArrayUtils.remove(index.getPics(), slot));
								index.setCount(index.getCount() - 1);
								value = GroupUtil.groupIndexToBytes(index);
								if (null != value) {
									groupMemCache.set(aKey, value, CACHE_EXPDATE_10M_DATE);
								}
							}

						}

					}
				}
				// before delete the memkey, clear user self's members listed
				// cache first
				clearUserMembersListedCache(uid, gid);

				// The member key is deleted last because clearUserMembersListedCache reads the
				// member list from it to find each member whose listed entry must go.
				groupMemCache.delete(memKey);
			}

			return succ;
		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(64).append("deleteGroup failed for uid ").append(uid).append(" gid ")
					.append(gid));
			return false;
		}
	}

	/**
	 * Renames the group in the DAO and, if its content is cached, rewrites that entry with the new
	 * name. The index holds no names, so it is left alone.
	 */
	@Override
	public boolean changeGroupName(long uid, long gid, String groupName) {
		if (uid <= 0 || gid <= 0 || null == groupName || groupName.trim().isEmpty()) {
			return false;
		}
		boolean succ = false;

		try {

			succ = groupDao.updateGroupName(uid, gid, groupName);

			if (succ && enableCache) {
				String contentKey = StorageAble.getCacheKey(uid, StorageAble.Type.group_gid_info, "." + gid);

				byte[] value = groupMemCache.get(contentKey);
				if (null != value) {
					GroupInfo.Group group = GroupUtil.parseGroupFromBytes(value);
					group.name = groupName;
					value = GroupUtil.groupToBytes(group);
					if (null != value) {
						groupMemCache.set(contentKey, value);
					}
				}
			}

			return succ;

		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(64).append("changeGroupName failed for uid ").append(uid).append(" gid ")
					.append(gid).append(" groupname ").append(groupName), de);
			return false;
		}
	}

	/**
	 * Updates the status in the DAO and then in both cached places that hold it: the index slot
	 * for groupId and the group's content. A DataAccessException is logged and the method returns
	 * false.
	 */
	@Override
	public boolean changeGroupStatus(long fromUid, long groupId, GroupInfo.Group.GroupStatus status) {
		if (fromUid <= 0 || groupId <= 0 || null == status) {
			return false;
		}

		boolean succ = false;
		try {

			succ = groupDao.updateGroupStatus(fromUid, groupId, status.getValue());

			if (succ && enableCache) {

				// update status in cached index

				String aKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_uids);

				byte[] index = groupMemCache.get(aKey);

				if (null != index) {
					GroupInfo.GroupIndex info = GroupUtil.parseGroupIndexFromBytes(index);

					if (null != info) {
						if (info.getCount() > 0) {
							// find status and update it
							long[] gids = info.getGroupIds();
							int slot = ArrayUtils.indexOf(gids, groupId);
							if (-1 != slot) {
								GroupInfo.Group.GroupStatus[] statuses = info.getStatuses();
								// statuses is the index's own array, so assigning the slot changes
								// info before it is encoded again.
								statuses[slot] = status;

								index = GroupUtil.groupIndexToBytes(info);
								if (null != index) {
									groupMemCache.set(aKey, index, CACHE_EXPDATE_10M_DATE);
								}

							}
						}
					}
				}

				// update status in cached group content

				String contentKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_gid_info, "." + groupId);

				byte[] value = groupMemCache.get(contentKey);

				if (null != value) {
					GroupInfo.Group group = GroupUtil.parseGroupFromBytes(value);
					group.status = status.getValue();
					value = GroupUtil.groupToBytes(group);
					if (null != value) {
						groupMemCache.set(contentKey, value);
					}
				}
			}

		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(64).append("changeGroupStatus failed for fromUid ").append(fromUid)
					.append(" groupId ").append(groupId).append(" status ").append(status), de);
		}

		return succ;
	}

	/**
	 * Writes the whole group to the DAO, then copies description, display, name, picId, status and
	 * tags onto the cached content if that content is cached.
	 */
	@Override
	public boolean changeGroup(long fromUid, GroupInfo.Group groupInfo) {
		if (fromUid <= 0 || null == groupInfo || groupInfo.id <= 0) {
			return false;
		}

		boolean succ = false;

		try {

			succ = groupDao.updateGroup(fromUid, groupInfo);

			if (succ && enableCache) {

				long groupId = groupInfo.id;

				String contentKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_gid_info, "." + groupId);

				byte[] value = groupMemCache.get(contentKey);

				boolean needUpdate = false;

				if (null != value) {
					GroupInfo.Group group = GroupUtil.parseGroupFromBytes(value);

					group.description = groupInfo.description;
					group.display = groupInfo.display;
					group.name = groupInfo.name;
					group.picId = groupInfo.picId;

					// needUpdate is set only when the cached status differs from the new one, and
					// it alone decides whether the index's status slot is rewritten.
					if (group.status != groupInfo.status) {
						needUpdate = true;
						group.status = groupInfo.status;
					}

					group.tags = groupInfo.tags;

					value = GroupUtil.groupToBytes(group);
					if (null != value) {
						groupMemCache.set(contentKey, value);
					}
				}

				if (needUpdate) {
					String aKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_uids);

					byte[] index = groupMemCache.get(aKey);

					if (null != index) {
						GroupInfo.GroupIndex info = GroupUtil.parseGroupIndexFromBytes(index);

						if (null != info) {
							if (info.getCount() > 0) {
								// find status and update it
								long[] gids = info.getGroupIds();
								int slot = ArrayUtils.indexOf(gids, groupId);
								if (-1 != slot) {
									GroupInfo.Group.GroupStatus[] statuses = info.getStatuses();
									statuses[slot] = GroupInfo.Group.GroupStatus.getValueRepresentGroupStatus(groupInfo.status);

									index = GroupUtil.groupIndexToBytes(info);
									if (null != index) {
										groupMemCache.set(aKey, index, CACHE_EXPDATE_10M_DATE);
									}

								}
							}
						}

					}

				}

			}

		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(128).append("changeGroup failed for fromUid ").append(fromUid)
					.append(" groupInfo ").append(groupInfo.toString()), de);
		}

		return succ;
	}

	/**
	 * Stores a new order string and drops the cached index instead of patching it; the next index
	 * read rebuilds it through orderGroups with the new order.
	 */
	@Override
	public boolean createGroupOrder(long uid, String gids) {
		if (uid <= 0 || null == gids) {
			return false;
		}
		boolean succ = false;
		try {

			succ = groupDao.addGroupOrder(uid, gids);

			if (succ && enableCache) {

				// remove index in order to fill order and default id list
				String aKey = StorageAble.getCacheKey(uid, StorageAble.Type.group_uids);

				groupMemCache.delete(aKey);
			}
			return succ;
		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(128).append("createGroupOrder failed for uid ").append(uid)
					.append(" gids ").append(gids), de);
			return false;
		}
	}

	/**
	 * Reads the current order to choose between adding and updating: an empty list means none is
	 * stored yet, and null returns false. On success the cached index is dropped so it is rebuilt
	 * in the new order.
	 */
	@Override
	public boolean updateGroupOrder(long uid, String gids) {
		if (uid <= 0 || null == gids) {
			return false;
		}
		boolean succ = false;

		LinkedList<Long> orders = null;
		try {
			orders = groupDao.getGroupsOrder(uid);

			if (null == orders) {
				return false;
			}

			if (orders.isEmpty()) {
				// add order
				succ = groupDao.addGroupOrder(uid, gids);

			} else {
				// update order
				succ = groupDao.updateGroupOrder(uid, gids);
			}

			if (succ && enableCache) {

				// remove index in order to fill order and default id list
				String aKey = StorageAble.getCacheKey(uid, StorageAble.Type.group_uids);

				groupMemCache.delete(aKey);
			}

			return succ;

		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(128).append("updateGroupOrder failed for uid ").append(uid)
					.append(" gids ").append(gids), de);
			return false;
		}
	}

	/**
	 * Drops the cached index whenever caching is on, without checking the uid, so the next read
	 * rebuilds it in saved order.
	 */
	@Override
	public void clearGroupOrderMC(long uid) {
		if (enableCache) {
			String aKey = StorageAble.getCacheKey(uid, StorageAble.Type.group_uids);
			groupMemCache.delete(aKey);
		}
	}

	/**
	 * Deletes the saved order and, on success, the cached index, so the next read rebuilds the
	 * index from what the DAO then reports.
	 */
	@Override
	public boolean destroyGroupOrder(long uid) {
		if (uid <= 0) {
			return false;
		}

		boolean succ = false;
		try {

			succ = groupDao.delGroupOrder(uid);

			if (succ && enableCache) {
				String aKey = StorageAble.getCacheKey(uid, StorageAble.Type.group_uids);
				groupMemCache.delete(aKey);
			}

			return succ;
		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(64).append("destroyGroupOrder failed for uid ").append(uid), de);
			return false;
		}
	}

	/**
	 * Deletes the listed entry of each toUid for fromUid, using the same key layout as
	 * getUserListedGroups. It always returns true, and toUids must be non-null.
	 */
	protected boolean clearToUidsListedCacheInFromUid(long fromUid, long[] toUids) {
		String[] listedKeys = new String[toUids.length];
		int i = 0;

		for (long toUid : toUids) {
			listedKeys[i++] = StorageAble.getCacheKey(toUid, StorageAble.Type.group_listed, "." + fromUid);
		}

		for (i = 0; i != listedKeys.length; i++) {
			groupMemCache.delete(listedKeys[i]);
		}

		return true;
	}

	/**
	 * Adds several members to one group. After a positive DAO count it clears the ungrouped list
	 * and prepends to the cached member list each member not already in it by Member.equals. It
	 * then writes that list with the ten-minute expiry, sets the group's member counter to the
	 * list's length, and clears each added uid's listed entry.
	 */
	@Override
	public boolean addGroupMember(long groupId, long fromUid, GroupMember.Member[] toUids, long addTime) {

		if (groupId <= 0 || fromUid <= 0 || null == toUids || toUids.length == 0) {
			return false;
		}
		int result = 0;
		try {

			result = groupDao.addMember(groupId, fromUid, toUids, addTime);

			if (result > 0 && enableCache) {
				clearUnGroupCache(fromUid);

				String memKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_gid_members, "." + groupId);

				byte[] value = groupMemCache.get(memKey);

				if (null != value) {
					GroupMember members = GroupUtil.parseGroupMemberFromBytes(value);

					if (null != members) {
						GroupMember.Member[] mems = members.getGroupMembers();

						for (GroupMember.Member m : toUids) {
							// contains checks the array as it was before this loop. Example:
							// cached [a, b] and adding [c, a] puts c in front, giving [c, a, b]; a
							// is skipped and the counter becomes 3.
							if (!ArrayUtils.contains(mems, m)) {
								// add
								GroupMember.Member[] newMems = (GroupMember.Member[]) ArrayUtils.add(
										members.getGroupMembers(), 0, m);
								members.setGroupMembers(newMems);
							}
						}

						value = GroupUtil.groupMemberToBytes(members);
						if (null != value) {
							groupMemCache.set(memKey, value, CACHE_EXPDATE_10M_DATE);
							// The counter is set from the cached list rather than incremented, so
							// it changes only when that list was cached and encoded.
							counterService.setGroupMemberCounter(groupId, members.getGroupMembers().length);
						}
					}
				}

				long[] toUidsArr = new long[toUids.length];
				for (int i = 0; i != toUids.length; i++) {
					toUidsArr[i] = toUids[i].getToUid();
				}

				clearToUidsListedCacheInFromUid(fromUid, toUidsArr);
			}

			return result > 0;

		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(128).append("addGroupMember failed for groupId ").append(groupId)
					.append(" fromUid ").append(fromUid).append(" toUids ")
					.append(convertToUidsToPrintableString(toUids)).append(" addtime ").append(addTime), de);
			return false;
		}

	}

	/**
	 * Delegates to the uid-and-reason overload with the member's uid and reason.
	 */
	@Override
	public boolean addGroupMember(long groupId, long fromUid, GroupMember.Member member, long addTime) {
		return addGroupMember(groupId, fromUid, member.getToUid(), member.getReason(), addTime);
	}

	/**
	 * Adds one member. After DAO success it clears fromUid's ungrouped list, prepends the member
	 * to the group's cached list if one is cached, and clears toUid's listed entry for fromUid.
	 * Equal or non-positive uids give false.
	 */
	@Override
	public boolean addGroupMember(long groupId, long fromUid, long toUid, String reason, long addTime) {
		if (groupId < 0 || fromUid <= 0 || toUid <= 0 || fromUid == toUid) {
			return false;
		}

		boolean succ = false;

		try {
			succ = groupDao.addMember(groupId, fromUid, toUid, reason, addTime);

			if (succ && enableCache) {
				clearUnGroupCache(fromUid);
				// add toUid to cached group members
				doAddMemberToGroup(fromUid, groupId, toUid, reason);
				// clear toUid's listed cache
				clearListedCache(toUid, fromUid);
			}
			return succ;
		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(128).append("addGroupMember failed for groupId ").append(groupId)
					.append(" fromUid ").append(fromUid).append(" reason ").append(reason).append(" addtime ")
					.append(addTime), de);
			ApiLogger.info(new StringBuilder(128).append("addGroupMember failed for groupId ").append(groupId)
					.append(" fromUid ").append(fromUid).append(" reason ").append(reason).append(" addtime ")
					.append(addTime).append(de.getMessage()));
			return false;
		}
	}

	@Override
	public boolean addGroupMember(long fromUid, Map<Long, GroupMember.Member[]> groupIdsMember, long addTime) {
		return false;
	}

	/**
	 * Adds one uid to several groups in a single DAO call; a null reason is stored as an empty
	 * string. The cache steps match the single-group overload, with the member-list patch repeated
	 * for each group id.
	 */
	@Override
	public boolean addGroupMember(long[] groupIds, long fromUid, long toUid, String reason, long addTime) {
		if (null == groupIds || fromUid <= 0 || toUid <= 0 || fromUid == toUid) {
			return false;
		}

		int result = 0;

		if (null == reason) {
			reason = "";
		}

		try {
			result = groupDao.addMember(groupIds, fromUid, toUid, reason, addTime);

			if (result > 0 && enableCache) {
				clearUnGroupCache(fromUid);
				// add toUid to cached members of every group
				for (long groupId : groupIds) {
					doAddMemberToGroup(fromUid, groupId, toUid, reason);
				}
				// clear toUid's listed cache
				clearListedCache(toUid, fromUid);
			}
		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(128).append("addGroupMember failed for groupIds ")
					.append(convertLongArrayToPrintableString(groupIds)).append(" fromUid ").append(fromUid)
					.append(" reason ").append(reason).append(" addtime ").append(addTime), de);
			return false;
		}

		return result > 0;
	}

	/**
	 * Returns the raw member array, reasons included, from the cache or the DAO. A DAO result is
	 * cached without expiry, and null comes back when the DAO has no record.
	 */
	@Override
	public GroupMember.Member[] getGroupMembers(long fromUid, long groupId) {
		String memberKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_gid_members, "." + groupId);

		byte[] value = groupMemCache.get(memberKey);

		GroupMember members = null;
		if (value != null) {
			// try MC
			members = GroupUtil.parseGroupMemberFromBytes(value);
			if (members != null) {
				return members.getGroupMembers();
			}
		}

		members = groupDao.getGroupMembers(fromUid, groupId);

		if (members != null) {
			value = GroupUtil.groupMemberToBytes(members);
			groupMemCache.set(memberKey, value);
			return members.getGroupMembers();
		}
		return null;
	}

	/**
	 * Updates one member's reason in the DAO and in the cached member list; only the reason
	 * changes in the cache. A DataAccessException is logged and gives false.
	 */
	@Override
	public boolean updateGroupMember(long fromUid, long groupId, GroupMember.Member member) {
		if (fromUid <= 0 || groupId <= 0 || null == member || member.getToUid() <= 0) {
			return false;
		}

		boolean succ = false;

		try {
			succ = groupDao.updateMember(fromUid, groupId, member);

			if (enableCache) {
				doUpdateMemberFromGroup(fromUid, groupId, member);
			}

			return succ;
		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(128).append("updateGroupMember failed for groupId ").append(groupId)
					.append(" fromUid ").append(fromUid).append(" touid ").append(member.getToUid()), de);
			return false;
		}
	}

	/**
	 * Batch form of updateGroupMember: one DAO call for all members, then one rewrite of the
	 * cached list.
	 */
	@Override
	public boolean updateGroupMemberBatch(long fromUid, long groupId, GroupMember.Member[] members) {
		if (fromUid <= 0 || groupId <= 0 || null == members || members.length <= 0L) {
			return false;
		}

		boolean succ = false;

		try {
			succ = groupDao.updateMemberBatch(fromUid, groupId, members);
			if (enableCache) {
				doUpdateMemberFromGroupBatch(fromUid, groupId, members);
			}
			return succ;
		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(128).append("updateGroupMember failed for groupId= ").append(groupId)
					.append(",fromUid=").append(fromUid).append(",members= ").append(Arrays.asList(members)), de);
			return false;
		}
	}

	/**
	 * Removes one member. After DAO success it clears the ungrouped list, removes the uid from the
	 * cached member list, which may move the group picture, and clears toUid's listed entry.
	 */
	@Override
	public boolean removeGroupMember(long gid, long uid, long touid) {
		if (gid <= 0 || uid <= 0 || touid <= 0 || uid == touid) {
			return false;
		}

		boolean succ = false;

		try {
			succ = groupDao.delMember(gid, uid, touid);

			if (succ && enableCache) {
				clearUnGroupCache(uid);
				doRemoveMemberInGroup(uid, gid, touid);
				// clear toUid's listed cache
				clearListedCache(touid, uid);
			}

			return succ;
		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(128).append("removeGroupMember failed for gid ").append(gid)
					.append(" uid ").append(uid).append(" touid ").append(touid), de);
			return false;
		}
	}

	/**
	 * Removes several uids in one DAO call. The cache steps then run per uid, each rewriting the
	 * member list and possibly the picture.
	 */
	@Override
	public boolean removeGroupMember(long gid, long uid, long[] touids) {
		if (gid <= 0 || uid <= 0 || null == touids || touids.length == 0) {
			return false;
		}

		boolean succ = false;

		try {
			succ = groupDao.delMember(gid, uid, touids);

			if (succ && enableCache) {
				clearUnGroupCache(uid);
				for (long toUid : touids) {
					doRemoveMemberInGroup(uid, gid, toUid);
					// clear touid's listed cache
					clearListedCache(toUid, uid);
				}

			}

			return succ;
		} catch (DataAccessException de) {
			ApiLogger.error(new StringBuilder(128).append("removeGroupMember failed for gid ").append(gid)
					.append(" uid ").append(uid).append(" touids ").append(convertLongArrayToPrintableString(touids)),
					de);
			return false;
		}
	}

	/**
	 * Records the reverse relation for gid, toUid and fromUid, bumps the reverse counter, and
	 * appends to toUid's reverse list in groupRedisCache only when that list already exists with a
	 * length above 0. A missing list is left for a full fill by the read path instead of being
	 * started with a single entry.
	 */
	@Override
	public boolean addGroupMemberReverse(long gid, long toUid, long fromUid, long addTime, int flag) {
		if (gid <= 0 || toUid <= 0 || fromUid <= 0) {
			return false;
		}

		boolean result = false;

		try {

			result = groupDao.addMemberReverse(gid, toUid, fromUid, addTime, flag);

			if (result) {
				// group member reverse's number adds 1
				counterService.incrGroupMemberReverseCounter(toUid, flag);
				int len = groupRedisCache.groupMemberReverseCounter(toUid, flag);// 该用户缓存内的长度
				if (len > 0) {// 只有用户在缓存中才添加
					if (len == 1) {
						// 计数为1时缓存内只有占位标记，先删除占位标记
						groupRedisCache.delGroupMemberReverse(toUid, flag, "-1,-1");
					}
                    // Example: fromUid 42 and gid 7 are stored as "42,7" with the switch open, and
                    // as "42" with it closed.
                    if(GROUP_MEMBER_REVERSE_NEW_SWITCHER.isOpen()) {
                        groupRedisCache.addGroupMemberReverse(toUid, flag, fromUid + SPLIT + gid);
                    } else {
                        groupRedisCache.addGroupMemberReverse(toUid, flag, String.valueOf(fromUid));
                    }
				}
			}

			return result;
		} catch (DataAccessException dae) {
			ApiLogger.error(new StringBuilder(128).append("addGroupMemberReverse failed for gid ").append(gid)
					.append(" toUid").append(toUid).append(" fromUid ").append(fromUid).append(" addTime")
					.append(addTime), dae);
			return false;
		}

	}

	/**
	 * Deletes both possible shapes, the bare uid and uid with gid, since the entry may have been
	 * written under either switch state. The counter is decremented only after DAO success.
	 */
	@Override
	public boolean delGroupMemberReverse(long gid, long toUid, long fromUid, int flag) {
		if (gid <= 0 || toUid <= 0 || fromUid <= 0) {
			return false;
		}

		boolean result = false;

		try {

			result = groupDao.delMemberReverse(gid, toUid, fromUid);

			if (result) {
				counterService.decrGroupMemberReverseCounter(toUid, flag);
				groupRedisCache.delGroupMemberReverse(toUid, flag, String.valueOf(fromUid));
				groupRedisCache.delGroupMemberReverse(toUid, flag, fromUid + SPLIT + gid);
			}

			return result;
		} catch (DataAccessException dae) {
			ApiLogger.error(new StringBuilder(128).append("delGroupMemberReverse failed for gid ").append(gid)
					.append(" toUid").append(toUid).append(" fromUid ").append(fromUid), dae);
			return false;
		}

	}

	/**
	 * Returns one page of the uids that placed toUid in a group; count must be in 1..2000. On a
	 * cache miss the page comes from the DAO, and a background fill is submitted if setCaching
	 * returns false. On a hit the page is parsed from cached strings.
	 */
	@Override
	public long[] listGroupMemberReverse(long toUid, int cursor, int count, int flag) {
		if (toUid <= 0 || cursor < 0 || count <= 0 || count > 2000 || flag < 0) {
			return null;
		}
		Map<Long, Long> mapResult = new HashMap<Long, Long>();

		if (!groupRedisCache.existKeyForGrouMemberReverse(toUid, flag)) {
			if (!groupRedisCache.setCaching(toUid, flag)) {// 设置缓存失败
				setCacheForMemberReverseMiss(toUid, flag);// 为toUid添加缓存(异步)
			}
			mapResult = groupDao.listMemberReverse(toUid, cursor, count, flag);// 缓存miss时，走数据库
		} else {// 缓存命中，从缓存读取
			List<String> cacheStr = groupRedisCache.getGroupMemberReverse(toUid, cursor, count, flag);
			for (String str : cacheStr) {
				String[] temp = str.split(SPLIT);
				if (temp.length <= 2) {// 长度为1：-1;长度为2：-1,-1
					mapResult.put(Long.parseLong(temp[0]), EMPTY_LIST_GID);
				}
			}
			mapResult.remove(EMPTY_LIST_UID);// 删除缓存占位key
		}

		long[] result = null;
		if (mapResult != null && !mapResult.isEmpty()) {
			result = new long[mapResult.size()];
			int i = 0;
			// The uids pass through a HashMap, so a uid listed under several groups appears once
			// and the array follows hash order rather than cache order.
			for (Long uid : mapResult.keySet()) {
				result[i++] = uid;
			}
			return result;
		}
		return EMPTY_GROUP_MEMBER_REVERSE;

	}

	/**
	 * 用redis 缓存
	 */
	@Override
	public Map<Long, Long> getGroupMemberReverse(long toUid, int cursor, int count, int flag) {
		// Same lookup as listGroupMemberReverse, but each uid maps to its gid. EMPTY_LIST_GID is
		// used when the entry has no gid; when one uid has several entries, the later entry's gid
		// wins. Invalid input gives an immutable empty map.
		if (toUid <= 0 || cursor < 0 || count <= 0 || count > 2000 || flag < 0) {
			return Collections.emptyMap();
		}
		Map<Long, Long> result = new HashMap<Long, Long>(count);

		if (!groupRedisCache.existKeyForGrouMemberReverse(toUid, flag)) {
			if (!groupRedisCache.setCaching(toUid, flag)) {// 设置缓存失败
				setCacheForMemberReverseMiss(toUid, flag);// 为toUid添加缓存(异步)
			}
			result = groupDao.listMemberReverse(toUid, cursor, count, flag);// 缓存miss时，走数据库
		} else {
			List<String> cacheStr = groupRedisCache.getGroupMemberReverse(toUid, cursor, count, flag);
			for (String str : cacheStr) {
				String[] temp = str.split(SPLIT);
				// "uid,gid" or, written while the switch was closed, a bare uid without its gid
				if (temp.length <= 2) {
					// Example: "42,7" maps 42 to 7, "42" maps 42 to -1, and the placeholder
					// "-1,-1" maps -1 and is removed below. Entries with more than two parts are
					// skipped.
					result.put(Long.parseLong(temp[0]), temp.length == 2 ? Long.parseLong(temp[1]) : EMPTY_LIST_GID);
				}
			}
			result.remove(EMPTY_LIST_UID);// 删除缓存占位key

		}
		return result;
	}

	// 用线程池异步做缓存填充
	private void setCacheForMemberReverseMiss(long toUid, int flag) {
		// The task gets groupDao and groupRedisCache directly and runs on the shared 16-thread
		// pool, so the caller returns before the fill completes.
		threadPool.submit(new GroupMemberReverseTask(toUid, flag, groupDao, groupRedisCache));

	}

	/**
	 * A list length of 0 (no list) or 1 (placeholder only) can't serve as a count, so
	 * counterService answers in those cases.
	 */
	@Override
	public int getGroupMemberReverseCounter(long toUid, int flag) {
		if (toUid <= 0) {
			return 0;
		}
		int count = groupRedisCache.groupMemberReverseCounter(toUid, flag);
		// 如果缓存中没有则使用计数服务
		if (count <= 1) {
			count = counterService.getGroupMemberReverseCounter(toUid, flag);
		}
		return count;
	}

	/**
	 * Applies the cache side of a group insert (1), delete (-1) or update (0) without touching the
	 * DAO, following the same steps as createGroup, deleteGroup and changeGroup. Any other
	 * operation value does nothing.
	 */
	@Override
	public void clearGroupInfoMC(long uid, GroupInfo.Group group, int operation) {
		if (!enableCache) {
			// cache is disabled
			return;
		}

		if (operation == 1) {
			// insert group
			String aKey = StorageAble.getCacheKey(uid, StorageAble.Type.group_uids);

			String contentKey = StorageAble.getCacheKey(uid, StorageAble.Type.group_gid_info, "." + group.id);

			byte[] content = GroupUtil.groupToBytes(group);

			if (null != content) {
				groupMemCache.set(contentKey, content);
			}

			byte[] value = groupMemCache.get(aKey);

			if (null != value) {
				GroupInfo.GroupIndex index = GroupUtil.parseGroupIndexFromBytes(value);

				if (null != index) {
					long[] gids = index.getGroupIds();
					GroupInfo.Group.GroupStatus[] statuses = index.getStatuses();
					long[] pics = index.getPics();

					int slot = ArrayUtils.indexOf(gids, group.id);
					if (-1 == slot) {

						long[] newGids = ArrayUtils.add(gids, group.id);
						GroupInfo.Group.GroupStatus[] newStatuses = (GroupInfo.Group.GroupStatus[]) ArrayUtils
								.add(statuses, GroupInfo.Group.GroupStatus.getValueRepresentGroupStatus(group.status));
						long[] newpics = ArrayUtils.add(pics, 0L);

						index.setGroupIds(newGids);
						index.setStatuses(newStatuses);
						index.setPics(newpics);
						index.setCount(index.getCount() + 1);

						value = GroupUtil.groupIndexToBytes(index);
						if (null != value) {
							groupMemCache.set(aKey, value, CACHE_EXPDATE_10M_DATE);
						}
					}
				}
			}
		} else if (operation == -1) {
			// delete group
			String aKey = StorageAble.getCacheKey(uid, StorageAble.Type.group_uids);

			String memKey = StorageAble.getCacheKey(uid, StorageAble.Type.group_gid_members, "." + group.id);

			String contentKey = StorageAble.getCacheKey(uid, StorageAble.Type.group_gid_info, "." + group.id);

			groupMemCache.delete(contentKey);

			byte[] value = groupMemCache.get(aKey);

			if (null != value) {

				GroupInfo.GroupIndex index = GroupUtil.parseGroupIndexFromBytes(value);

				if (null != index) {

					// index exists, check if target gid exists in index
					// and remove it if exists
					if (index.getCount() > 0) {

						long[] gids = index.getGroupIds();
						int slot = ArrayUtils.indexOf(gids, group.id);
						if (-1 != slot) {

							long[] newGids = ArrayUtils.removeElement(gids, group.id);

							index.setGroupIds(newGids);
							index.setStatuses((GroupInfo.Group.GroupStatus[]) ArrayUtils.remove(index.getStatuses(), slot));
							index.setPics(ArrayUtils.remove(index.getPics(), slot));
							index.setCount(index.getCount() - 1);
							value = GroupUtil.groupIndexToBytes(index);
							if (null != value) {
								groupMemCache.set(aKey, value, CACHE_EXPDATE_10M_DATE);
							}
						}

					}

				}
			}

			// Runs before the member key is deleted, because it reads that member list to find
			// whose listed entries to clear.
			clearUserMembersListedCache(uid, group.id);
			
			groupMemCache.delete(memKey);
		} else if (operation == 0) {
			// update group
			long groupId = group.id;

			String contentKey = StorageAble.getCacheKey(uid, StorageAble.Type.group_gid_info, "." + groupId);

			byte[] value = groupMemCache.get(contentKey);

			boolean needUpdate = false;

			if (null != value) {
				GroupInfo.Group groupInfo = GroupUtil.parseGroupFromBytes(value);

				groupInfo.description = group.description;
				groupInfo.display = group.display;
				groupInfo.name = group.name;
				groupInfo.picId = group.picId;

				if (groupInfo.status != group.status) {
					needUpdate = true;
					groupInfo.status = group.status;
				}

				groupInfo.tags = group.tags;

				value = GroupUtil.groupToBytes(groupInfo);
				if (null != value) {
					groupMemCache.set(contentKey, value);
				}
			}

			if (needUpdate) {
				String aKey = StorageAble.getCacheKey(uid, StorageAble.Type.group_uids);

				byte[] index = groupMemCache.get(aKey);

				if (null != index) {
					GroupInfo.GroupIndex info = GroupUtil.parseGroupIndexFromBytes(index);

					if (null != info) {
						if (info.getCount() > 0) {
							// find status and update it
							long[] gids = info.getGroupIds();
							int slot = ArrayUtils.indexOf(gids, groupId);
							if (-1 != slot) {
								GroupInfo.Group.GroupStatus[] statuses = info.getStatuses();
								statuses[slot] = GroupInfo.Group.GroupStatus.getValueRepresentGroupStatus(group.status);

								index = GroupUtil.groupIndexToBytes(info);
								if (null != index) {
									groupMemCache.set(aKey, index, CACHE_EXPDATE_10M_DATE);
								}
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Applies member-cache changes for each gid using reasonsMap, whose keys are the member uids.
	 * Operation 1 adds them with their reasons, -1 removes them, and 0 updates their reasons.
	 * Caching off, or a null or empty gids, does nothing.
	 */
	@Override
	public void clearGroupMemberMC(long fromUid, long[] gids, Map<Long, String> reasonsMap, long addtime, int operation) {
		if (!enableCache || gids == null || gids.length == 0) {
			return;
		}
		for (long groupId : gids) {
			if (operation == 1) {
				clearUnGroupCache(fromUid);

				String memKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_gid_members, "." + groupId);

				byte[] value = groupMemCache.get(memKey);

				if (null != value) {
					GroupMember members = GroupUtil.parseGroupMemberFromBytes(value);

					if (null != members) {
						GroupMember.Member[] mems = members.getGroupMembers();

						for (long toUid : reasonsMap.keySet()) {
							GroupMember.Member m = new GroupMember.Member(toUid, reasonsMap.get(toUid));

							if (!ArrayUtils.contains(mems, m)) {
								// add
								GroupMember.Member[] newMems = (GroupMember.Member[]) ArrayUtils.add(
										members.getGroupMembers(), 0, m);
								members.setGroupMembers(newMems);
							}
						}

						value = GroupUtil.groupMemberToBytes(members);
						if (null != value) {
							groupMemCache.set(memKey, value, CACHE_EXPDATE_10M_DATE);
							counterService.setGroupMemberCounter(groupId, members.getGroupMembers().length);
						}
					}
				}
				// The listed entries of all added uids are cleared even when the member list was
				// not cached, since those entries don't depend on it.
				long[] toUidsArr = new long[reasonsMap.size()];
				int i = 0;
				for (long toUid : reasonsMap.keySet()) {
					toUidsArr[i++] = toUid;
				}
				clearToUidsListedCacheInFromUid(fromUid, toUidsArr);

			} else if (operation == -1) {
				clearUnGroupCache(fromUid);
				for (long toUid : reasonsMap.keySet()) {
					doRemoveMemberInGroup(fromUid, groupId, toUid);
					// clear toUid's listed cache
					clearListedCache(toUid, fromUid);
				}
			} else if (operation == 0) {
				for (long toUid : reasonsMap.keySet()) {
					GroupMember.Member m = new GroupMember.Member(toUid, reasonsMap.get(toUid));
					doUpdateMemberFromGroup(fromUid, groupId, m);
				}
			}
		}
	}

	/**
	 * Removes toUid from the cached member list, if that list is cached, and sets the member
	 * counter to the new length. It looks the member up with an empty reason, so finding it
	 * depends on Member.equals. It always returns true.
	 */
	@Override
	public boolean doRemoveMemberInGroup(long fromUid, long groupId, long toUid) {
		String memKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_gid_members, "." + groupId);

		byte[] value = groupMemCache.get(memKey);

		if (null != value) {
			GroupMember members = GroupUtil.parseGroupMemberFromBytes(value);

			if (null != members) {
				GroupMember.Member[] mems = members.getGroupMembers();
				int length = mems.length;

				GroupMember.Member m = new GroupMember.Member(toUid, "");
				int slot = ArrayUtils.indexOf(mems, m);
				if (-1 != slot) {
					// remove
					members.setGroupMembers((GroupMember.Member[]) ArrayUtils.remove(members.getGroupMembers(), slot));
					value = GroupUtil.groupMemberToBytes(members);
					if (null != value) {
						groupMemCache.set(memKey, value, CACHE_EXPDATE_10M_DATE);
						counterService.setGroupMemberCounter(groupId, members.getGroupMembers().length);
					}

					// the last member is the group picture, refresh it when removed
					if (slot == length - 1) {

						// Additions are prepended, so the tail holds the earliest remaining
						// member; it becomes the new picture, or 0 when the group is now empty.
						// Example: [c, b, a] losing a gives [c, b] and picture b, written to both
						// the index and the group content.
						long newPic = 0;

						GroupMember.Member[] newMems = members.getGroupMembers();

						if (newMems.length > 0) {
							newPic = newMems[newMems.length - 1].getToUid();
						}

						String groupIndexKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_uids);
						String groupContentKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_gid_info,
								"." + groupId);
						byte[] indexBytes = groupMemCache.get(groupIndexKey);
						if (null != indexBytes) {
							GroupInfo.GroupIndex index = GroupUtil.parseGroupIndexFromBytes(indexBytes);
							if (null != index) {
								long[] gids = index.getGroupIds();
								long[] pics = index.getPics();
								int indexSlot = ArrayUtils.indexOf(gids, groupId);
								if (-1 != indexSlot) {
									pics[indexSlot] = newPic;
								}

								indexBytes = GroupUtil.groupIndexToBytes(index);
								if (null != indexBytes) {
									groupMemCache.set(groupIndexKey, indexBytes);
								}
							}
						}

						byte[] contentBytes = groupMemCache.get(groupContentKey);

						if (null != contentBytes) {
							GroupInfo.Group group = GroupUtil.parseGroupFromBytes(contentBytes);

							if (null != group) {
								group.picId = newPic;

								contentBytes = GroupUtil.groupToBytes(group);
								if (null != contentBytes) {
									groupMemCache.set(groupContentKey, contentBytes);
								}
							}
						}
					}
				}

			}
		}

		return true;
	}

	/**
	 * Prepends one member to the cached list if that list is cached and lacks the member, then
	 * sets the member counter to the new length. On a cache miss nothing happens, and the next
	 * read loads the list from the DAO. A null reason becomes an empty string.
	 */
	protected boolean doAddMemberToGroup(long fromUid, long groupId, long toUid, String reason) {
		if (null == reason) {
			reason = "";
		}
		String memKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_gid_members, "." + groupId);

		byte[] value = groupMemCache.get(memKey);

		if (null != value) {
			GroupMember members = GroupUtil.parseGroupMemberFromBytes(value);

			if (null != members) {
				GroupMember.Member[] mems = members.getGroupMembers();

				GroupMember.Member m = new GroupMember.Member(toUid, reason);

				if (!ArrayUtils.contains(mems, m)) {
					// add
					GroupMember.Member[] newMems = (GroupMember.Member[]) ArrayUtils.add(mems, 0, m);
					members.setGroupMembers(newMems);

					value = GroupUtil.groupMemberToBytes(members);
					if (null != value) {
						groupMemCache.set(memKey, value, CACHE_EXPDATE_10M_DATE);
						counterService.setGroupMemberCounter(groupId, newMems.length);
					}

				}
			}
		}

		return true;
	}

	/**
	 * Replaces the reason of the matching cached member in place and rewrites the list without
	 * expiry. A member not found in the list is ignored. Non-positive ids or a null member give
	 * false.
	 */
	protected boolean doUpdateMemberFromGroup(long fromUid, long groupId, GroupMember.Member member) {
		if (fromUid <= 0 || groupId <= 0 || null == member) {
			return false;
		}

		String memberKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_gid_members, "." + groupId);

		byte[] value = groupMemCache.get(memberKey);

		if (null != value) {
			GroupMember members = GroupUtil.parseGroupMemberFromBytes(value);

			if (null != members) {
				GroupMember.Member[] mems = members.getGroupMembers();
				// find if exists in original array
				int slot = ArrayUtils.indexOf(mems, member);
				if (-1 != slot) {
					// update old value
					mems[slot].setReason(member.getReason());

					value = GroupUtil.groupMemberToBytes(members);
					if (null != value) {
						groupMemCache.set(memberKey, value);
					}
				}
			}

		}

		return true;
	}

	/**
	 * Applies every reason first and rewrites the list once afterwards, even if no member matched.
	 */
	protected boolean doUpdateMemberFromGroupBatch(long fromUid, long groupId, GroupMember.Member[] members) {

		if (fromUid <= 0 || groupId <= 0 || null == members) {
			return false;
		}

		String memberKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_gid_members, "." + groupId);

		byte[] value = groupMemCache.get(memberKey);

		if (null != value) {
			GroupMember groupMember = GroupUtil.parseGroupMemberFromBytes(value);

			if (null != groupMember) {
				GroupMember.Member[] mems = groupMember.getGroupMembers();

				// update all members
				for (GroupMember.Member member : members) {
					// find if exists in original array
					int slot = ArrayUtils.indexOf(mems, member);
					if (-1 != slot) {
						// update old value
						mems[slot].setReason(member.getReason());
					}
				}

				value = GroupUtil.groupMemberToBytes(groupMember);

				if (null != value) {
					// update cache
					groupMemCache.set(memberKey, value);
				}
			}
		}

		return true;
	}

	/**
	 * Returns the groups listed in order first, in that order, followed by the rest in their
	 * original order. Example: groups [A(1), B(2), C(3)] with order [3, 9, 1] give [C, A, B].
	 */
	protected List<GroupInfo.Group> orderGroups(List<Long> order, List<GroupInfo.Group> unorderedGroups) {

		List<GroupInfo.Group> orderedGroups = new ArrayList<GroupInfo.Group>(unorderedGroups.size());
		Map<Long, Integer> idsIndex = new HashMap<Long, Integer>(unorderedGroups.size());
		Iterator<GroupInfo.Group> iter = unorderedGroups.iterator();

		List<GroupInfo.Group> temp = new ArrayList<GroupInfo.Group>(unorderedGroups.size());

		int i = 0;
		while (iter.hasNext()) {
			GroupInfo.Group g = iter.next();
			long id = g.id;
			idsIndex.put(id, i);
			temp.add(g);
			i++;
		}

		// Order ids with no matching group are skipped.
		Iterator<Long> iterOrder = order.iterator();

		while (iterOrder.hasNext()) {

			Long o = iterOrder.next();

			if (idsIndex.containsKey(o)) {
				int index = idsIndex.get(o);
				orderedGroups.add(unorderedGroups.get(index));
				// Nulling the slot in temp marks the group as placed, so the tail loop doesn't add
				// it again.
				temp.set(index, null);
			}
		}

		// groups missing from the order go last
		for (GroupInfo.Group g : temp) {
			if (null != g) {
				orderedGroups.add(g);
			}
		}

		return orderedGroups;
	}

	/**
	 * Deletes toUid's listed entry for fromUid so getUserListedGroups reloads it. Non-positive ids
	 * do nothing.
	 */
	@Override
	public void clearListedCache(long toUid, long fromUid) {
		if (toUid <= 0 || fromUid <= 0) {
			return;
		}

		String listedKey = StorageAble.getCacheKey(toUid, StorageAble.Type.group_listed, "." + fromUid);
		groupMemCache.delete(listedKey);
	}

	/**
	 * Deletes the listed entry for fromUid of every member in the group's cached member list. If
	 * that list is not cached, nothing is deleted. It returns false only for a non-positive
	 * fromUid or a negative groupId.
	 */
	protected boolean clearUserMembersListedCache(long fromUid, long groupId) {
		if (fromUid <= 0 || groupId < 0) {
			return false;
		}

		String memKey = StorageAble.getCacheKey(fromUid, StorageAble.Type.group_gid_members, "." + groupId);

		byte[] value = groupMemCache.get(memKey);

		if (null != value) {
			GroupMember members = GroupUtil.parseGroupMemberFromBytes(value);

			if (null != members) {
				GroupMember.Member[] mems = members.getGroupMembers();
				if (null != mems && mems.length > 0) {
					String[] listedKeys = new String[mems.length];
					for (int i = 0; i != mems.length; i++) {
						listedKeys[i] = StorageAble.getCacheKey(mems[i].getToUid(), StorageAble.Type.group_listed, "."
								+ fromUid);
					}

					for (String s : listedKeys) {
						groupMemCache.delete(s);
					}

				}
			}
		}
		return true;
	}

	/**
	 * Example: [1, 2] becomes ",1,2". Only the trailing comma is trimmed, so the leading one
	 * stays; null or empty gives "".
	 */
	protected String convertGroupOrderToStringObject(List<Long> order) {
		if (null == order || order.isEmpty()) {
			return "";
		}

		StringBuilder orders = new StringBuilder(128);

		orders.append(",");

		for (Long l : order) {
			orders.append(l).append(",");
		}

		orders.setLength(orders.length() - 1);
		return orders.toString();

	}

	/**
	 * Keeps the first occurrence of each group by equals and drops nulls. contains on a list makes
	 * this quadratic in the batch size.
	 */
	protected final List<GroupInfo.Group> siftGroups(List<GroupInfo.Group> groups) {
		List<GroupInfo.Group> siftedGroups = new ArrayList<GroupInfo.Group>();
		if (null == groups)
			return siftedGroups;

		Iterator<GroupInfo.Group> iterator = groups.iterator();
		while (iterator.hasNext()) {
			GroupInfo.Group group = iterator.next();
			if (null != group && !siftedGroups.contains(group)) {
				siftedGroups.add(group);
			}
		}
		return siftedGroups;
	}

	/**
	 * Example: [1, 2] becomes "1,2", with the trailing comma trimmed. Null or empty gives "".
	 */
	protected String convertLongArrayToPrintableString(long[] array) {

		StringBuilder arr = new StringBuilder(128);

		if (null == array || array.length == 0) {
			return "";
		}
		for (long l : array) {
			arr.append(l).append(",");
		}

		arr.setLength(arr.length() - 1);

		return arr.toString();
	}

	/**
	 * Example: members (5, "x") and (6, "y") print as "[5(x),6(y)]", and a null or empty array
	 * prints as "[]".
	 */
	protected String convertToUidsToPrintableString(GroupMember.Member[] toUids) {
		StringBuilder value = new StringBuilder(128);
		value.append("[");

		if (null != toUids && toUids.length > 0) {
			for (GroupMember.Member e : toUids) {
				value.append(e.getToUid()).append("(").append(e.getReason()).append(")").append(",");
			}
			value.setLength(value.length() - 1);
		}

		value.append("]");
		return value.toString();
	}

	/**
	 * The only setter that rejects null, via GenericUtil.checkNotNull; the other collaborators are
	 * stored as given.
	 */
	public void setGroupDao(GroupDao groupDao) {
		this.groupDao = GenericUtil.checkNotNull(groupDao, "groupDao must not be null");
	}

	public void setGroupMemCache(CacheAble<byte[]> groupMemCache) {
		this.groupMemCache = groupMemCache;
	}

	public void setCounterService(CounterService counterService) {
		this.counterService = counterService;
	}

	public void setFriendService(FriendService friendService) {
		this.friendService = friendService;
	}

	public void setEnableCache(boolean enableCache) {
		this.enableCache = enableCache;
	}

	public void setGroupRedisCache(GroupRedisCache groupRedisCache) {
		this.groupRedisCache = groupRedisCache;
	}
}

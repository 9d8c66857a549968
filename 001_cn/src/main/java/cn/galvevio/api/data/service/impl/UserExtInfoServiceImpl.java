package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.PostSource;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.FollowingDao;
import cn.galvevio.api.data.dao.StatusCounterDao;
import cn.galvevio.api.data.dao.StatusCounterDaoException;
import cn.galvevio.api.data.model.KeyStat;
import cn.galvevio.api.data.model.StatSource;
import cn.galvevio.api.data.service.AggregateCounterService;
import cn.galvevio.api.data.service.CounterService;
import cn.galvevio.api.data.service.KeyStatService;
import cn.galvevio.api.data.service.UserExtInfoService;
import cn.galvevio.api.data.storage.StorageAble.Type;
import cn.galvevio.api.opent.model.MblogAuth;

import com.weibo.api.appinfo.service.AppInfoService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户扩展信息：主站一侧的计数（微博数、收藏数、粉丝数、关注数、转发评论数）、应用来源与应用统计。
 * 计数维护工具（ServiceContainer）拿这里的值与 API 的 Redis 计数比对：转发评论数读计数库（statusCounterDao），
 * 关注数读关注表（followingDao），粉丝数读 aggregateCounterService，微博数与收藏数读 counterService。
 */
@SuppressWarnings("deprecation")
public class UserExtInfoServiceImpl implements UserExtInfoService {

	/** keystat 表里应用日统计的 dotype */
	public static final int APP_STAT_TYPE = 1;

	private CounterService counterService;
	private AggregateCounterService aggregateCounterService;
	private FollowingDao followingDao;
	private StatusCounterDao statusCounterDao;
	private AppInfoService appInfoService;
	private KeyStatService keyStatService;

	@Override
	public int[] getStatusAndFavoriteCount(long uid) {
		// Two numbers, status count then favorite count; never null, as the batch puts every uid.
		return getStatusAndFavoriteCountBatch(new long[] { uid }).get(uid);
	}

	@Override
	public Map<Long, int[]> getStatusAndFavoriteCountBatch(long[] uids) {
		Map<Long, int[]> result = new HashMap<Long, int[]>();
		Map<Long, Integer> statuses = counterService.getStatusCounters(uids);
		Map<Long, Integer> favs = counterService.getUserFavCounters(uids);
		// Every uid gets an entry, 0 where a counter is missing; repeated uids collapse to one
		// key.
		for (long uid : uids) {
			result.put(uid, new int[] { valueOf(statuses, uid), valueOf(favs, uid) });
		}
		return result;
	}

	/**
	 * 每个 uid 两个数：粉丝数、关注数（CounterServiceImpl.getMultiUserCountersFromIT 按此顺序读）。
	 */
	@Override
	public Map<Long, int[]> getFriendsAndFollowersCountBatch(long[] uids) {
		Map<Long, int[]> result = new HashMap<Long, int[]>();
		Map<Long, Integer> followers = aggregateCounterService.getFollowersCounters(uids);
		for (long uid : uids) {
			// The followings count costs one followingDao call per uid, unlike the batched
			// followers read.
			result.put(uid, new int[] { valueOf(followers, uid), followingDao.getAttentionsCount(uid) });
		}
		return result;
	}

	@Override
	public MblogAuth getMblogAuth(String appKey) {
		com.weibo.api.appinfo.model.PostSource ps = appInfoService.getPostSourceByAppkey(appKey, null);
		// An unknown appKey gives null, not a default source.
		if (ps == null) {
			return null;
		}
		MblogAuth auth = new MblogAuth();
		auth.setApp_key(appKey);
		auth.setPostSource(new PostSource(ps.getId(), ps.getName(), ps.getUrl()));
		return auth;
	}

	@Override
	public PostSource getPostSource(int postSourceId) {
		com.weibo.api.appinfo.model.PostSource ps = appInfoService.getPostSource(postSourceId, null);
		// Never null: an unknown id falls back to PostSource.defaultPostSource.
		return ps == null ? PostSource.defaultPostSource : new PostSource(ps.getId(), ps.getName(), ps.getUrl());
	}

	/**
	 * 应用的日统计（调用次数、用户数）记为一条 keystat。
	 */
	@Override
	public void saveAppStat(StatSource source) {
		KeyStat stat = new KeyStat();
		stat.setKey(source.getSource());
		stat.setType(APP_STAT_TYPE);
		stat.setCount(source.getDaytimes());
		stat.setUidcount(source.getDayuser());
		// A non-zero return counts as failure; it is only logged, so the day's stat is lost
		// without an exception.
		if (keyStatService.createKeyStat(stat) != 0) {
			ApiLogger.warn("saveAppStat failed, source=" + source.getSource());
		}
	}

	/**
	 * 每个 mid 两个数：转发数、评论数，读计数库。
	 */
	@Override
	public Map<Long, List<Integer>> getRTCommentCounters(long[] mids) {
		Map<Long, List<Integer>> result = new HashMap<Long, List<Integer>>();
		Map<Long, Integer> rts;
		Map<Long, Integer> comments;
		try {
			rts = statusCounterDao.getMultiCounters(mids, Type.counter_status_rt);
			comments = statusCounterDao.getMultiCounters(mids, Type.counter_status_comment);
		} catch (StatusCounterDaoException e) {
			ApiLogger.error("getRTCommentCounters failed, mids=" + Arrays.toString(mids), e);
			// If either read fails the map is empty, not zero-filled, so callers tell a failure
			// from zero counts by the missing mids.
			return result;
		}
		for (long mid : mids) {
			result.put(mid, Arrays.asList(valueOf(rts, mid), valueOf(comments, mid)));
		}
		return result;
	}

	/**
	 * 主站的微博扩展信息不在本程序里，没有调用方。
	 */
	@Override
	public void updateMblog(long uid, long midId, String wContent, String sourceId, String sDate, long pic_pid,
			String numericId, String address) {
		throw new UnsupportedOperationException("updateMblog: the main site's mblog info is not kept here");
	}

	/**
	 * A missing map and a missing id both read as 0.
	 */
	private static int valueOf(Map<Long, Integer> counts, long id) {
		Integer count = counts == null ? null : counts.get(id);
		return count == null ? 0 : count;
	}

	public void setCounterService(CounterService counterService) {
		this.counterService = counterService;
	}

	public void setAggregateCounterService(AggregateCounterService aggregateCounterService) {
		this.aggregateCounterService = aggregateCounterService;
	}

	public void setFollowingDao(FollowingDao followingDao) {
		this.followingDao = followingDao;
	}

	public void setStatusCounterDao(StatusCounterDao statusCounterDao) {
		this.statusCounterDao = statusCounterDao;
	}

	public void setAppInfoService(AppInfoService appInfoService) {
		this.appInfoService = appInfoService;
	}

	public void setKeyStatService(KeyStatService keyStatService) {
		this.keyStatService = keyStatService;
	}
}

package cn.galvevio.api.data.service.impl;

import java.util.List;
import java.util.Map;

import cn.galvevio.api.data.service.AggregateCounterService;
import cn.galvevio.api.data.service.CounterService;

/**
 * 开放平台统一计数：关注、粉丝、微博等用户计数的聚合入口，每个计数都交给注入的计数服务
 * （counterService），由它的缓存与存储读写。
 */
public class AggregateCounterServiceImpl implements AggregateCounterService {

	/**
	 * Every method passes its arguments unchanged to this service, so null, missing-uid and cache
	 * behaviour all come from CounterService.
	 */
	private CounterService counterService;

	@Override
	public Integer getApiFollowersCounter(long uid) {
		return counterService.getApiFollowersCounter(uid);
	}

	@Override
	public Integer incrApiFollowersCounter(long uid) {
		return counterService.incrApiFollowersCounter(uid);
	}

	@Override
	public boolean setApiFollowersCounter(long uid, int count) {
		return counterService.setApiFollowersCounter(uid, count);
	}

	@Override
	public Integer decrApiFollowersCounter(long uid) {
		return counterService.decrApiFollowersCounter(uid);
	}

	/**
	 * The keys and values of the map are whatever counterService builds; no uid is added or
	 * filtered here.
	 */
	@Override
	public Map<Long, Integer> getApiFollowersCounters(long[] uids) {
		return counterService.getApiFollowersCounters(uids);
	}

	@Override
	public Map<Long, Integer> getFollowersCounters(long[] ids) {
		return counterService.getFollowersCounters(ids);
	}

	@Override
	public Integer getApiFollowingsCounter(long uid) {
		return counterService.getApiFollowingsCounter(uid);
	}

	@Override
	public Integer incrApiFollowingsCounter(long uid) {
		return counterService.incrApiFollowingsCounter(uid);
	}

	@Override
	public boolean setApiFollowingsCounter(long uid, int count) {
		return counterService.setApiFollowingsCounter(uid, count);
	}

	@Override
	public Integer decrApiFollowingsCounter(long uid) {
		return counterService.decrApiFollowingsCounter(uid);
	}

	@Override
	public Map<Long, Integer> getApiFollowingsCounters(long[] uids) {
		return counterService.getApiFollowingsCounters(uids);
	}

	@Override
	public Map<Long, Integer> getFollowingsCounters(long[] ids) {
		return counterService.getFollowingsCounters(ids);
	}

	/**
	 * The list positions are the ones counterService returns; this class does not reorder them.
	 */
	@Override
	public List<Integer> getUserCounters(long uid) {
		return counterService.getUserCounters(uid);
	}

	@Override
	public Map<Long, List<Integer>> getMultiUserCounters(long[] uids) {
		return counterService.getMultiUserCounters(uids);
	}

	@Override
	public Map<Long, List<Integer>> getMultiUserCounts(long[] uids) {
		return counterService.getMultiUserCounts(uids);
	}

	@Override
	public Integer getFollowersCounter(long mid) {
		return counterService.getFollowersCounter(mid);
	}

	@Override
	public Integer getFollowingsCounter(long mid) {
		return counterService.getFollowingsCounter(mid);
	}

	@Override
	public Integer getStatusCounter(long mid) {
		return counterService.getStatusCounter(mid);
	}

	@Override
	public Map<Long, Integer> getStatusCounters(long[] mids) {
		return counterService.getStatusCounters(mids);
	}

	@Override
	public Integer getApiStatusCounterWithoutSourceLimit(long uid) {
		return counterService.getApiStatusCounterWithoutSourceLimit(uid);
	}

	@Override
	public Integer incrApiStatusCounterWithoutSourceLimit(long uid) {
		return counterService.incrApiStatusCounterWithoutSourceLimit(uid);
	}

	@Override
	public Integer decrApiStatusCounterWithoutSourceLimit(long uid) {
		return counterService.decrApiStatusCounterWithoutSourceLimit(uid);
	}

	@Override
	public boolean setApiStatusCounterWithoutSourceLimit(long uid, int counter) {
		return counterService.setApiStatusCounterWithoutSourceLimit(uid, counter);
	}

	@Override
	public Map<Long, Integer> getApiStatusCountersWithoutSourceLimit(long[] uids) {
		return counterService.getApiStatusCountersWithoutSourceLimit(uids);
	}

	/**
	 * followerCount and limit reach counterService unchecked, including zero or negative values.
	 */
	@Override
	public int getDisplayFollowerCount(int followerCount, int limit) {
		return counterService.getDisplayFollowerCount(followerCount, limit);
	}

	/**
	 * Must run before the first call; a service left unset makes every method throw
	 * NullPointerException.
	 */
	public void setCounterService(CounterService counterService) {
		this.counterService = counterService;
	}
}

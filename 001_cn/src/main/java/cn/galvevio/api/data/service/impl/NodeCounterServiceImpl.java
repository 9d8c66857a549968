/*
 * Reads and updates three per-node counters (followers, followings and status posts) in an
 * injected UserCounterRedisStorage, and builds multi-counter views for one or many ids. Single-id
 * methods build a key from the id and a counter type with StorageAble.getCacheKey, then pass get,
 * incr, decr or set to apiMainsiteNodeCounter. Batch methods build one key per id, fetch them all
 * in one getMulti call, and map each returned key back to its numeric id with
 * StorageAble.getSqlKey. The combined views add user-level counters from apiUserCounter or
 * counterService, use nodeCounterDefaultValue for absent entries, and cap followings at
 * ATTENTION_MAX.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.data.service.CounterService;
import cn.galvevio.api.data.service.NodeCounterService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.redis.UserCounterRedisStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NodeCounterServiceImpl implements NodeCounterService
{

	/**
	 * Cap applied to following counts in the batch views; for example, a stored 3500 is reported
	 * as 3000.
	 */
	private static final int ATTENTION_MAX = 3000;
	private CounterService counterService;
	/**
	 * Store for user-level counters (bi-follower, favourites, secret attention, comments to and by
	 * the user); only getMultiUserCounters1 reads it, and it is called without a null check there.
	 */
	private UserCounterRedisStorage<Integer> apiUserCounter;
	
	/**
	 * Store for the node status, following and follower counters; every single-id node method
	 * reads or writes through it directly.
	 */
	private UserCounterRedisStorage<Integer> apiMainsiteNodeCounter;

	public void setCounterService(CounterService counterService) {
		this.counterService = counterService;
	}
	
	
	public void setApiMainsiteNodeCounter(
			UserCounterRedisStorage<Integer> apiMainsiteNodeCounter) {
		this.apiMainsiteNodeCounter = apiMainsiteNodeCounter;
	}
	public void setApiUserCounter(UserCounterRedisStorage<Integer> apiUserCounter) {
		this.apiUserCounter = apiUserCounter;
	}

	/**
	 * 获取节点粉丝数，不触发数据库
	 * @param nid
	 */
	@Override
	public Integer getNodeFollowersCounter(long nid) {
		// A missing or negative stored value falls back to nodeCounterDefaultValue, while zero is
		// returned as it is; the check runs before any unboxing.
		Integer result = apiMainsiteNodeCounter.get(StorageAble.getCacheKey(nid,
				StorageAble.Type.counter_node_follower));
		return (result != null && result >= 0) ? result : nodeCounterDefaultValue;
	}

	@Override
	public Integer incrNodeFollowersCounter(long nid) {
		// The store's incr result is returned as it is, with no default substitution, so callers
		// see whatever the storage layer yields.
		return apiMainsiteNodeCounter.incr(StorageAble.getCacheKey(nid,
				StorageAble.Type.counter_node_follower));
	}

	@Override
	public boolean setNodeFollowersCounter(long nid, int count) {
		return apiMainsiteNodeCounter.set(StorageAble.getCacheKey(nid,
				StorageAble.Type.counter_node_follower), count);
	}

	@Override
	public Integer decrNodeFollowersCounter(long nid) {
		return apiMainsiteNodeCounter.decr(StorageAble.getCacheKey(nid,
				StorageAble.Type.counter_node_follower));
	}

	@Override
	public Map<Long, Integer> getNodeFollowersCounters(long[] nids) {
		 // One follower key per id, in input order; duplicate ids produce duplicate keys that
		 // collapse into one map entry.
		 ArrayList<String> correctcachekeys=new ArrayList<String>(nids.length);
		 for (long id:nids) {
			 correctcachekeys.add(StorageAble.getCacheKey(id, StorageAble.Type.counter_node_follower));
		}
		 Map<String,Integer> ret = apiMainsiteNodeCounter.getMulti(correctcachekeys.toArray(new String[nids.length]));
		 Map<Long, Integer> result = new HashMap<Long, Integer>();
		 // The result holds only keys the store returned, so an id with no stored entry may be
		 // absent from the map.
		 for(String key : ret.keySet())
		 {
			 Integer value = ret.get(key);
			 // The cache key is turned back into the id through getSqlKey; the value is copied
			 // unchanged, so a null from the store stays null here.
			 result.put(Long.parseLong(StorageAble.getSqlKey(key)), value);
		 }
		return result;
	}

	@Override
	public Integer getNodeFollowingsCounter(long nid) {
		
		Integer result=apiMainsiteNodeCounter.get(StorageAble.getCacheKey(nid,
				StorageAble.Type.counter_node_following));
		// Same fallback rule as the follower getter: null or negative gives
		// nodeCounterDefaultValue, and zero passes through.
		return (result != null&& result >= 0) ? result :nodeCounterDefaultValue;
	}

	@Override
	public Integer incrNodeFollowingsCounter(long nid) {
		Integer result=apiMainsiteNodeCounter.incr(StorageAble.getCacheKey(nid,
				StorageAble.Type.counter_node_following));
		return result;
	}

	@Override
	public boolean setNodeFollowingsCounter(long nid, int count) {
		return apiMainsiteNodeCounter.set(StorageAble.getCacheKey(nid,
				StorageAble.Type.counter_node_following), count);
	}

	@Override
	public Integer decrNodeFollowingsCounter(long nid) {
		return apiMainsiteNodeCounter.decr(StorageAble.getCacheKey(nid,
				StorageAble.Type.counter_node_following));
	}

	@Override
	public Map<Long, Integer> getNodeFollowingsCounters(long[] nids) {
		
		ArrayList<String> cachekeys=new ArrayList<String>(nids.length);
		 for (long id:nids) {
			 cachekeys.add(StorageAble.getCacheKey(id, StorageAble.Type.counter_node_following));
		  }
		Map<String,Integer> ret =   apiMainsiteNodeCounter.getMulti(cachekeys.toArray(new String[nids.length]));
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		for(String key : ret.keySet())
		{
			Integer counter=ret.get(key);
			// Null becomes nodeCounterDefaultValue, but negative values are kept, unlike the
			// single-id following getter.
			counter=counter==null?nodeCounterDefaultValue:counter;
			result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter);
		}
		return result;
	}
	
	@Override
	public List<Integer> getNodeCounters(long nid) {
		// Five values in a fixed order: status, follower, following, bi-follower, favourite; the
		// last two come from counterService, not from the node store.
		Integer statusCount = getStatusCounter(nid);
		Integer followerCount = getFollowersCounter(nid);
		Integer followingCount = getFollowingsCounter(nid);
		Integer biFollowerCount = this.counterService.getBiFollowersCounter(nid);
		Integer userFavCount = this.counterService.getUserFavCounter(nid);
		return Arrays.asList(statusCount, followerCount, followingCount,
				biFollowerCount, userFavCount);
	}

	@Override
	public Map<Long, List<Integer>> getMultiNodeCounters(long[] uids) {
		// Delegates to getMultiUserCounters1, so each list has eight entries rather than the five
		// returned by getNodeCounters.
		return getMultiUserCounters1(uids);
	}
	/**
	 * 
	 * nid get counts
	 * @param nids
	 */
	@Override
	public Map<Long, List<Integer>> getMultiNodeCounts(long []nids)
	{
		// Three keys per id (status, following, follower) fetched in one getMulti; a null store or
		// an empty id array yields an empty map, so every count then falls back to the default.
		ArrayList<String> mainsiteCachekeys = getMainSiteKeys(nids);
		// apiUserRet stays null; the three count helpers accept it but read only the mainsite map.
		Map<String, Integer> apiUserRet = null;
		Map<String, Integer> mainsiteUserRet = null;
		if (apiMainsiteNodeCounter != null && mainsiteCachekeys.size() > 0) {
			mainsiteUserRet = apiMainsiteNodeCounter.getMulti(mainsiteCachekeys.toArray(new String[0]));
		} else {
			mainsiteUserRet = new HashMap<String, Integer>();
		}	
		Map<Long, List<Integer>> result = new HashMap<Long, List<Integer>>();
		for (long nid : nids) {
			List<Integer> userCounts = new ArrayList<Integer>();
			int statusCount = getStatusCount(nid, mainsiteUserRet, apiUserRet);
			int followerCount = getFollowerCount(nid, mainsiteUserRet, apiUserRet);
			int followingCount = getFollowingCount(nid, mainsiteUserRet, apiUserRet);
			// Attention最大为3000
			followingCount = followingCount>ATTENTION_MAX?ATTENTION_MAX:followingCount;			
			userCounts.add(statusCount);
			userCounts.add(followerCount);
			userCounts.add(followingCount);
			// Each list holds status, follower and following, in that order; a duplicate nid
			// overwrites its earlier entry with the same values.
			result.put(nid, userCounts);
		}
		return result;
	}
	
	@Override
	public Integer getFollowersCounter(long nid) {
		return getNodeFollowersCounter(nid);
	}

	@Override
	public Integer getFollowingsCounter(long nid) {
		return getNodeFollowingsCounter(nid);
	}

	/**
	 * 发帖数
	 */
	@Override
	public Integer getStatusCounter(long nid) {
		// Status count is read through the source-unlimited getter, so it follows that method's
		// strictly-positive fallback.
		return  getNodeStatusCounterWithoutSourceLimit(nid);
	}

	@Override
	public Map<Long, Integer> getStatusCounters(long[] nids) {
		return getNodeStatusCountersWithoutSourceLimit(nids);
	}

	@Override
	public Integer getNodeStatusCounterWithoutSourceLimit(long nid) {
		Integer result= apiMainsiteNodeCounter.get(StorageAble.getCacheKey(nid,
				StorageAble.Type.counter_node_status));
		// Unlike the follower and following getters, zero also falls back here: only a strictly
		// positive value is returned as stored.
		return (result != null && result > 0) ? result : nodeCounterDefaultValue;
	}

	@Override
	public Map<Long, Integer> getNodeStatusCountersWithoutSourceLimit(long[] nids) {

		ArrayList<String> cachekeys=new ArrayList<String>(nids.length);
		 for (long id:nids) {
			 cachekeys.add(StorageAble.getCacheKey(id, StorageAble.Type.counter_node_status));
		 }
		Map<String,Integer> ret =    apiMainsiteNodeCounter.getMulti(cachekeys.toArray(new String[nids.length]));
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		 for(String key : ret.keySet())
		 {
			 Integer counter=ret.get(key);
			// Same rule as the single-id status getter: null, zero or negative becomes
			// nodeCounterDefaultValue.
			counter = (counter != null && counter > 0) ? counter
				: nodeCounterDefaultValue;
			 result.put(Long.parseLong(StorageAble.getSqlKey(key)), counter);
		  }
		return result;
	
	}
	
	
	/**
	 * Builds one eight-value list per id, in the order status, follower, following, bi-follower,
	 * favourite, secret attention, comment-to-me, comment-by-me. It makes two batch reads, one per
	 * store, then looks each value up by rebuilding its key, so the order of keys in the requests
	 * does not matter.
	 */
	public Map<Long, List<Integer>> getMultiUserCounters1(long[] uids) {
		ArrayList<String> mainsiteCachekeys = getMainSiteKeys(uids);
		ArrayList<String> userBiCachekeys = getApiKeys(uids);
		// apiUserCounter is used without a null check, so it must be injected; only
		// apiMainsiteNodeCounter may be null, which then yields an empty map.
		Map<String, Integer> apiUserRet = apiUserCounter
				.getMulti(userBiCachekeys.toArray(new String[0]));
		Map<String, Integer> mainsiteUserRet = null;
		if (apiMainsiteNodeCounter != null && mainsiteCachekeys.size() > 0) {
			mainsiteUserRet = apiMainsiteNodeCounter.getMulti(mainsiteCachekeys.toArray(new String[0]));
		} else {
			mainsiteUserRet = new HashMap<String, Integer>();
		}

		Map<Long, List<Integer>> result = new HashMap<Long, List<Integer>>();
		for (long uid : uids) {
			int statusCount = getStatusCount(uid, mainsiteUserRet, apiUserRet);
			int followerCount = getFollowerCount(uid, mainsiteUserRet, apiUserRet);
			int followingCount = getFollowingCount(uid, mainsiteUserRet, apiUserRet);
			Integer biFollowerCount = apiUserRet.get(StorageAble.getCacheKey(uid,
					StorageAble.Type.counter_user_bifollower));
			biFollowerCount = biFollowerCount == null?
					nodeCounterDefaultValue : biFollowerCount;
			Integer userFavCount = apiUserRet.get(StorageAble.getCacheKey(uid,
					StorageAble.Type.counter_user_fav));
			userFavCount = userFavCount == null ?
					nodeCounterDefaultValue : userFavCount;
			Integer userAttentionSecretCount = apiUserRet.get(StorageAble.getCacheKey(uid,
					StorageAble.Type.counter_user_attention_secret));
			userAttentionSecretCount = userAttentionSecretCount == null ?
		    	nodeCounterDefaultValue : userAttentionSecretCount;
			//评论数
			Integer commentToMeCount = apiUserRet.get(StorageAble.getCacheKey(uid,
					StorageAble.Type.counter_user_comment_to_me));
			commentToMeCount = commentToMeCount == null ?
					nodeCounterDefaultValue : commentToMeCount;
			Integer commentFromMeCount = apiUserRet.get(StorageAble.getCacheKey(uid,
					StorageAble.Type.counter_user_comment_by_me));			
			commentFromMeCount = commentFromMeCount == null ?
					nodeCounterDefaultValue : commentFromMeCount;
			
			// Attention最大为3000
			followingCount = followingCount>ATTENTION_MAX?ATTENTION_MAX:followingCount;
			//写缓存有可能变成负数
			userAttentionSecretCount = userAttentionSecretCount<0?0:userAttentionSecretCount;
			
			// Arrays.asList returns a fixed-size list, so callers cannot add entries to it or
			// remove them.
			result.put(
					uid,
					Arrays.asList(statusCount, followerCount, followingCount,
							biFollowerCount, userFavCount,userAttentionSecretCount,
							commentToMeCount,commentFromMeCount));
		}
		return result;

	}

	private ArrayList<String> getApiKeys(long[] uids) {
		// Five user-counter keys per id, matching the five lookups in getMultiUserCounters1.
		ArrayList<String> userBiCachekeys = new ArrayList<String>(
				uids.length * 7);
		for (long uid : uids) {
			userBiCachekeys.add(StorageAble.getCacheKey(uid,
					StorageAble.Type.counter_user_bifollower));
			userBiCachekeys.add(StorageAble.getCacheKey(uid,
					StorageAble.Type.counter_user_fav));
			userBiCachekeys.add(StorageAble.getCacheKey(uid,
					StorageAble.Type.counter_user_attention_secret));
			userBiCachekeys.add(StorageAble.getCacheKey(uid,
					StorageAble.Type.counter_user_comment_to_me));
			userBiCachekeys.add(StorageAble.getCacheKey(uid,
					StorageAble.Type.counter_user_comment_by_me));
		}
		return userBiCachekeys;
	}

	@Override
	public Integer incrNodeStatusCounterWithoutSourceLimit(long nid) {
		// Increment, decrement and set on the status key go straight to the store, with none of
		// the positive-value check the getter applies.
		return apiMainsiteNodeCounter.incr(StorageAble.getCacheKey(nid,
					StorageAble.Type.counter_node_status));
	}

	@Override
	public Integer decrNodeStatusCounterWithoutSourceLimit(long nid) {
		return apiMainsiteNodeCounter.decr(StorageAble.getCacheKey(nid,
				StorageAble.Type.counter_node_status));
	}

	@Override
	public boolean setNodeStatusCounterWithoutSourceLimit(long nid, int count) {
		return apiMainsiteNodeCounter.set(StorageAble.getCacheKey(nid,
				StorageAble.Type.counter_node_status), count);
	}
	
	private ArrayList<String> getMainSiteKeys(long[] uids) {
		// Three node keys per id: status, following and follower, in that order. These are the
		// keys getStatusCount, getFollowingCount and getFollowerCount look up later.
		ArrayList<String> mainsiteCachekeys = new ArrayList<String>(
				uids.length * 3);
		for (long uid : uids) {
			mainsiteCachekeys.add(StorageAble.getCacheKey(uid,
					StorageAble.Type.counter_node_status));
			mainsiteCachekeys.add(StorageAble.getCacheKey(uid,
					StorageAble.Type.counter_node_following));
			mainsiteCachekeys.add(StorageAble.getCacheKey(uid,
					StorageAble.Type.counter_node_follower));
		}
		return mainsiteCachekeys;
	}


	/**
	 * Each of the three count helpers reads only the pre-fetched mainsite map and ignores
	 * apiUserRet, so null is accepted for it; a missing key gives nodeCounterDefaultValue.
	 */
	private int getFollowingCount(long uid,
			Map<String, Integer> mainsiteUserRet,
			Map<String, Integer> apiUserRet) {
		Integer followingCount = mainsiteUserRet.get(StorageAble.getCacheKey(uid,
				StorageAble.Type.counter_node_following));
		followingCount = followingCount == null ?
				nodeCounterDefaultValue : followingCount;
		return followingCount;
	}

	private int getFollowerCount(long uid, Map<String, Integer> mainsiteUserRet,
			Map<String, Integer> apiUserRet) {
		Integer followerCount = mainsiteUserRet.get(StorageAble.getCacheKey(uid,
				StorageAble.Type.counter_node_follower));
		followerCount = followerCount == null ? nodeCounterDefaultValue : followerCount;
		return followerCount;
	}

	private int getStatusCount(long uid, Map<String, Integer> mainsiteUserRet,
			Map<String, Integer> apiUserRet) {
		Integer statusCount = mainsiteUserRet.get(StorageAble.getCacheKey(uid,
				StorageAble.Type.counter_node_status));
		statusCount = statusCount == null ? nodeCounterDefaultValue : statusCount;
		return statusCount;
	}


}

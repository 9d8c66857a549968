/*
 * Keeps a per-user, per-status favorite flag in a sharded Redis store as the string "1" or "0".
 * The shard client is always picked by uid, so every key of one user goes to the same client.
 * Reads and writes build their keys the same way, through getFavoriteKey. While the enable flag is
 * off, reads return an empty map and writes return false without contacting Redis. Deleting writes
 * "0" rather than removing the key, so a missing key and "0" both read as not favorited.
 */
package com.weibo.api.favorite.dao;

import cn.galvevio.api.commons.redis.balancer.JedisPort;
import cn.galvevio.api.commons.util.Util;

import com.weibo.api.commons.shard.ShardingSupport;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 收藏状态Redis数据层
 * 
 */
public class StatusFavoriteDao {

	/**
	 * Chooses the Redis client by uid. It must be set before any call made while the DAO is
	 * enabled.
	 */
	private ShardingSupport<JedisPort> statusFavoriteShardingSupport;

	/**
	 * Appended after the merged uid/status id to form each flag key.
	 */
	private static final String STATUS_FAVORITE_STATE_SUFFIX = ".sfs";

	/**
	 * Only this exact stored value reads as favorited. "0", any other string or a missing key all
	 * read as false.
	 */
	private static final String FAVORITE_STATE_TRUE = "1";

	private static final String FAVORITE_STATE_FALSE = "0";

	/**
	 * Starts out false, so every operation is a no-op until setEnable(true) is called.
	 */
	private boolean enable;

	/**
	 * set redis shard support
	 * 
	 * @param statusFavoriteShardingSupport
	 */
	public void setStatusFavoriteShardingSupport(ShardingSupport<JedisPort> statusFavoriteShardingSupport) {
		this.statusFavoriteShardingSupport = statusFavoriteShardingSupport;
	}

	/**
	 * 返回的结果状态 有4种状态 状态含义如下 1、结果为空 键值不存在 2、结果为0 存在键，状态为未被收藏 3、结果为1
	 * 存在键，状态为已经收藏 4、可能带3 其他有可能状态都为异常状态
	 * 
	 * @param uid
	 * @param statusIds
	 * @return
	 */
	public Map<Long, Boolean> checkFavoritedBatch(long uid, long[] statusIds) {

		// When disabled, the map is empty, and checkFavorited then falls back to false.
		if (!isEnable()) {
			return Collections.emptyMap();
		}

		JedisPort client = statusFavoriteShardingSupport.getClient(uid);
		// One multi-get covers all ids. The returned map is keyed by the same key strings, so the
		// lookup below must rebuild them with getFavoriteKey.
		Map<String, String> values = client.mgetMap(getFavoriteKeys(uid, statusIds));

		Map<Long, Boolean> result = new HashMap<Long, Boolean>(statusIds.length);

		for (long statusId : statusIds) {
			String key = getFavoriteKey(uid, statusId);
			String value = values.get(key);

			// Example: ids [1,2,3] with stored values "1" for 1 and "0" for 2 give {1:true,
			// 2:false, 3:false}. Repeated ids collapse into one entry.
			result.put(statusId, value != null && FAVORITE_STATE_TRUE.equals(value));
		}

		return result;
	}

	/**
	 * 检查是否已经登记
	 * 
	 * @param uid
	 * @param statusId
	 * @return
	 */
	public boolean checkFavorited(long uid, long statusId) {
		Map<Long, Boolean> checkResult = checkFavoritedBatch(uid, new long[] { statusId });
		// Once the DAO is enabled, the batch always holds the id, so this branch only sees a miss
		// when the DAO is disabled.
		if (checkResult.containsKey(statusId)) {
			return checkResult.get(statusId);
		} else {
			return false;
		}
	}

	/**
	 * 保存状态收藏已读标识
	 * 
	 * @param uid
	 * @param statusId
	 */
	public boolean saveFavorite(long uid, long statusId) {

		if (!isEnable()) {
			return false;
		}

		JedisPort client = statusFavoriteShardingSupport.getClient(uid);
		Boolean result = client.set(getFavoriteKey(uid, statusId), FAVORITE_STATE_TRUE);
		// A null reply from the client counts as failure.
		return result != null && result;
	}

	/**
	 * 删除状态收藏已读标识
	 * 
	 * @param uid
	 * @param statusId
	 * 
	 */
	public boolean deleteFavorite(long uid, long statusId) {

		if (!isEnable()) {
			return false;
		}

		JedisPort client = statusFavoriteShardingSupport.getClient(uid);
		// Stores "0" instead of deleting the key, which checkFavoritedBatch still reports as
		// false.
		Boolean result = client.set(getFavoriteKey(uid, statusId), FAVORITE_STATE_FALSE);
		return result != null && result;
	}

	/**
	 * 获取StatusId,key Map
	 * 
	 * @param uid
	 * @param statusIds
	 * @return
	 */
	public Map<Long, String> getFavoriteKeyMap(long uid, long[] statusIds) {
		// Repeated ids keep a single entry.
		Map<Long, String> keyMap = new HashMap<Long, String>(statusIds.length);
		for (long statusId : statusIds) {
			keyMap.put(statusId, getFavoriteKey(uid, statusId));
		}
		return keyMap;
	}

	/**
	 * 获取该用户各微博收藏状态key的数组形式
	 * 
	 * @param uid
	 * @param statusIds
	 * @return
	 */
	public String[] getFavoriteKeys(long uid, long[] statusIds) {
		// Keys keep the order of statusIds, one per id, repeats included.
		String[] keys = new String[statusIds.length];

		for (int i = 0; i < statusIds.length; i++) {
			keys[i] = getFavoriteKey(uid, statusIds[i]);
		}
		return keys;
	}

	/**
	 * 获取收藏标识redis键值 .sfs 表示 statusfavoritestate
	 * 
	 * @param uid
	 * @param statusId
	 * @return
	 */
	public String getFavoriteKey(long uid, long statusId) {
		return Util.getMergedUuid(uid, statusId) + STATUS_FAVORITE_STATE_SUFFIX;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}

/*
 * Stores and reads one checksum string per user in a memcache storage, with set and get both
 * building the key through getKey so they address the same entry.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.data.service.FriendShipCheckService;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;

/**
 * 
 * 负责保存用户关注关系的checksum
 * 
 */

public class FriendShipCheckServiceImpl implements FriendShipCheckService {

	private MemCacheStorage<String> checkSumCache;

	private static final String USER_ATTENTION_CHECK_SUM = ".uacs";

	@Override
	public boolean set(long uid, String checkSum) {
		String key = getKey(uid);
		return checkSumCache.set(key, checkSum);
	}

	@Override
	public String get(long uid) {
		String key = getKey(uid);
		return checkSumCache.get(key);
	}

	private String getKey(long uid) {
		// uid 42 gives "42.uacs".
		return uid + USER_ATTENTION_CHECK_SUM;
	}

	public void setCheckSumCache(MemCacheStorage<String> checkSumCache) {
		this.checkSumCache = checkSumCache;
	}

}

/*
 * Keeps, for each user, the id of that user's latest public status in a memcache store keyed by
 * user id. Writes go through addStatus or setStatus, which overwrite the entry, and updateStatus,
 * which only moves it forward for public statuses and clears it when a non-public status matches
 * it. The delStatus methods clear it either when the deleted status is the stored one or
 * unconditionally for a user. Reads go through getLastStatuses as one batched lookup, and
 * getLastStatus wraps it for a single user. The cache must be injected with the setter before any
 * call.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.data.model.StatusHelper;
import cn.galvevio.api.data.service.UserLastStatusIdService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;

import java.util.HashMap;
import java.util.Map;

public class UserLastStatusIdServiceImpl implements UserLastStatusIdService {

	private MemCacheStorage<Long> userLastStatusIdCache;

	public void addStatus(Status status) {
		// Statuses with no author or that are not public are ignored; any other status overwrites
		// the entry even if the stored id is newer, unlike updateStatus.
		if (status.author == null || !StatusHelper.isPublicStatus(status)) {
			return;
		}
		setStatus(status.author.id, status.id);

		return;
	}

	public void setStatus(long uid, long sid) {
		String key = StorageAble.getCacheKey(uid,
				StorageAble.Type.user_last_status_id);
		userLastStatusIdCache.set(key, sid);
	}

	public void updateStatus(Status status) {

		if (status.author == null) {
			return;
		}

		long uid = status.author.id;
		String key = StorageAble.getCacheKey(uid,
				StorageAble.Type.user_last_status_id);
		Long lastStatusId = userLastStatusIdCache.get(key);

		if (StatusHelper.isPublicStatus(status)) {
			// Only a larger id replaces the entry: with 100 stored, status 90 leaves 100 and
			// status 120 stores 120.
			if (lastStatusId != null && status.id <= lastStatusId) {
				return;
			}
			userLastStatusIdCache.set(key, status.id);
		} else {
			// A status that is no longer public clears the entry only if it is the stored one; no
			// earlier public status is looked up, so the entry stays empty until the next write.
			if (lastStatusId == null || status.id != lastStatusId) {
				return;
			}
			userLastStatusIdCache.delete(key);
		}
	}

	public void delStatus(Status status) {

		if (status.author == null) {
			return;
		}

		long uid = status.author.id;
		String key = StorageAble.getCacheKey(uid,
				StorageAble.Type.user_last_status_id);
		Long lastStatusId = userLastStatusIdCache.get(key);

		// The stored Long is unboxed for the comparison, so it is deleted only when it equals this
		// status's id.
		if (lastStatusId == null || lastStatusId != status.id) {
			return;
		}
		userLastStatusIdCache.delete(key);
	}

	public void delStatus(long uid) {
		String key = StorageAble.getCacheKey(uid,
				StorageAble.Type.user_last_status_id);
		userLastStatusIdCache.delete(key);
	}

	public Map<Long, Long> getLastStatuses(long[] uids) {

		// A null uids array gives size 0, so the loop adds nothing and the map comes back empty.
		int size = uids == null ? 0 : uids.length;

		String[] keys = StorageAble.getCacheKeys(uids,
				StorageAble.Type.user_last_status_id);
		Map<String, Long> cacheMap = userLastStatusIdCache.getMulti(keys);
		Map<Long, Long> result = new HashMap<Long, Long>();
		for (int i = 0; i < size; i++) {
			// keys[i] is read as the key for uids[i], which relies on getCacheKeys keeping input
			// order; users with no cached entry are left out of the map instead of mapped to null.
			if (cacheMap.containsKey(keys[i])) {
				result.put(uids[i], cacheMap.get(keys[i]));
			}
		}

		return result;
	}

	public long getLastStatus(long uid) {
		Map<Long, Long> map = getLastStatuses(new long[] { uid });
		Long id = map.get(uid);
		// -1 means no status id is recorded for this user.
		return id == null ? -1 : id;
	}

	public void setUserLastStatusIdCache(
			MemCacheStorage<Long> userLastStatusIdCache) {
		this.userLastStatusIdCache = userLastStatusIdCache;
	}
}

/*
 * Keeps one memcache entry per user holding the id of that user's latest public status. Adding
 * sets it for public statuses. Updating only raises it, or drops it when the cached status stops
 * being public. Deleting drops it only when it matches the deleted status. Batch reads return only
 * the users that have an entry, and a single read returns -1 when the entry is absent.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.data.model.StatusHelper;
import cn.galvevio.api.data.service.UserLastStatusIdService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;

import java.util.HashMap;
import java.util.Map;

public class UserLastStatusIdServiceImpl implements UserLastStatusIdService{

	private MemCacheStorage<Long> userLastStatusIdCache;
	
	@Override
	public void addStatus(Status status) {
		// Statuses with no author or that are not public are skipped. Otherwise the id is set
		// without comparing it to the cached one, unlike updateStatus.
		if(status.author == null || !StatusHelper.isPublicStatus(status)) {
			return;
		}
		
		setStatus(status.author.id, status.id);
	}

	@Override
	public void setStatus(long uid, long sid) {
		String key = StorageAble.getCacheKey(uid, StorageAble.Type.user_last_status_id);
		userLastStatusIdCache.set(key, sid);
	}

	@Override
	public void updateStatus(Status status) {
		if(status.author == null) {
			return;
		}
		long uid = status.author.id;
		String key = StorageAble.getCacheKey(uid, StorageAble.Type.user_last_status_id);
		Long lastStatusId = userLastStatusIdCache.get(key);
		if(StatusHelper.isPublicStatus(status)) {
			//更新为比现在大的id
			if(lastStatusId == null || status.id > lastStatusId) {
				userLastStatusIdCache.set(key, status.id);
			}
		}
		//仅删除当前的lastId, 其余情况不处理
		else {
			if(lastStatusId != null && status.id == lastStatusId) {
				//lastId被删除
				userLastStatusIdCache.delete(key);
			}
		}
	}

	@Override
	public void delStatus(Status status) {
		if(status.author == null) {
			return;
		}
		long uid = status.author.id;
		String key = StorageAble.getCacheKey(uid, StorageAble.Type.user_last_status_id);
		Long lastStatusId = userLastStatusIdCache.get(key);
		// The cached Long is unboxed, so ids are compared by value.
		if(lastStatusId != null && lastStatusId == status.id) {
			userLastStatusIdCache.delete(key);
		}
	}

	@Override
	public void delStatus(long uid) {
		String key = StorageAble.getCacheKey(uid, StorageAble.Type.user_last_status_id);
		userLastStatusIdCache.delete(key);
	}

	@Override
	public Map<Long, Long> getLastStatuses(long[] uids) {
		// A null uids array gives size 0, so nothing is copied into the result. Users with no
		// cache entry are left out of the map.
		int size = uids == null ? 0 : uids.length;
		String[] keys = StorageAble.getCacheKeys(uids, StorageAble.Type.user_last_status_id);
		Map<String, Long> cacheMap = userLastStatusIdCache.getMulti(keys);
		
		Map<Long, Long> result = new HashMap<Long, Long>();
		for(int i=0;i<size;i++) {
			if(cacheMap.containsKey(keys[i])) {
				result.put(uids[i], cacheMap.get(keys[i]));
			}
		}
		
		return result;
	}
	
	@Override
	public long getLastStatus(long uid) {
	    Map<Long, Long> map = getLastStatuses(new long[] { uid });
        Long id = map.get(uid);
        // -1 marks a user with no cached last status.
        return id == null ? -1L : id;
    }

	public void setUserLastStatusIdCache(
			MemCacheStorage<Long> userLastStatusIdCache) {
		this.userLastStatusIdCache = userLastStatusIdCache;
	}
}

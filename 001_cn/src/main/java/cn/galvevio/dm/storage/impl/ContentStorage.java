/*
 * Caches direct-message content as protobuf bytes under "<id>.c" and loads from the content DAO on
 * a miss. A loaded message gets its mid through Mid2UUIDStorage, keyed by its id, before it is
 * written back, so cached copies already carry a mid. Every successful read attaches user
 * information through DmApiUtil.loadUserInfo. getMulti batches the cache lookup and sends only the
 * missing ids to the DAO. It then merges hits and loaded messages into one map keyed by id.
 */
package cn.galvevio.dm.storage.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.user.service.UserService;
import cn.galvevio.dm.dao.DirectMessageContentDao;
import cn.galvevio.dm.model.DirectMessage;
import cn.galvevio.dm.model.DirectMessagePBUtil;
import cn.galvevio.dm.util.DmApiUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentStorage extends AbstractBaseStorage {
	protected DirectMessageContentDao directMessageContentDao;
	private Mid2UUIDStorage mid2uuidStorage;
	private UserService userService;
	
	public void setDirectMessageContentDao(DirectMessageContentDao directMessageContentDao) {
		this.directMessageContentDao = directMessageContentDao;
	}
	
	/**
	 * Overwrites any cached copy unconditionally. A null message returns false without touching
	 * the cache.
	 */
	public boolean set(long id, DirectMessage dm) {
		String key = toKey(id);
		try {
			long start = System.currentTimeMillis();
			
			if (dm == null)
				return false;
			
			byte[] bytes = DirectMessagePBUtil.toPB(dm);
			boolean result = cacheStorage.set(key, bytes);
			
			long end = System.currentTimeMillis();
			if (end - start > 100)
				ApiLogger.warn(new StringBuilder(64).append("ContentStorage set , cost time=").append(end - start));
			return result;
		} catch (Exception e) {
			ApiLogger.error("ContentStorage set fail, id=" + id,e);
		}
		return false;
	}

	/**
	 * Unlike set, this method does not catch exceptions from the cache, DAO or parser; they reach
	 * the caller. Returns null only when the message is neither cached nor found by the DAO.
	 */
	public DirectMessage get(long id) {
		long start = System.currentTimeMillis();
		DirectMessage dm = null;
		String key = toKey(id);
		byte[] value = (byte[]) cacheStorage.get(key);
		if (value == null) {
			dm = directMessageContentDao.getDM(id);
			if (dm == null)
				return null;
			// The message id is passed as the uuid. A non-positive result is still written into
			// dm.mid and cached inside the message bytes, even though Mid2UUIDStorage does not
			// cache it.
			long mid = mid2uuidStorage.getMidByUUID(dm.id);
			dm.mid = String.valueOf(mid);
			// 写消息内容到缓存
			byte[] bytes = DirectMessagePBUtil.toPB(dm);
			cacheStorage.set(key, bytes);
		} else {
			dm = DirectMessagePBUtil.parseFromPB(value);
		}
		long end = System.currentTimeMillis();
		if (end - start > 100) {
			ApiLogger.warn(new StringBuilder(64).append("ContentStorage get too slow, cost time=").append(end - start));
		}
		
		// User info is attached on both the hit and the miss path.
		DmApiUtil.loadUserInfo(dm, userService);
		
		return dm;

	}
	
	/**
	 * Same as get, except the returned mid is set to the id itself. Both methods share the ".c"
	 * key, so on a miss the cached copy keeps the mapped mid, as get would store it.
	 */
	public DirectMessage getPub(long id) {
		long start = System.currentTimeMillis();
		DirectMessage dm = null;
		String key = toKey(id);
		byte[] value = (byte[]) cacheStorage.get(key);
		if (value == null) {
			dm = directMessageContentDao.getDM(id);
			if (dm == null)
				return null;
			long mid = mid2uuidStorage.getMidByUUID(dm.id);
			dm.mid = String.valueOf(mid);
			// 写消息内容到缓存
			byte[] bytes = DirectMessagePBUtil.toPB(dm);
			cacheStorage.set(key, bytes);
		} else {
			dm = DirectMessagePBUtil.parseFromPB(value);
		}
		long end = System.currentTimeMillis();
		if (end - start > 100) {
			ApiLogger.warn(new StringBuilder(64).append("ContentStorage get too slow, cost time=").append(end - start));
		}
		
		// 填上mid
		dm.mid = String.valueOf(id);
		DmApiUtil.loadUserInfo(dm, userService);
		
		return dm;
	}

	/**
	 * Returns null for null or empty input. Ids found neither in the cache nor by the DAO are
	 * simply absent from the returned map.
	 */
	public Map<Long, DirectMessage> getMulti(long[] ids) {
		if (ids == null || ids.length == 0)
			return null;

		long start = System.currentTimeMillis();
		String[] keys = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			keys[i] = toKey(ids[i]);
		}
		Map<String, Object> cache = cacheStorage.getMulti(keys);
		
		// Dropping null values makes cache.size() the true hit count, which sizes the miss array
		// below. For example, 5 ids with 3 hits give noCacheIds of length 2.
		Map<String, Object> tmpCache = new HashMap<String, Object>();
		if(cache != null){
			for(java.util.Map.Entry<String, Object> item : cache.entrySet()){
				if(item.getValue() != null){
					tmpCache.put(item.getKey(),item.getValue());
				}
			}
		}
		cache = tmpCache;
		
		long[] noCacheIds = null;
		// noCacheIds stays null when every id hit, which skips the DAO and mapping calls entirely.
		if (cache.size() != ids.length) {
			noCacheIds = new long[ids.length - cache.size()];
		}
		Map<Long, DirectMessage> result = new HashMap<Long, DirectMessage>();
		int j = 0;
		for (int i = 0; i < ids.length; i++) {
			byte[] value = (byte[]) cache.get(keys[i]);
			if (value == null) {
				noCacheIds[j++] = ids[i];
			} else {
				result.put(ids[i], DirectMessagePBUtil.parseFromPB(value));
			}
		}
		if (noCacheIds != null) {
			List<DirectMessage> dmsFromDb = directMessageContentDao.getDMs(noCacheIds);
			long[] idsTemp = new long[dmsFromDb.size()];
			for (int i = 0; i < dmsFromDb.size(); i++) {
				idsTemp[i] = dmsFromDb.get(i).id;
			}
			
			// The full ids array is passed here, cache hits included.
			Map<Long, Long> map = mid2uuidStorage.getMultiMidByUUID(ids);
			for (DirectMessage dmFromDb : dmsFromDb) {
				// A failure for one message is logged and that message is left out of the result;
				// the remaining messages are still processed.
				try {
					// mid stays 0 when the mapping is null or empty. If the map has entries but
					// not this id, the message's own id is used. Example: with map {7→70}, message
					// 8 gets mid "8"; with an empty map, it gets "0".
					Long mid = 0L;
					if(map != null && !map.isEmpty()) {
						mid = map.get(dmFromDb.id);
						if(mid == null) {
							mid = dmFromDb.id;
						}
					}
						
					// 填上mid
					dmFromDb.mid = mid.toString();
				
					String key = toKey(dmFromDb.id);
					cacheStorage.set(key, DirectMessagePBUtil.toPB(dmFromDb));				
					result.put(dmFromDb.id, dmFromDb);
				} catch (Exception e) {
					ApiLogger.error("contentStorage getMulti , set to cache error, id="
							+ dmFromDb.id, e);
				}
			}
		}
		long end = System.currentTimeMillis();
		if (end - start > 100) {
			ApiLogger.warn(new StringBuilder(64).append(
					"ContentStorage getMulti too slow, cost time=").append(
					end - start));
		}
		// load user info for Dm
		DmApiUtil.loadUserInfo(result, userService);
		return result;
	}

	public boolean delete(long id) {
		try {
			long start = System.currentTimeMillis();
			String key = toKey(id);
			boolean result = cacheStorage.delete(key);
			long end = System.currentTimeMillis();
			if (end - start > 100)
				ApiLogger.warn(new StringBuilder(64).append("ContentStorage delete , cost time=").append(end - start));
			return result;
		} catch (Exception e) {
			ApiLogger.error("ContentStorage delete fail, id=" + id,e);
		}
		return false;
	}
	

	public String toKey(long id) {
		return id + ".c";
	}
	
	public String toKeyForLargeDm(long id) {
		return id + ".cl";
	}

	public void setMid2uuidStorage(Mid2UUIDStorage mid2uuidStorage) {
		this.mid2uuidStorage = mid2uuidStorage;
	}

	public void setUserService(UserService userService) {
		this.userService = userService;
	}

}

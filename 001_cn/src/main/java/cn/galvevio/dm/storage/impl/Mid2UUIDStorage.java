/*
 * Maps between mids and uuids, caching each direction separately: uuid→mid under "<uuid>.u" and
 * mid→uuid under "<mid>.m". Single lookups read the cache and fall back to Mid2UUIDDao, caching
 * only positive results. Batch lookups collect cache hits, send the remaining ids to the DAO in
 * one call and cache each mapping it returns. When SwitchController.NOT_SAVE_UUID_MID_MAPPING is
 * on, ids passing UuidHelper.isValidId and each method's range checks skip storage and map to
 * themselves.
 */
package cn.galvevio.dm.storage.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.UuidHelper;
import cn.galvevio.dm.dao.Mid2UUIDDao;
import cn.galvevio.dm.util.SwitchController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mid2UUIDStorage extends AbstractBaseStorage {
	protected Mid2UUIDDao mid2UUIDDao;
	
	/**
	 * Returns whatever the DAO gives when the cache misses. A non-positive value is not cached, so
	 * the next call for that mid queries the DAO again.
	 */
	public long getUUIDByMid(long mid) {
		long start = System.currentTimeMillis();
		// 开关打开且是有效id，则不做存储处理
		if (UuidHelper.isValidId(mid) && SwitchController.NOT_SAVE_UUID_MID_MAPPING.get()) {
			return mid;
		}
		String key = toMidKey(mid);
		Object value = cacheStorage.get(key);
		long uuid = 0;
		if (value == null) {
			uuid = mid2UUIDDao.getUUIDByMid(mid);
			if (uuid > 0) {
				cacheStorage.set(key, uuid);
			}
		} else {
			// Cached values are Long, as written by the set calls in this class.
			uuid = (Long) value;
		}
		long end = System.currentTimeMillis();
		if (end - start > 100) {
			ApiLogger.warn(new StringBuilder(64).append(
					"Mid2UUIDStorage getUUIDByMid , cost time=").append(
					end - start));
		}
		return uuid;
	}

	/**
	 * The shortcut needs all three conditions. An id at or below the threshold always goes through
	 * the cache and DAO, even with the switch on.
	 */
	public long getMidByUUID(long uuid) {
		long start = System.currentTimeMillis();
		// 开关打开时， 大于 3540667596998082 的有效uuid，则直接返回uuid
		if(SwitchController.NOT_SAVE_UUID_MID_MAPPING.get() && uuid > 3540667596998082L && UuidHelper.isValidId(uuid)){
			return uuid;
		}
		String key = toUUIDKey(uuid);
		Object value = cacheStorage.get(key);
		long mid = 0;
		if (value == null) {
			mid = mid2UUIDDao.getMidByUUID(uuid);
			if (mid > 0) {
				cacheStorage.set(key, mid);
			}
		} else {
			mid = (Long) value;
		}
		long end = System.currentTimeMillis();
		if (end - start > 100) {
			ApiLogger.warn(new StringBuilder(64).append(
					"Mid2UUIDStorage getMidByUUID , cost time=")
					.append(end - start));
		}
		return mid;
	}

	/**
	 * Returns null for null or empty input. Ids missing from both cache and DAO are logged and
	 * left out of the map.
	 */
	public Map<Long, Long> getMultiMidByUUID(long[] ids) {
		if (ids == null || ids.length == 0)
			return null;

		Map<Long, Long> result = new HashMap<Long, Long>();
		if (SwitchController.NOT_SAVE_UUID_MID_MAPPING.get()) {
			List<Long> needQueryIds = new ArrayList<Long>();
			// With the switch on, ids at or below the threshold are queried. Larger ids map to
			// themselves only if valid; larger invalid ids appear in neither branch and are absent
			// from the result.
			for (long id : ids) {
				// 旧id才需要查询存储，有效的新id直接映射到自身
				if (id <= 3540667596998082L) {
					needQueryIds.add(id);
				} else if (UuidHelper.isValidId(id)) {
					result.put(id, id);
				}
			}
			if (needQueryIds.isEmpty()) {
				return result;
			}
			// ids is replaced by the filtered list. The cache keys, miss count and DAO query below
			// then cover only the ids that still need a lookup.
			ids = new long[needQueryIds.size()];
			int i = 0;
			for (long needQueryId : needQueryIds) {
				ids[i++] = needQueryId;
			}
		}

		long start = System.currentTimeMillis();
		String[] keys = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			keys[i] = toUUIDKey(ids[i]);
		}
		Map<String, Object> cache = cacheStorage.getMulti(keys);
		
		// Dropping null values makes cache.size() the hit count used to size noCacheIds.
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
		// For example, 4 ids with 1 hit give noCacheIds of length 3, filled in input order through
		// j.
		if (cache.size() != ids.length) {
			noCacheIds = new long[ids.length - cache.size()];
		}
		int j = 0;
		for (int i = 0; i < ids.length; i++) {
			Long mid = (Long) cache.get(keys[i]);
			if (mid == null) {
				noCacheIds[j++] = ids[i];
			} else {
				result.put(ids[i], mid);
			}
		}
		if (noCacheIds != null) {
			Map<Long, Long> uuidToMidMap = mid2UUIDDao.getMidsByUUIDs(noCacheIds);
			for (int i = 0; i < noCacheIds.length; i++) {
				long uuid = noCacheIds[i];
				Long mid = uuidToMidMap.get(uuid);
				if (mid == null) {
					ApiLogger.warn("mid2UUIDStorage getMidsByUUIDs from db fail, mid not exist when uuid="
							+ uuid);
				} else {
					// 更新到缓存
					cacheStorage.set(toUUIDKey(uuid), mid);
					result.put(uuid, mid);
				}
			}
		}
		long end = System.currentTimeMillis();
		if (end - start > 100) {
			ApiLogger.warn(new StringBuilder(64).append(
					"mid2UUIDStorage getMidsByUUIDs , cost time=").append(
					end - start));
		}
		return result;
		}

	//获取mid到uuid的映射关系
	public Map<Long, Long> getMultiUUIDByMid(long[] ids) {
		if (ids == null || ids.length == 0)
			return null;

		Map<Long, Long> result = new HashMap<Long, Long>();
		if (SwitchController.NOT_SAVE_UUID_MID_MAPPING.get()) {
			List<Long> needQueryIds = new ArrayList<Long>();
			for (long id : ids) {
				// 范围内的旧mid才需要查询存储，有效的id直接映射到自身
				if (id <= 21313013143647340L && !UuidHelper.isValidId(id) && id >= 10000000000000000L) {
					needQueryIds.add(id);
				} else if (UuidHelper.isValidId(id)) {
					result.put(id, id);
				}
			}
			if (needQueryIds.isEmpty()) {
				return result;
			}
			ids = new long[needQueryIds.size()];
			int i = 0;
			for (long needQueryId : needQueryIds) {
				ids[i++] = needQueryId;
			}
		}

		long start = System.currentTimeMillis();
		String[] keys = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			keys[i] = toMidKey(ids[i]);
		}
		Map<String, Object> cache = cacheStorage.getMulti(keys);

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
		if (cache.size() != ids.length) {
			noCacheIds = new long[ids.length - cache.size()];
		}
		int j = 0;
		for (int i = 0; i < ids.length; i++) {
			Long uuid = (Long) cache.get(keys[i]);
			if (uuid == null) {
				noCacheIds[j++] = ids[i];
			} else {
				result.put(ids[i], uuid);
			}
		}
		if (noCacheIds != null) {
			// The DAO map is keyed by mid. Found uuids are cached under the ".m" key so later
			// calls hit the cache, and mids the DAO does not return are only logged.
			Map<Long, Long> MidToUuidMap = mid2UUIDDao.getUUIDsByMids(noCacheIds);
			for (int i = 0; i < noCacheIds.length; i++) {
				long mid = noCacheIds[i];
				Long uuid = MidToUuidMap.get(mid);
				if (uuid == null) {
					ApiLogger.warn("mid2UUIDStorage getUuidsByMids from db fail, mid not exist when uuid="
							+ uuid);
				} else {
					// 更新到缓存
					cacheStorage.set(toMidKey(mid), uuid);
					result.put(mid, uuid);
				}
			}
		}
		long end = System.currentTimeMillis();
		if (end - start > 100) {
			ApiLogger.warn(new StringBuilder(64).append(
					"mid2UUIDStorage getUuidsByMids , cost time=").append(
					end - start));
		}
		return result;
	}

	public String toUUIDKey(long uuid) {
		return uuid + ".u";
	}

	public String toMidKey(long mid) {
		return mid + ".m";
	}

	public Mid2UUIDDao getMid2UUIDDao() {
		return mid2UUIDDao;
	}

	public void setMid2UUIDDao(Mid2UUIDDao mid2uuidDao) {
		mid2UUIDDao = mid2uuidDao;
	}
}

/*
 * Caches each user's career records, keyed by record id, in front of a DAO. Reads try the cache
 * first and fall back to the database when the entry is missing or cannot be decoded, then write
 * the loaded data back. In the cache, a user's records are a sorted map from id to the byte arrays
 * from Career.toPB, and a marker string stands in for a user with no records. get, getMulti and
 * add share the toKey scheme and the createValue2Cache/parseValueFromCache pair, so a value
 * written by any of them can be read by the others.
 */
package cn.galvevio.api.user.storage.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.user.UserConstants;
import cn.galvevio.api.user.dao.CareerDao;
import cn.galvevio.api.user.model.Career;
import cn.galvevio.api.user.storage.BaseCacheAble;
import cn.galvevio.api.user.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CareerStorage extends BaseCacheAble {

	private CareerDao careerDao;

	public void setCareerDao(CareerDao careerDao) {
		this.careerDao = careerDao;
	}

	/**
	 * On a miss, the DAO result is cached even when it is null or empty. The marker string is then
	 * stored, and later reads decode it into an empty map without going back to the database.
	 */
	public Map<Long, Career> get(long uid) {
		long start = System.currentTimeMillis();

		String key = toKey(uid);
		Object cacheValue = cacheStorage.get(key);
		Map<Long, Career> careerMap = null;
		if (cacheValue == null) {
			if (ApiLogger.isDebugEnabled()) {
				ApiLogger.debug(getClass().getName() + " : get uid " + uid
						+ " value is null");
			}
			// 缓存中没有获取到，从数据库查找
			careerMap = careerDao.getCareer(uid);
			Object careerMap2Cache = createValue2Cache(careerMap);
			
			cacheStorage.add(key, careerMap2Cache);
		} else {
			// 缓存中获取到了，转换byte[]为career，返回
			try {
				// A value that fails to decode is reloaded from the DAO and the cache entry is
				// written again, so a broken entry is replaced on the next read.
				careerMap = parseValueFromCache(cacheValue);
			} catch (Exception e) {
				careerMap = careerDao.getCareer(uid);
				cacheStorage.add(key, createValue2Cache(careerMap));
				
				ApiLogger.error("parse career from mc error", e);
			}
		}

		CommonUtil.printTimeLog(start, 1000, getClass().getName()
				+ ".get() , cost time=", 256);
		return careerMap;
	}

	/**
	 * Returns null for null or empty input. Otherwise it does one batched cache read, then one
	 * batched DAO call covering every uid that missed or failed to decode. Uids the DAO returns
	 * nothing for are absent from the result map.
	 */
	public Map<Long, Map<Long, Career>> getMulti(long[] uidAry) {
		if (uidAry == null || uidAry.length == 0) {
			return null;
		}
		long start = System.currentTimeMillis();

		String[] keys = new String[uidAry.length];
		for (int i = 0; i < uidAry.length; ++i) {
			keys[i] = toKey(uidAry[i]);
		}

		Map<String, Object> cache = cacheStorage.getMulti(keys);

		// The capacity is only a sizing hint taken from the number of cache hits.
		List<Long> noCacheIds = new ArrayList<Long>(uidAry.length - cache.size());

		Map<Long, Map<Long, Career>> result = new HashMap<Long, Map<Long, Career>>();
		for (int i = 0; i < uidAry.length; ++i) {
			Object cacheValue = cache.get(keys[i]);

			if (cacheValue == null) {
				noCacheIds.add(uidAry[i]);
			} else {
				Map<Long, Career> careerMap = null;
				try {
					careerMap = parseValueFromCache(cacheValue);
					result.put(uidAry[i], careerMap);
				} catch (Exception e) {
					noCacheIds.add(uidAry[i]);
					ApiLogger.error("parse multi career from mc error", e);
				}
			}
		}
		if (noCacheIds.size() > 0) {
			Map<Long, Map<Long, Career>> careersFromDb = careerDao
					.getCareerMulti(ArrayUtil.toLongArr(noCacheIds));
			for (Long uid : careersFromDb.keySet()) {
				Map<Long, Career> careerMap = careersFromDb.get(uid);
				result.put(uid, careerMap);
				// set, not add, is used here, so entries that failed to decode are overwritten.
				cacheStorage.set(toKey(uid), createValue2Cache(careerMap));
			}
		}

		CommonUtil.printTimeLog(start, 1000, getClass().getName()
				+ ".getMulti() , cost time=", 256);

		return result;
	}


	public boolean delete(long uid) {
		String key = toKey(uid);
		try {
			long start = System.currentTimeMillis();
			boolean result = cacheStorage.delete(key);
			CommonUtil.printTimeLog(start, 1000, getClass().getName()
					+ ".delete() , cost time=", 256);
			return result;
		} catch (Exception e) {
			ApiLogger.error("CareerStorage delete fail, [key]=[" + key + "]", e);
			return false;
		}
	}

	public boolean add(long uid, Map<Long, Career> careerMap) {
		String key = toKey(uid);
		try {
			long start = System.currentTimeMillis();
			boolean result = cacheStorage.set(key,
					createValue2Cache(careerMap));
			CommonUtil.printTimeLog(start, 1000, getClass().getName()
					+ ".add() , cost time=", 256);
			return result;
		} catch (Exception e) {
			ApiLogger.error("CareerStorage add fail, [key]=[" + key + "]", e);
			return false;
		}
	}

	private String toKey(long id) {
		return UserConstants.getCacheKey(id, ".uc");
	}
	
	/**
	 * Any cached value that is not a Map, such as the empty marker, yields an empty TreeMap rather
	 * than null. A cache hit therefore never returns null.
	 */
	@SuppressWarnings("unchecked")
	private Map<Long, Career> parseValueFromCache(Object cacheValue) {
		Map<Long, Career> careerMap = new TreeMap<Long, Career>();
		if (cacheValue instanceof Map) {
			Map<Long, byte[]> careerBytesMap = (Map<Long, byte[]>) cacheValue;
			for (Long carId : careerBytesMap.keySet()) {
				byte[] carBytes = careerBytesMap.get(carId);
				careerMap.put(carId, Career.parseFromPB(carBytes));
			}
		}
		return careerMap;
	}
	
	/**
	 * Null and empty maps both become the same marker. After a round trip through the cache, a
	 * null DAO result comes back as an empty map.
	 */
	private Object createValue2Cache(Map<Long, Career> careerMap) {
		Object careerMap2Cache = null;
		if (careerMap == null || careerMap.size() == 0) {
			careerMap2Cache = "nll";
		} else {
			Map<Long, byte[]> careerBytesMap = new TreeMap<Long, byte[]>();
			for (Long carId : careerMap.keySet()) {
				Career career = careerMap.get(carId);
				careerBytesMap.put(carId, career.toPB());
			}
			careerMap2Cache = careerBytesMap;
		}
		return careerMap2Cache;
	}

}

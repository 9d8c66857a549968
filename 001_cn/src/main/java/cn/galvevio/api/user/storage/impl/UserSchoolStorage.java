/*
 * Caches each user's school records as a map from record id to UserSchool under ".us", loading
 * misses from UserEduDao. Records are stored as a TreeMap of byte arrays produced by toPB. A user
 * with no records is stored as a placeholder string instead of a map. Reads rebuild UserSchool
 * objects through parseValueFromCache, so the placeholder comes back as an empty map.
 */
package cn.galvevio.api.user.storage.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.user.UserConstants;
import cn.galvevio.api.user.dao.UserEduDao;
import cn.galvevio.api.user.model.UserSchool;
import cn.galvevio.api.user.storage.BaseCacheAble;
import cn.galvevio.api.user.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class UserSchoolStorage extends BaseCacheAble {

	private UserEduDao userEduDao;
	
	public void setUserEduDao(UserEduDao userEduDao) {
		this.userEduDao = userEduDao;
	}
	
	@SuppressWarnings("unchecked")
	public Map<Long, UserSchool> get(long uid) {
		long start = System.currentTimeMillis();
		String key = toKey(uid);
		Object cacheValue = cacheStorage.get(key);
		Map<Long, UserSchool> usMap = null;
		if (cacheValue == null) {
			if (!ApiLogger.isDebugEnabled()) {
				ApiLogger.debug(getClass().getName() + " : get uid " + uid + " value is " + "null");
			}
			usMap = getDataFromDb(uid);
			Object value2Cache = createValue2Cache(usMap);
			cacheStorage.add(key, value2Cache);
		} else {
			usMap = parseValueFromCache(cacheValue);
		}
		CommonUtil.printTimeLog(start, 1000, getClass().getName() + ".get() , cost time=", 256);
		return usMap;
	}
	
	@SuppressWarnings("unchecked")
	public Map<Long, Map<Long, UserSchool>> getMulti(long[] uidAry) {
		if (uidAry == null || uidAry.length == 0) {
			return null;
		}
		
		long start = System.currentTimeMillis();
		String[] keys = new String[uidAry.length];
		for (int i = 0; i < uidAry.length; i++) {
			keys[i] = toKey(uidAry[i]);
		}
		Map<String, Object> cache = cacheStorage.getMulti(keys);
		
		long[] noCacheIds = null;
		if (cache.size() != uidAry.length) {
			noCacheIds = new long[uidAry.length - cache.size()];
		}		
		Map<Long, Map<Long, UserSchool>> result = new HashMap<Long, Map<Long, UserSchool>>();
		Object value = null;
		int j = 0;
		for (int i = 0; i < uidAry.length; i++) {
			value = cache.get(keys[i]);
			if (value == null) {
				noCacheIds[j++] = uidAry[i];
			} else {
				result.put(uidAry[i], parseValueFromCache(value));
			}			
		}
		
		if (noCacheIds != null) {
			Map<Long, Map<Long, UserSchool>> usFromDb = getDataFromDbMulti(noCacheIds);
			for (Long uid : usFromDb.keySet()) {
				Map<Long, UserSchool> usMap = usFromDb.get(uid);
				// Caches empty DAO maps too, so these users are answered from the cache on the
				// next call.
				cacheStorage.set(toKey(uid), createValue2Cache(usMap));
				result.put(uid, usMap);
			}
		}
		
		CommonUtil.printTimeLog(start, 1000, getClass().getName() + ".getMulti() , cost time=", 256);
		return result;
	}

	public boolean delete(long uid) {
		String key = toKey(uid);
		try {
			long start = System.currentTimeMillis();
			boolean result = cacheStorage.delete(key);
			CommonUtil.printTimeLog(start, 1000,
					getClass().getName() + ".delete() , cost time=",
					256);
			return result;
		} catch (Exception e) {
			ApiLogger.error("UserSchoolStorage delete fail, [key]=[" + key
					+ "]", e);
			return false;
		}
	}
	
	/**
	 * Serializes through createValue2Cache, so an empty or null map is stored as the placeholder.
	 */
	public boolean add(long uid, Map<Long, UserSchool> usMap) {
		String key = toKey(uid);
		try {
			long start = System.currentTimeMillis();
			boolean result = cacheStorage.set(key, createValue2Cache(usMap));
			CommonUtil.printTimeLog(start, 1000, getClass().getName() + ".add() , cost time=", 256);			
			return result;
		} catch (Exception e) {
			ApiLogger.error("UserSchoolStorage add fail, [key]=[" + key + "]", e);			
			return false;
		}
	}
	
	
	private Map<Long, UserSchool> getDataFromDb(long uid) {
		return userEduDao.getUserSchool(uid);
	}
	
	private Map<Long, Map<Long, UserSchool>> getDataFromDbMulti(long[] uidAry) {
		return userEduDao.getUserSchoolMulti(uidAry);
	}
	
	private String toKey(long id) {
		return UserConstants.getCacheKey(id, ".us");
	}
	
	/**
	 * Null or empty input gives the placeholder. Otherwise each record is turned into bytes, for
	 * example {7: us} becomes {7: us.toPB()}.
	 */
	private Object createValue2Cache(Map<Long, UserSchool> usMap) {
		Object value2Cache = null;		
		if (usMap == null || usMap.size() == 0) {
			// placeholder cached for users without school data
			value2Cache = "nll";
		} else {
			Map<Long, byte[]> result = new TreeMap<Long, byte[]>();
			for (Long usId : usMap.keySet()) {
				UserSchool us = usMap.get(usId);
				result.put(usId, us.toPB());
			}
			value2Cache = result;
		} 	
		return value2Cache;
	}
	
	/**
	 * Any non-Map value, such as the placeholder, gives an empty TreeMap. Otherwise each byte
	 * array is parsed back into a UserSchool under the same id.
	 */
	private Map<Long, UserSchool> parseValueFromCache(Object value) {
		Map<Long, UserSchool> result = new TreeMap<Long, UserSchool>();
		if (value instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<Long, byte[]> cacheValue = (Map<Long, byte[]>)value;
			for (Long usId : cacheValue.keySet()) {
				byte[] usBytes = cacheValue.get(usId);
				result.put(usId, UserSchool.parseFromPB(usBytes));			
			}
		}
		return result;
	}
}

/*
 * Serves object users from a byte-array cache in front of ObjectUserDao, and keeps two list-valued
 * entries in the inherited cacheStorage: the manager uids of an object and the object ids managed
 * by a uid. Each read checks the cache first. On a miss it loads from the DAO and writes the
 * result back, so later reads are served from the cache. Manager updates go to the DAO first, and
 * only on success is the cached uid list patched and stored again. getObjectSinaUser and
 * getObjectSinaUsers skip the cache or DAO lookup when that field is null; the other methods use
 * the fields directly, so both setters must be called before use.
 */
package cn.galvevio.api.user.storage.impl;

import cn.galvevio.api.ObjectSinaUser;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.model.SinaUserPBUtil;
import cn.galvevio.api.user.UserConstants;
import cn.galvevio.api.user.dao.ObjectUserDao;
import cn.galvevio.api.user.exception.ObjectUserExcepFactor;
import cn.galvevio.api.user.exception.UserException;
import cn.galvevio.api.user.model.ModifiedObjectUser;
import cn.galvevio.api.user.model.OUserExtSettings;
import cn.galvevio.api.user.model.OUserExtra;
import cn.galvevio.api.user.model.OUserOther;
import cn.galvevio.api.user.model.ObjectUser;
import cn.galvevio.api.user.storage.BaseCacheAble;
import cn.galvevio.api.user.util.CommonUtil;
import cn.galvevio.api.user.util.UserPrivacyFactor;

import com.weibo.api.WeiboApiException;
import com.weibo.api.commons.memcache.CacheAble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

public class ObjectUserStorage extends BaseCacheAble<List<Long>> {
	
	/**
	 * Holds object users as protobuf bytes under keys built from the id and the ".ou" suffix.
	 */
	private CacheAble<byte[]> objectUserMc;
	private ObjectUserDao objectUserDao;
	
	public CacheAble<byte[]> getObjectUserMc() {
		return objectUserMc;
	}

	public void setObjectUserMc(CacheAble<byte[]> objectUserMc) {
		this.objectUserMc = objectUserMc;
	}	

	/**
	 * Returns false for null without touching the cache; otherwise the result is whatever the
	 * cache set returns, stored with the CACHE_EXPDATE_5M_DATE expiry.
	 */
	public boolean set(ObjectSinaUser ouser){
		boolean rs = false;
		if(ouser == null){
			return rs;
		}
		rs = objectUserMc.set(UserConstants.getCacheKey(ouser.id, ".ou"), SinaUserPBUtil.objectUserToPB(ouser, true), CACHE_EXPDATE_5M_DATE);
		return rs;
	}
	
	public ObjectSinaUser getObjectSinaUser(long nodeId) {
		ObjectSinaUser rst = null;
		String cacheKey = UserConstants.getCacheKey(nodeId, ".ou");
		long start = System.currentTimeMillis();
		byte[] oUserBytes = null;
		if(objectUserMc != null){
			oUserBytes = objectUserMc.get(cacheKey);
		}
		if (oUserBytes != null) {
			rst = SinaUserPBUtil.parseObjectSinaUserFromPB(oUserBytes);
		} else if(objectUserDao != null){
			rst = objectUserDao.getObjectSinaUser(nodeId);
			if(rst != null){
				byte[] bytes = SinaUserPBUtil.objectUserToPB(rst, true);
				// This write-back passes no expiry argument, unlike set(ObjectSinaUser), which
				// passes CACHE_EXPDATE_5M_DATE.
				objectUserMc.set(cacheKey, bytes);
			}			
		}
		CommonUtil.printTimeLog(start, 500L, "ObjectUserStorage.getObjectSinaUser , cost time=", 256);
		return rst;
	}
	
	/**
	 * Null or empty input returns an immutable empty map. Otherwise one multi-get serves the hits,
	 * and a single DAO call loads the misses.
	 */
	public Map<Long, ObjectSinaUser> getObjectSinaUsers(long[] oids) {
		if(ArrayUtils.isEmpty(oids)){
			return Collections.<Long, ObjectSinaUser>emptyMap();
		}
		String[] multiKeys = UserConstants.getCacheMultiKey(oids, ".ou");
		Map<Long, ObjectSinaUser> resultMap = new HashMap<Long, ObjectSinaUser>();
		
		long start = System.currentTimeMillis();
		Map<String, byte[]> values = new HashMap<String, byte[]>();
		if(objectUserMc != null){
			Map<String, byte[]> tempValues = objectUserMc.getMulti(multiKeys);
			if(tempValues != null)
				values.putAll(tempValues);
		}
		// The DAO is called only when some keys were not found. For example, with oids {1,2,3} and
		// cache hits for 1 and 3, only id 2 is loaded.
		if(values.size() < multiKeys.length && objectUserDao != null){
			long t1 = CommonUtil.printTimeLog(start, 500L, "ObjectUserStorage.getObjectSinaUsers cachemulti-get , cost time=", 256);
			// The set of missing keys is all keys minus the hit keys; repeated oids collapse into
			// one key.
			Set<String> leftKeys = new HashSet<String>();
			leftKeys.addAll(Arrays.<String>asList(multiKeys));
			leftKeys.removeAll(values.keySet());
			
			long[] leftuids = new long[leftKeys.size()];
			int i = 0;
			for(String leftKey : leftKeys){
				// Missing ids are recovered from the keys rather than taken from oids, so they
				// stay aligned with the set difference.
				leftuids[i++] = UserConstants.getIdFromCacheKey(leftKey);
			}
			Map<Long,ObjectSinaUser> userMap = objectUserDao.getObjectSinaUsers(leftuids);
			CommonUtil.printTimeLog(t1, 1000L, "UserStorage.getSinaUsers daoGetMulti , cost time=", 256);
			if(userMap != null){
				resultMap.putAll(userMap);
				for(Map.Entry<Long,ObjectSinaUser> entry : userMap.entrySet()){
					byte[] bytes = SinaUserPBUtil.objectUserToPB(entry.getValue(), true);
					objectUserMc.set(UserConstants.getCacheKey(entry.getKey(), ".ou"), bytes);
				}
			}
		}
		// Cached bytes that parse to null are left out, so that id is absent from the result.
		for(Map.Entry<String, byte[]> entry: values.entrySet()){
			ObjectSinaUser osu = SinaUserPBUtil.parseObjectSinaUserFromPB(entry.getValue());
			if(osu != null){
				resultMap.put(UserConstants.getIdFromCacheKey(entry.getKey()), osu);
			}
		}
		CommonUtil.printTimeLog(start, 1000L, "UserStorage.getSinaUsers multi-get, cost time=", 256);
		return resultMap;
	}
	
	/**
	 * Overwrites the manager uid list stored under the ".omus" key. A cache exception is logged
	 * and reported as false.
	 */
	public boolean add(long oid, List<Long> manager_uids){
		String key = UserConstants.getCacheKey(oid, ".omus");
		try {
			long start = System.currentTimeMillis();
			boolean result = this.cacheStorage.set(key, manager_uids);
			CommonUtil
					.printTimeLog(start, 1000L, getClass()
							.getName()
							+ ".add() , cost time=", 256);
			return result;
		} catch (Exception e) {
			ApiLogger.error("ObjectUserStorage add fail, [key]=[" + key + "]", e);
			return false;
		}

	}
	
	/**
	 * 插入对象信息
	 */
	public boolean insertObjectUserNormal(ModifiedObjectUser ouser, Map<UserPrivacyFactor, Integer> privacyMap, Map<OUserOther.OUserOtherField, String> otherMap,
			Map<OUserExtra.OUserExtraField, String> extraMap, Map<OUserExtSettings.OUserExtSettingsFactor, String> extSettingMap, long nodeId) throws UserException{
		// Writes only through the DAO; no cache entry is touched here.
		return objectUserDao.insertObjectNormal(nodeId, ouser, privacyMap, otherMap, extraMap, extSettingMap);
	}
	
	public boolean updateObjectUserInfo(ModifiedObjectUser ouser, Map<UserPrivacyFactor, Integer> privacyMap, Map<OUserOther.OUserOtherField, String> otherMap,
			Map<OUserExtra.OUserExtraField, String> extraMap, Map<OUserExtSettings.OUserExtSettingsFactor, String> extSettingMap, long nodeId) throws UserException{
		// Only the DAO is updated here; the cached ".ou" and ".omus" entries are left as they are.
		return objectUserDao.updateObjectUserInfo(ouser, privacyMap, otherMap, extraMap, extSettingMap, nodeId);
	}

	/**
	 * On a miss, the ObjectUser is loaded, and only the values of its manager map are kept, in map
	 * iteration order. An absent object throws E_OBJECTUSER_NOTEXIST. An empty manager map caches
	 * an empty list.
	 */
	public List<Long> getObjectManager(long nodeId) {
		
		long start = System.currentTimeMillis();
		String key = UserConstants.getCacheKey(nodeId, ".omus");
		List<Long> cacheValue = this.cacheStorage.get(key);
		List<Long> uidsList = new ArrayList<Long>();
		if (cacheValue == null) {
			if (ApiLogger.isDebugEnabled()) {
				ApiLogger.debug(this.getClass().getName() + " : get nodeId "
						+ nodeId + " value is null");
			}

			ObjectUser ou = objectUserDao.getObjectUser(nodeId, false);
			if(ou == null){
				throw new WeiboApiException(ObjectUserExcepFactor.E_OBJECTUSER_NOTEXIST);
			}
			//获取other字段信息中的manageruids
			Map<String, Long> uidsMap = ou.getOther().getObjectManagers();
			for (Map.Entry<String, Long> entry : uidsMap.entrySet()) {
				uidsList.add(entry.getValue());
			}
			this.cacheStorage.add(key, uidsList);
		}else{
			uidsList = cacheValue;
		}

		CommonUtil
				.printTimeLog(start, 1000L, getClass()
						.getName()
						+ ".get() , cost time=", 256);
		return uidsList;
	}
	
	/**
	 * Whatever the DAO returns on a miss is cached and returned as is.
	 */
	public List<Long> getObjectByUid(long manager_uid) {
		String key = UserConstants.getCacheKey(manager_uid, ".osou");
		List<Long> cacheValue = this.cacheStorage.get(key);
		List<Long> objectList = new ArrayList<Long>();
		if (cacheValue == null) {
			if (ApiLogger.isDebugEnabled()) {
				ApiLogger.debug(this.getClass().getName() + " : get manager_uid's object "
						+ manager_uid + " value is null");
			}
			objectList = objectUserDao.getObjectByUid(manager_uid);
			this.cacheStorage.add(key, objectList);
		}else{
			objectList = cacheValue;
		}
		return objectList;
	}
	
	//更新对象管理员信息
	public boolean updateObjectManager(long nodeId, long uid,long privilege){
		String key = UserConstants.getCacheKey(uid, ".osou");
		// Reading first loads and caches the list if needed, so the append below works on the
		// current list.
		List<Long> objectList = getObjectByUid(uid);
		boolean result = objectUserDao.insertObjectManager(nodeId,uid,privilege);
		if(result){
			// The node id is appended without a membership check.
			objectList.add(nodeId);
			cacheStorage.set(key,objectList);
		}
		return result;
	}
	
	//删除对象管理员信息
	public boolean deleteObjectManager(long nodeId, long uid){
		List<Long> objectList = getObjectByUid(uid);
		boolean result = objectUserDao.deleteObjectManager(nodeId,uid);
		if(result){
			// Long.valueOf makes remove match by value; remove(int) would remove the element at
			// that index.
			objectList.remove(Long.valueOf(nodeId));
			cacheStorage.set(UserConstants.getCacheKey(uid, ".osou"),objectList);
		}
		return result;
	}

	public ObjectUserDao getObjectUserDao() {
		return objectUserDao;
	}

	public void setObjectUserDao(ObjectUserDao objectUserDao) {
		this.objectUserDao = objectUserDao;
	}	
	
}

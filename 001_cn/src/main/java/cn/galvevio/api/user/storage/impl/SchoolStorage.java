/*
 * Caches School objects as protobuf bytes under id keys with the ".usc" suffix, in front of
 * UserEduDao. It also stores school-name-to-id strings, using the name itself as the key. Reads
 * try the cache, treat a cache exception as a miss, and on a miss load from the DAO and write the
 * result back. delete and add touch only the cache, never the DAO.
 */
package cn.galvevio.api.user.storage.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.user.UserConstants;
import cn.galvevio.api.user.dao.UserEduDao;
import cn.galvevio.api.user.model.School;
import cn.galvevio.api.user.storage.BaseCacheAble;
import cn.galvevio.api.user.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolStorage extends BaseCacheAble<byte[]>{
		UserEduDao userEduDao;
		
		public void setUserEduDao(UserEduDao userEduDao) {
			this.userEduDao = userEduDao;
		}

		public School get(int schoolId){
			long start = System.currentTimeMillis();
			String key = this.toKey(schoolId);
			byte[] schoolBytes = null;
			// If the cache read throws, the error is logged and schoolBytes stays null, so the DAO
			// is queried instead.
			try {
				schoolBytes = this.cacheStorage.get(key);
			} catch(Exception e){
				ApiLogger.error("get school from cache, parse error.", e);
			}
			School school = null;
			if(schoolBytes == null){
				if(ApiLogger.isDebugEnabled()){
					ApiLogger.debug(this.getClass().getName() + " : get schoolid "+ schoolId +" value is null");
				}				
				school = this.getDataFromDb(schoolId);
				if(school != null){
					this.cacheStorage.add(key, school.toPB());
				}
			}else{
				school = School.parseFromPB(schoolBytes);
			}
			CommonUtil.printTimeLog(start, 1000L,
					getClass().getName() + ".get() , cost time=",
					256);
			return school;
		}
		
		/**
		 * Null or empty input returns null rather than an empty map. Hits are parsed from bytes,
		 * and all misses are loaded by one DAO call.
		 */
		public Map<Integer, School> getMulti(int[] ids){
			if(ids == null || ids.length == 0)
				return null;
			
			ids = CommonUtil.trimArray(ids);
			
			long start = System.currentTimeMillis();
			String[] keys = new String[ids.length];
			for(int i = 0; i < ids.length; i++){
				keys[i] = this.toKey(ids[i]);
			}
			Map<String, byte[]> cache = this.cacheStorage.getMulti(keys);
			List<Integer> noCacheIds = new ArrayList<Integer>(ids.length - cache.size());
			
			Map<Integer, School> result = new HashMap<Integer, School>();
			for(int i = 0; i < ids.length; i++){
				byte[] value = null;
				// A failed lookup is logged and counted as a miss, so that id is loaded from the
				// DAO.
				try {
					value = cache.get(keys[i]);
				} catch (Exception e) {
					ApiLogger.error("get school multi from cache, parse error.", e);
				}
				if(value == null){
					noCacheIds.add(ids[i]);
				}else{
					result.put(ids[i], School.parseFromPB(value));
				}
			}
			// The missing ids are copied into an int array for getSchoolMulti, and each loaded
			// school is cached with set.
			if(noCacheIds.size() > 0){
				int[] noCacheIdArray = new int[noCacheIds.size()];
				for(int i = 0; i < noCacheIds.size(); i++)
					noCacheIdArray[i] = noCacheIds.get(i);
				Map<Integer, School> schoolsFromDb = this.userEduDao.getSchoolMulti(noCacheIdArray);
				for(Integer id : schoolsFromDb.keySet()){
					School school = schoolsFromDb.get(id);
					cacheStorage.set(toKey(id), school.toPB());
					result.put(id, school);
				}
			}
			CommonUtil.printTimeLog(start, 1000L, getClass()
					.getName() + ".getMulti() , cost time=", 256);		
			return result;
		}
		
		/**
		 * Removes only the cached entry. Any exception is logged and reported as false.
		 */
		public boolean delete(int schoolId){
			String key = this.toKey(schoolId);
			try {
				long start = System.currentTimeMillis();
				boolean result = this.cacheStorage.delete(key);
				CommonUtil.printTimeLog(start, 1000L, getClass().getName()
						+ ".delete() , cost time=", 256);
				return result;
			} catch (Exception e) {
				ApiLogger.error("SchoolStorage delete fail, [key]=[" + key + "]", e);
				return false;
			}
		}
		
		public boolean add(School school) {
			// getId is called outside the try, so a null school throws instead of returning false.
			String key = this.toKey(school.getId());
			try {
				long start = System.currentTimeMillis();
				boolean result = this.cacheStorage.set(key, school.toPB());
				CommonUtil
						.printTimeLog(start, 1000L, getClass()
								.getName()
								+ ".add() , cost time=", 256);
				return result;
			} catch (Exception e) {
				ApiLogger.error("SchoolStorage add fail, [key]=[" + key + "]", e);
				return false;
			}
		}
		
		private School getDataFromDb(int schoolId){
			return this.userEduDao.getSchoolById(schoolId);
		}
		
		/**
		 * Int ids widen to long here, so get and getMulti build the same key for an id.
		 */
		private String toKey(long id){
			return UserConstants.getCacheKey(id, ".usc");
		}
		/**
		 * The name itself is the key, with no suffix, and the id string is stored as bytes from
		 * Util.toBytes.
		 */
		public boolean  addSchoolIdInfo(String schoolName, String schoolId){
			return this.cacheStorage.set(schoolName, Util.toBytes(schoolId));
		}
		public String  getSchoolIdByName(String schoolName ){
			return Util.toStr(this.cacheStorage.get(schoolName));
		}
}

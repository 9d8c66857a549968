/*
 * Caches department names by id, and for each school a comma-joined string of its department ids,
 * in front of UserEduDao. Reads fall back to the DAO on a miss and write the result back. Writes
 * go to the DAO, and on success they delete one cache key so the next read reloads it.
 * addDepartment and deleteDepartment delete only the school's list key, and updateDepartment
 * deletes only the department's name key.
 */
package cn.galvevio.api.user.storage.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.user.UserConstants;
import cn.galvevio.api.user.dao.UserEduDao;
import cn.galvevio.api.user.model.SchoolDepartment;
import cn.galvevio.api.user.storage.BaseCacheAble;
import cn.galvevio.api.user.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolDepartmentStorage extends BaseCacheAble<String>{
	
	UserEduDao userEduDao;	

	public void setUserEduDao(UserEduDao userEduDao) {
		this.userEduDao = userEduDao;
	}

	/**
	 * A null DAO result is not cached, so each repeated miss for that id queries the DAO again.
	 */
	public String get(int depId) {
		long start = System.currentTimeMillis();
		String key = this.toKey(depId);
		String dep = this.cacheStorage.get(key);
		if (dep == null) {
			if (ApiLogger.isDebugEnabled()) {
				ApiLogger.debug(this.getClass().getName() + " : get depId "
						+ depId + " value is null");
			}

			dep = userEduDao.getDepartmentById(depId);
			if(dep != null){
				this.cacheStorage.add(key, dep);
			}
		}
		CommonUtil
				.printTimeLog(start, 1000L, getClass()
						.getName()
						+ ".get() , cost time=", 256);
		return dep;
	}

	/**
	 * Null or empty input returns an immutable empty map. Otherwise ids are trimmed, fetched with
	 * one multi-get, and the misses are loaded with one DAO call.
	 */
	public Map<Integer, String> getMulti(int[] depIds) {
		if (depIds == null || depIds.length == 0){
			return Collections.<Integer, String>emptyMap();
		}
		depIds = CommonUtil.trimArray(depIds);
		long start = System.currentTimeMillis();
		ArrayList<String> keys = new ArrayList<String>(depIds.length);
		for(int i = 0; i < depIds.length; i++){
			keys.add(toKey(depIds[i]));
		}
		Map<String, String> cache = cacheStorage.getMulti(keys.toArray(new String[keys.size()]));
		int[] noCacheIds = null;
		// The miss array is sized from the hit count. For example, depIds {4,5,6} with cached 4
		// and 6 gives a length of 1, which is filled with 5.
		if(cache.size() != depIds.length){
			noCacheIds = new int[depIds.length - cache.size()];
		}
		
		Map<Integer, String> result = new HashMap<Integer, String>();
		int j = 0;
		for(int i = 0; i < depIds.length; i++){
			String value = cache.get(toKey(depIds[i]));
			if(value == null){
				noCacheIds[j++] = depIds[i];
			}else{
				result.put(depIds[i], value);
			}
		}
		if(noCacheIds != null){
			Map<Integer, String> depsFromDb = this.userEduDao.getDepartmentsByIds(noCacheIds);
			// Each name loaded from the DAO is cached with set and added to the result.
			for(Integer id : depsFromDb.keySet()){
				String dep = depsFromDb.get(id);
				cacheStorage.set(toKey(id), dep);
				result.put(id, dep);
			}
		}
		CommonUtil.printTimeLog(start, 1000L, getClass()
				.getName() + ".getMulti() , cost time=", 256);		
		return result;
	}
	
	/**
	 * Returns a string such as "3,8," for departments 3 and 8, with a trailing comma. A school
	 * with no departments caches and returns "".
	 */
	public String getDepartmentListBySchoolId(int schoolId) {
		long start = System.currentTimeMillis();
		String key = this.toKey4School2DepartmentList(schoolId);
		String cacheValue = this.cacheStorage.get(key);
		if (cacheValue == null) {
			if (ApiLogger.isDebugEnabled()) {
				ApiLogger.debug(this.getClass().getName() + " : getDepartmentListBySchoolId "
						+ schoolId + " value is null");
			}

			List<SchoolDepartment> depList= userEduDao.getDepListBySchoolId(schoolId);
			StringBuilder sb = new StringBuilder();
			for(SchoolDepartment dep : depList){
				sb.append(dep.getId()).append(",");
			}
			cacheValue = sb.toString();

			this.cacheStorage.add(key, cacheValue);
		}
		CommonUtil
				.printTimeLog(start, 1000L, getClass()
						.getName()
						+ ".getDepartmentListBySchoolId() , cost time=", 256);
		return cacheValue;
	}
	
	/**
	 * Adding a department changes the school's list, so that list key is deleted; it is rebuilt on
	 * the next getDepartmentListBySchoolId.
	 */
	public boolean addDepartment(int schoolId, String departmentname){
		String key = this.toKey4School2DepartmentList(schoolId);
		SchoolDepartment schoolDepartment = new SchoolDepartment();
		schoolDepartment.setSchoolId(schoolId);
		schoolDepartment.setName(departmentname);
		boolean result = userEduDao.addDepartmentOfSchool(schoolDepartment);
		if(result){
			this.cacheStorage.delete(key);
		}
		return result;
	}
	
	/**
	 * Only the department's name key is deleted; the school's id list is unaffected by a rename.
	 */
	public boolean updateDepartment(int departmentId, String departmentName){
		String key = this.toKey(departmentId);
		boolean result = userEduDao.updateDepartmentOfSchool(departmentId,departmentName);
		if(result){
			this.cacheStorage.delete(key);
		}
		return result;
	}
	
	
	/**
	 * All given departments are deleted in one DAO call, and then the school's list key is
	 * invalidated.
	 */
	public boolean deleteDepartment(int schoolId, List<Integer> depIdsList) {
		String key = this.toKey4School2DepartmentList(schoolId);
		boolean result = userEduDao.delDepartmentBydepIds(depIdsList);
		if(result){
			this.cacheStorage.delete(key);
		}
		return  result;
	}
	
	private String toKey(int depId){
		return UserConstants.getCacheKey(depId, ".uscd");
	}
	
	private String toKey4School2DepartmentList(int schoolId){
		return UserConstants.getCacheKey(schoolId, ".us2dl");
	}
	
}

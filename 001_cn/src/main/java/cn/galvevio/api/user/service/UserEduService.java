package cn.galvevio.api.user.service;

import cn.galvevio.api.user.model.School;
import cn.galvevio.api.user.model.UserSchool;

import java.util.List;
import java.util.Map;

/**
 * Contract for user education records and the school and department catalogues behind them; it
 * declares no return values for missing data, so callers must check what the implementation
 * returns.
 */
public interface UserEduService {
	/**
	 * Get user's education infomations, include both vaild and invaild contents.
	 * Parameter:
	 * userId(required);
	 * 
	 * return userSchools array
	 */
	
	public Map<Long, UserSchool> getUserSchool(long uid);
	
	
	/**
	 * Get user's education infomations, include both vaild and invaild contents.
	 * Parameter:
	 * userIds(required);
	 * 
	 * return userSchools array
	 */
	public Map<Long, Map<Long, UserSchool>> getUserSchoolMulti(long [] uids);
	
	/**
	 * Add new user school information
	 * @param school
	 * @return
	 */
	public boolean addUserSchool(UserSchool school);
	/**
	 * Update a old user school information
	 * @param school
	 * @return
	 */
	public boolean updateUserSchool(UserSchool school);
	/**
	 * Delete a old user school information
	 * @param uid
	 * @param schoolId
	 * @return
	 */
	public boolean delUserSchool(long uid, long schoolId);
	
	/**
	 * Get school information by schoolId
	 * @param schoolId
	 * @return
	 */
	public School getSchoolById(int schoolId);
	/**
	 * Get school ids in certain page order by school type;
	 * @param schoolType, if schoolType is -1, ignore this condition
	 * @param provinceId, if provinceId is -1, don't care it
	 * @param name, is the key word in query, will left match field name, case insensitive. If key is not set, this parammeter should be "", not null. 
	 * if key is not "", we will query by this condition.
	 * @param levelId is school levelId, -1 is don't care this condition
	 * @param cityId
	 * @param offset is the starter, the first one , is 0, ....
	 * @param limit show the max data counter
	 * @return
	 */
	public List<String> getSchoolForAdmin(int schoolType, int provinceId, String name, int levelId, int cityId, int offset, int limit);
	/**
	 * Get total user to query details
	 * @param schoolType, if schoolType is -1, ignore this condition
	 * @param provinceId, if provinceId is -1, don't care it
	 * @param name, is the key word in query, will do like search, case insensitive
	 * @param levelId is school levelId, -1 is don't care this condition
	 * @param cityId
	 * @return
	 */
	public int getSchoolNumForAdmin(int schoolType, int provinceId, String name, int levelId, int cityId);
	
	/**
	 * Get multi school details by schoolIds
	 * @param schoolIds is int array
	 * @return
	 */
	public Map<Integer, School> getSchoolMultiByIds(int [] schoolIds);
	
	
	/**
	 * judge whether a school is exist by uid and schoolId
	 * @param uid
	 * @param schoolId
	 * @return
	 */
	public boolean isExistUserSchool(long uid, long schoolId);
	/**
	 * Delete multi usereducation information by uids
	 * @param uids
	 * @return
	 */
	public boolean delUserSchoolMultiByUids(long [] uids);
	/**
	 * is exist a same school
	 * @param schoolType, -1 for ignore it
	 * @param name, if name is null, ignore it 
	 * @param provinceId, -1 for ignore it
	 * @param cityId
	 * @param levelId
	 * @return
	 */
	public boolean isExistSchool(int schoolType, String name, int provinceId, int cityId, int levelId);
	/**
	 * add a new school
	 * @param school
	 * @return
	 */
	public boolean addSchool(School school);
	/**
	 * Update a school info
	 * @param school
	 * @return
	 */
	public boolean updateSchool(School school);
	/**
	 * delete a school info by schoolIds
	 * @param schoolId
	 * @return
	 */
	public boolean delSchool(int [] schoolId);
	
	
	/**
	 * Get department By deptId
	 * Param: 
	 * deptId(required)
	 * return
	 * department
	 */
	public String getDepartmentById(int deptId);
	
	/**
	 * Get departments By deptIds
	 * Param: 
	 * deptIds(required)
	 * return
	 * Map<deptId, department>
	 */
	public Map<Integer, String> getDepartmentsByIds(int [] deptIds);
	
	/**
	 * Get Department List By SchoolId
	 * Param: 
	 * schoolId(required)
	 * return
	 * department list
	 */
	public String getDepartmentListBySchoolId(int schoolid);
	
	/**
	 * Judge is exist department name in school
	 * @param schoolId
	 * @param name
	 * @return
	 */
	public boolean isExistDepartment(int schoolId, String name);
	/**
	 * get department ids that belongs to schoolId
	 * @param schoolId
	 * @return
	 */
	public List<Integer> getDepartmensBySchoolId(int schoolId);
	/**
	 * add a department 
	 * @param schoolId
	 * @param name
	 * @return
	 */
	public boolean addDepartment(int schoolId, String name);
	
	
	/**
	 * delete a multi department by ids
	 * @param schoolId
	 * @param ids
	 * @return
	 */
	public boolean deleteDepartment(int schoolId, int [] ids);
	/**
	 * update a department name by ids
	 * @param id
	 * @param name
	 * @return
	 */
	public boolean updateDepartment(int id, String name);
	/**
	 * add school name and school id by administrator
	 * @param schoolName
	 * @param schooId
	 * @return
	 */
	public boolean addSchoolIdInfo(String schoolName, int schooId);
	
	/**
	 * Get School(include collage) id By School Name
	 * Param: 
	 * schoolName(required)
	 * return
	 * school id
	 */
	public Integer getSchoolIdByName(String schoolName);
}

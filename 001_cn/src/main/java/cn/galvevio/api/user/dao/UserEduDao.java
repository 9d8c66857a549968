/*
 * Declares storage for three linked areas. The first is each user's schools, found by uid and
 * school id and batched by uid. The second is the school catalog, with admin search and paging,
 * batch reads and hash-number lookup. The third is users' school applications plus the departments
 * within a school.
 */
package cn.galvevio.api.user.dao;

import cn.galvevio.api.user.model.ApplySchool;
import cn.galvevio.api.user.model.DbField;
import cn.galvevio.api.user.model.School;
import cn.galvevio.api.user.model.SchoolDepartment;
import cn.galvevio.api.user.model.UserSchool;

import java.util.List;
import java.util.Map;

public interface UserEduDao {
	Map<Long, UserSchool> getUserSchool(long uid);

	Map<Long, Map<Long, UserSchool>> getUserSchoolMulti(long[] uids);

	boolean addUserSchool(UserSchool us);

	/**
	 * The columns to change come as a DbField-to-value map for the uid and sid pair.
	 */
	boolean updateUserSchool(long uid, long sid, Map<DbField, Object> values);

	boolean delUserSchool(long uid, long sid);

	boolean isExistUserSchool(long uid, long sid);

	boolean delUserSchoolMultiByUids(long[] uids);

	School getSchoolById(int schoolid);

	/**
	 * begin and count page the results; getSchoolNumForAdmin takes the same five filter arguments
	 * without paging.
	 */
	List<String> getSchoolForAdmin(int provinceId, int cityId, String sname, int type, int status, int begin, int count);

	int getSchoolNumForAdmin(int provinceId, int cityId, String sname, int type, int status);

	/**
	 * batch get schools
	 * 
	 * @return key为学校的id
	 */
	Map<Integer, School> getSchoolMulti(int[] schoolIds);

	boolean addSchool(School school);

	/**
	 * Matches a school on province, name, city, type and badge.
	 */
	boolean isSchoolExist(int provinceId, String schoolName, int cityId, int type, int badge);

	boolean updateSchool(int schoolId, Map<DbField, Object> values);

	boolean delSchool(int[] schoolIds);

	Map<Integer, School> getSchoolsByHashNum(int hashNum);

	Map<Integer, ApplySchool> getUserApplySchool(long uid);

	boolean addUserApplySchool(ApplySchool as);

	/**
	 * Argument order here is schoolId then uid, unlike the user-school methods, which take uid
	 * first.
	 */
	boolean updateUserApplySchool(int schoolId, long uid, Map<DbField, Object> values);

	boolean delUserApplySchool(int schoolId, long uid);

	boolean delApplySchoolMultiByUids(long[] uids);

	boolean isExistUserApplySchool(int schoolId, long uid);

	Map<Long, Map<Integer, ApplySchool>> getApplySchoolMultiByUids(long[] uids);

	String getDepartmentById(int depId);

	/**
	 * @return key为学部id
	 */
	Map<Integer, String> getDepartmentsByIds(int[] ids);

	List<SchoolDepartment> getDepListBySchoolId(int schoolId);

	boolean addDepartmentOfSchool(SchoolDepartment schoolDep);

	boolean updateDepartmentOfSchool(int depid, String depname);

	/**
	 * Removes several departments in one call, given their ids.
	 */
	boolean delDepartmentBydepIds(List<Integer> deps);
}

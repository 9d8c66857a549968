/*
 * Declares storage for users' career entries, each found by a uid and a cid, with single, batch
 * and delete operations. It also declares a separate table of career classes identified by int
 * ids, where a class can list its sub-classes.
 */
package cn.galvevio.api.user.dao;

import cn.galvevio.api.user.model.Career;
import cn.galvevio.api.user.model.CareerClass;
import cn.galvevio.api.user.model.DbField;

import java.util.List;
import java.util.Map;

public interface CareerDao {
	boolean addCareer(Career career);
	Map<Long, Career> getCareer(long uid);
	/**
	 * 
	 * @param uids 用户IDs
	 */
	Map<Long, Map<Long, Career>> getCareerMulti(long[] uids);
	/**
	 * The columns to change arrive as a map from DbField to new value, for the entry matched by
	 * both uid and cid.
	 */
	boolean updateCareer(long uid, long cid, Map<DbField, Object> fields);
	boolean delCareer(long uid, long cid);
	boolean delCareerMulti(long[] uids);
	boolean isExistCareer(long uid, long cid);
	
	Map<Integer, CareerClass> getCareerClasses();
	CareerClass getCareerClass(int careerClassId);
	boolean addCareerClass(CareerClass careerClass);
	boolean updateCareerClass(CareerClass careerClass);
	boolean delCareerClass(int careerClassId);
	List<CareerClass> getSubCareerClass(int careerClassId);
}

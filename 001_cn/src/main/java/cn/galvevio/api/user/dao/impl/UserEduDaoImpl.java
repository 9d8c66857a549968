/*
 * Data access for users' education entries (school_userinfo), a catalog of schools (schools),
 * school departments (school_department) and user-submitted school applications (school_apply).
 * Reads go through ResultSetExtractor callbacks that fill a result map or list declared in the
 * enclosing method, using private row builders that read columns by the names in the model
 * classes' DB_FIELD constants. Multi-id queries and deletes build their "in" list with
 * UserDaoUtil.createMutiGetSql, and partial updates swap the $param$ marker for a SET fragment
 * from UserDaoUtil before appending the key values. Inserts write the generated key back into the
 * caller's model, and a duplicate-key failure is logged and reported as false. Both JdbcTemplate
 * setters must be called before any query method runs.
 */
package cn.galvevio.api.user.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.dao.UserEduDao;
import cn.galvevio.api.user.model.ApplySchool;
import cn.galvevio.api.user.model.DbField;
import cn.galvevio.api.user.model.School;
import cn.galvevio.api.user.model.SchoolDepartment;
import cn.galvevio.api.user.model.UserSchool;
import cn.galvevio.api.user.util.UserDaoUtil;
import cn.galvevio.api.user.util.UserEduCareerVisibleFactor;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class UserEduDaoImpl implements UserEduDao {

	/**
	 * Built once at class load; the remark column goes through
	 * UserDaoUtil.convertQuerySql4latin1Source, and addUserSchool writes the department text into
	 * remark, so this is where a user's department is read from.
	 */
	private static final String GET_USER_EDU_BY_UID = "select id, uid, school_id, begintime, endtime, privacy, "
			+ UserDaoUtil.convertQuerySql4latin1Source(Arrays.asList("remark")) + ", department_id from school_userinfo where uid = ?";
	/**
	 * Ends at "in" with no list; createMutiGetSql appends a placeholder list sized to the number
	 * of uids.
	 */
	private static final String GET_MULTI_USER_EDU_BY_UIDS = "select id, uid, school_id, begintime, endtime, privacy, "
			+ UserDaoUtil.convertQuerySql4latin1Source(Arrays.asList("remark")) + ", department_id from school_userinfo where uid in";
	/**
	 * Placeholders in order: uid, school_id, begintime, privacy, remark (inside the
	 * CONVERT_LATIN1_2_UTF8 fragment), department_id, endtime; addUserSchool binds indexes 1 to 7,
	 * which requires that fragment to add exactly one placeholder.
	 */
	private static final String ADD_USER_EDU = "INSERT INTO school_userinfo (uid, school_id, begintime, privacy, remark, department_id, endtime) VALUES (?,?,?,?,"
			+ UserDaoUtil.CONVERT_LATIN1_2_UTF8() + ",?,?)";
	/**
	 * The where clause also binds the owner uid, so an id belonging to another user changes no row
	 * and the update reports false.
	 */
	private static final String UPDATE_EDU = "update school_userinfo set $param$ where id = ? and uid = ?";
	private static final String DEL_EDU_BY_ID_UID = "DELETE FROM school_userinfo WHERE id = ? AND uid = ?";
	/**
	 * Used only with createMutiGetSql, which supplies the uid list.
	 */
	private static final String DEL_EDU_BATCH_BY_UID = "delete from school_userinfo where uid in";
	private static final String IS_EXIST_USER_SCHOOL = "select id from school_userinfo where id = ? and uid = ?";
	private static final String GET_SCHOOL_INFO_BY_ID = "select id, type, hashnum, province, city, area, ctime, " + 
	        UserDaoUtil.convertQuerySql4latin1Source(Arrays.asList("name")) + " from schools where id = ?";
	private static final String GET_SCHOOL_MULTI_BY_IDS = "select id, type, hashnum, province, city, area, ctime, " + UserDaoUtil.convertQuerySql4latin1Source(Arrays.asList("name"))  + " from schools where id in";
	
	/**
	 * The name is the seventh and last placeholder, inside the conversion fragment; addSchool
	 * binds it at index 7.
	 */
	private static final String ADD_SCHOOL = "insert into schools (type, hashnum, province, city, area, ctime, name) values(?,?,?,?,?,?," + UserDaoUtil.CONVERT_LATIN1_2_UTF8() + ")";
	
	private static final String GET_SCHOOLS_BY_HASHNUM = "select id, type, hashnum, province, city, area, ctime, " +
			UserDaoUtil.convertQuerySql4latin1Source(Arrays.asList("name")) + " FROM schools WHERE hashnum = ?";
	
	/**
	 * $param$ is replaced by the SET fragment; the school id is the last placeholder.
	 */
	private static final String UPDATE_SCHOOL = "update schools set $param$ where id = ?";
	
	
	private static final String DEL_SCHOOL_BATCH = "DELETE FROM schools WHERE id in";

    private static final String GET_DEPARTMENT_BY_ID = "select name from school_department where id = ?";
    
    /**
     * Selects every column, but getDepartmentsByIds reads only id and name.
     */
    private static final String GET_DEPARTMENT_MULTI_BY_IDS = "select * from school_department where id in";
    
    private static final String GET_DEPARTMENTS_BY_SCHOOL_ID = "select * from school_department where school_id = ?";
    
    private static final String ADD_DEPARTMENTS_OF_SCHOOL = "insert into school_department (school_id,name) values(?,?)";
    
    private static final String UPDATE_DEPARTMENTNAME_BY_DEP_ID = "update school_department set name = ? where id = ?";
	
    
    private static final String DEL_DEPARTMENTS_BY_DEP_ID = "delete from school_department where id in";
    
	private static final String GET_APPLY_SCHOOL = "SELECT id, uid, type, province, city, area, begintime, privacy, status, ctime, "
					+ UserDaoUtil.convertQuerySql4latin1Source(Arrays.asList("name", "remark", "name_en")) + " FROM school_apply WHERE uid = ?";
	/**
	 * convertLatin2UtfBatch(3) supplies the placeholders for name, remark and name_en, which
	 * addUserApplySchool binds at indexes 10, 11 and 12.
	 */
	private static final String ADD_APPLY_SCHOOL = "INSERT INTO school_apply (uid, type, province, city, area, begintime, privacy, status, ctime, name, remark, name_en) " +
			"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, " + UserDaoUtil.convertLatin2UtfBatch(3) + ")";
	
	private static final String UPDATE_APPLY_SCHOOL = "UPDATE school_apply SET $param$ WHERE id = ? AND uid = ?";
	private static final String DEL_USER_APPLY_SCHOOL = "DELETE FROM school_apply WHERE id = ? AND uid = ?";
	
	private static final String DEL_APPLY_SCHOOL_BATCH = "delete from school_apply where uid in";
	
	private static final String IS_EXIST_USER_APPLY_SCHOOL = "select id from school_apply where id = ? and uid = ?";
	
	private static final String GET_APPLY_SCHOOL_BATCH_BY_UIDS = "SELECT id, uid, type, province, city, area, begintime, privacy, status, ctime, "
		+ UserDaoUtil.convertQuerySql4latin1Source(Arrays.asList("name", "remark", "name_en")) + " from school_apply where uid in";
	
	
	/**
	 * Serves school_userinfo, schools and school_department; the apply-school methods use the
	 * other template.
	 */
	private JdbcTemplate jdbcTemplateUserEdu;
	/**
	 * Used only by the school_apply methods.
	 */
	private JdbcTemplate jdbcTemplateUserApplySchool;

	public void setJdbcTemplateUserApplySchool(JdbcTemplate jdbcTemplateUserApplySchool) {
		this.jdbcTemplateUserApplySchool = jdbcTemplateUserApplySchool;
	}
	public void setJdbcTemplateUserEdu(JdbcTemplate jdbcTemplateUserEdu) {
		this.jdbcTemplateUserEdu = jdbcTemplateUserEdu;
	}

	/**
	 * Returns every education row of the uid keyed by row id; the TreeMap gives ascending id
	 * order, and a uid with no rows yields an empty map.
	 */
	@Override
	public Map<Long, UserSchool> getUserSchool(final long uid) {
		final Map<Long, UserSchool> eduMap = new TreeMap<Long, UserSchool>();
		this.jdbcTemplateUserEdu.query(GET_USER_EDU_BY_UID, new Object[] { uid }, new ResultSetExtractor() {
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				while (rs.next()) {
					UserSchool edu = createUserSchoolByRs(rs);
					eduMap.put(edu.getId(), edu);
				}
				return null;
			}
		});
		return eduMap;
	}
	
	/**
	 * Returns the school built from the first row, or null when the id has no row.
	 */
	@Override
	public School getSchoolById(int schoolId) {
		
		return (School)this.jdbcTemplateUserEdu.query(GET_SCHOOL_INFO_BY_ID, new Object[]{schoolId}, new ResultSetExtractor(){

			@Override
			public Object extractData(ResultSet rs) throws SQLException,
					DataAccessException {
				if(rs.next()) {
					School school = createSchoolByRs(rs);
					return school;
				}
				return null;
			}
			
		});
	}

	/**
	 * Each filter is added only when its argument is not -1 (or, for name, not blank), and "where
	 * 1" lets every filter start with AND. For type=2 and all others unset, the SQL ends "where 1
	 * AND type = ? ORDER BY id DESC LIMIT ?,?" with parameters [2, offset, pagesize]. Results are
	 * JSON strings, highest id first.
	 */
	@Override
	public List<String> getSchoolForAdmin(int type, int province, String name, int city, int area, int offset, int pagesize) {
		final String GET_SCHOOL_FORADMIN = "select id, type, hashnum, province, city, area, ctime, " + UserDaoUtil.convertQuerySql4latin1Source(Arrays.asList("name")) + " from schools where 1 ";
		
		String sql = "";
		List<Object> paramList = new ArrayList<Object>();
        if(type != -1) {
        	sql += " AND type = ? ";
        	paramList.add(type);
        }
        if(province != -1) {
        	sql += " AND province = ? ";
        	paramList.add(province);
        }
        if(!StringUtils.isBlank(name)) {
        	// Prefix match: a name of abc binds the pattern abc%.
        	sql += " AND name like convert(_latin1 ? using utf8) ";
        	paramList.add(name+"%");
        }
        if(city != -1) {
        	sql += " AND city = ? ";
        	paramList.add(city);
        }
        if(area != -1) {
        	sql += " AND area = ? ";
        	paramList.add(area);
        }
        
        // Offset and page size go last because LIMIT ?,? are the final placeholders; any new
        // filter must be added above this.
        paramList.add(offset);
        paramList.add(pagesize);
        Object[] param = paramList.toArray();
		
		final String sqlInput = GET_SCHOOL_FORADMIN + sql + " ORDER BY id DESC LIMIT ?,? ";
		final List<String> schoolList = new ArrayList<String>();
		
		this.jdbcTemplateUserEdu.query(sqlInput, param, new ResultSetExtractor() {
			
			@Override
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				
				while (rs.next()) {
					School school = createSchoolByRs(rs);
					
					schoolList.add(school.toJson());
				}
				
				return null;
			}
		});
		return schoolList;
	}
	/**
	 * The int ids are boxed into an Integer array to serve as query parameters; ids with no row
	 * are simply absent from the map.
	 */
	@Override
	public Map<Integer, School> getSchoolMulti(int[] schoolIdAry) {
		final Map<Integer, School> resultMap = new HashMap<Integer, School>();
		Integer[] ids = new Integer[schoolIdAry.length];
		for(int i=0;i<ids.length;i++) {
			ids[i] = schoolIdAry[i];
		}
		String sql = UserDaoUtil.createMutiGetSql(GET_SCHOOL_MULTI_BY_IDS, schoolIdAry.length);
		this.jdbcTemplateUserEdu.query(sql, ids, new ResultSetExtractor(){
			@Override
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				while(rs.next()) {
					School school = createSchoolByRs(rs);
					resultMap.put(school.getId(), school);
				}
				return null;
			}
			
		} );
		return resultMap;
	}
	
	/**
	 * Applies the same five filters as getSchoolForAdmin without paging, so both filter blocks
	 * must change together for counts to match the pages.
	 */
	@Override
	public int getSchoolNumForAdmin(int type, int province, String name, int city, int area) {
		final String sql = "SELECT COUNT(*) from schools where 1 ";
		
		String sqlcon = "";
		List<Object> paramList = new ArrayList<Object>();
        if(type != -1) {
        	sqlcon += " AND type = ? ";
        	paramList.add(type);
        }
        if(province != -1) {
        	sqlcon += " AND province = ? ";
        	paramList.add(province);
        }
        if(!StringUtils.isBlank(name)) {
        	sqlcon += " AND name like convert(_latin1 ? using utf8) ";
        	paramList.add(name+"%");
        }
        if(city != -1) {
        	sqlcon += " AND city = ? ";
        	paramList.add(city);
        }
        if(area != -1) {
        	sqlcon += " AND area = ? ";
        	paramList.add(area);
        }
		
        Object[] param = paramList.toArray();
		
		// The count query takes only the filter values; with no filters set it counts all schools.
		int totalNum = this.jdbcTemplateUserEdu.queryForInt(sql+sqlcon, param);
		return totalNum;
	}

	/**
	 * Every requested uid is seeded with an empty TreeMap first, so uids without rows still appear
	 * in the result and the lookup for each returned row finds a map, since rows come only from
	 * uids in the list.
	 */
	@Override
	public Map<Long, Map<Long, UserSchool>> getUserSchoolMulti(
			long[] uidAry) {
		final Map<Long, Map<Long, UserSchool>> resultMap = new HashMap<Long,Map<Long, UserSchool>>();
		Long[] paramAry = new Long[uidAry.length];
		for(int i=0;i<paramAry.length;i++) {
			resultMap.put(uidAry[i], new TreeMap<Long, UserSchool>());
			paramAry[i] = uidAry[i];
		}
		
		String sql = UserDaoUtil.createMutiGetSql(GET_MULTI_USER_EDU_BY_UIDS, paramAry.length);
		this.jdbcTemplateUserEdu.query(sql, paramAry, new ResultSetExtractor(){
			@Override
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				while(rs.next()) {
					UserSchool edu = createUserSchoolByRs(rs);
					long uid = edu.getUid();
					resultMap.get(uid).put(edu.getId(), edu);
				}
				return null;
			}
		});
		return resultMap;
	}

	/**
	 * Inserts one education row and stores the generated key into eduModel's id. Visibility is
	 * converted with EduVisible.apiToI to the stored privacy integer; createUserSchoolByRs applies
	 * iToApi on the way back. Returns true when one row was inserted, false on a duplicate-key
	 * failure, and rethrows any other DataAccessException.
	 */
	@Override
	public boolean addUserSchool(final UserSchool eduModel) {
		KeyHolder keyHolder = new GeneratedKeyHolder();
		
		try {
			boolean result = this.jdbcTemplateUserEdu.update(new PreparedStatementCreator() {
				public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
					PreparedStatement ps = conn.prepareStatement(ADD_USER_EDU, Statement.RETURN_GENERATED_KEYS);
					ps.setLong(1, eduModel.getUid());
					ps.setInt(2, eduModel.getSchoolId());
					ps.setInt(3, eduModel.getBeginYear());
					ps.setInt(4, UserEduCareerVisibleFactor.EduVisible.apiToI(eduModel.getVisible()));
					ps.setString(5, eduModel.getDepartment());
					ps.setInt(6, eduModel.getDepartmentId());
					ps.setInt(7, eduModel.getEndYear());
					return ps;
				}

			}, keyHolder) == 1;
			// Reached only when the insert did not throw, so the generated key is present.
			eduModel.setId(keyHolder.getKey().longValue());
			return result;
		} catch (DataAccessException e) {
			if(UserDaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128).append("Duplicate insert school_userinfo, uid/schoolId=")
						.append(eduModel.getUid()).append("/").append(eduModel.getSchoolId()));
				return false;
			}
			throw e;
		}
	}

	/**
	 * createParamSql4UpdateCompatibleLatin1 both returns the SET fragment and adds its values to
	 * paramList. If it adds none, no SQL is run and false is returned. eduId and uid are appended
	 * after the SET values because the where placeholders follow them; the result is true only
	 * when exactly one row changed.
	 */
	@Override
	public boolean updateUserSchool(long eduId, long uid, Map<DbField, Object> paramMap) {
		List<Object> paramList = new ArrayList<Object>();
		String paramSql = UserDaoUtil.createParamSql4UpdateCompatibleLatin1(paramMap, paramList);
		if(paramList.size() != 0) {
			paramList.add(eduId);
			paramList.add(uid);
			Object[] param = paramList.toArray();
			
			String updateSql = UPDATE_EDU.replace("$param$", paramSql);
			return this.jdbcTemplateUserEdu.update(updateSql, param) == 1;
		}
		return false;
	}

	/**
	 * True only when a row with both this id and this uid was deleted.
	 */
	@Override
	public boolean delUserSchool(long eduId, long uid) {
		return this.jdbcTemplateUserEdu.update(DEL_EDU_BY_ID_UID, new Object[]{eduId, uid}) == 1;
	}

	/**
	 * The extractor returns a Boolean; String.valueOf then parseBoolean turns it into a primitive,
	 * and a null result would read as false.
	 */
	@Override
	public boolean isExistUserSchool(long eduId, long uid) {
		Object result = this.jdbcTemplateUserEdu.query(IS_EXIST_USER_SCHOOL, new Object[]{eduId,uid}, new ResultSetExtractor(){
			@Override
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				if(rs.next()) {
					return true;
				}
				return false;
			}
		});
		return Boolean.parseBoolean(String.valueOf(result));
	}
	
	/**
	 * True when at least one row was deleted; false when none of the uids had rows.
	 */
	@Override
	public boolean delUserSchoolMultiByUids(long[] uidAry) {
		Long[] ids = new Long[uidAry.length];
		for(int i=0;i<ids.length;i++) {
			ids[i] = uidAry[i];
		}
		String sql = UserDaoUtil.createMutiGetSql(DEL_EDU_BATCH_BY_UID, uidAry.length);
		return this.jdbcTemplateUserEdu.update(sql, ids) > 0;
	}
	
	/**
	 * Inserts a school and sets its int id from the generated key. getCreateTime must be non-null
	 * because it is converted to a Timestamp. A duplicate-key failure is logged with the hash
	 * number and returns false; other failures are rethrown.
	 */
	@Override
	public boolean addSchool(final School school) {
		KeyHolder keyHolder = new GeneratedKeyHolder();
		try {
			boolean result = this.jdbcTemplateUserEdu.update(new PreparedStatementCreator() {
				public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
					PreparedStatement ps = conn.prepareStatement(ADD_SCHOOL, Statement.RETURN_GENERATED_KEYS);
					ps.setInt(1, school.getType());
					ps.setInt(2, school.getHashNum());
					ps.setInt(3, school.getProvince());
					ps.setInt(4, school.getCity());
					ps.setInt(5, school.getArea());
					Timestamp cDate = new java.sql.Timestamp(school.getCreateTime().getTime());  
					ps.setTimestamp(6, cDate);
					
					ps.setString(7, school.getName());
					return ps;
				}
			}, keyHolder) == 1;
			school.setId(keyHolder.getKey().intValue());
			return result;
		} catch (DataAccessException e) {
			if(UserDaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128).append("Duplicate insert schools, hashnum=")
						.append(school.getHashNum()));
				return false;
			}
			throw e;
		}
	}

	/**
	 * Candidates are found by the hash of the name, then compared field by field, since different
	 * names can share a hash. For a type-1 request, a stored type-1 school with the same name and
	 * province matches even when city and area differ.
	 */
	@Override
	public boolean isSchoolExist(int type, String name, int province, int city, int area) {
		int hash = UserDaoUtil.createHashNum4School(name);
		Map<Integer, School> schoolMap = getSchoolsByHashNum(hash);
		for(School school : schoolMap.values()) {
			//type=1: matched by type, name and province only
			if(1==type && type==school.getType() && name.equals(school.getName()) 
					&& province==school.getProvince()) {
				return true;
			}
			//type=5: matched by type, name, province and city
			if(5==type && type==school.getType() && name.equals(school.getName()) 
					&& province==school.getProvince() && city==school.getCity() ) {
				return true;
			}
			//any type: matched by type, name and the full location
			if(type==school.getType() && name.equals(school.getName()) 
					&& province==school.getProvince() && city==school.getCity() && area == school.getArea()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same flow as updateUserSchool, keyed only by school id: no SET values means no SQL and
	 * false.
	 */
	@Override
	public boolean updateSchool(int schoolId, Map<DbField, Object> paramMap) {
		List<Object> paramList = new ArrayList<Object>();
		String paramSql = UserDaoUtil.createParamSql4UpdateCompatibleLatin1(paramMap, paramList);
		if(paramList.size() != 0) {
			paramList.add(schoolId);
			Object[] param = paramList.toArray();
			
			String updateSql = UPDATE_SCHOOL.replace("$param$", paramSql);
			return this.jdbcTemplateUserEdu.update(updateSql, param) == 1;
		}
		return false;
	}
	
	
	/**
	 * Deletes every listed school; true when at least one row was removed.
	 */
	@Override
	public boolean delSchool(int[] schoolId) {
		Integer[] ids = new Integer[schoolId.length];
		for(int i=0;i<ids.length;i++) {
			ids[i] = schoolId[i];
		}
		String sql = UserDaoUtil.createMutiGetSql(DEL_SCHOOL_BATCH, schoolId.length);
		return this.jdbcTemplateUserEdu.update(sql, ids) > 0;
	}

	/**
	 * Several schools can share a hash number, so all matches are returned keyed by id; an empty
	 * map means none.
	 */
	@Override
	public Map<Integer, School> getSchoolsByHashNum(int hashNum) {
		final Map<Integer, School> resultMap = new HashMap<Integer, School>();
		
		this.jdbcTemplateUserEdu.query(GET_SCHOOLS_BY_HASHNUM, new Object[]{hashNum}, new ResultSetExtractor(){
			@Override
			public Object extractData(ResultSet rs) throws SQLException,
					DataAccessException {
				while(rs.next()) {
					School school = createSchoolByRs(rs);
					resultMap.put(school.getId(), school);
				}
				return null;
			}
		});
		
		return resultMap;
	}
	
	/**
	 * Reads by column name, so each select feeding it must provide every UserSchool DB_FIELD
	 * column; privacy is mapped back to the API value with EduVisible.iToApi.
	 */
	private UserSchool createUserSchoolByRs(ResultSet rs) throws SQLException {
		UserSchool edu = new UserSchool();
		edu.setUid(rs.getLong(UserSchool.DB_FIELD_UID.fieldName));
		edu.setBeginYear(rs.getInt(UserSchool.DB_FIELD_BEGIN_YEAR.fieldName));
		edu.setEndYear(rs.getInt(UserSchool.DB_FIELD_END_YEAR.fieldName));
		edu.setId(rs.getLong(UserSchool.DB_FIELD_ID.fieldName));
		edu.setVisible(UserEduCareerVisibleFactor.EduVisible.iToApi(rs.getInt(UserSchool.DB_FIELD_VISIBLE.fieldName)));
		edu.setSchoolId(rs.getInt(UserSchool.DB_FIELD_SCHOOL_ID.fieldName));
		edu.setDepartment(rs.getString(UserSchool.DB_FIELD_DEPARTMENT.fieldName));
		edu.setDepartmentId(rs.getInt(UserSchool.DB_FIELD_DEPARTMENT_ID.fieldName));
		return edu;
	}
	
	/**
	 * Expects a non-null ctime, since its millisecond value is copied into a java.util.Date.
	 */
	private School createSchoolByRs(ResultSet rs) throws SQLException {
		School school = new School();
		school.setId(rs.getInt(School.DB_FIELD_ID.fieldName));
		school.setName(rs.getString(School.DB_FIELD_NAME.fieldName));
		school.setType(rs.getInt(School.DB_FIELD_TYPE.fieldName));
		school.setArea(rs.getInt(School.DB_FIELD_AREA.fieldName));
		school.setCity(rs.getInt(School.DB_FIELD_CITY.fieldName));
		school.setProvince(rs.getInt(School.DB_FIELD_PROVINCE.fieldName));
		school.setHashNum(rs.getInt(School.DB_FIELD_HASHNUM.fieldName));
		Timestamp cTime = rs.getTimestamp(School.DB_FIELD_CREATE_TIME.fieldName);
		java.util.Date createTime = new java.util.Date(cTime.getTime());
		school.setCreateTime(createTime);
		return school;
	}
	
	/**
	 * The visibility integer is copied as stored, with no EduVisible conversion, unlike UserSchool
	 * rows; ctime must be non-null as in createSchoolByRs.
	 */
	private ApplySchool createApplySchoolByRs(ResultSet rs) throws SQLException {
		ApplySchool as = new ApplySchool();
		
		as.setArea(rs.getInt(ApplySchool.DB_FIELD_AREA.fieldName));
		as.setCity(rs.getInt(ApplySchool.DB_FIELD_CITY.fieldName));
		as.setDepartment(rs.getString(ApplySchool.DB_FIELD_DEPARTMENT.fieldName));
		as.setName(rs.getString(ApplySchool.DB_FIELD_NAME.fieldName));
		as.setNameEn(rs.getString(ApplySchool.DB_FIELD_NAME_EN.fieldName));
		as.setProvince(rs.getInt(ApplySchool.DB_FIELD_PROVINCE.fieldName));
		as.setBeginYear(rs.getInt(ApplySchool.DB_FIELD_BEGIN_YEAR.fieldName));
		as.setStatus(rs.getInt(ApplySchool.DB_FIELD_STATUS.fieldName));
		as.setType(rs.getInt(ApplySchool.DB_FIELD_TYPE.fieldName));
		as.setUid(rs.getLong(ApplySchool.DB_FIELD_UID.fieldName));
		as.setVisible(rs.getInt(ApplySchool.DB_FIELD_VISIBLE.fieldName));
		as.setId(rs.getInt(ApplySchool.DB_FIELD_ID.fieldName));
		Timestamp cTime = rs.getTimestamp(ApplySchool.DB_FIELD_CREATE_TIME.fieldName);
		java.util.Date createTime = new java.util.Date(cTime.getTime());
		as.setCreateTime(createTime);
		return as;
	}

	/**
	 * Reads through the apply-school template; the TreeMap keeps applications in ascending id
	 * order, and a uid with none yields an empty map.
	 */
	@Override
	public Map<Integer, ApplySchool> getUserApplySchool(final long uid) {
		final Map<Integer, ApplySchool> aplMap = new TreeMap<Integer, ApplySchool>();
		jdbcTemplateUserApplySchool.query(GET_APPLY_SCHOOL, new Object[]{uid}, new ResultSetExtractor(){
			@Override
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				while(rs.next()) {
					ApplySchool as = createApplySchoolByRs(rs);
					aplMap.put(as.getId(), as);
				}
				return null;
			}
		});
		return aplMap;
	}
	
	/**
	 * Binding indexes follow the ADD_APPLY_SCHOOL column list; department is written into remark
	 * at index 11. getCreateTime must be non-null. The generated key is stored as the int id; a
	 * duplicate is logged by uid and returns false, and other failures are rethrown.
	 */
	@Override
	public boolean addUserApplySchool(final ApplySchool as) {
		KeyHolder keyHolder = new GeneratedKeyHolder();
		try {
			boolean result = jdbcTemplateUserApplySchool.update(new PreparedStatementCreator() {
				
				@Override
				public PreparedStatement createPreparedStatement(Connection conn)
						throws SQLException {
					PreparedStatement ps = conn.prepareStatement(ADD_APPLY_SCHOOL, Statement.RETURN_GENERATED_KEYS);
					
					ps.setLong(1, as.getUid());
					ps.setInt(2, as.getType());
					ps.setInt(3, as.getProvince());
					ps.setInt(4, as.getCity());
					ps.setInt(5, as.getArea());
					ps.setInt(6, as.getBeginYear());
					ps.setInt(7, as.getVisible());
					ps.setInt(8, as.getStatus());
					Timestamp cDate = new java.sql.Timestamp(as.getCreateTime().getTime());  
					ps.setTimestamp(9, cDate);
					ps.setString(10, as.getName());
					ps.setString(11, as.getDepartment());
					ps.setString(12, as.getNameEn());
					return ps;
				}
			}, keyHolder) == 1;
			as.setId(keyHolder.getKey().intValue());
			return result;
		} catch (DataAccessException e) {
			if(UserDaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128).append("Duplicate insert school_apply, uid=")
						.append(as.getUid()));
				return false;
			}
			throw e;
		}
	}
	
	/**
	 * Same flow as updateUserSchool: asId and uid follow the SET values, and an empty parameter
	 * map returns false without a query.
	 */
	@Override
	public boolean updateUserApplySchool(int asId, long uid, Map<DbField, Object> paramMap) {
		List<Object> paramList = new ArrayList<Object>();
		String paramSql = UserDaoUtil.createParamSql4UpdateCompatibleLatin1(paramMap, paramList);
		if(paramList.size() != 0) {
			paramList.add(asId);
			paramList.add(uid);
			Object[] param = paramList.toArray();
			
			String updateSql = UPDATE_APPLY_SCHOOL.replace("$param$", paramSql);
			return jdbcTemplateUserApplySchool.update(updateSql, param) == 1;
		}
		return false;
	}
	
	/**
	 * True only when the application matches both id and uid.
	 */
	@Override
	public boolean delUserApplySchool(int asId, long uid) {
		return jdbcTemplateUserApplySchool.update(DEL_USER_APPLY_SCHOOL, new Object[]{asId, uid}) == 1;
	}
	
	/**
	 * True when at least one application row was deleted.
	 */
	@Override
	public boolean delApplySchoolMultiByUids(long[] uids) {
		Long[] uidAry = new Long[uids.length];
		for(int i=0;i<uids.length;i++) {
			uidAry[i] = uids[i];
		}
		String sql = UserDaoUtil.createMutiGetSql(DEL_APPLY_SCHOOL_BATCH, uidAry.length);
		return jdbcTemplateUserApplySchool.update(sql, uidAry) > 0;
	}

	/**
	 * Same Boolean-to-primitive conversion as isExistUserSchool, against school_apply.
	 */
	@Override
	public boolean isExistUserApplySchool(int asId, long uid) {
		Object result = jdbcTemplateUserApplySchool.query(IS_EXIST_USER_APPLY_SCHOOL, new Object[]{asId,uid}, new ResultSetExtractor(){
			@Override
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				if(rs.next()) {
					return true;
				}
				return false;
			}
		});
		return Boolean.parseBoolean(String.valueOf(result));
	}

	/**
	 * Every uid is seeded with an empty TreeMap before the query, so each row's uid lookup finds a
	 * map and uids without applications map to empty maps.
	 */
	@Override
	public Map<Long, Map<Integer, ApplySchool>> getApplySchoolMultiByUids(
			long[] uids) {
		final Map<Long, Map<Integer, ApplySchool>> resultMap = new HashMap<Long,Map<Integer, ApplySchool>>();
		Long[] paramAry = new Long[uids.length];
		for(int i=0;i<paramAry.length;i++) {
			resultMap.put(uids[i], new TreeMap<Integer, ApplySchool>());
			paramAry[i] = uids[i];
		}
		
		String sql = UserDaoUtil.createMutiGetSql(GET_APPLY_SCHOOL_BATCH_BY_UIDS, paramAry.length);
		jdbcTemplateUserApplySchool.query(sql, paramAry, new ResultSetExtractor(){
			@Override
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				while(rs.next()) {
					ApplySchool as = createApplySchoolByRs(rs);
					long uid = as.getUid();
					resultMap.get(uid).put(as.getId(), as);
				}
				return null;
			}
		});
		return resultMap;
	}
	
	/**
	 * Returns the name of the first row or null; the name is read with getString, unlike
	 * getDepartmentsByIds, which decodes raw bytes.
	 */
	@Override
	public String getDepartmentById(int depId) {
		return (String) jdbcTemplateUserEdu.query(GET_DEPARTMENT_BY_ID, new Object[] { depId }, new ResultSetExtractor() {

			@Override
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				if (rs.next())
					return rs.getString("name");
				return null;
			}

		});
	}
	

	/**
	 * Names are decoded from raw bytes as UTF-8, matching how addDepartmentOfSchool and
	 * updateDepartmentOfSchool write them. The encoding exception is wrapped in SQLException to
	 * fit extractData's signature. Ids with no row are absent from the map.
	 */
	@Override
	public Map<Integer, String> getDepartmentsByIds(int[] depIds) {
		final Map<Integer, String> resultMap = new HashMap<Integer, String>();
		
		Integer[] ids = new Integer[depIds.length];
		for(int i=0;i<ids.length;i++) {
			ids[i] = depIds[i];
		}
		String sql = UserDaoUtil.createMutiGetSql(GET_DEPARTMENT_MULTI_BY_IDS, depIds.length);
		
		jdbcTemplateUserEdu.query(sql, ids, new ResultSetExtractor(){
			@Override
			public Object extractData(ResultSet rs) throws SQLException,
					DataAccessException {
				while(rs.next()) {
					String name = null;
					try {
						name = new String(rs.getBytes("name"), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						throw new SQLException("UnsupportedEncodingException", e);
					}
					int id = rs.getInt("id");
					resultMap.put(id,name);
				}
				return null;
			}
		});
		
		return resultMap;
	}
	
	/**
	 * Returns departments in the order the database yields them, since the query has no ORDER BY;
	 * an empty list when the school has none.
	 */
	@Override
	public List<SchoolDepartment> getDepListBySchoolId(int schoolId){
		final List<SchoolDepartment> resultList = new ArrayList<SchoolDepartment>();
		
		jdbcTemplateUserEdu.query(GET_DEPARTMENTS_BY_SCHOOL_ID, new Object[]{schoolId}, new ResultSetExtractor(){

			@Override
			public Object extractData(ResultSet rs) throws SQLException,
					DataAccessException {
				while(rs.next()) {

					SchoolDepartment dep = new SchoolDepartment();
					dep.setId(rs.getInt("id"));
					dep.setName(rs.getString("name"));
					dep.setSchoolId(rs.getInt("school_id"));
					resultList.add(dep);
				}
				
				return null;
			}
			
		});
		
		return resultList;
	}
	
	
	/**
	 * Stores the name as UTF-8 bytes through setBytes, wrapping the encoding exception in
	 * SQLException to fit createPreparedStatement. The generated key is stored as the department
	 * id; a duplicate is logged and returns false, and other failures are rethrown.
	 */
	@Override
	public boolean addDepartmentOfSchool(final SchoolDepartment schoolDepartment){
		
		KeyHolder keyHolder = new GeneratedKeyHolder();
		try {
			boolean result = jdbcTemplateUserEdu.update(new PreparedStatementCreator() {
				
				@Override
				public PreparedStatement createPreparedStatement(Connection conn)
						throws SQLException {
					PreparedStatement ps = conn.prepareStatement(ADD_DEPARTMENTS_OF_SCHOOL, Statement.RETURN_GENERATED_KEYS);
					
					try {
						ps.setInt(1, schoolDepartment.getSchoolId());
						ps.setBytes(2, schoolDepartment.getName().getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e) {
						throw new SQLException("UnsupportedEncodingException",e);
					}
					
					return ps;
				}
			}, keyHolder) == 1;
			schoolDepartment.setId(keyHolder.getKey().intValue());
			return result;
		} catch (DataAccessException e) {
			if(UserDaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128).append("Duplicate insert schools, school=")
						.append(schoolDepartment.getSchoolId()).append(" departmentname=").append(schoolDepartment.getName()));
				return false;
			}
			throw e;
		}
		
	}
	
	
	/**
	 * Writes the name as UTF-8 bytes like addDepartmentOfSchool. Unlike the other update methods,
	 * it logs a DataAccessException and returns false instead of rethrowing, so callers see a
	 * database failure the same way as an id with no row.
	 */
	@Override
	public boolean updateDepartmentOfSchool(int depId,String departmentName) {
		try {
			return jdbcTemplateUserEdu.update(UPDATE_DEPARTMENTNAME_BY_DEP_ID, new Object[]{departmentName.getBytes("UTF-8"),depId}) == 1;
		} catch (DataAccessException e) {
			ApiLogger.error("DataAccessException", e);
		} catch (UnsupportedEncodingException e) {
			ApiLogger.error("UnsupportedEncodingException", e);
		}
		return false;
	}
	
	/**
	 * The list's toArray already yields Integer objects, so no boxing loop is needed; true when at
	 * least one department was deleted.
	 */
	@Override
	public boolean delDepartmentBydepIds(List<Integer> depIdsList) {
		String sql = UserDaoUtil.createMutiGetSql(DEL_DEPARTMENTS_BY_DEP_ID, depIdsList.size());
		return jdbcTemplateUserEdu.update(sql, depIdsList.toArray()) > 0;
	}
	
}

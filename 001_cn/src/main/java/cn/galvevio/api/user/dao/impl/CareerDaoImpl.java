/*
 * Stores users' career entries in the company table and a parent/child tree of career classes in
 * career_class, all through one injected JdbcTemplate that must be set first. Rows read from
 * company go through createCareerByRs, which turns the stored privacy int back into the API
 * visibility value that addCareer converted on the way in. The name and remark columns use
 * UserDaoUtil helpers for latin1/utf8 handling in SQL and parameters, while class_name is
 * exchanged as raw UTF-8 bytes. Duplicate inserts are logged and reported as false; other
 * data-access failures propagate.
 */
package cn.galvevio.api.user.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.user.dao.CareerDao;
import cn.galvevio.api.user.model.Career;
import cn.galvevio.api.user.model.CareerClass;
import cn.galvevio.api.user.model.DbField;
import cn.galvevio.api.user.util.UserDaoUtil;
import cn.galvevio.api.user.util.UserEduCareerVisibleFactor;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class CareerDaoImpl implements CareerDao {
	private static final String DEL_CAREER_BATCH_BY_UIDS = "delete from company where uid in";

	/**
	 * Eight parameters in all: six plain values, then the helper's output supplies the
	 * placeholders for name and remark, which addCareer binds at positions 7 and 8 to company and
	 * department.
	 */
	private static final String ADD_USER_CAREER = "insert into company "
			+ "(uid, province, city, begintime, endtime, privacy, name, remark"
			+ ") values "
			+ "(?,?,?,?,?,?," + UserDaoUtil.convertLatin2UtfBatch(2) + ")";

	private static final String GET_USER_CAREER_BY_UID = "SELECT id, uid, province, city, begintime, endtime, privacy, "
			+ UserDaoUtil.convertQuerySql4latin1Source(Arrays.asList(
					"name", "remark"))
			+ " FROM company WHERE uid = ?";

	private static final String IS_EXIST_CAREER = "select id from company where id = ? and uid = ?";

	/**
	 * Left open after "in"; createMutiGetSql completes it from the uid count before the boxed uids
	 * are bound, and DEL_CAREER_BATCH_BY_UIDS is completed the same way.
	 */
	private static final String GET_MULTI_USER_CAREER_BY_UIDS = "SELECT id, uid, province, city, begintime, endtime, privacy, "
			+ UserDaoUtil.convertQuerySql4latin1Source(Arrays.asList(
					"name", "remark"))
			+ " FROM company WHERE uid in";

	/**
	 * $param$ is replaced textually with the SET clause built in updateCareer, so its placeholders
	 * come before the id and uid ones.
	 */
	private static final String UPDATE_CAREER = "update company set $param$ where id = ? and uid = ?";

	private static final String DEL_CAREER_BY_ID_UID = "delete from company where id = ? and uid = ?";

	private static final String ADD_CAREER_CLASS = "INSERT INTO career_class(id, pid, class_name, status, created_time) VALUES(?,?,?,?,?)";
	private static final String UPDATE_CAREER_CLASS = "UPDATE career_class set pid = ?, class_name = ? WHERE id = ?";
	private static final String DEL_CAREER_CLASS = "DELETE from career_class WHERE id = ?";
	private static final String GET_CAREER_CLASSES = "SELECT id, pid, class_name FROM career_class";
	private static final String GET_CAREER_CLASS = "SELECT id, pid, class_name FROM career_class WHERE id = ?";
	private static final String GET_SUB_CAREER_CLASSES = "SELECT id, pid, class_name FROM career_class WHERE pid = ?";

	private JdbcTemplate jdbcTemplateCareer;

	public void setJdbcTemplateCareer(JdbcTemplate jdbcTemplateCareer) {
		this.jdbcTemplateCareer = jdbcTemplateCareer;
	}

	/**
	 * Inserts one career and writes the generated key back through career.setId, so callers read
	 * the new id from the object they passed in. On a duplicate-key failure it logs the uid and
	 * returns false without setting the id; other DataAccessExceptions are rethrown.
	 */
	public boolean addCareer(final Career career) {
		KeyHolder keyHolder = new GeneratedKeyHolder();
		try {
			boolean ret = jdbcTemplateCareer.update(
					new PreparedStatementCreator() {
						public PreparedStatement createPreparedStatement(
								Connection conn) throws SQLException {
							PreparedStatement ps = conn.prepareStatement(
									ADD_USER_CAREER,
									Statement.RETURN_GENERATED_KEYS);
							ps.setLong(1, career.getUid());
							ps.setInt(2, career.getProvince());
							ps.setInt(3, career.getCity());
							ps.setInt(4, career.getBeginYear());
							ps.setInt(5, career.getEndYear());
							// Privacy is stored as the int from CareerVisible.apiToI;
							// createCareerByRs converts it back with iToApi.
							ps.setInt(
									6,
									UserEduCareerVisibleFactor.CareerVisible
											.apiToI(career.getVisible()));
							ps.setString(7, career.getCompany());
							ps.setString(8, career.getDepartment());
							return ps;
						}
					}, keyHolder) == 1;
			// The key can be read only after the update returns; RETURN_GENERATED_KEYS above is
			// what lets the key holder receive it.
			career.setId(keyHolder.getKey().longValue());
			return ret;
		} catch (DataAccessException e) {
			if (UserDaoUtil.isDuplicateInsert(e)) {
				ApiLogger
						.info(new StringBuilder(128)
								.append("Duplicate insert company, uid=")
								.append(career.getUid()));
				return false;
			} else {
				throw e;
			}
		}
	}

	public Map<Long, Career> getCareer(long uid) {
		// TreeMap keeps the careers ordered by ascending id; a uid with no rows yields an empty
		// map.
		final Map<Long, Career> result = new TreeMap<Long, Career>();
		jdbcTemplateCareer.query(GET_USER_CAREER_BY_UID,
				new Object[] { Long.valueOf(uid) }, new ResultSetExtractor() {
					public Object extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						while (rs.next()) {
							Career career = createCareerByRs(rs);
							result.put(Long.valueOf(career.getId()), career);
						}
						return null;
					}
				});
		return result;
	}

	/**
	 * Every requested uid gets its own empty TreeMap first, so uids with no careers still appear
	 * in the result, and result.get(uid) in the extractor finds a map for each returned row. A uid
	 * repeated in uidAry ends up as a single key.
	 */
	public Map<Long, Map<Long, Career>> getCareerMulti(long[] uidAry) {
		final Map<Long, Map<Long, Career>> result = new HashMap<Long, Map<Long, Career>>();
		Long[] lUidAry = new Long[uidAry.length];
		for (int i = 0; i < uidAry.length; ++i) {
			long uid = uidAry[i];
			result.put(Long.valueOf(uid), new TreeMap<Long, Career>());
			lUidAry[i] = Long.valueOf(uid);
		}
		String sql = UserDaoUtil.createMutiGetSql(GET_MULTI_USER_CAREER_BY_UIDS,
				uidAry.length);

		jdbcTemplateCareer.query(sql, lUidAry, new ResultSetExtractor() {
			public Object extractData(ResultSet rs) throws SQLException,
					DataAccessException {
				while (rs.next()) {
					Career career = createCareerByRs(rs);
					long uid = career.getUid();
					result.get(Long.valueOf(uid)).put(
							Long.valueOf(career.getId()), career);
				}
				return null;
			}
		});

		return result;
	}

	public boolean updateCareer(long careerId, long uid,
			Map<DbField, Object> paramMap) {
		List<Object> paramList = new ArrayList<Object>();
		String paramSql = UserDaoUtil.createParamSql4UpdateCompatibleLatin1(paramMap,
				paramList);
		// No SET values were produced, so there is nothing to update and no statement is run.
		if (paramList.size() == 0) {
			return false;
		}

		// The id and uid follow the SET values to match the placeholder order of UPDATE_CAREER.
		// For example, fields giving two values v1 and v2 yield the parameter array [v1, v2,
		// careerId, uid].
		paramList.add(Long.valueOf(careerId));
		paramList.add(Long.valueOf(uid));
		Object[] param = paramList.toArray();
		String updateSql = UPDATE_CAREER.replace("$param$", paramSql);
		// Only exactly one affected row counts as success; an id/uid pair that matches no row
		// returns false.
		boolean ret = (jdbcTemplateCareer.update(updateSql, param) == 1);
		return ret;
	}

	/**
	 * Both the id and the owning uid must match, so a career id paired with a different uid
	 * deletes nothing and returns false.
	 */
	public boolean delCareer(long careerId, long uid) {
		boolean ret = (jdbcTemplateCareer
				.update(DEL_CAREER_BY_ID_UID,
						new Object[] { Long.valueOf(careerId),
								Long.valueOf(uid) }) == 1);
		return ret;
	}

	/**
	 * Removes all careers of the given uids in one statement. It returns true when at least one
	 * row was deleted, so uids that have no careers give false.
	 */
	public boolean delCareerMulti(long[] uidAry) {
		Long[] ids = new Long[uidAry.length];
		for (int i = 0; i < uidAry.length; ++i) {
			ids[i] = Long.valueOf(uidAry[i]);
		}
		String sql = UserDaoUtil.createMutiGetSql(DEL_CAREER_BATCH_BY_UIDS, uidAry.length);
		return jdbcTemplateCareer.update(sql, ids) > 0;
	}

	public boolean isExistCareer(long careerId, long uid) {
		Object obj = jdbcTemplateCareer.query(IS_EXIST_CAREER, new Object[] {
				Long.valueOf(careerId), Long.valueOf(uid) },
				new ResultSetExtractor() {

					public Object extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						if (rs.next()) {
							return true;
						}
						return false;
					}

				});
		// The extractor returns a Boolean. String.valueOf followed by Boolean.valueOf gives true
		// only for "true", so a null result also reads as false.
		return Boolean.valueOf(String.valueOf(obj));
	}

	/**
	 * Loads every career class keyed by id. class_name is read as raw bytes and decoded as UTF-8,
	 * matching how addCareerClass and updateCareerClass write it.
	 */
	@Override
	public Map<Integer, CareerClass> getCareerClasses() {
		final Map<Integer, CareerClass> result = new HashMap<Integer, CareerClass>();
		jdbcTemplateCareer.query(GET_CAREER_CLASSES,
				new ResultSetExtractor() {
					public Object extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						while (rs.next()) {
							CareerClass careerClass = new CareerClass();
							careerClass.setId(rs.getInt("id"));
							careerClass.setPid(rs.getInt("pid"));
							try {
								// UTF-8 is a charset every Java platform must support, so the
								// empty catch below leaves the name unset only in theory.
								careerClass.setClassName(new String(rs.getBytes("class_name"),"UTF-8"));
							} catch (UnsupportedEncodingException e) {
							}
							result.put(careerClass.getId(), careerClass);
						}
						return null;
					}
				});
		return result;
	}
	
	/**
	 * Returns the direct children of pid in result-set order; a pid with no children gives an
	 * empty list.
	 */
	@Override
	public List<CareerClass> getSubCareerClass(int pid) {
		final List<CareerClass> result = new ArrayList<CareerClass>();
		jdbcTemplateCareer.query(GET_SUB_CAREER_CLASSES, new Object[] {pid},
				new ResultSetExtractor() {
					public Object extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						while (rs.next()) {
							CareerClass careerClass = new CareerClass();
							careerClass.setId(rs.getInt("id"));
							careerClass.setPid(rs.getInt("pid"));
							try {
								careerClass.setClassName(new String(rs.getBytes("class_name"),"UTF-8"));
							} catch (UnsupportedEncodingException e) {
							};
							result.add(careerClass);
						}
						return null;
					}
				});
		return result;
	}

	@Override
	public CareerClass getCareerClass(int id) {
		// Null when no class has this id.
		CareerClass result = (CareerClass)jdbcTemplateCareer.query(GET_CAREER_CLASS, new Object[] {id},
				new ResultSetExtractor() {
					public Object extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						if (rs.next()) {
							CareerClass careerClass = new CareerClass();
							careerClass.setId(rs.getInt("id"));
							careerClass.setPid(rs.getInt("pid"));
							try {
								careerClass.setClassName(new String(rs.getBytes("class_name"),"UTF-8"));
							} catch (UnsupportedEncodingException e) {
								;
							}
							return careerClass;
						} else {
							return null;
						}
					}
		});
		return result;
	}

	/**
	 * The id is supplied by the caller rather than generated. A duplicate-key failure is logged
	 * and returns false; other failures are rethrown.
	 */
	@Override
	public boolean addCareerClass(final CareerClass careerClass) {		
		try {
			boolean ret = jdbcTemplateCareer.update(
					new PreparedStatementCreator() {
						public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
							PreparedStatement ps = con.prepareStatement(ADD_CAREER_CLASS);
							ps.setInt(1, careerClass.getId());
							ps.setInt(2, careerClass.getPid());
							try {
								// The name is bound as UTF-8 bytes, so the driver does no charset
								// conversion; the readers decode the same bytes.
								ps.setBytes(3, careerClass.getClassName().getBytes("UTF-8"));
							} catch (UnsupportedEncodingException e) {
								;
							}
							ps.setInt(4, careerClass.getStatus());
							ps.setInt(5, careerClass.getCreateTime());
							return ps;
						}
					}) == 1;
			return ret;
		} catch (DataAccessException e) {
			if (UserDaoUtil.isDuplicateInsert(e)) {
				ApiLogger
						.info(new StringBuilder(128)
								.append("Duplicate insert career_class, uid=")
								.append(careerClass.getId()));
				return false;
			} else {
				throw e;
			}
		}
	}

	/**
	 * Changes the parent and name of the class with this id. It returns true only when exactly one
	 * row is affected, and logs the id before rethrowing any DataAccessException.
	 */
	@Override
	public boolean updateCareerClass(final CareerClass careerClass) {
		try {
			boolean ret = jdbcTemplateCareer.update(
					new PreparedStatementCreator() {
						public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
							PreparedStatement ps = con.prepareStatement(UPDATE_CAREER_CLASS);
							ps.setInt(1, careerClass.getPid());
							try {
								ps.setBytes(2, careerClass.getClassName().getBytes("UTF-8"));
							} catch (UnsupportedEncodingException e) {
								;
							}
							ps.setInt(3, careerClass.getId());
							return ps;
						}
					}) == 1;
			return ret;
		} catch (DataAccessException e) {
			ApiLogger.info(new StringBuilder(64)
					.append("Failed update career_class, uid=").append(careerClass.getId()));
			throw e;
		}
	}

	/**
	 * Removes a single class row by id; child classes whose pid points to it are not touched here.
	 */
	@Override
	public boolean delCareerClass(final int id) {
		try {
			boolean ret = jdbcTemplateCareer.update(
					new PreparedStatementCreator() {
						public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
							PreparedStatement ps = con.prepareStatement(DEL_CAREER_CLASS);
							ps.setInt(1, id);
							return ps;
						}
					}) == 1;
			return ret;
		} catch (DataAccessException e) {
			ApiLogger.info(new StringBuilder(64)
					.append("Failed delete career_class, uid=").append(id));
			throw e;
		}
	}
	
	/**
	 * Maps the current row of either company query. Columns are read by the names held in Career's
	 * DB_FIELD constants, and privacy is converted back with iToApi.
	 */
	private Career createCareerByRs(ResultSet rs) throws SQLException {
		Career career = new Career();
		career.setUid(rs.getLong(Career.DB_FIELD_UID.fieldName));
		career.setId(rs.getLong(Career.DB_FIELD_ID.fieldName));
		career.setCity(rs.getInt(Career.DB_FIELD_CITY.fieldName));
		career.setProvince(rs.getInt(Career.DB_FIELD_PROVINCE.fieldName));
		career.setBeginYear(rs.getInt(Career.DB_FIELD_BEGIN_YEAR.fieldName));
		career.setEndYear(rs.getInt(Career.DB_FIELD_END_YEAR.fieldName));
		career.setCompany(rs.getString(Career.DB_FIELD_COMPANY.fieldName));
		career.setVisible(UserEduCareerVisibleFactor.CareerVisible
				.iToApi(rs.getInt(Career.DB_FIELD_VISIBLE.fieldName)));
		career.setDepartment(rs.getString(Career.DB_FIELD_DEPARTMENT.fieldName));
		return career;
	}
}

/*
 * Writes, deletes and updates group records and reads a user's group memberships through MySQL
 * statements whose tables can be spread over several databases and many numbered tables keyed by
 * user id. Each operation picks a JdbcTemplate with locateJdbcTemplate and fills the table
 * placeholder with generateTableName, both from the same uid. Updates also expand a column
 * placeholder from a map through generateSql. The template list, split flag and counts are set
 * through the setters and shared by every call, so setJdbcTemplates must run before any query.
 * Write failures are logged and rethrown, except inserts that DaoUtil.isDuplicateInsert
 * recognises.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.data.dao.GroupCoreDao;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.GroupModel;

import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;

public class GroupCoreDaoImpl implements GroupCoreDao {

	private static final int DEFAULT_DATABASE_COUNT = 8;

	private static final int DEFAULT_TABLE_COUNT = 128;

	/**
	 * Placeholder in table names, replaced by a hash in split mode or removed together with its
	 * leading underscore otherwise.
	 */
	private static final String TABLE_SUFFIX = "$tsf$";

	/**
	 * Placeholder for the SET list that generateSql builds from the update map.
	 */
	private static final String SQL_REPLACE = "$sql_rep$";

	/**
	 * Parameter positions here must match the setters in addGroup's setValues.
	 */
	private static final String INSERT_GROUP_INFO = "INSERT IGNORE INTO `group_info_$tsf$`(`gid`, `uid`, `name`, "
			+ "`display`, `addtime`, `status`, `description`, `tags`, `type`, `flag`, `other`) VALUES "
			+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	private static final String DELETE_GROUP_INTO = "DELETE FROM `group_info_$tsf$` WHERE `uid` = ? AND `gid` = ?";

	private static final String UPDATE_GROUP_INFO = "UPDATE `group_info_$tsf$` SET " + SQL_REPLACE
			+ " WHERE `uid` = ? AND `gid` = ?";
	private static final String SELECT_GROUP_SOURCE_SINGLE = "SELECT `gid` FROM `member_$tsf$` WHERE `uid` = ? AND `touid` = ?";
	private static final String SELECT_GROUP_SOURCE_MULTI = "SELECT `touid`, `gid` FROM `member_$tsf$` WHERE `uid` = ? AND `touid` IN";	

	/**
	 * True only when more than one JdbcTemplate is configured; when false, every call uses the
	 * first template and unsuffixed table names.
	 */
	private boolean split;

	@Override
	public boolean addGroup(final GroupModel group) {
		if(group==null){
			return false;
		}
		try {
			// When the system property MODE equals "local" the IGNORE keyword is stripped, so a
			// duplicate key raises an error instead of being skipped.
			locateJdbcTemplate(group.getUid()).update( 
					generateTableName(System.getProperty("MODE") != null && System.getProperty("MODE").equals("local") ? INSERT_GROUP_INFO.replace("IGNORE", "") : INSERT_GROUP_INFO, group.getUid()),
					new PreparedStatementSetter() {
						@Override
						public void setValues(PreparedStatement ps)
								throws SQLException {
							try {
								ps.setLong(1, group.getGid());
								ps.setLong(2, group.getUid());
								ps.setBytes(3, group.getName()
										.getBytes("UTF-8"));
								ps.setInt(4,
										group.getDisplay());
								// addtime is in seconds and is converted to milliseconds, e.g.
								// 1500000000 becomes 1500000000000; zero means the current time is
								// stored.
								long addTime = group.getAddtime();
								if (0L != addTime) {
									ps.setTimestamp(5, new Timestamp(
											addTime * 1000L));
								} else {
									ps.setTimestamp(
											5,
											new Timestamp(System
													.currentTimeMillis()));
								}
								ps.setInt(6,
										group.getStatus());
								// Null description and tags are stored as empty bytes rather than
								// SQL NULL.
								if (group.getDescription() == null) {
									ps.setBytes(7,"".getBytes());
								} else {
									ps.setBytes(7, group.getDescription()
											.getBytes("UTF-8"));
								}
								if (group.getTags() == null) {
									ps.setBytes(8, "".getBytes());
								} else {
									ps.setBytes(8, group.getTags()
											.getBytes("UTF-8"));
								}
								ps.setInt(9, group.getType());
								ps.setInt(10, group.getFlag());
								ps.setBytes(11, "".getBytes());// 预留字段
							} catch (UnsupportedEncodingException e) {
								// 不会走到这里
							}

						}
					});
		} catch (DataAccessException de) {
			// A recognised duplicate is logged and reported as false instead of propagating.
			if (DaoUtil.isDuplicateInsert(de)) {
				ApiLogger.error(
						"Duplicate group info insert uid " + group.getUid()
								+ " gid " + group.getGid(), de);
				return false;
			}
			ApiLogger.error(
					"Failed insert group info uid " + group.getUid() + " gid "
							+ group.getGid(), de);
			throw de;
		}
		// Also true when INSERT IGNORE skipped an existing row, since the update count is not
		// checked.
		return true;
	}

    @Override
    public boolean delGroup(final long uid, final long gid) {
		try {
			locateJdbcTemplate(uid).update(
					generateTableName(DELETE_GROUP_INTO, uid),
					new PreparedStatementSetter() {
						public void setValues(PreparedStatement ps)
								throws SQLException {
							ps.setLong(1, uid);
							ps.setLong(2, gid);
						}
					});
		} catch (DataAccessException de) {
			ApiLogger.error("Failed delete group info gid " + gid + " uid "
					+ uid, de);
			throw de;
		}
		// True even when no row matched the uid and gid.
		return true;
    }

	public boolean updateGroup(final long uid, final long gid, Map<String, Object> modifyMap) {
		// The SET list follows modifyMap.keySet() and the bindings below follow
		// modifyMap.values(), so both follow the map's own iteration order and placeholders line
		// up as long as the map is not changed in between.
		final String sql = generateSql(
				generateTableName(UPDATE_GROUP_INFO, uid), modifyMap);
	        try {
				locateJdbcTemplate(uid).update(sql,
						new PreparedStatementSetter() {
	                @Override
							public void setValues(PreparedStatement ps) throws SQLException {
						        int i = 0;
						        for (Object val : modifyMap.values()) {
						                if (val instanceof String) {
						                        try {
						                                ps.setBytes(++i, ((String) val).getBytes("UTF-8"));
						                        } catch (UnsupportedEncodingException e) {
						                                // Never throw
						                        }
						                } else if (val instanceof Integer) {
						                        ps.setInt(++i, (Integer) val);
						                } else if (val instanceof Long) {
						                        ps.setLong(++i, (Long) val); 
						                } else {
						                    // Null map values reach this branch and are bound
						                    // through setString.
						                    ps.setString(++i, (String) val);
						                }
						        }
							// uid and gid are bound after all SET values, matching the WHERE
							// clause order.
							ps.setLong(++i, uid);
							ps.setLong(++i, gid);
	                }
						});
	        } catch (DataAccessException de) {
	                ApiLogger.error("Failed update group info gid " + gid + " uid " + uid, de);
	                throw de;
	        }
	        return true;

	}

	@Override
	public Map<Long, Set<Long>> getGroupSource(long fromUid,
			long[] toUid) {
		final Map<Long, Set<Long>> result = new HashMap<Long, Set<Long>>();
		String sql = DaoUtil.createMutiGetSql(
				generateTableName(SELECT_GROUP_SOURCE_MULTI, fromUid), toUid.length);
		// fromUid goes first and then each toUid in order, e.g. fromUid 7 and toUid {3, 5} give
		// {7, 3, 5}, binding the uid placeholder before the IN list.
		long[] param = new long[toUid.length + 1];
		param[0] = fromUid;
		System.arraycopy(toUid, 0, param, 1, toUid.length);
		locateJdbcTemplate(fromUid).query(sql, ArrayUtils.toObject(param), new RowMapper(){

			@Override
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				// Rows are grouped as touid to its set of gids; a toUid with no rows gets no map
				// entry, and mapRow returns null because results collect in the shared map.
				long rsUid = rs.getLong("touid");
				long rsGid = rs.getLong("gid");
				Set<Long> tempSet = result.get(rsUid);
				if (tempSet == null) {
					tempSet = new HashSet<Long>();
					result.put(rsUid, tempSet);
				}
				tempSet.add(rsGid);
				return null;
			}});
		return result;
	}

	@Override
	public Set<Long> getGroupSource(final long fromUid, long toUid) {
		final Set<Long> result = new HashSet<Long>();
		locateJdbcTemplate(fromUid).query(
				generateTableName(SELECT_GROUP_SOURCE_SINGLE, fromUid), new Long[]{fromUid, toUid}, new RowMapper(){
					@Override
					public Object mapRow(ResultSet rs, int i) throws SQLException {
						// Repeated gids collapse into one set entry.
						result.add(rs.getLong("gid"));
						return null;
					}
				});
		return result;
	}
	
    private int databaseCount = DEFAULT_DATABASE_COUNT;
    private int tableCount = DEFAULT_TABLE_COUNT;

    private List<JdbcTemplate> jdbcTemplates;

    public void setJdbcTemplates(List<JdbcTemplate> jdbcTemplates) {
            if (jdbcTemplates == null) {
                    throw new NullPointerException("jdbcTemplates must not be null");
            }
            if (jdbcTemplates.size() <= 0) {
                    throw new IllegalArgumentException("jdbcTemplates.size() must > 0");
            }
            this.split = jdbcTemplates.size() > 1;
            // The database count always follows the list size, replacing the default of 8.
            this.databaseCount = jdbcTemplates.size();
            this.jdbcTemplates = jdbcTemplates;
    }

    /**
     * Only positive counts are accepted; routing divides by values derived from this.
     */
    public void setTableCount(int tableCount) {
            if (tableCount <= 0) {
                    throw new IllegalArgumentException("tableCount must > 0");
            }
            this.tableCount = tableCount;
    }

    private JdbcTemplate locateJdbcTemplate(long id) {
            JdbcTemplate jdbcTemplate = jdbcTemplates.get(0);
            if (isSplit()) {
                    // Each database holds tableCount / databaseCount tables, so with 128 tables
                    // and 8 databases a hash of 37 selects 37 / 16 = template index 2.
                    int hashed = ApiUtil.getHash4split(id, tableCount);
                    int split = hashed / (tableCount / databaseCount);
                    jdbcTemplate = jdbcTemplates.get(split);
            }
            return jdbcTemplate;
    }

    public String generateTableName(String sql, long fromUid) {
            String result = null;
            if (isSplit()) {
            	// The suffix comes from the same uid and tableCount used for routing.
            	String hash = ApiUtil.getAttentionHash(fromUid, tableCount);
            	result = sql.replace(TABLE_SUFFIX, hash);
            } else {
                    // Without splitting, `group_info_$tsf$` becomes `group_info`.
                    result = sql.replace("_" + TABLE_SUFFIX, "");
            }
            return result;
    }	

	public String generateSql(String sql, Map<String, Object> paraMap) {
		StringBuilder sb = new StringBuilder();
		for (String field : paraMap.keySet()) {
			// Backticks inside a field name are doubled so it stays one quoted identifier, e.g.
			// name yields `name` = ?, .
			sb.append("`" + field.replace("`", "``") + "` = ?, ");
		}
		String result = sb.toString();
		// Drops the trailing comma and space; an empty map leaves the SET list empty.
		result = "".equals(result) ? "" : result.substring(0, result.length() - 2);
		return sql.replace(SQL_REPLACE, result);

	}	
	
	public boolean isSplit() {
		return split;
	}

}

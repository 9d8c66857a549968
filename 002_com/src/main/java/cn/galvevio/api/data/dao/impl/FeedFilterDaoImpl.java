/*
 * Implements FeedFilterDao over sharded feed_filter tables through the injected JdbcTemplate,
 * which must be set before any call. Each SQL template carries $db$ and $table$ placeholders that
 * replaceQuery fills from a hash of the uid, so all reads and writes for one user reach the same
 * shard. Reads split filtered objects by type into status and app id arrays, or fetch one row's
 * ctime.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ApiUtil;
import cn.galvevio.api.data.dao.FeedFilterDao;
import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.FeedFilterHelper;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;

public class FeedFilterDaoImpl implements FeedFilterDao {

	/**
	 * Ordering by ctime descending makes each id array returned by getFeedFilterVector list the
	 * newest filter first.
	 */
	private final static String GET_FEEDFILTERS = "select uid, obj_id, type, ctime from $db$.$table$ where uid=? order by ctime desc";

	private final static String INSERT_APPFILTER = "insert into $db$.$table$ (uid, type, obj_id, ctime) values (?, ?, ?, ?)";
	private final static String DELETE_APPFILTER = "delete from $db$.$table$ where uid=? and type=? and obj_id=?";

	private final static String DELETE_TYPE_APPFILTER = "delete from $db$.$table$ where uid=? and type=? ";

	private final static String GET_FEEDFILTER_CTIME = "select ctime from $db$.$table$ where uid=? and type=? and obj_id=?";

	private final static String DATABASE_NAME = "feed_filter";

	private final static String TABLE_NAME = "feed_filter";

	private JdbcTemplate jdbcTemplate;

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	@Override
	public boolean insertFeedFilter(long uid, short type, long objId, Date date) {
		String query = replaceQuery(INSERT_APPFILTER, uid);
		try {
			jdbcTemplate.update(query, new Object[] { uid, type, objId, date });
			return true;
		} catch (DataAccessException e) {
			// Insert relies on the database rejecting a repeated row: a duplicate-key failure is
			// logged and reported as false, while any other DataAccessException reaches the
			// caller.
			if (DaoUtil.isDuplicateInsert(e)) {
				ApiLogger.info(new StringBuilder(128)
						.append("Duplicate insert feed_filter, uid=")
						.append(uid).append(",type=").append(type)
						.append(",objId=").append(objId));
				return false;
			} else {
				throw e;
			}
		}
	}

	@Override
	public boolean deleteFeedFilter(long uid, short type, long objId) {
		String query = replaceQuery(DELETE_APPFILTER, uid);
		try {
			// Returns true once the statement runs, even if no row matched, because the
			// affected-row count is not checked; database errors propagate.
			jdbcTemplate.update(query, new Object[] { uid, type, objId });
			return true;
		} catch (DataAccessException e) {
			throw e;
		}
	}

	// 按uid哈希分库分表：库名 feed_filter_{hash%32}，表名 feed_filter_{hash%8}
	private static String replaceQuery(String query, long uid) {
		// For a hash of 77 the database suffix is 77 % 32 = 13 and the table suffix 77 % 8 = 5,
		// giving feed_filter_13.feed_filter_5; since 8 divides 32, the table suffix always equals
		// the database suffix mod 8.
		int rawHash = ApiUtil.getHash4split(uid, 256);
		int dbHash = rawHash % 32;
		int tableHash = rawHash % 8;
		String dbName = DATABASE_NAME;
		String tableName = TABLE_NAME;
		dbName = DATABASE_NAME + "_" + dbHash;
		tableName = TABLE_NAME + "_" + tableHash;
		query = query.replace("$db$", dbName);
		query = query.replace("$table$", tableName);
		return query;
	}

	@Override
	public boolean deleteFeedFilter(long uid, short type) {
		String query = replaceQuery(DELETE_TYPE_APPFILTER, uid);
		try {
			// Removes every filter of this type for the user in one statement; as with the single
			// delete, true does not mean a row existed.
			jdbcTemplate.update(query, new Object[] { uid, type });
			return true;
		} catch (DataAccessException e) {
			throw e;
		}
	}

	@Override
	public long[][] getFeedFilterVector(long uid) {
		final List<Long> appIds = new ArrayList<Long>();
		final List<Long> statusIds = new ArrayList<Long>();

		final String query = replaceQuery(GET_FEEDFILTERS, uid);
		jdbcTemplate.query(query, new Object[] { uid },
				new RowCallbackHandler() {

					@Override
					public void processRow(ResultSet rs) throws SQLException {
						short type = rs.getShort("type");
						// Type 0 marks a status filter; every other type value goes into the app
						// id list.
						if (type == 0) {
							statusIds.add(rs.getLong("obj_id"));
						} else {
							appIds.add(rs.getLong("obj_id"));
						}

					}

				});

		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(64)
					.append("getFeedFilterVector from db, sql:").append(query)
					.append(",uid=").append(uid));
		}
		// Index 0 holds status ids and index 1 app ids, the layout the interface documents.
		long result[][] = new long[2][];
		result[0] = FeedFilterHelper.list2PrimitiveArray(statusIds);
		result[1] = FeedFilterHelper.list2PrimitiveArray(appIds);
		return result;
	}

	@Override
	public Date getFeedFilterCtime(long uid, short type, long objId) {
		final String query = replaceQuery(GET_FEEDFILTER_CTIME, uid);
		Date ctime = (Date) jdbcTemplate.query(query, new Object[] { uid,type,objId },new ResultSetExtractor() {
			@Override
			public Object extractData(ResultSet rs) throws SQLException,
					DataAccessException {
				// Only the first matching row is read, and with no row the method returns null;
				// the Timestamp returned is a Date, so the cast holds.
				if(rs.next()){
					Timestamp ts=rs.getTimestamp("ctime");
					return ts;
				}
				return null;
			}
		});
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(64)
					.append("getFeedFilterVector from db, sql:").append(query)
					.append(",uid=").append(uid));
		}
		return ctime;
	}

}

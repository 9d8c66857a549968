/*
 * Maps rows of the list_object table to ListObject objects over plain JDBC, on top of the
 * DAOBaseByJDBC helpers for connections, binding, counting and closing. Inserts and updates stamp
 * mod_time with the current time and return executeUpdate's row count; the update statements match
 * on both id and creater_uid, so a row is only changed through its creator's uid. Reads page by
 * key with a cursor capped at 10000 rows, look up by name among rows in state 0, and count lists
 * or distinct creators, with a negative state meaning no state filter.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.dao.ListObjectDao;
import cn.galvevio.api.data.model.ListObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListObjectDaoImpl extends DAOBaseByJDBC<ListObject> implements
		ListObjectDao {

	@Override
	public String getTableName() {
		return "list_object";
	}

	@Override
	protected ListObject loadFromResultSet(ResultSet rs) throws SQLException {
		ListObject obj = new ListObject();
		obj.setId(rs.getLong("id"));
		obj.setName(rs.getString("name"));
		obj.setDescription(rs.getString("description"));
		obj.setState(rs.getInt("state"));
		obj.setCreaterUid(rs.getLong("creater_uid"));
		obj.setDeleteUid(rs.getLong("delete_uid"));
		obj.setMode(rs.getInt("mode"));
		obj.setInTime(rs.getTimestamp("in_time"));
		obj.setModTime(rs.getTimestamp("mod_time"));
		// The stored profile_image_id is passed through Util.getPicUrl with "wap50_pic", so the
		// object holds that result rather than the raw id.
		obj.setProfileImageUrl(Util.getPicUrl(
				rs.getString("profile_image_id"), "wap50_pic"));
		obj.setTags(rs.getString("tags"));
		obj.setActivity(rs.getInt("activity"));
		return obj;
	}

	@Override
	public int insert(ListObject obj) throws SQLException {
		int result = -2;
		PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet rs = null;

		try {
			conn = getConnection(true);
			String sql = "INSERT INTO "
					+ getTableName()
					+ " ( id,name,description,state,creater_uid,"
					+ "delete_uid,mode,in_time,mod_time,tags ) "
					+ "values (?,?,?,?,?,?,?,?,?,?)";
			stmt = conn.prepareStatement(sql);

			// insert into table
			int index = 1;
			// One timestamp fills both in_time and mod_time; it is also set on obj as its in_time,
			// so the caller sees the creation time after the call.
			Timestamp nts = date2Timestamp(new Date());

			obj.setInTime(nts);
			// Bind order must follow the ten-column list above, ending with tags.
			stmt.setLong(index++, obj.getId());
			stmt.setString(index++, obj.getName());
			stmt.setString(index++, obj.getDescription());

			stmt.setInt(index++, obj.getState());
			stmt.setLong(index++, obj.getCreaterUid());
			stmt.setLong(index++, obj.getDeleteUid());
			stmt.setInt(index++, obj.getMode());
			stmt.setTimestamp(index++, nts);
			stmt.setTimestamp(index++, nts);
			stmt.setString(index++, obj.getTags());

			result = stmt.executeUpdate();
		} catch (SQLException e) {
			s_logger.error("create failed", e);
			throw e;
		} finally {
			connClose(conn, stmt, rs);
		}
		return result;
	}

	@Override
	public int update(ListObject obj) throws SQLException {
		int result = -2;
		PreparedStatement stmt = null;
		Connection conn = null;

		try {
			conn = getConnection(true);
			String sql = "UPDATE "
					+ getTableName()
					+ " SET name=?,description=?,state=?,delete_uid=?,mode=?,mod_time=?,tags=? "
					+ "WHERE id=? AND creater_uid=? ";
			stmt = conn.prepareStatement(sql);

			// update
			int index = 1;
			Timestamp nts = date2Timestamp(new Date());

			stmt.setString(index++, obj.getName());
			stmt.setString(index++, obj.getDescription());

			stmt.setInt(index++, obj.getState());
			stmt.setLong(index++, obj.getDeleteUid());
			stmt.setInt(index++, obj.getMode());
			stmt.setTimestamp(index++, nts);
			stmt.setString(index++, obj.getTags());

			// The two WHERE values come last, after the seven SET values.
			stmt.setLong(index++, obj.getId());
			stmt.setLong(index++, obj.getCreaterUid());

			result = stmt.executeUpdate();
		} catch (SQLException e) {
			s_logger.error("update failed", e);
			throw e;
		} finally {
			connClose(conn, stmt);
		}
		return result;
	}

	@Override
	public int updateProfileImage(ListObject obj, String profileImageId)
			throws SQLException {
		int result = -2;
		PreparedStatement stmt = null;
		Connection conn = null;

		try {
			conn = getConnection(true);
			String sql = "UPDATE "
					+ getTableName()
					+ " SET mod_time=?,profile_image_id=? "
					+ "WHERE id=? AND creater_uid=? ";
			stmt = conn.prepareStatement(sql);

			// update
			int index = 1;
			Timestamp nts = date2Timestamp(new Date());

			stmt.setTimestamp(index++, nts);
			stmt.setString(index++, profileImageId);

			stmt.setLong(index++, obj.getId());
			stmt.setLong(index++, obj.getCreaterUid());

			result = stmt.executeUpdate();
		} catch (SQLException e) {
			s_logger.error("update profile image failed", e);
			throw e;
		} finally {
			connClose(conn, stmt);
		}
		return result;
	}

	@Override
	public List<ListObject> listListObjects(long uid, int mode, int state,
			long cursor, int count, boolean desc, boolean debug)
			throws SQLException {
		List<ListObject> list = new ArrayList<ListObject>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = getConnection(false);
			String comparator = desc ? "<" : ">";
			// A cursor above 0 adds a key comparison: below the cursor when desc, above it
			// otherwise; only desc adds ORDER BY key DESC.
			String whereStr = " WHERE "
					+ (cursor > 0 ? getKeyFieldName() + comparator + cursor
							+ " AND " : "") + " creater_uid=? AND mode=? " + (state >= 0 ? " AND state=?" : "");
			String orderByStr = desc ? " ORDER BY "
					+ getKeyFieldName() + " DESC " : "";

			// Max value of count is 10000
			if (count > 10000) {
				count = 10000;
			}
			// Example: count 20000 is cut to LIMIT 10000.
			String limitStr = " LIMIT " + count;

			String SQL = "SELECT * FROM " + getTableName() + whereStr
					+ orderByStr + limitStr;

			stmt = conn.prepareStatement(SQL, ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
			if (debug) {
				s_logger.info("[listListObjects] sql:" + SQL + ",uid:" + uid
						+ ",state:" + state + ",cursor:" + cursor + ",count:"
						+ count + ",mode:" + mode + ",desc:" + desc);
			}

			// Binds uid as creater_uid, then mode, then state only when state is 0 or more; the
			// cursor is in the SQL text.
			int index = 1;
			stmt.setLong(index++, uid);
			stmt.setInt(index++, mode);
			if (state >= 0) {
				stmt.setInt(index++, state);
			}

			rs = stmt.executeQuery();
			while (rs.next()) {
				list.add(loadFromResultSet(rs));
			}
		} catch (SQLException e) {
			s_logger.error("listUserListIds failed", e);
			throw e;
		} finally {
			connClose(conn, stmt, rs);
		}
		return list;
	}

	@Override
	public boolean isNameExist(long uid, String name) throws SQLException {
		// Only rows in state 0 count, so a name used only in rows of other states reads as free.
		String whereStr = " creater_uid=? and name=? and state=0";
		Object[] params = { uid, name };
		return checkExist(whereStr, params);
	}

	@Override
	public ListObject getByListName(long uid, String name) throws SQLException {
		// Same filter as isNameExist, but returns the first matching row, or null when none match.
		String whereStr = " creater_uid=? and name=? and state=0";
		Object[] params = { uid, name };

    	Connection  conn  = null;
		PreparedStatement   stmt        = null;
		ResultSet 			rs			= null;
		ListObject obj = null;

		try {
			conn = getConnection(false);

			// Compose SQL phrase
			String sSQL = "select * from " + getTableName() + (((whereStr != null) && (whereStr.length() != 0)) ? (" where " + whereStr) : "") + " limit 1";

			// Execute SQL
			stmt = conn.prepareStatement(sSQL, ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
			setParameters(stmt,params);

			rs = stmt.executeQuery();

			if (rs.next()) {
				obj = loadFromResultSet(rs);
			}
		}
		catch (SQLException e) {
			s_logger.error("check exist failed", e);
			throw e;
		}
		finally {
			connClose(conn, stmt, rs);
		}
		return obj;
	}

	@Override
	public int getCreateListCount(long uid, int mode, int state)
			throws SQLException {
		// mode is written into the SQL text, so params hold only uid and, for state 0 or more,
		// state; example: state -1 gives params {uid}.
		String pWhereStr = " creater_uid=? and mode=" + mode + (state < 0 ? "" : " and state=?" );
		Object[] params = null;
		if (state < 0)
			params = new Object[] { uid };
		else
			params = new Object[] { uid, state };
		boolean debug = false;
		return getCount(pWhereStr, params, debug);
	}
	
	@Override
	public int getTotalListCount(int state) throws SQLException {
		// A negative state leaves both the filter string and the params array empty.
		String pWhereStr = (state < 0 ? "" : " state=?");
		Object[] params = null;
		if (state < 0)
			params = new Object[] {};
		else
			params = new Object[] {state};
		boolean debug = false;
		return getCount(pWhereStr, params, debug);
	}

	@Override
	public int getTotalListCreaterCount(int state) throws SQLException {
		Object[] params = null;
		if (state < 0)
			params = new Object[] {};
		else
			params = new Object[] {state};
		int count = 0;
    	Connection  conn  = null;
		PreparedStatement   stmt        = null;
		ResultSet 			rs			= null;
		try {
			conn = getConnection(false);
			
			String whereStr = (state < 0 ? "" : " WHERE state=?");
			// Counts distinct creator uids rather than rows; the WHERE is added only for state 0
			// or more.
			String SQL = "select count(distinct(creater_uid)) from " + getTableName() + " " + whereStr;
			
			stmt = conn.prepareStatement(SQL, ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
			setParameters(stmt, params);
			
			rs = stmt.executeQuery();
			
			// Stays 0 when the query returns no row.
			if(rs.next())
				count = rs.getInt(1);
			
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			s_logger.error("获取符合查询条件的条目总数失败", e);
			throw e;
		} finally {
			connClose(conn, stmt, rs);
		}
		return count;
	}

}

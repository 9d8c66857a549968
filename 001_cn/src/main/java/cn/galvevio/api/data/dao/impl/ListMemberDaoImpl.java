/*
 * Maps rows of the list_member table to ListMember objects and back over plain JDBC, using the
 * DAOBaseByJDBC helpers for connections, parameter binding, counting and closing. Writes open
 * their connection with getConnection(true), stamp mod_time with the current time and return
 * executeUpdate's row count; reads pass false. Filtered lookups and counts share one pattern: a
 * negative state drops the state clause and its parameter, so the where string and the params
 * array must change together. The list methods page by key with a cursor and cap each page at
 * 10000 rows, and the methods that run their own statements log each SQLException and rethrow it
 * after closing resources in finally.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.data.dao.ListMemberDao;
import cn.galvevio.api.data.model.ListMember;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ListMemberDaoImpl extends DAOBaseByJDBC<ListMember> implements
		ListMemberDao {

	@Override
	public String getTableName() {
		// Every SQL string built in this class starts from this name.
		return "list_member";
	}

	@Override
	protected ListMember loadFromResultSet(ResultSet rs) throws SQLException {
		// Columns are read by name, so their order in the SELECT * result does not matter.
		ListMember obj = new ListMember();
		obj.setId(rs.getLong("id"));
		obj.setListId(rs.getLong("list_id"));
		obj.setUid(rs.getLong("uid"));
		obj.setState(rs.getInt("state"));
		obj.setInTime(rs.getTimestamp("in_time"));
		obj.setModTime(rs.getTimestamp("mod_time"));
		obj.setRemark(rs.getString("remark"));
		return obj;
	}

	@Override
	public int insert(ListMember obj) throws SQLException {
		int result = -2;
		PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet rs = null;

		try {
			conn = getConnection(true);
			String sql = "INSERT INTO " + getTableName()
					+ " ( id,list_id,list_mode,uid,state,in_time,mod_time ) "
					+ "values (?,?,?,?,?,?,?)";
			stmt = conn.prepareStatement(sql);

			// insert into table
			int index = 1;
			// One timestamp is taken so the new row's in_time and mod_time are equal.
			Timestamp nts = date2Timestamp(new Date());

			// Binding order must follow the column list above: id, list_id, list_mode, uid, state,
			// then the two times; the object's remark is not written here.
			stmt.setLong(index++, obj.getId());
			stmt.setLong(index++, obj.getListId());
			stmt.setInt(index++, obj.getListMode());
			stmt.setLong(index++, obj.getUid());
			stmt.setInt(index++, obj.getState());
			stmt.setTimestamp(index++, nts);
			stmt.setTimestamp(index++, nts);

			result = stmt.executeUpdate();
		} catch (SQLException e) {
			s_logger.error("create failed", e);
			throw e;
		} finally {
			// Runs in finally so the connection and statement are closed whether executeUpdate
			// succeeds or throws.
			connClose(conn, stmt, rs);
		}
		return result;
	}

	@Override
	public int update(ListMember obj) throws SQLException {
		int result = -2;
		PreparedStatement stmt = null;
		Connection conn = null;

		try {
			conn = getConnection(true);
			String sql = "UPDATE " + getTableName()
					+ " SET state=?,mod_time=? WHERE ID=?";
			stmt = conn.prepareStatement(sql);

			// update
			int index = 1;
			Timestamp nts = date2Timestamp(new Date());

			stmt.setInt(index++, obj.getState());
			stmt.setTimestamp(index++, nts);

			stmt.setLong(index++, obj.getId());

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
	public int updateRemark(ListMember obj) throws SQLException {
		int result = -2;
		PreparedStatement stmt = null;
		Connection conn = null;

		try {
			conn = getConnection(true);
			// Same shape as update but writes remark instead of state; other columns are left as
			// they are.
			String sql = "UPDATE " + getTableName()
					+ " SET remark=?,mod_time=? WHERE ID=?";
			stmt = conn.prepareStatement(sql);

			// update
			int index = 1;
			Timestamp nts = date2Timestamp(new Date());

			stmt.setString(index++, obj.getRemark());
			stmt.setTimestamp(index++, nts);

			stmt.setLong(index++, obj.getId());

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
	public ListMember get(long uid, long listId, int state) throws SQLException {
		// Example: state -1 gives "uid=? and list_id=?" with params {uid, listId}; state 0 adds "
		// and state=?" and a third param, state.
		String pWhereStr = "uid=? and list_id=?"
				+ (state < 0 ? "" : " and state=?");
		Object[] params = null;
		if (state < 0)
			params = new Object[] { uid, listId };
		else
			params = new Object[] { uid, listId, state };
		int cursor = -1;
		int count = 1;
		boolean desc = false;
		// Calls the base helper with cursor -1 and count 1; only the first element of the result
		// is returned, or null when the list is empty.
		List<ListMember> members = listByParameters(cursor, count, desc, null,
				pWhereStr, null, null, params, false);
		if (members.size() == 0)
			return null;
		else
			return members.remove(0);
	}

	@Override
	public int remove(long uid, long listId) throws SQLException {
		// No state clause, so rows for this uid and list are matched whatever their state.
		String pWhereStr = "uid=? and list_id=?";
		Object[] params = { uid, listId };
		boolean debug = false;
		return remove(pWhereStr, params, debug);
	}

	@Override
	public boolean isListMember(long uid, long listId, int state)
			throws SQLException {
		String pWhereStr = "uid=? and list_id=?"
				+ (state < 0 ? "" : " and state=?");
		Object[] params = null;
		if (state < 0)
			params = new Object[] { uid, listId };
		else
			params = new Object[] { uid, listId, state };
		return checkExist(pWhereStr, params);
	}

	@Override
	public int getUserListedCount(long uid, int listMode, int state)
			throws SQLException {
		// Counts rows for this uid within lists of the given list_mode, with the same
		// negative-state rule as get.
		String pWhereStr = "uid=? and list_mode=? " + (state < 0 ? "" : " and state=?");
		Object[] params = null;
		if (state < 0)
			params = new Object[] { uid, listMode };
		else
			params = new Object[] { uid, listMode, state };
		boolean debug = false;
		return getCount(pWhereStr, params, debug);
	}

	@Override
	public int getListMemberCount(long listId, int state) throws SQLException {
		// Counts the members of one list; a negative state counts members in every state.
		String pWhereStr = "list_id=?" + (state < 0 ? "" : " and state=?");
		Object[] params = null;
		if (state < 0)
			params = new Object[] { listId };
		else
			params = new Object[] { listId, state };
		boolean debug = false;
		return getCount(pWhereStr, params, debug);
	}

	@Override
	public long[] getListMemberUids(long listId, boolean debug)
			throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Long> uids = new LinkedList<Long>();

		try {
			conn = getConnection(false);
			// State is fixed at 0 and the page at 5000 rows with no cursor, so at most 5000 uids
			// come back per call.
			String whereStr = " WHERE list_id=? AND state=? ";
			int count = 5000;
			String limitStr = " LIMIT " + count;
			String SQL = "SELECT uid FROM " + getTableName() + whereStr
					+ limitStr;

			stmt = conn.prepareStatement(SQL, ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
			if (debug) {
				s_logger.debug("[getListMemberUids] sql:" + SQL + ",listId:"
						+ listId + ",count:" + count);
			}

			int index = 1;
			stmt.setLong(index++, listId);
			stmt.setInt(index++, 0);

			rs = stmt.executeQuery();
			while (rs.next()) {
				uids.add(rs.getLong(1));
			}
		} catch (SQLException e) {
			s_logger.error("listUserListIds failed", e);
			throw e;
		} finally {
			connClose(conn, stmt, rs);
		}
		// The collected boxed uids go through list2Ids to build the returned array.
		return list2Ids(uids);
	}

	@Override
	public List<ListMember> listMemberIds(long listId, int state, long cursor,
			int count, boolean desc, boolean debug) throws SQLException {
		List<ListMember> list = new ArrayList<ListMember>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = getConnection(false);
			// Used only when cursor is above 0: desc keeps keys below the cursor, ascending keeps
			// keys above it. Example: cursor 100 with desc true gives a where clause starting with
			// the key field "<100 AND" and adds ORDER BY that key DESC.
			String comparator = desc ? "<" : ">";
			String cursorStr = getKeyFieldName() + comparator + cursor
					+ " AND ";
			String whereStr = " WHERE " + (cursor > 0 ? cursorStr : "")
					+ " list_id=? " + (state >= 0 ? " AND state=?" : "");
			String orderByStr = desc ? " ORDER BY "
					+ getKeyFieldName() + " DESC " : "";
			// Max value of count is 10000
			if (count > 10000) {
				count = 10000;
			}
			// Example: a requested count of 20000 ends up as LIMIT 10000.
			String limitStr = " LIMIT " + count;

			String SQL = "SELECT * FROM " + getTableName() + whereStr
					+ orderByStr + limitStr;

			stmt = conn.prepareStatement(SQL, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			if (debug) {
				s_logger.info("[listMemberIds] sql:" + SQL + ",listId:"
						+ listId + ",state:" + state + ",cursor:" + cursor
						+ ",count:" + count + ",desc:" + desc);
			}

			// Placeholders bind as list_id, then state only when state is 0 or more; the cursor is
			// part of the SQL text and is not bound.
			int index = 1;
			stmt.setLong(index++, listId);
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
	public List<ListMember> listUserListedListIds(long uid, int listMode,
			int state, long cursor, int count, boolean desc, boolean debug) throws SQLException {
		List<ListMember> list = new ArrayList<ListMember>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = getConnection(false);
			String comparator = desc ? "<" : ">";
			// Same cursor and page rules as listMemberIds, but filtered by uid and list_mode.
			String whereStr = " WHERE "
					+ (cursor > 0 ? getKeyFieldName() + comparator + cursor
							+ " AND " : "")
					+ " uid=? and list_mode=? " + (state >= 0 ? " AND state=?" : "");
			String orderByStr = desc ? " ORDER BY "
					+ getKeyFieldName() + " DESC " : "";

			// Max value of count is 10000
			if (count > 10000) {
				count = 10000;
			}
			String limitStr = " LIMIT " + count;

			String SQL = "SELECT * FROM " + getTableName() + whereStr
					+ orderByStr + limitStr;

			stmt = conn.prepareStatement(SQL, ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
			if (debug) {
				s_logger.info("[listAddedListIds] sql:" + SQL + ",uid:" + uid
						+ ",state:" + state + ",cursor:" + cursor + ",count:"
						+ count + ",desc:" + desc);
			}

			// Binding order is uid, list_mode, then the optional state, matching the where string
			// above.
			int index = 1;
			stmt.setLong(index++, uid);
			stmt.setInt(index++, listMode);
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

}

/*
 * Gives JDBC data-access subclasses a shared set of table operations. Each database method builds
 * SQL text from getTableName(), getKeyFieldName() and caller-supplied fragments, and takes a
 * connection from the JdbcTemplate's read or write data source. It binds values in order through
 * setParameters, then closes the result set, statement and connection in a finally block through
 * connClose. Turning a row into a PO is left to the abstract loadFromResultSet, which the read
 * methods call once per matched row. jdbcTemplate must be set before any database method runs,
 * because getConnection dereferences it. SQLExceptions are logged and rethrown, while failures
 * during cleanup are swallowed.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.data.dao.BaseDao;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class DAOBaseByJDBC<PO> implements BaseDao<PO> {
	/**
	 * One logger shared by every instance and subclass, named by a fixed category rather than by
	 * class.
	 */
	protected final static Log s_logger = LogFactory.getLog("mblogapi");

	private final boolean debugEnabled = false;

	/**
	 * Supplies both data sources; getConnection picks one per call by its isWrite flag.
	 */
	protected JdbcTemplate jdbcTemplate;

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * @param ids
	 *            形式为{1,2,3}
	 * @return 返回的string为1,2,3 的形式，前后没有括号
	 */
	public final static String idlist2String(long[] ids) {
		// A null array gives null but an empty one gives an empty string; {7, 8, 9} gives "7,8,9".
		if (ids == null) {
			return null;
		}
		if (ids.length <= 0) {
			return "";
		}
		// Only a capacity hint of about ten characters per id; longer ids just grow the buffer.
		StringBuffer sb = new StringBuffer(ids.length * 10);
		for (int i = 0; i < ids.length; i++) {
			if (i != 0) {
				sb.append(',');
			}
			sb.append(ids[i]);
		}
		return sb.toString();
	}

	/**
	 * Copies the list in its own order; a null element throws NullPointerException when unboxed.
	 */
	public static long[] list2Ids(List<Long> lists) {
		int i = 0;
		int len = lists.size();
		long[] ids = new long[len];
		for (long l : lists) {
			ids[i++] = l;
		}
		return ids;
	}

	/**
	 * Unlike idlist2String, null and empty both give an empty string. Entries before the last are
	 * kept only when greater than zero, but the last is always appended: {5, 0, 7} gives "5,7" and
	 * {5, -1, 0} gives "5,0".
	 */
	public static String join(long[] pks) {
		if (pks == null) {
			return "";
		}
		int len = pks.length;
		if (len <= 0) {
			return "";
		}
		// A single element is returned as it is, even when zero or negative.
		if (len == 1) {
			return String.valueOf(pks[0]);
		}
		StringBuffer sb = new StringBuffer();
		long pk = 0;
		for (int i = 0; i < len - 1; i++) {
			pk = pks[i];
			if (pk > 0) {
				sb.append(pks[i]).append(',');
			}
		}
		sb.append(pks[len - 1]);

		return sb.toString();
	}

	/**
	 * @param ids
	 * @return 如果为空，则返回true
	 */
	public final boolean testNullEmpty(int[] ids) {
		return ids == null || ids.length <= 0;
	}

	/**
	 * Keeps the millisecond value; null passes through as null.
	 */
	public final Timestamp date2Timestamp(java.util.Date date) {
		if (date == null) {
			return null;
		}
		return new Timestamp(date.getTime());
	}

	public final java.sql.Date date2SQLDate(java.util.Date date) {
		if (date == null) {
			return null;
		}
		return new java.sql.Date(date.getTime());
	}

	/**
	 * Rollback errors are ignored so that the caller's own error handling goes on.
	 */
	public final static void connRollback(final Connection conn) {
		if (conn != null) {
			try {
				conn.rollback();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A java.sql.Date argument selects this more specific static overload over the instance
	 * java.util.Date version.
	 */
	public static java.sql.Timestamp date2Timestamp(java.sql.Date date) {
		if (date == null) {
			return null;
		}
		return new java.sql.Timestamp(date.getTime());
	}

	/**
	 * The statement is closed before the connection, each in its own try, so a failure closing the
	 * statement still lets the connection close. An already-closed connection is left alone.
	 */
	public final static void connClose(final Connection conn, PreparedStatement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
				// Clears only the local parameter; the caller's reference is unchanged.
				stmt = null;
			}
		} catch (final Exception e) {
		}
		try {
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * The result set is closed first, then the statement and connection.
	 */
	public final static void connClose(final Connection conn, PreparedStatement stmt, final ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (final Exception e) {
		}
		connClose(conn, stmt);
	}

	/**
	 * The read methods move rs to a row with next() before each call, so advancing rs here would
	 * skip rows.
	 */
	protected abstract PO loadFromResultSet(ResultSet rs) throws SQLException;

	/**
	 * Binds par in order to the 1-based indexes through setObject and returns how many were bound;
	 * {"a", 3} binds indexes 1 and 2 and returns 2. A null or empty array binds nothing and
	 * returns 0.
	 */
	public int setParameters(PreparedStatement stmt, Object par[]) throws SQLException {
		if (par != null && par.length > 0) {
			int index = 1;
			for (final Object element : par) {
				stmt.setObject(index++, element);
			}
			return index - 1;
		}
		return 0;
	}

	/**
	 * Writes (insert, update, remove, addFieldValue, setFieldValue) pass true and reads pass
	 * false.
	 */
	public Connection getConnection(boolean isWrite) throws SQLException {
		return jdbcTemplate.getDataSource(isWrite).getConnection();
	}

	/**
	 * The key column used by get, remove, exists, getFieldValue and cursor paging; subclasses may
	 * override it.
	 */
	public String getKeyFieldName() {
		return "id";
	}

	/**
	 * Returns -1 without connecting when the names or values are missing or their lengths differ.
	 * Otherwise it writes one placeholder per name, so {"a","b"} gives "INSERT INTO t ( a,b )
	 * values (?,?)", and returns the affected row count.
	 */
	public int insert(String[] paramNames, Object[] paramValues) throws SQLException {
		if (paramNames == null || paramValues == null || paramNames.length == 0 || paramValues.length == 0
				|| paramNames.length != paramValues.length) {
			return -1;
		}
		int result = 0;
		PreparedStatement stmt = null;
		Connection conn = null;
		try {
			conn = getConnection(true);
			StringBuffer nameSb = new StringBuffer();
			StringBuffer tokenSb = new StringBuffer();
			nameSb.append(paramNames[0]);
			tokenSb.append("?");
			for (int i = 1; i < paramNames.length; i++) {
				nameSb.append(",").append(paramNames[i]);
				tokenSb.append(",").append("?");
			}
			String sql = "INSERT INTO " + getTableName() + " ( " + nameSb.toString() + " ) values ("
					+ tokenSb.toString() + ")";
			stmt = conn.prepareStatement(sql);
			setParameters(stmt, paramValues);
			result = stmt.executeUpdate();
		} catch (SQLException e) {
			s_logger.error("insert failed!", e);
			throw e;
		} finally {
			connClose(conn, stmt);
		}
		return result;
	}

	@Override
	public int update(String updateStr, String whereStr, Object[] params) throws SQLException {
		int result = 0;
		PreparedStatement stmt = null;
		Connection conn = null;
		try {
			conn = getConnection(true);
			String sql = "UPDATE " + getTableName() + " SET " + updateStr + " WHERE " + whereStr;
			stmt = conn.prepareStatement(sql);
			setParameters(stmt, params);
			result = stmt.executeUpdate();
		} catch (SQLException e) {
			s_logger.error("update failed!", e);
			throw e;
		} finally {
			connClose(conn, stmt);
		}
		return result;
	}

	public PO get(int pk) throws SQLException {
		// Both single-key overloads share the private get; the flag picks setInt or setLong for
		// the one placeholder.
		return get(pk, 0, true);
	}

	@Override
	public PO get(long pk) throws SQLException {
		return get(0, pk, false);
	}

	@Override
	public List<PO> get(long[] pks) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		final String pksStr = join(pks);
		List<PO> lists = new LinkedList<PO>();
		try {
			conn = getConnection(false);
			String sql = "SELECT * FROM " + getTableName() + " WHERE " + getKeyFieldName() + " IN (" + pksStr + ")";
			stmt = conn.prepareStatement(sql);

			rs = stmt.executeQuery();
			PO obj = null;
			while (rs.next()) {
				obj = loadFromResultSet(rs);
				lists.add(obj);
			}
		} catch (SQLException e) {
			s_logger.error("get object failed", e);
			throw e;
		} finally {
			connClose(conn, stmt, rs);
		}
		return lists;
	}

	/**
	 * Returns the first matching row only, or null when none match.
	 */
	private PO get(int intPk, long longPk, boolean isInt) throws SQLException {
		PO obj = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = getConnection(false);
			String sql = "SELECT * FROM " + getTableName() + " WHERE " + getKeyFieldName() + "=?";
			stmt = conn.prepareStatement(sql);
			if (isInt) {
				stmt.setInt(1, intPk);
			} else {
				stmt.setLong(1, longPk);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				obj = loadFromResultSet(rs);
			}
		} catch (SQLException e) {
			s_logger.error("get object failed", e);
			throw e;
		} finally {
			connClose(conn, stmt, rs);
		}
		return obj;
	}

	@Override
	public int getMax(String columnName) throws SQLException {
		int max = -1;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = getConnection(false);
			String sql = "SELECT MAX(" + columnName + ") FROM " + getTableName();
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			rs.next();
			max = rs.getInt(1);
		} catch (SQLException e) {
			s_logger.error("get max failed", e);
			throw e;
		} finally {
			connClose(conn, stmt, rs);
		}
		return max;
	}

	/**
	 * The caller's connection is closed in finally along with the statement and result set, so the
	 * caller must not use it afterwards.
	 */
	public int getCount(Connection conn, String sql, Object[] params) throws SQLException {
		int count = 0;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			setParameters(stmt, params);
			rs = stmt.executeQuery();
			rs.next();
			count = rs.getInt(1);
		} catch (SQLException e) {
			s_logger.error("获取对象个数失败", e);
			throw e;
		} finally {
			connClose(conn, stmt, rs);
		}
		return count;
	}

	/**
	 * A null or empty where string counts every row. With debug on, it logs elapsed time after
	 * getting the connection, after the query and after reading the count.
	 */
	public int getCount(String pWhereStr, Object[] params, boolean debug) throws SQLException {
		long start = 0;
		if (debug) {
			start = System.currentTimeMillis();
		}
		int count = 0;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String whereStr = null;
		try {
			conn = getConnection(false);
			if (debug) {
				s_logger.info("getCount use time1: " + (System.currentTimeMillis() - start));
				start = System.currentTimeMillis();
			}
			if (pWhereStr == null || pWhereStr.length() == 0) {
				whereStr = "";
			} else {
				whereStr = " WHERE " + pWhereStr;
			}

			String SQL = "select count(*) from " + getTableName() + " " + whereStr;

			if (debug) {
				StringBuffer sb = new StringBuffer();
				for (Object obj : params)
					sb.append(obj.toString()).append(",");
				s_logger.info("SQL: " + SQL + " Params: " + sb.toString());
			}

			stmt = conn.prepareStatement(SQL, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			setParameters(stmt, params);

			rs = stmt.executeQuery();
			if (debug) {
				s_logger.info("getCount use time2: " + (System.currentTimeMillis() - start));
				start = System.currentTimeMillis();
			}
			if (rs.next()) {
				count = rs.getInt(1);
			}
			// Closed early here; connClose closes them again in finally, which JDBC treats as a
			// no-op on closed objects.
			rs.close();
			stmt.close();
			if (debug) {
				s_logger.info("getCount use time3: " + (System.currentTimeMillis() - start));
			}
		} catch (SQLException e) {
			s_logger.error("获取符合查询条件的条目总数失败", e);
			throw e;
		} finally {
			connClose(conn, stmt, rs);
		}
		return count;
	}

	@Override
	public int remove(long pk) throws SQLException {
		String pWhereStr = getKeyFieldName() + "=?";
		// The long is boxed, and setParameters binds it with setObject.
		Object[] params = { pk };
		return remove(pWhereStr, params, false);
	}

	@Override
	public int remove(long[] pks) throws SQLException {
		final String pksStr = join(pks);
		if (pksStr == null || pksStr.length() == 0) {
			return -1;
		}
		if (pks.length == 1) {
			return remove(pks[0]);
		}

		final String pWhereStr = getKeyFieldName() + " in (" + pksStr + ")";
		final Object params[] = null;
		return remove(pWhereStr, params, false);
	}

	/**
	 * A null or empty where string yields "delete from table" with no WHERE, which removes every
	 * row. Params are bound only when non-null, and the result is the count of deleted rows.
	 */
	public int remove(String pWhereStr, Object[] params, boolean debug) throws SQLException {
		long start = 0;
		if (debug) {
			start = System.currentTimeMillis();
		}

		int count = 0;
		Connection conn = null;
		PreparedStatement stmt = null;
		String whereStr = null;

		try {
			conn = getConnection(true);

			if (debug) {
				s_logger.info("delete use time1: " + (System.currentTimeMillis() - start));
				start = System.currentTimeMillis();
			}

			if (pWhereStr == null || pWhereStr.length() == 0) {
				whereStr = "";
			} else {
				whereStr = " WHERE " + pWhereStr;
			}

			String SQL = "delete from " + getTableName() + " " + whereStr;

			if (debug) {
				String paramStr = null;
				if (params != null) {
					StringBuffer sb = new StringBuffer();
					for (Object obj : params)
						sb.append(obj.toString()).append(",");
					paramStr = sb.toString();
				}
				s_logger.info("SQL: " + SQL + " Params: " + paramStr);
			}

			stmt = conn.prepareStatement(SQL, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			if (params != null) {
				setParameters(stmt, params);
			}

			count = stmt.executeUpdate();

			if (debug) {
				s_logger.info("delete use time2: " + (System.currentTimeMillis() - start));
			}

			stmt.close();
		} catch (SQLException e) {
			s_logger.error("删除符合查询条件的条目失败", e);
			throw e;
		} finally {
			connClose(conn, stmt);
		}
		return count;
	}

	/**
	 * Builds "field=field+?" so the database adds the increment itself; -1 decrements. Returns
	 * rows changed, which is 0 when pk has no row.
	 */
	public int addFieldValue(String field, int pk, int increment) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = getConnection(true);
			String SQL = "update " + getTableName() + " set " + field + "=" + field + "+? where " + getKeyFieldName()
					+ "=?";
			stmt = conn.prepareStatement(SQL);

			stmt.setInt(1, increment);
			stmt.setInt(2, pk);

			int count = stmt.executeUpdate();

			stmt.close();
			return count;
		} catch (SQLException e) {
			s_logger.error("add field value failed!", e);
			throw e;
		} finally {
			connClose(conn, stmt);
		}
	}

	/**
	 * Returns the first row where field equals value, using LIMIT 1, or null when none match.
	 */
	public PO getByFieldValue(String field, Object value) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PO po = null;

		try {
			conn = getConnection(false);
			stmt = conn.prepareStatement("select * from " + getTableName() + " where " + field + "=? limit 1");
			stmt.setObject(1, value);
			rs = stmt.executeQuery();

			if (rs.next()) {
				po = loadFromResultSet(rs);
			}
		} catch (SQLException e) {
			s_logger.error("获取字段值失败", e);
			throw e;
		} finally {
			connClose(conn, stmt, rs);
		}

		return po;
	}

	/**
	 * Looks the row up by key column, not by field. iDefault is returned only when no row matches;
	 * a matching row whose column is SQL NULL returns null.
	 */
	public Object getFieldValue(String field, Object value, Object iDefault) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection(false);
			stmt = conn.prepareStatement("select " + field + " from " + getTableName() + " where " + getKeyFieldName()
					+ "=? limit 1");
			stmt.setObject(1, value);
			rs = stmt.executeQuery();

			if (rs.next()) {
				iDefault = rs.getObject(1);
			}
		} catch (SQLException e) {
			s_logger.error("获取字段值失败", e);
			throw e;
		} finally {
			connClose(conn, stmt, rs);
		}
		return iDefault;
	}

	public int setFieldValue(String field, int pk, Object value) throws SQLException {
		return setFieldValue(field, new int[] { pk }, value);
	}

	/**
	 * One prepared statement serves every pk: value stays bound at index 1 while index 2 changes
	 * per key, and count adds up the rows each run changes. A null or empty array returns 0
	 * without connecting.
	 */
	public int setFieldValue(String field, int pks[], Object value) throws SQLException {
		if (pks != null && pks.length > 0) {
			Connection conn = null;
			PreparedStatement stmt = null;
			int count = 0;
			try {
				conn = getConnection(true);
				String SQL = "update " + getTableName() + " set " + field + "=? where " + getKeyFieldName() + "=?";
				stmt = conn.prepareStatement(SQL);

				stmt.setObject(1, value);

				for (int i = 0; i < pks.length; i++) {
					stmt.setInt(2, pks[i]);
					count += stmt.executeUpdate();
				}
				stmt.close();
				return count;
			} catch (SQLException e) {
				s_logger.error("set field value failed!", e);
				throw e;
			} finally {
				connClose(conn, stmt);
			}
		}
		return 0;
	}

	/**
	 * The two-argument exists leaves the connection open, so this method closes it itself.
	 */
	public boolean exists(int pk) throws SQLException {
		Connection conn = null;
		try {
			conn = getConnection(false);
			return exists(conn, pk);
		} catch (SQLException e) {
			s_logger.error("check exist failed!", e);
			throw e;
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 测试对象是否存在
	 * 
	 * @param conn
	 *            数据库连接
	 * @param pk
	 *            主键
	 * @return 存在则返回<em>true</em>，否则返回<em>false</em>
	 * @throws SQLException
	 */
	protected boolean exists(Connection conn, int pk) throws SQLException {
		boolean zResult = false;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(
					"select " + getKeyFieldName() + " from " + getTableName() + " where " + getKeyFieldName() + "=?");
			stmt.setInt(1, pk);
			rs = stmt.executeQuery();

			// True when at least one row has the key.
			zResult = rs.next();
			rs.close();
			stmt.close();
			// Cleared so the finally block does not close the statement again; on an exception it
			// is still set and gets closed there.
			stmt = null;

		} catch (SQLException e) {
			s_logger.error("测试对象失败", e);
			throw e;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
		}
		return zResult;
	}

	/**
	 * Bound with setObject, so any key type the driver maps can be used. An int, long or long[]
	 * argument picks those more specific overloads instead.
	 */
	public PO get(Object pk) throws SQLException {
		PO obj = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection(false);
			String sql = "select * from " + getTableName() + " where " + getKeyFieldName() + "=?";
			stmt = conn.prepareStatement(sql);
			stmt.setObject(1, pk);
			rs = stmt.executeQuery();
			if (rs.next()) {
				obj = loadFromResultSet(rs);
			}
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			s_logger.error("get object by pk failed!", e);
			throw e;
		} finally {
			connClose(conn, stmt, rs);
		}
		return obj;
	}

	@Override
	public List<PO> listByParameters(long cursor, int count, boolean desc, String columnStr, String pWhereStr,
			String pGroupByStr, String pOrderByStr, Object[] params, boolean debug) throws SQLException {
		long start = 0;
		if (debug) {
			start = System.currentTimeMillis();
		}
		if (columnStr == null || columnStr.length() == 0) {
			columnStr = " * ";
		}
		List<PO> list = new LinkedList<PO>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String comparator = null;// cursor比较的符号
		String whereStr = null;
		String orderByStr = null;
		String groupByStr = null;
		String limitStr = null;
		try {
			conn = getConnection(false);
			if (debug) {
				s_logger.info("Get Connection Use Time: " + (System.currentTimeMillis() - start));
				start = System.currentTimeMillis();
			}
			if (desc) {
				comparator = "<";
			} else {
				comparator = ">";
			}
			// 判断查询条件
			if (pWhereStr == null || pWhereStr.length() == 0) {
				whereStr = cursor > 0 ? (" WHERE " + getKeyFieldName() + comparator + cursor) : "";
			} else {
				// A cursor of 0 or less means no cursor condition.
				whereStr = " WHERE " + (cursor > 0 ? (getKeyFieldName() + comparator + cursor + " AND ") : "")
						+ pWhereStr;
			}

			// 判断排序语句
			if (pOrderByStr == null || pOrderByStr.length() == 0) {
				// Without an explicit order, only descending paging adds ORDER BY key DESC;
				// ascending adds no ORDER BY.
				if (desc) {
					orderByStr = " ORDER BY " + getKeyFieldName() + " DESC";
				} else {
					orderByStr = "";
				}
			} else {
				orderByStr = " ORDER BY " + pOrderByStr;
			}

			// 判断分组
			if (pGroupByStr == null || pGroupByStr.length() == 0) {
				groupByStr = "";
			} else {
				groupByStr = " GROUP BY " + pGroupByStr;
			}

			// Caps a page at 10000 rows; values at or below 10000 pass through unchanged.
			if (count > 10000) {
				count = 10000;
			}
			limitStr = " LIMIT " + count;

			String SQL = "SELECT " + columnStr + " FROM " + getTableName() + " " + whereStr + " " + groupByStr + " "
					+ orderByStr + " " + limitStr;

			stmt = conn.prepareStatement(SQL, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			setParameters(stmt, params);
			rs = stmt.executeQuery();
			while (rs.next()) {
				list.add(loadFromResultSet(rs));
			}

			if (debug) {
				StringBuffer sb = new StringBuffer();
				for (Object obj : params)
					sb.append(obj.toString()).append(",");
				// The log shows only the column list and table, not the WHERE, GROUP BY, ORDER BY
				// or LIMIT parts.
				s_logger.info("Execute Sql Use Time: " + (System.currentTimeMillis() - start) + ", Result Size: "
						+ list.size() + ", Sql: " + "select " + columnStr + " from " + getTableName() + ", Param: "
						+ sb.toString());
			}
		} catch (SQLException e) {
			s_logger.error("listByParameters failed", e);
			throw e;
		} finally {
			connClose(conn, stmt, rs);
		}
		return list;
	}

	public boolean checkExist(String whereStr, Object params[]) throws SQLException {
		boolean exist = false;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = getConnection(false);

			// Selects the constant 1 with LIMIT 1, so a match gives one row whose value is 1 and
			// exist becomes true.
			String sSQL = "select " + 1 + " from " + getTableName()
					+ ((whereStr == null || whereStr.length() == 0) ? "" : " where " + whereStr) + " limit 1";

			stmt = conn.prepareStatement(sSQL, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			setParameters(stmt, params);
			rs = stmt.executeQuery();

			if (rs.next()) {
				exist = rs.getInt(1) > 0;
			}

		} catch (SQLException e) {
			s_logger.error("check exist failed", e);
			throw e;
		} finally {
			connClose(conn, stmt, rs);
		}
		return exist;
	}

	/**
	 * When count is above zero, it asks with SELECT LAST_INSERT_ID() on the given connection,
	 * which reports the id generated on that same connection. When count is zero or less, or no
	 * row comes back, count is returned.
	 */
	public int getLastInsertId(int count, Connection conn, PreparedStatement stmt, ResultSet rs) throws SQLException {
		if (count > 0) {
			String lastInsertIdSql = "SELECT LAST_INSERT_ID()";

			stmt = conn.prepareStatement(lastInsertIdSql);
			rs = stmt.executeQuery();

			if (rs.next()) {
				return rs.getInt(1);
			}
		}

		return count;
	}
}

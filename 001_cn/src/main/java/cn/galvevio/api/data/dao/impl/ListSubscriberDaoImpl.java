/*
 * Maps rows of the list_subscriber table, which link a uid to a list_id with a state, and runs
 * inserts, updates, deletes, lookups, counts and paged listings on it through the DAOBaseByJDBC
 * helpers. Every state-filtered method treats a negative state as any state, building the where
 * clause and the parameter array together so their placeholders and values stay in step. insert
 * and update open connections with getConnection(true), while the hand-written reads use
 * getConnection(false). The two paged listings use a cursor on the key field and cap a page at
 * 10000 rows.
 */
package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.data.dao.ListSubscriberDao;
import cn.galvevio.api.data.model.ListSubscriber;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListSubscriberDaoImpl extends DAOBaseByJDBC<ListSubscriber> implements ListSubscriberDao {
	
	@Override
	public String getTableName() {
		return "list_subscriber";
	}

	@Override
	protected ListSubscriber loadFromResultSet(ResultSet rs) throws SQLException {
		ListSubscriber obj = new ListSubscriber();
		
		obj.setId(rs.getLong("id"));
		obj.setUid(rs.getLong("uid"));
		obj.setListId(rs.getLong("list_id"));
		obj.setState(rs.getInt("state"));
		obj.setInTime(rs.getTimestamp("in_time"));
		obj.setModTime(rs.getTimestamp("mod_time"));

		return obj;
	}
	
	@Override
	public int insert(ListSubscriber obj) throws SQLException {
		int result = -2;
	    PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
		   conn = getConnection(true);
		   String sql = new StringBuilder()
		     .append("INSERT INTO ").append(getTableName())
		     .append(" ( id,uid,list_id,state,in_time,mod_time ) ")
		     .append("values (?,?,?,?,?,?)").toString();
		   stmt = conn.prepareStatement(sql);
		   
		   //注意设置参数的index是从1开始的
		   int index = 1;
		   
		   // The id comes from the caller rather than being generated, and in_time and mod_time
		   // both get this one application-clock timestamp.
		   Timestamp nts = date2Timestamp(new Date());
		   
		   stmt.setLong(index++, obj.getId());
		   stmt.setLong(index++, obj.getUid());
		   stmt.setLong(index++, obj.getListId());
		   stmt.setInt(index++, obj.getState());
		   stmt.setTimestamp(index++, nts);
		   stmt.setTimestamp(index++, nts);
		   // The number of affected rows; SQL errors are logged and rethrown, and the connection
		   // is closed in every case.
		   result = stmt.executeUpdate();
		} catch(SQLException e) {
		   s_logger.error("create failed", e);
		   throw e;
		} finally {
		   connClose(conn, stmt, rs);
		}
		return result;
	}
	
	@Override
	public int update(ListSubscriber obj) throws SQLException {
		int result = -2;
		PreparedStatement stmt = null;
		Connection conn = null;
		try {
		   conn = getConnection(true);
		   // Only state and mod_time change, matched by id; 0 is returned when no row has that id.
		   String sql = "UPDATE " + getTableName()+
		   " SET state=?,mod_time=? WHERE ID=?";
		   stmt = conn.prepareStatement(sql);
		   //注意设置参数的index是从1开始的
		   int index = 1;
		   
		   Timestamp nts = date2Timestamp(new Date());
		   
		   stmt.setInt(index++, obj.getState());
		   stmt.setTimestamp(index++, nts);
		   
		   //set where clause
		   stmt.setLong(index++, obj.getId());
		   
		   result = stmt.executeUpdate();
		} catch(SQLException e) {
		   s_logger.error("update failed", e);
		   throw e;
		} finally {
		   connClose(conn, stmt);
		}
		return result;
	}
	
	@Override
	public int remove(long uid, long listId) throws SQLException {

		// Deletes every row for the pair, whatever its state.
		String pWhereStr="uid=? and list_id=?";
		
		Object[] params = new Object[]{uid,listId};
		boolean debug = false;
		return remove(pWhereStr, params,debug);
	}
	
	@Override
	public ListSubscriber get(long uid, long listId,int state) throws SQLException {

		
		// " and state=?" is appended only for state >= 0, matching the three-element params array
		// below.
		String pWhereStr="uid=? and list_id=?"+(state<0?"":" and state=?");
		
		Object[] params = null;
		if(state<0)
			params=new Object[]{uid,listId};
		else 
			params=new Object[]{uid,listId,state};
		// Asks listByParameters with cursor -1 and count 1 and returns the first row it gives, or
		// null when the list is empty.
		int cursor = -1;
		int count = 1;
		 
		boolean desc = false;
		  
		List<ListSubscriber> subscribers = listByParameters(cursor, count, desc, null,pWhereStr, null, null, params, false);
		if(subscribers.size()==0)
			return null;
		else
			return subscribers.remove(0);
		
	}
	
	@Override
	public boolean isListSubscriber(long uid, long listId,int state) throws SQLException {
		
		String pWhereStr="uid=? and list_id=?"+(state<0?"":" and state=?");
		
		Object[] params = null;
		if(state<0)
			params=new Object[]{uid,listId};
		else 
			params=new Object[]{uid,listId,state};
		
		return checkExist(pWhereStr, params);
		
	}
	
	@Override
	public int getListSubscriberCount(long listId,int state) throws SQLException {
		
		String pWhereStr="list_id=?"+(state<0?"":" and state=?");
		
		Object[] params = null;
		if(state<0)
			params=new Object[]{listId};
		else 
			params=new Object[]{listId,state};
		
		boolean debug = false;
		return getCount(pWhereStr, params,debug);
		
	}
	
	@Override
	public int getUserSubscribeCount(long uid,int state) throws SQLException {
		
		String pWhereStr="uid=?"+(state<0?"":" and state=?");
		
		Object[] params = null;
		if(state<0)
			params=new Object[]{uid};
		else 
			params=new Object[]{uid,state};
		
		boolean debug = false;
		return getCount(pWhereStr, params,debug);
		
	}
	
	@Override
	public int getTotalSubscriberCount(int state) throws SQLException {
		
		Object[] params = null;
		if(state<0)
			params=new Object[]{};
		else 
			params=new Object[]{state};
		
		int count = 0;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
		   conn = getConnection(false);
		   String whereStr = (state < 0) ? "" : " WHERE state=?";
		   // Counts distinct users rather than rows; with state < 0 there is no WHERE clause and
		   // params is empty.
		   String SQL = "select count(distinct(uid)) from " + getTableName() + " " + whereStr;
		   stmt = conn.prepareStatement(SQL,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
		   setParameters(stmt, params);
		   rs = stmt.executeQuery();
		   if (rs.next())
		      count = rs.getInt(1);
		   // The result set and statement are closed here and again by connClose in the finally
		   // block.
		   rs.close();
		   stmt.close();
		} catch(SQLException e) {
		   s_logger.error("获取符合查询条件的条目总数失败", e);
		   throw e;
		} finally {
		   connClose(conn, stmt, rs);
		}
		return count;
	}

	@Override
	public List<ListSubscriber> listSubscriberIds(long listId, int state,long cursor, int count,
			boolean desc, boolean debug) throws SQLException {
		List<ListSubscriber> list = new ArrayList<ListSubscriber>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection(false);
			// The cursor is written into the SQL as a number against the key field. Descending
			// pages take keys below it in DESC order, and ascending pages take keys above it with
			// no ORDER BY, so row order is left to the database.
			String comparator = (desc) ? "<" : ">";
			String whereStr = " WHERE "
				+ ((cursor > 0L) ? getKeyFieldName() + comparator	+ cursor + " AND "	: "") 
				+ " list_id=? "
				+ ((state >=0) ? " AND state=?":"");
			String orderByStr = (desc) ? " ORDER BY " + getKeyFieldName() + " DESC " : "";
			// A page never exceeds 10000 rows, whatever count is asked for.
			if (count > 1000 * 10) {
				count = 1000 * 10;
			}
			String limitStr = " LIMIT " + count;
			String SQL = "SELECT * FROM " + getTableName() + whereStr + orderByStr + limitStr;
			stmt = conn.prepareStatement(SQL,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			if (debug)
				s_logger.info("[listSubscriberIds] sql:" + SQL + ",listId:"
						+ listId + "," +"state:"+state +",cursor:"+ cursor + ",count:" 
						+ count + ",desc:" + desc);
			// Binding list_id then state follows the placeholder order in whereStr; the cursor is
			// already inlined and is not bound.
			int index=1;
			stmt.setLong(index++, listId);
			if(state >=0){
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
			connClose(conn, stmt,rs);
		}

		return list;
	}
	
	@Override
	public List<ListSubscriber> listUserSubscribers(long uid, int state,long cursor, int count,
			boolean desc, boolean debug) throws SQLException {
		List<ListSubscriber> list = new ArrayList<ListSubscriber>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection(false);
			String comparator = (desc) ? "<" : ">";
			String whereStr = " WHERE "
				+ ((cursor > 0L) ? getKeyFieldName() + comparator	+ cursor + " AND "	: "") 
				+ " uid=? "
				+ ((state >=0) ? " AND state=?":"");
			String orderByStr = (desc) ? " ORDER BY " + getKeyFieldName() + " DESC " : "";
			if (count > 1000 * 10) {
				count = 1000 * 10;
			}
			String limitStr = " LIMIT " + count;
			String SQL = "SELECT * FROM " + getTableName() + whereStr + orderByStr + limitStr;
			stmt = conn.prepareStatement(SQL,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			if (debug)
				s_logger.info("[listSubscribedListIds] sql:" + SQL + ",uid:"
						+ uid + "," + "state:" + state + ",cursor:" + cursor + ",count:" 
						+ count + ",desc:" + desc);
			// Binds uid then, for state >= 0, state, matching the uid-based where clause built
			// above.
			int index = 1;
			stmt.setLong(index++, uid);
			if(state >= 0){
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
			connClose(conn, stmt,rs);
		}
		
		return list;
	}
}

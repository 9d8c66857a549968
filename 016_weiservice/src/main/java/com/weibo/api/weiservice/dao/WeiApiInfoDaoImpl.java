/*
 * Reads and writes rows of the wei_api_info table through JDBC, mapping each row to a WeiApiInfo,
 * and joins to wei_api_group to resolve an API name's group name and mode id. Every method follows
 * one pattern: it opens a connection from the inherited datasource and prepares one fixed SQL
 * string, sometimes extended by the inherited paging or batch suffix. It then binds parameters,
 * maps the results, and closes the result set, statement and connection in finally. Failures are
 * logged and rethrown as WeiserviceException with an operation-specific factor, except in the
 * group-mode lookup, which logs and returns null.
 */
package com.weibo.api.weiservice.dao;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.datasource.DataSourceUtils;
import com.weibo.api.weiservice.model.SearchParam;
import com.weibo.api.weiservice.model.WeiApiGroupMode;
import com.weibo.api.weiservice.model.WeiApiInfo;
import com.weibo.api.weiservice.util.WeiserviceExcepFactor;
import com.weibo.api.weiservice.util.WeiserviceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 具体的 weiapi dao 操作
 */
@Component("weiApiInfoDao")
public class WeiApiInfoDaoImpl extends AbstractWeiApiDao implements WeiApiInfoDao {

	/**
	 * Fixed SQL strings; at run time the only thing ever added is the inherited paging or batch
	 * suffix, appended to some of them.
	 */
	private static final String SELECT_WEIAPI_INFO = "select * from wei_api_info where id = ?";
	private static final String SELECT_TOTAL_WEIAPI_INFO_LIST = "select * from wei_api_info";
	private static final String SELECT_TOTAL_WEIAPI_NAME_LIST = "select api_name from wei_api_info";
	private static final String SELECT_TOTAL_WEIAPI_INFO_LIST_COUNT = "select count(id) from wei_api_info";
	private static final String INSERT_WEIAPI_INFO = "insert into wei_api_info (api_name, group_id, description) values (?, ?, ?)";
	private static final String DELETE_WEIAPI_INFO = "delete from wei_api_info where id = ?";
	private static final String SELECT_WEIAPI_INFO_LIST = "select * from wei_api_info where group_id = ?";
	private static final String SELECT_WEIAPI_INFO_LIST_COUNT = "select count(id) from wei_api_info where group_id = ?";
	private static final String UPDATE_WEIAPI_INFO = "update wei_api_info set group_id = ?, description = ? where id = ?";
	/**
	 * Joins each api row to its group row on p.group_id = q.id. An API whose group_id has no
	 * matching wei_api_group row yields no result, and the lookup then returns null.
	 */
	private static final String SELECT_WEIAPI_MODE = "select group_name, mode_id from wei_api_info as p, wei_api_group as q where p.api_name = ? and p.group_id = q.id";
	
	/**
	 * Looks up one row by primary key and returns null when no row matches. The id on the result
	 * is the argument, not a value read from the row.
	 */
	@Override
	public WeiApiInfo getWeiApiInfo(int id) {
		WeiApiInfo weiApiInfo = null;
		if(ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("Get weiapi info by id, id = " + id);
		}
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = SELECT_WEIAPI_INFO;
			// Read methods pass false as the second argument and write methods pass true; the flag
			// goes to DataSourceUtils unchanged.
			con = DataSourceUtils.getConnection(datasource, false);
			ps= con.prepareStatement(sql);
			ps.setInt(1, id);
			rs = ps.executeQuery();
			if(rs.next()) {
				weiApiInfo = new WeiApiInfo();
				String apiName = rs.getString("api_name");
				int groupId = rs.getInt("group_id");
				String description = rs.getString("description");
				weiApiInfo.setId(id);
				weiApiInfo.setApiName(apiName);
				weiApiInfo.setGroupId(groupId);
				weiApiInfo.setDescription(description);
			}
		}catch(Exception e) {
			ApiLogger.error("get api info from db error, id = " + id, e);
			throw new WeiserviceException(WeiserviceExcepFactor.API_GET_ERROR, "get info error");
		}finally {
			// Each close has its own try, so one failure does not skip the rest. When
			// getConnection throws, rs and ps are still null, and their close calls throw and are
			// swallowed here.
			try{rs.close();}catch(Exception e){}
			try{ps.close();}catch(Exception e){}
			try{con.close();}catch(Exception e){}
		}
		
		return weiApiInfo;
	}

	/**
	 * Inserts api_name, group_id and description; id is not in the column list, so it is left to
	 * the table. Returns true on success and throws WeiserviceException with API_ADD_ERROR on any
	 * failure, so callers never see false.
	 */
	@Override
	public boolean insertWeiApiInfo(WeiApiInfo weiApiInfo) {
		if(ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("insert weiapi info to db, api name = " + weiApiInfo.getApiName());
		}
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DataSourceUtils.getConnection(datasource, true);
			ps = con.prepareStatement(INSERT_WEIAPI_INFO);
			ps.setString(1, weiApiInfo.getApiName());
			ps.setInt(2, weiApiInfo.getGroupId());
			ps.setString(3, weiApiInfo.getDescription());
			ps.executeUpdate();
		}catch(Exception e) {
			ApiLogger.error("insert weiApi info error, api name = " + weiApiInfo.getApiName(), e);
			throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR, "add info error");
		}finally {
			try{ps.close();}catch(Exception e){}
			try{con.close();}catch(Exception e){}
		}
		return true;
	}

	/**
	 * Deletes by id. The affected-row count is not checked, so deleting an id that does not exist
	 * still returns true.
	 */
	@Override
	public boolean deleteWeiApiInfo(int id) {
		if(ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("delete weiapi info from db, id = " + id);
		}
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DataSourceUtils.getConnection(datasource, true);
			ps = con.prepareStatement(DELETE_WEIAPI_INFO);
			ps.setInt(1, id);
			ps.executeUpdate();
		}catch(Exception e) {
			ApiLogger.error("delete weiApi info from db error; id = " + id, e);
			throw new WeiserviceException(WeiserviceExcepFactor.API_DEL_ERROR, "delete info error");
		}finally {
			try{ps.close();}catch(Exception e){}
			try{con.close();}catch(Exception e){}
		}
		return true;
	}

	/**
	 * Returns the APIs of one group, paged when searchParam is non-null. When the group has none,
	 * the result is an empty list, never null.
	 */
	@Override
	public List<WeiApiInfo> getWeiApiInfoList(int groupId,SearchParam searchParam) {
		List<WeiApiInfo> apiList = new ArrayList<WeiApiInfo>();
		if(ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("Get weiapi into list from db by groupId, groupId = " + groupId);
		}
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = SELECT_WEIAPI_INFO_LIST;
			// 如果用了分页
			if(searchParam != null) {
				sql = sql + getByPageSql(searchParam);
			}
			con = DataSourceUtils.getConnection(datasource, false);
			ps= con.prepareStatement(sql);
			// The paging suffix is appended after the where clause, so group_id is still the only
			// placeholder, at index 1.
			ps.setInt(1, groupId);
			rs = ps.executeQuery();
			while(rs.next()) {
				WeiApiInfo weiApiInfo = new WeiApiInfo();
				int id = rs.getInt("id");
				String apiName = rs.getString("api_name");
				String description = rs.getString("description");
				weiApiInfo.setId(id);
				// group_id is not read from the row; it equals the argument because the query
				// filters on it.
				weiApiInfo.setGroupId(groupId);
				weiApiInfo.setApiName(apiName);
				weiApiInfo.setDescription(description);
				
				apiList.add(weiApiInfo);
			}
		}catch(Exception e) {
			ApiLogger.error("get api list info from db by groupId error, groupId = " + groupId, e);
			throw new WeiserviceException(WeiserviceExcepFactor.API_GET_ERROR, "get api list error");
		}finally {
			try{rs.close();}catch(Exception e){}
			try{ps.close();}catch(Exception e){}
			try{con.close();}catch(Exception e){}
		}
		return apiList;
	}

	/**
	 * Updates group_id and description for the row with the given id and leaves api_name
	 * unchanged. Like insert and delete, it returns true however many rows matched and throws on
	 * failure.
	 */
	@Override
	public boolean updateWeiApiInfo(WeiApiInfo weiApiInfo) {
		if(ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("update weiapi info to db, id = " + weiApiInfo.getId());
		}
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DataSourceUtils.getConnection(datasource, true);
			ps = con.prepareStatement(UPDATE_WEIAPI_INFO);
			ps.setInt(1, weiApiInfo.getGroupId());
			ps.setString(2, weiApiInfo.getDescription());
			// Parameter order follows UPDATE_WEIAPI_INFO: group_id, then description, then id for
			// the where clause.
			ps.setInt(3, weiApiInfo.getId());
			ps.executeUpdate();
		}catch(Exception e) {
			ApiLogger.error("update weiApi info to db error; id = " + weiApiInfo.getId(), e);
			throw new WeiserviceException(WeiserviceExcepFactor.API_UPDATE_ERROR, "update info error");
		}finally {
			try{ps.close();}catch(Exception e){}
			try{con.close();}catch(Exception e){}
		}
		return true;
	}

	/**
	 * Returns every api_name in whatever order the database gives, with no paging; an empty table
	 * gives an empty list.
	 */
	@Override
	public List<String> getTotalWeiApiNameList() {
		List<String> apiNameList = new ArrayList<String>();
		if(ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("Get total weiapi name list from db");
		}
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = SELECT_TOTAL_WEIAPI_NAME_LIST;
			con = DataSourceUtils.getConnection(datasource, false);
			ps= con.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()) {
				String apiName = rs.getString("api_name");
				apiNameList.add(apiName);
			}
		}catch(Exception e) {
			ApiLogger.error("get total api name list from db error ", e);
			throw new WeiserviceException(WeiserviceExcepFactor.API_GET_ERROR, "get api list error");
		}finally {
			try{rs.close();}catch(Exception e){}
			try{ps.close();}catch(Exception e){}
			try{con.close();}catch(Exception e){}
		}
		return apiNameList;
	}

	/**
	 * Same row mapping as the group query but over the whole table. With a non-null searchParam,
	 * the inherited paging suffix is appended to a query that has no where clause.
	 */
	@Override
	public List<WeiApiInfo> getTotalWeiApiInfoList(SearchParam searchParam) {
		List<WeiApiInfo> weiApiInfoList = new ArrayList<WeiApiInfo>();
		if(ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("Get total weiapi info list from db");
		}
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = SELECT_TOTAL_WEIAPI_INFO_LIST;
			// 看一下是否要分页
			if(searchParam != null) {
				sql = sql + getByPageSql(searchParam);
			}
			con = DataSourceUtils.getConnection(datasource, false);
			ps= con.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()) {
				WeiApiInfo weiApiInfo = new WeiApiInfo();
				int id = rs.getInt("id");
				String apiName = rs.getString("api_name");
				int groupId = rs.getInt("group_id");
				String description = rs.getString("description");
				weiApiInfo.setId(id);
				weiApiInfo.setApiName(apiName);
				weiApiInfo.setGroupId(groupId);
				weiApiInfo.setDescription(description);
				
				weiApiInfoList.add(weiApiInfo);
			}
		}catch(Exception e) {
			ApiLogger.error("get total weiapi info list from db error ", e);
			throw new WeiserviceException(WeiserviceExcepFactor.API_GET_ERROR, "get total api info list error");
		}finally {
			try{rs.close();}catch(Exception e){}
			try{ps.close();}catch(Exception e){}
			try{con.close();}catch(Exception e){}
		}
		return weiApiInfoList;
	}

	/**
	 * Counts all rows of wei_api_info without any filter or paging.
	 */
	@Override
	public int getTotalWeiApiInfoListCount() {
		int count = 0;
		if(ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("Get total weiapi info list count from db");
		}
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = SELECT_TOTAL_WEIAPI_INFO_LIST_COUNT;
			con = DataSourceUtils.getConnection(datasource, false);
			ps= con.prepareStatement(sql);
			rs = ps.executeQuery();
			// count(id) without grouping returns exactly one row, so this takes its value; the 0
			// default survives only if no row comes back.
			if(rs.next()) {
				count = rs.getInt(1);
			}
		}catch(Exception e) {
			ApiLogger.error("get weiapi list count from db error ", e);
			throw new WeiserviceException(WeiserviceExcepFactor.API_GET_ERROR, "get api info list error");
		}finally {
			try{rs.close();}catch(Exception e){}
			try{ps.close();}catch(Exception e){}
			try{con.close();}catch(Exception e){}
		}
		return count;
	}

	/**
	 * Resolves an API name to its group name and mode id through the join in SELECT_WEIAPI_MODE.
	 * Unlike the other methods it does not rethrow: on any error it logs and returns null. That is
	 * the same value returned when no row matches, so callers cannot tell the two cases apart.
	 */
	@Override
	public WeiApiGroupMode getWeiApiGroupMode(String apiName) {
		WeiApiGroupMode weiApiGroupMode = null;
		if(ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("Get weiapi mode info by apiName, apiName = " + apiName);
		}
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = SELECT_WEIAPI_MODE;
			con = DataSourceUtils.getConnection(datasource, false);
			ps= con.prepareStatement(sql);
			ps.setString(1, apiName);
			rs = ps.executeQuery();
			// Only the first joined row is used; if several rows share the api_name, the rest are
			// ignored.
			if(rs.next()) {
				weiApiGroupMode = new WeiApiGroupMode();
				String groupName = rs.getString("group_name");
				int modeId = rs.getInt("mode_id");
				weiApiGroupMode.setApiName(apiName);
				weiApiGroupMode.setGroupName(groupName);
				weiApiGroupMode.setModeId(modeId);
			}
		}catch(Exception e) {
			ApiLogger.error("get api mode info from db by apiName error：", e);
			
		}finally {
			try{rs.close();}catch(Exception e){}
			try{ps.close();}catch(Exception e){}
			try{con.close();}catch(Exception e){}
		}
		return weiApiGroupMode;
	}

	/**
	 * Counts the rows of one group, using the same filter as getWeiApiInfoList but without paging;
	 * returns 0 when the group has no rows.
	 */
	@Override
	public int getWeiApiInfoListCount(int groupId) {
		int count = 0;
		if(ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("Get weiapi info list by groupId from db, groupId = " + groupId);
		}
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = SELECT_WEIAPI_INFO_LIST_COUNT;
			con = DataSourceUtils.getConnection(datasource, false);
			ps= con.prepareStatement(sql);
			ps.setInt(1, groupId);
			rs = ps.executeQuery();
			if(rs.next()) {
				count = rs.getInt(1);
			}
		}catch(Exception e) {
			ApiLogger.error("get api info list by groupId from db error, groupId = " + groupId, e);
			throw new WeiserviceException(WeiserviceExcepFactor.API_GET_ERROR, "get api info list error");
		}finally {
			try{rs.close();}catch(Exception e){}
			try{ps.close();}catch(Exception e){}
			try{con.close();}catch(Exception e){}
		}
		return count;
	}

	/**
	 * Loads the rows whose ids are listed in idArr. The text goes unchanged to getByBatchSql, and
	 * nothing is bound to the statement.
	 */
	@Override
	public List<WeiApiInfo> getBatchWeiApiInfoList(String idArr) {
		List<WeiApiInfo> weiApiInfoList = new ArrayList<WeiApiInfo>();
		if(ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("Get batch weiapi info list from db by id array");
		}
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The base query has no where clause, so the suffix from getByBatchSql must supply the
			// whole id filter itself.
			String sql = SELECT_TOTAL_WEIAPI_INFO_LIST + getByBatchSql("id", idArr);
			con = DataSourceUtils.getConnection(datasource, false);
			ps= con.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()) {
				WeiApiInfo weiApiInfo = new WeiApiInfo();
				int id = rs.getInt("id");
				String apiName = rs.getString("api_name");
				int groupId = rs.getInt("group_id");
				String description = rs.getString("description");
				weiApiInfo.setId(id);
				weiApiInfo.setApiName(apiName);
				weiApiInfo.setGroupId(groupId);
				weiApiInfo.setDescription(description);
				
				weiApiInfoList.add(weiApiInfo);
			}
		}catch(Exception e) {
			ApiLogger.error("get batch api info list by id array from db error", e);
			throw new WeiserviceException(WeiserviceExcepFactor.API_GET_ERROR, "get total api info list error");
		}finally {
			try{rs.close();}catch(Exception e){}
			try{ps.close();}catch(Exception e){}
			try{con.close();}catch(Exception e){}
		}
		return weiApiInfoList;
	}

}

/*
 * Stores and reads rows of the wei_mode table, each an id and a mode string, through JDBC. Each
 * method opens a connection from the inherited datasource, runs one fixed statement and maps rows
 * to WeiApiMode or plain strings. It then closes the result set, statement and connection in
 * finally, each in its own try. Every failure is logged and rethrown as WeiserviceException.
 */
package com.weibo.api.weiservice.dao;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.datasource.DataSourceUtils;
import com.weibo.api.weiservice.model.SearchParam;
import com.weibo.api.weiservice.model.WeiApiMode;
import com.weibo.api.weiservice.util.WeiserviceExcepFactor;
import com.weibo.api.weiservice.util.WeiserviceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component("weiApiModeDao")
public class WeiApiModeDaoImpl extends AbstractWeiApiDao implements WeiApiModeDao {

	private static String SELECT_WEIAPI_MODE = "select * from wei_mode where id = ?";
	private static String SELECT_TOTAL_WEIAPI_MODE_LIST = "select * from wei_mode";
	private static String SELECT_TOTAL_WEIAPI_MODE_LIST_COUNT = "select count(id) from wei_mode";
	private static String INSERT_WEIAPI_MODE = "insert into wei_mode (mode) values (?)";
	private static String DELETE_WEIAPI_MODE = "delete from wei_mode where id = ?";
	private static String SELECT_TOTAL_WEIAPI_MODE_NAME_LIST = "select mode from wei_mode";
	
	/**
	 * Returns the mode with this id, or null when no row matches. The id on the result is the
	 * argument, not a value read from the row.
	 */
	@Override
	public WeiApiMode getWeiApiMode(int id) {
		WeiApiMode weiApiMode = null;
		if(ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("Get weiapi mode by id, id = " + id);
		}
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = SELECT_WEIAPI_MODE;
			con = DataSourceUtils.getConnection(datasource, false);
			ps= con.prepareStatement(sql);
			ps.setInt(1, id);
			rs = ps.executeQuery();
			if(rs.next()) {
				weiApiMode = new WeiApiMode();
				String mode = rs.getString("mode");
				weiApiMode.setId(id);
				weiApiMode.setMode(mode);
			}
		}catch(Exception e) {
			ApiLogger.error("get api mode from db error, id = " + id, e);
			throw new WeiserviceException(WeiserviceExcepFactor.API_GET_ERROR, "get mode error");
		}finally {
			// A null rs or ps, left when getConnection fails, throws inside its own try and is
			// ignored, so the connection close still runs.
			try{rs.close();}catch(Exception e){}
			try{ps.close();}catch(Exception e){}
			try{con.close();}catch(Exception e){}
		}
		return weiApiMode;
	}
	
	/**
	 * Maps every row, or one page of rows, to WeiApiMode; an empty table gives an empty list.
	 */
	@Override
	public List<WeiApiMode> getTotalWeiApiModeList(SearchParam searchParam) {
		List<WeiApiMode> weiApiModeList = new ArrayList<WeiApiMode>();
		if(ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("Get total weiapi mode list");
		}
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = SELECT_TOTAL_WEIAPI_MODE_LIST;
			// a null searchParam gives every mode, unpaged
			if(searchParam != null) {
				sql = sql + getByPageSql(searchParam);
			}
			con = DataSourceUtils.getConnection(datasource, false);
			ps= con.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()) {
				WeiApiMode weiApiMode = new WeiApiMode();
				int id = rs.getInt("id");
				String mode = rs.getString("mode");
				weiApiMode.setId(id);
				weiApiMode.setMode(mode);
				
				weiApiModeList.add(weiApiMode);
			}
		}catch(Exception e) {
			ApiLogger.error("get total weiapi mode list from db error ", e);
			throw new WeiserviceException(WeiserviceExcepFactor.API_GET_ERROR, "get total mode error");
		}finally {
			try{rs.close();}catch(Exception e){}
			try{ps.close();}catch(Exception e){}
			try{con.close();}catch(Exception e){}
		}
		return weiApiModeList;
	}

	/**
	 * count(id) without grouping returns one row, so count takes that value; the 0 default is kept
	 * only if no row comes back.
	 */
	@Override
	public int getWeiApiModeListCount() {
		int count = 0;
		if(ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("Get total weiapi mode list count");
		}
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = SELECT_TOTAL_WEIAPI_MODE_LIST_COUNT;
			con = DataSourceUtils.getConnection(datasource, false);
			ps= con.prepareStatement(sql);
			rs = ps.executeQuery();
			if(rs.next()) {
				count = rs.getInt(1);
			}
		}catch(Exception e) {
			ApiLogger.error("get total api mode list count from db error：", e);
			throw new WeiserviceException(WeiserviceExcepFactor.API_GET_ERROR, "get total api mode count error");
		}finally {
			try{rs.close();}catch(Exception e){}
			try{ps.close();}catch(Exception e){}
			try{con.close();}catch(Exception e){}
		}
		return count;
	}

	/**
	 * Inserts only the mode text, so the id is left to the table. Returns true on success; any
	 * failure throws WeiserviceException with API_ADD_ERROR instead of returning false.
	 */
	@Override
	public boolean insertWeiApiMode(WeiApiMode weiApiMode) {
		if(ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("insert api mode info");
		}
		Connection con = null;
		PreparedStatement ps = null;
		try {
			// Writes pass true to getConnection and reads pass false, as in WeiApiInfoDaoImpl.
			con = DataSourceUtils.getConnection(datasource, true);
			ps = con.prepareStatement(INSERT_WEIAPI_MODE);
			ps.setString(1, weiApiMode.getMode());
			ps.executeUpdate();
		}catch(Exception e) {
			ApiLogger.error("insert weiapi mode info error, mode = " + weiApiMode.getMode(), e);
			throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR, "add api mode error");
		}finally {
			try{ps.close();}catch(Exception e){}
			try{con.close();}catch(Exception e){}
		}
		return true;
	}

	/**
	 * Deletes by id. The affected-row count is ignored, so an id with no row still gives true.
	 */
	@Override
	public boolean deleteWeiApiMode(int id) {
		if(ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("delete weiapi mode info by id, id = " + id);
		}
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DataSourceUtils.getConnection(datasource, true);
			ps = con.prepareStatement(DELETE_WEIAPI_MODE);
			ps.setInt(1, id);
			ps.executeUpdate();
		}catch(Exception e) {
			ApiLogger.error("delete weiapi mode info by id error, id = " + id, e);
			throw new WeiserviceException(WeiserviceExcepFactor.API_DEL_ERROR, "delete mode error");
		}finally {
			try{ps.close();}catch(Exception e){}
			try{con.close();}catch(Exception e){}
		}
		return true;
	}

	/**
	 * Returns the mode column of every row, with no paging. The local apiName below holds a mode
	 * value, not an API name.
	 */
	@Override
	public List<String> getTotalWeiApiModeNameList() {
		List<String> modeList = new ArrayList<String>();
		if(ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("Get total weiapi mode name list from db");
		}
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = DataSourceUtils.getConnection(datasource, false);
			ps= con.prepareStatement(SELECT_TOTAL_WEIAPI_MODE_NAME_LIST);
			rs = ps.executeQuery();
			while(rs.next()) {
				String apiName = rs.getString("mode");
				modeList.add(apiName);
			}
		}catch(Exception e) {
			ApiLogger.error("get toatal weiapi mode name list from db error", e);
			throw new WeiserviceException(WeiserviceExcepFactor.API_GET_ERROR, "get api list error");
		}finally {
			try{rs.close();}catch(Exception e){}
			try{ps.close();}catch(Exception e){}
			try{con.close();}catch(Exception e){}
		}
		return modeList;
	}
}

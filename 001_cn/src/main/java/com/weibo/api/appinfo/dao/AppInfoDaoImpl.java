/*
 * Reads and writes rows of the appinfo and permission tables through a Spring-injected
 * JdbcTemplate. SQL is built from shared constant fragments: a base select or update prefix, a
 * where suffix on app_key, app_id or parent_appkey, and optional status and ordering clauses. Read
 * methods map each row into AppInfo and replace a null apply_time with AppInfoUtil.defaultDate.
 * Several row mappers fill a local list or map as a side effect and return null. Write methods
 * report success from the affected row count, and the template must be injected before any call.
 */
package com.weibo.api.appinfo.dao;

import com.weibo.api.appinfo.model.AppInfo;
import com.weibo.api.appinfo.util.AppInfoUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

@Component
public class AppInfoDaoImpl implements AppInfoDao {
	
	/**
	 * Column order here must match the order of the argument array built in addAppInfo.
	 */
	private static final String INSERT_APPINFO = "insert into appinfo(app_id,app_key,parent_appkey, app_name, source_url, "
			+ "app_secret, app_status,text_status,is_ours,apply_time) values(?,?,?,?,?,?,?,?,?,?)";
	
	private static final String UPDATE_APPINFO_PREFIX = "update appinfo set ";
	
	private static final String GET_APPINFO = "select app_id,app_key,parent_appkey, app_name, source_url,app_secret,app_status,text_status,is_ours,apply_time from appinfo";
	
	private static final String DELETE_APPINFO = "delete from appinfo";
	
	/**
	 * The where suffixes begin with a space so they can be appended directly after a prefix.
	 */
	private static final String APPKEY_SUFFIX = " where app_key = ?";
	
	private static final String APPID_SUFFIX = " where app_id = ?";

	private static final String PARENT_SUFFIX = " where parent_appkey = ?";
	
	/**
	 * This fragment begins with "and", so it only fits after an existing where clause. It drops
	 * rows whose app_status equals APP_DEL_STATUS.
	 */
	private static final String APP_STATUS =  " and app_status != " + AppInfoUtil.APP_DEL_STATUS;
	
	private static final String ORDER_BY = " order by app_id asc";
	
	private static final String INSERT_PERMISSION = "insert into permission(app_key,intra_apilist) values(?,?)";
	
	private static final String UPDATE_PERMISSION = "update permission set intra_apilist=? where app_key=?";
	
	private static final String DELETE_PERMISSION = "delete from permission where app_key=?";
	
	
	private static final String GET_PERMISSION = "select intra_apilist from permission where app_key=?";
	
	private JdbcTemplate template;

	/**
	 * Spring injects the bean named appInfoTemplate here, and every query in this class goes
	 * through it.
	 */
	@Resource(name = "appInfoTemplate")
	public void setTemplate(JdbcTemplate template) {
		this.template = template;
	}

	@Override
	public AppInfo getAppInfoByAppKey(String appkey) {
		return getAppInfo(appkey, true);
	}

	@Override
	public AppInfo getAppInfoByAppId(int appid) {
		// The numeric id is turned into a string so it can share the same lookup path; only the
		// SQL suffix differs.
		return getAppInfo(appid + "", false);
	}
	
	/**
	 * Selects by app_key when isAppkey is true and by app_id otherwise. Deleted apps are not
	 * filtered out here.
	 */
	private AppInfo getAppInfo(String app, boolean isAppkey){
		String sql = GET_APPINFO + APPKEY_SUFFIX;
		
		if(!isAppkey){
			sql =  GET_APPINFO + APPID_SUFFIX;
		}
		
		AppInfo appInfo = (AppInfo) template.query(sql, new Object[]{app} , 
				new ResultSetExtractor<Object>() {

					@Override
					public Object extractData(ResultSet rs) throws SQLException {
						
					    AppInfo appInfo = new AppInfo();
					    // Only the first row is read. With no match the extractor returns null, so
					    // callers get null rather than an empty AppInfo.
					    if(rs.next()){
					    	appInfo.setAppId(rs.getInt("app_id"));
						    appInfo.setAppKey(rs.getLong("app_key"));
						    appInfo.setParentAppKey(rs.getLong("parent_appkey"));
						    appInfo.setAppName(rs.getString("app_name"));
						    appInfo.setSourceUrl(rs.getString("source_url"));
						    appInfo.setAppStatus(rs.getByte("app_status"));
						    appInfo.setAppSecret(rs.getString("app_secret"));
						    appInfo.setTextStatus(rs.getInt("text_status"));
						    appInfo.setIsours(rs.getInt("is_ours"));
						    // A null apply_time column falls back to AppInfoUtil.defaultDate, so
						    // applyTime is never left null.
						    appInfo.setApplyTime((rs.getTimestamp("apply_time") == null) ? AppInfoUtil.defaultDate : rs.getTimestamp("apply_time"));
						    return appInfo;
					    }else{
					    	return null;
					    }
					}
					
				});
		return appInfo;
	}

	@Override
	public Map<String, AppInfo> getAppInfos(String ids, boolean type) {
		Map<String, AppInfo> map = new HashMap<String, AppInfo>();
		
		String sql = "";
		boolean isAppkey;
		List<Object> args = new ArrayList<Object>();
		String placeholders = buildInPlaceholders(ids, args);
		if(type){
			sql = GET_APPINFO + " where app_key in (" + placeholders + ")";
			isAppkey = true;
		}else{
			sql = GET_APPINFO + " where app_id in (" + placeholders + ")";
			isAppkey = false;
		}
		
		// The mapper fills map as a side effect and returns null, so the list that query builds is
		// thrown away. A repeated key keeps the last row read.
		RowMapper<Object> rowMapper = new RowMapper<Object>() {
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				AppInfo appInfo = new AppInfo(rs.getInt("app_id"),
						rs.getLong("app_key"),
						rs.getLong("parent_appkey"),
						rs.getString("app_name"),
						rs.getString("source_url"),
						rs.getString("app_secret"),
						rs.getInt("app_status"), 
						"", 
						rs.getInt("text_status"),
						rs.getInt("is_ours"),
						(rs.getTimestamp("apply_time") == null) ? AppInfoUtil.defaultDate : rs.getTimestamp("apply_time")
						);
				
				if(isAppkey){
					map.put(appInfo.getAppKey() + "", appInfo);
				}else{
					map.put(appInfo.getAppId() + "", appInfo);
				}
				
				return null;
			}
		};
		
		template.query(sql, args.toArray(), rowMapper);
		
		return map;
	}
	
	/**
	 * Emits one ? per id and appends each parsed id to args in the same order. For example, " 12,
	 * ,34" gives "?,?" with args [12, 34]. Blank entries are skipped, and a non-numeric entry
	 * makes Long.valueOf throw NumberFormatException.
	 */
	private static String buildInPlaceholders(String ids, List<Object> args) {
		StringBuilder placeholders = new StringBuilder();
		for (String part : ids.split(",")) {
			String id = part.trim();
			if (id.isEmpty()) {
				continue;
			}
			if (placeholders.length() > 0) {
				placeholders.append(',');
			}
			placeholders.append('?');
			args.add(Long.valueOf(id));
		}
		return placeholders.toString();
	}

	@Override
	public boolean addAppInfo(AppInfo appinfo) {
		// Status and text status are narrowed to byte, so values outside -128..127 wrap.
		// getApplyTime must not be null, or building the Timestamp throws.
		int result = template.update(INSERT_APPINFO, new Object[] {appinfo.getAppId(),
				appinfo.getAppKey(),
				appinfo.getParentAppKey(),
				appinfo.getAppName(),
				appinfo.getSourceUrl(),
				appinfo.getAppSecret(),
				(byte) appinfo.getAppStatus(),
				(byte) appinfo.getTextStatus(),
				appinfo.getIsours(),
				new Timestamp(appinfo.getApplyTime().getTime())
			});
		
		// Returns true only when exactly one row was inserted.
		return result == 1 ? true : false;
	}

	@Override
	public boolean updateAppInfo(String value, long appkey) {
		// value is the raw SET clause text, inserted as is. For example, "app_name='x'" yields
		// "update appinfo set app_name='x' where app_key = ?", and only appkey is bound as a
		// parameter.
		String sql = UPDATE_APPINFO_PREFIX + value + APPKEY_SUFFIX;
		int result = template.update(sql, new Object[]{appkey});
		return result > 0;
	}
	
	@Override
	public boolean updateParentAppInfo(String value, long parentAppkey) {
		// Works like updateAppInfo but matches every child of parentAppkey, so one call can change
		// many rows. Returns true when at least one row changed.
		String sql = UPDATE_APPINFO_PREFIX + value + PARENT_SUFFIX;
		int result = template.update(sql, new Object[]{parentAppkey});
		return result > 0;
	}
	

	@Override
	public boolean deleteAppInfo(long appkey) {
		// Removes the row outright, unlike the list queries, which only hide rows by app_status.
		int result = template.update(DELETE_APPINFO + APPKEY_SUFFIX, new Object[]{appkey});
		
		return result > 0;
	}
	
	@Override
	public List<String> getAppInfoList(int appid, int count) {
		List<String> list = new ArrayList<String>();
		
		RowMapper<Object> rowMapper = new RowMapper<Object>() {
			
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				list.add(rs.getString("app_key"));
				return null;
			}
		};
		// For example, appid 100 and count 20 give "... where app_id >= 100 and app_status != ...
		// order by app_id asc limit 20", and count 0 drops the limit. Both values are ints, so
		// they are concatenated rather than bound.
		String sql = GET_APPINFO + " where app_id >= " + appid + APP_STATUS;
		if(count != 0){
			sql += ORDER_BY + " limit " + count;
		}else{
			sql += ORDER_BY;
		}
		template.query(sql, rowMapper);
		return list;
	}

	@Override
	public List<AppInfo> getAppInfoListByParentKey(long parentAppkey) {
		List<AppInfo> list2 = new ArrayList<AppInfo>();
		
		RowMapper<Object> rowMapper = new RowMapper<Object>() {
			
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				AppInfo appInfo = new AppInfo(rs.getInt("app_id"),
						rs.getLong("app_key"),
						rs.getLong("parent_appkey"),
						rs.getString("app_name"),
						rs.getString("source_url"),
						rs.getString("app_secret"),
						rs.getInt("app_status"), 
						"", 
						rs.getInt("text_status"),
						rs.getInt("is_ours"),
						(rs.getTimestamp("apply_time") == null) ? AppInfoUtil.defaultDate : rs.getTimestamp("apply_time")
						);
				list2.add(appInfo);
				return null;
			}
		};
		// There is no app_status filter here, so deleted children are included, ordered by app_id.
		String sql = GET_APPINFO + " where parent_appkey = ? order by app_id asc";
		template.query(sql, new Object[]{parentAppkey}, rowMapper);
		
		return list2;
	}
	

	@Override
	public List<AppInfo> getAppInfoAll() {
		List<AppInfo> list2 = new ArrayList<AppInfo>();
		
		RowMapper<Object> rowMapper = new RowMapper<Object>() {
			
			@Override
			public Object mapRow(ResultSet rs, int i) throws SQLException {
				AppInfo appInfo = new AppInfo(rs.getInt("app_id"),
						rs.getLong("app_key"),
						rs.getLong("parent_appkey"),
						rs.getString("app_name"),
						rs.getString("source_url"),
						rs.getString("app_secret"),
						rs.getInt("app_status"), 
						"", 
						rs.getInt("text_status"),
						rs.getInt("is_ours"),
						(rs.getTimestamp("apply_time") == null) ? AppInfoUtil.defaultDate : rs.getTimestamp("apply_time")
						);
				list2.add(appInfo);
				return null;
			}
		};
		// Returns every app not marked deleted, ordered by app_id; the list is empty when there
		// are none.
		String sql = GET_APPINFO + " where app_status != "+ AppInfoUtil.APP_DEL_STATUS + " order by app_id asc";
		template.query(sql, rowMapper);
		return list2;
	}
	
	@Override
	public boolean addPermission(long appkey, String permission){
		int result = template.update(INSERT_PERMISSION, new Object[]{appkey, permission});
		
		return result == 1 ? true : false;
	}

	@Override
	public boolean updatePermission(long appkey, String permission) {
		// Arguments go permission first, then appkey, to match the placeholder order in
		// UPDATE_PERMISSION.
		int result = template.update(UPDATE_PERMISSION, new Object[]{permission, appkey});
		
		return result == 1 ? true : false;
	}
	
	@Override
	public boolean deletePermssion(long appkey) {
		int result = template.update(DELETE_PERMISSION,new Object[]{appkey});
		// Returns true only when exactly one row was removed, so an app_key with no permission row
		// gives false.
		return result == 1 ? true : false;
	}
	
	
	@Override
	public String getPermission(long appkey) {
		String urls = (String) template.query(GET_PERMISSION, 
				new Object[]{appkey}, 
				new ResultSetExtractor<Object>(){

					@Override
					public Object extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						// Returns intra_apilist from the first matching row, or null when the
						// app_key has no permission row.
						if(rs.next()){
							return rs.getString("intra_apilist");
						}
						return null;
					}}
				);
		
		return urls;
	}

}

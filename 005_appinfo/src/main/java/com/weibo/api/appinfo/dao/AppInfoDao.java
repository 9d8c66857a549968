/*
 * Declares the storage operations for app records and their permission lists. These cover lookups
 * by app key, app id, parent key or a comma-separated list, plus insert, update and delete. The
 * update methods take a ready-made SQL set clause.
 */
package com.weibo.api.appinfo.dao;

import com.weibo.api.appinfo.model.AppInfo;

import java.util.List;
import java.util.Map;

public interface AppInfoDao {

	AppInfo getAppInfoByAppKey(String appkey);
	
	AppInfo getAppInfoByAppId(int appid);

	Map<String, AppInfo> getAppInfos(String keys, boolean isAppKeys);

	public boolean addAppInfo(AppInfo appinfo);

	public boolean updateAppInfo(String update, long appkey);
	
	public boolean updateParentAppInfo(String update, long parentAppkey);

	public boolean deleteAppInfo(long appkey);

	List<String> getAppInfoList(int appid, int count);
	
	List<AppInfo> getAppInfoListByParentKey(long parentAppkey);

	List<AppInfo> getAppInfoAll();
	
	public boolean addPermission(long appkey, String permission);

	public boolean updatePermission(long appkey, String permission);

	public boolean deletePermssion(long appkey);

	String getPermission(long appkey);
}

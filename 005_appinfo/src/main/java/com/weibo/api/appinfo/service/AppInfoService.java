/*
 * Declares lookups of app records and post sources by appkey or post-source id, singly or by sets.
 * It also declares cache upkeep and remote-check operations, which AppInfoOptServiceImpl drives.
 */
package com.weibo.api.appinfo.service;

import com.weibo.api.appinfo.model.AppInfo;
import com.weibo.api.appinfo.model.PostSource;

import java.util.Map;
import java.util.Set;

public interface AppInfoService {
	
	/**
	 * 获取app_info信息
	 * @param appKey
	 * @return Appinfo
	 */
	public AppInfo getAppInfoByAppKey(String appKey);
	
	/**
	 * 获取post_source信息
	 * @param id
	 * @return postSource
	 */
	public PostSource getPostSource(int id, PostSource postSource);
	
	/**
	 * 获取post_source信息
	 * @param appkey
	 * @return postSource
	 */
	public PostSource getPostSourceByAppkey(String appkey, PostSource postSource);
	
	/**
	 * 获取post_source信息
	 * @param ids
	 * @return postSourceMap
	 */
	public Map<Integer,PostSource> getPostSourceBatch(Set<Integer> ids, PostSource postSource);
	public Map<String,PostSource> getPostSourceByAppKeys(Set<String> appkeys, PostSource postSource);
	
	void setAppInfoCache(AppInfo appInfo);
	
	/**
	 * AppInfoOptServiceImpl passes appid 0 here when the database has no row for the appkey.
	 */
	void refreshCache(long appkey, int appid);
	
	boolean refreshLocalCache(long appkey);
	
	<K> void checkCachePool(K key,AppInfoServiceImpl.Type type,int style);
	
	boolean getPermissionByHttp(long appkey);
	
	String getAppBack(long appkey);
	
}

package com.weibo.api.appinfo.service;

import com.weibo.api.appinfo.model.AppInfo;

import java.util.List;

/**
 * Mutating calls return a JSON string with a boolean result and, on failure, an error text rather
 * than throwing.
 */
public interface AppInfoOptService {
	
    /**
     * 添加AppInfo
     * @param appbase AppInfo
     * @return {"result":true} 或 {"result":false,"error":"..."}
     */
    public String addAppInfo(AppInfo appbase);
    
    /**
	 * 修改app信息
	 * @param data
	 * @param appkey
	 * @param key
	 * @return {"result":true} 或 {"result":false,"error":"..."}
	 */
	public String updateAppInfo(String data,long appkey,int key);
	
	/**
	 * 删除appkey信息
	 * @param appkey
	 */
	public String deleteAppInfo(long appkey);
	
	public String refreshAppInfo(long appkey);
	
	/**
	 * An appid of 0 selects the appkeys read from a local file instead of those for one app.
	 */
	public String checkAppInfo(int appid,int count);
	
	public List<String> getAll();
	
	public AppInfo getAppInfo(long appkey);
	
}

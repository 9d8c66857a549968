/*
 * Converts app records and permission lists to and from the JSON strings used as cache entries,
 * and parses datetime strings with a fixed fallback date. Each writer stamps a createTime of the
 * current millis. The matching reader hands that time back with the data, so callers can age
 * entries against the expiry constants. Readers return null instead of throwing when input is
 * empty or cannot be parsed.
 */
package com.weibo.api.appinfo.util;

import cn.galvevio.api.commons.util.ApiDateUtil;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.Util;

import com.weibo.api.appinfo.model.AppInfo;
import com.weibo.api.appinfo.model.CacheObject;
import com.weibo.api.appinfo.model.Permission;

import java.sql.Timestamp;
import java.util.Date;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class AppInfoUtil {
	
	/**
	 * Key prefixes that separate app-by-key, app-by-id and permission entries within one cache
	 * keyspace.
	 */
	public static final String KEY_PREFIX = "app.k.";
	public static final String ID_PREFIX = "app.i.";
	public static final String PERMISSION_PREFIX = "app.ps.";
	
	public static final long CACHE_EXPDATE_1M = 60 * 1000L;
	
	public static final long CACHE_EXPDATE = 2 * 3600 * 1000L;//缓存过期为两小时
	
	public static final long LOCAL_CACHE_EXPDATE = 30 * 60 * 1000L;//本地缓存过期为半小时

	public static final Integer APP_DEL_STATUS = 4;

	/**
	 * Codes that tell apart which lookup stage failed, from the member cache through the local
	 * cache to the HTTP call.
	 */
	public static final Integer STYLE_CRASH_MC = 0; //member CRASH 接口缓存不存在
	
	public static final Integer STYLE_CRASH_LC = 1; //local  CRASH 接口本地缓存不存在
	
	public static final Integer STYLE_CRASH_PMC = 2;//permission	member CRASH 接口缓存不存在
	
	public static final Integer STYLE_CRASH_HTTP = 3;//http  CRASH 以上都不存在调用http接口
	
	public static final Date  defaultDate = new Date(1251561600000L);
	
	public static CacheObject<AppInfo> jsonToAppInfo(String json) {
		try {
			JsonWrapper jw = new JsonWrapper(json);
			// A null or empty string returns null here. If the wrapper constructor fails first,
			// the catch also returns null.
			if (StringUtils.isEmpty(json))
				return null;
			// Any is_ours value other than 1 is stored as 0.
			AppInfo appInfo = new AppInfo(jw.getInt("app_id"),jw.getLong("app_key"),jw.getLong("parent_appkey"),
					jw.getString("app_name"),jw.getString("source_url"),jw.getString("app_secret"),
					jw.getInt("app_status"),jw.getString("appkey62"),jw.getInt("text_status"),jw.getInt("is_ours")==1?1:0,new Timestamp(jw.getLong("apply_time")));
			// The writer's createTime becomes the cache timestamp, not the time of this read.
			return new CacheObject<AppInfo>(appInfo, jw.getLong("createTime"));
		} catch (Exception e) {
			// the json carries app_secret, so it is not written to the log
			ApiLogger.error(String.format("appInfo jsonToAppInfo error, error:%s ", e.getMessage()));
			return null;
		}
	}
	
	public static String appInfoToJson(AppInfo appInfo) {
		JSONObject jb = new JSONObject();		
		// A missing app, or an app id of -1, is written as a marker object holding only app_id -1.
		if (appInfo == null || appInfo.getAppId()==-1) {
			jb.put("app_id", -1);
			return jb.toString();
		}
		jb.put("app_id", appInfo.getAppId());
		jb.put("app_key", appInfo.getAppKey());
		jb.put("parent_appkey", appInfo.getParentAppKey());       
		jb.put("app_name", appInfo.getAppName()); 
		jb.put("source_url", appInfo.getSourceUrl());
		jb.put("app_secret", appInfo.getAppSecret());
		jb.put("app_status", appInfo.getAppStatus());
		jb.put("appkey62", appInfo.getAppkey62());
		jb.put("text_status", appInfo.getTextStatus());
		jb.put("createTime", System.currentTimeMillis());
		jb.put("is_ours", appInfo.getIsours()); 
		// Stored as epoch millis; the reader rebuilds a Timestamp from it.
		jb.put("apply_time", appInfo.getApplyTime().getTime());
		return jb.toString();
	}
	
	public static Permission jsonToPermission(String json) {
		try {
			JsonWrapper jw = new JsonWrapper(json);
			if (StringUtils.isEmpty(json))
				return null;
			Permission ps =new Permission();
			// The list node is turned back into a JSON string, not kept as parsed structure.
			ps.setIntraApilist(jw.getJsonNode("intra_apilist").toString());
			ps.setCreateTime(jw.getLong("createTime"));
			return ps;
		} catch (Exception e) {
			ApiLogger.error(String.format("appInfo jsonToPermission error, json:%s,error:%s ", json, e.getMessage()));
			return null;
		}
	}
	
	public static String permissionToJson(long appkey,String intra_apilist) {
		JSONObject jb = new JSONObject();
		jb.put("intra_apilist", intra_apilist);
		jb.put("createTime", System.currentTimeMillis());
		return jb.toString();
	}
	
	public static Date parseDateTime(String timeStr){
		// An empty value and the all-zero datetime both map to defaultDate before parsing is
		// tried.
		if (StringUtils.isEmpty(timeStr) || timeStr.equals("0000-00-00 00:00:00")) {
			return defaultDate;
		}
		// defaultDate is also passed as the fallback argument of the library parser.
		return ApiDateUtil.parseDateTime(timeStr, defaultDate);	
	}
	
	/**
	 * Manual check that prints an MD5 digest and sample results of parseDateTime.
	 */
	public static void main(String[] args){
		String secretStr =Util.md5Digest(("YOUR_APP_KEYopenapi").getBytes());
		System.out.println(secretStr);	
		System.out.println(parseDateTime("2009-08-30 00:00:00").getTime());
		System.out.println(parseDateTime("0000-00-00 00:00:00").getTime());
		System.out.println(new Timestamp(parseDateTime("2013-03-14 17:43:25").getTime()));
	}
}

/*
 * Holds one app record as the DAO reads it from and writes it to the appinfo table. It also
 * carries an intra-API list text that defaults to "[]" and is not set by the constructor. A public
 * shared default instance is provided, and toPostSource turns a record into a PostSource whose
 * name depends on textStatus.
 */
package com.weibo.api.appinfo.model;

import java.io.Serializable;
import java.util.Date;

public class AppInfo implements Serializable {

	private static final long serialVersionUID = 3373335964098273522L;

	/**
	 * 应用自增id
	 */
	private int appId;

	/**
	 * 应用appkey
	 */

	private long appKey;
	
	/**
	 * Matched by the DAO's parent_appkey update and list queries; it is 0 in defaultAppInfo.
	 */
	private long parentAppKey;
  
	/**
	 * 应用名称
	 */
    private String appName;

	/**
	 * 应用跳转地址
	 */
    private String sourceUrl;

	/**
	 * 应用密钥
	 */
	private String appSecret;

	/**
	 * 应用状态
	 */
    private int appStatus;
    
    /**
     *  云端appkey 62进制
     */
    private String appkey62;

	/**
	 * 应用审核状态，1、4、5 视为通过审核
	 */
	private int textStatus = 1;

	/**
	 * Defaults to 0. Since textStatus defaults to 1, an instance from the no-arg constructor
	 * counts as approved in toPostSource.
	 */
	private int isOurs = 0;

	/**
	 * 申请时间
	 **/
	 private Date applyTime;
	 
	 
	/**
	 * 可访问的云接口列表
	 */
	private String intraApilist = "[]";
	

	/**
	 * 默认应用信息
	 */
	public static final AppInfo defaultAppInfo = new AppInfo(1,4526198296L,0, "新浪微博",
			"http://weibo.com/",
			"YOUR_APP_SECRET", 0, "YOUR_APPKEY62", 1, 1, new Date(
			1308797875000L));

	/**
	 * Includes every field except appkey62.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("AppInfo{");
		sb.append("appId:").append(appId);
		sb.append(",appKey:").append(appKey);
		sb.append(",parentAppKey:").append(parentAppKey);
		sb.append(",appName:").append(appName);
		sb.append(",sourceUrl:").append(sourceUrl);
		sb.append(",appSecret:").append(appSecret);
		sb.append(",appStatus:").append(appStatus);
		sb.append(",textStatus:").append(textStatus);
		sb.append(",isOurs:").append(isOurs);
		sb.append(",apply_time:").append(applyTime);
		sb.append(",intra_apilist:").append(intraApilist);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Leaves applyTime null, and addAppInfo calls getTime on it, so set it before inserting.
	 */
	public AppInfo() {

	}

	/**
	 * Sets every field except intraApilist, which keeps its default "[]".
	 */
	public AppInfo(int appId, long appKey, long parentAppKey, String appName, String sourceUrl,
			String appSecret, int appStatus, String appkey62, int textStatus,
			int isOurs, Date applyTime) {
		this.appId = appId;
		this.appKey = appKey;
		this.parentAppKey = parentAppKey;
		this.appName = appName;		
		this.sourceUrl = sourceUrl;
		this.appSecret = appSecret;
		this.appStatus = appStatus;
		this.appkey62 = appkey62;
		this.textStatus = textStatus;
		this.isOurs = isOurs;
		this.applyTime = applyTime;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public long getAppKey() {
		return appKey;
	}

	public void setAppKey(long appKey) {
		this.appKey = appKey;
	}
	

	public long getParentAppKey() {
		return parentAppKey;
	}

	public void setParentAppKey(long parentAppKey) {
		this.parentAppKey = parentAppKey;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}
	
	public String getAppkey62() {
		return appkey62;
	}

	public void setAppkey62(String appkey62) {
		this.appkey62 = appkey62;
	}

	public int getTextStatus() {
		return textStatus;
	}

	public void setTextStatus(int textStatus) {
		this.textStatus = textStatus;
	}

	public int getIsours() {
		return isOurs;
	}

	public void setIsours(int isOurs) {
		this.isOurs = isOurs;
	}

	public String getIntraApilist() {
		return intraApilist;
	}

	public void setIntraApilist(String intraApilist) {
		this.intraApilist = intraApilist;
	}


	public Date getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(Date applyTime) {
		this.applyTime = applyTime;
	}
	
	/**
	 * An appId of -1 yields null. textStatus 1, 4 or 5 keeps the real name, and any other value,
	 * e.g. 2, substitutes the fixed unapproved-app label while keeping the id and URL.
	 */
	public PostSource toPostSource() {
		if (this.appId == -1){
			return null;
		}
        if (this.textStatus == 1
        		||(this.textStatus == 4)
        		||(this.textStatus == 5)) {
        	return new PostSource(this.appId,
        			this.appName, this.sourceUrl);
        } else {
        	return new PostSource(this.appId,
        			"未通过审核应用", this.sourceUrl);
        }
	}
}

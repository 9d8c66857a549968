/*
 * Holds 25 descriptive fields of an app in a serializable bean marked deprecated. The 22-argument
 * constructor and toString cover the same 22 fields. appkey62, o2TokenExpiresTime and createTime
 * are reachable only through their setters and never appear in toString. Apart from these, the
 * class has a no-arg constructor and one plain getter and setter per field, with two setters
 * taking a Byte instead of an int.
 */
package com.weibo.api.appinfo.model;

import java.io.Serializable;

@Deprecated
public class AppBase implements Serializable{

	/**
	 * A fixed value lets previously serialized instances still be read; adding or removing fields
	 * without considering it can break reading stored objects.
	 */
	private static final long serialVersionUID = -8568699011606804939L;
	/**
     * 应用自增id
     */
    private int appId;
    
    /**
     * 应用appkey
     */
    
    private long appKey;
    
    /**
     * 应用创建者Uid
     */
    private long uid;
    
    /**
     * 应用的用户uid
     */
    private Long appUid;
    
    /**
     * 应用logo
     */
    private String appLogo;
    
    /**
     * 同appLogo，和应用名显示在一起
     */
    private String tinyLogo;
    
    /**
     * 应用名称
     */
    private String appName;
    
    /**
     * 应用跳转地址
     */
    private String sourceUrl;
    
    /**
     * 应用类别
     */
    private int appCate;
    
    /**
     * No comment describes this field; it is stored and returned unchanged and printed by
     * toString.
     */
    private String shortDesc;
    
    /**
     * 应用描述
     */
    private String appDesc;
    
    /**
     * Stored as int, but its setter takes a Byte, so values set that way stay within -128..127
     * while the constructor accepts any int.
     */
    private int popedom;
    
    /**
     * 应用状态
     */
    private int appStatus;
    
    /**
     * Stored as a plain int; this class gives none of its values a special meaning.
     */
    private int textStatus;
    
    /**
     * 应用个性化域名
     */
    private String domain;
    
    /**
     * Same Byte-setter and int-field arrangement as popedom.
     */
    private int bindDomain;
    
    /**
     * Its getter is getIsOurs, unlike AppInfo's getIsours, so code copying between the two classes
     * must use each name.
     */
    private int isOurs;
    
    /**
     * 共享组
     */
    private String sharedGroup;
    
    /**
     * 系统消息发送标记
     */
    private int sysmsgSendable;
    
    /**
     * accessToken回调地址
     */
    private String callbackurl;
    
    /**
     * 用户取消授权回调地址
     */
    private String cancelCallBackUrl;
    
    /**
     * 消息接收地址
     */
    private String messageUrl;
    
    /**
     * This field and the next two are outside both the constructor and toString, so they stay
     * null, null and 0 until a setter runs.
     */
    private String appkey62;

    private String o2TokenExpiresTime;
    
    /**
     * A plain long; this class sets no unit or default other than 0.
     */
    private long createTime;
    
    /**
     * toString() 重写
     */
    @Override
    public String toString(){
    	// Builds text like "AppBase{appId:1,appKey:2,...}" over the 22 constructor fields. Null
    	// references print as "null", e.g. an unset appUid shows "appUid:null".
    	StringBuilder sb = new StringBuilder();
    	sb.append("AppBase{");
    	
    	sb.append("appId:").append(appId);
    	sb.append(",appKey:").append(appKey);
    	sb.append(",uid:").append(uid);
    	sb.append(",appUid:").append(appUid);
    	sb.append(",appLogo:").append(appLogo);
    	
    	sb.append(",tinyLogo:").append(tinyLogo);
    	sb.append(",appName:").append(appName);
    	sb.append(",sourceUrl:").append(sourceUrl);
    	sb.append(",appCate:").append(appCate);
    	sb.append(",shortDesc:").append(shortDesc);
    	
    	sb.append(",appDesc:").append(appDesc);
    	sb.append(",popedom:").append(popedom);
    	sb.append(",appStatus:").append(appStatus);
    	sb.append(",textStatus:").append(textStatus);
    	sb.append(",domain:").append(domain);
    	
    	sb.append(",bindDomain:").append(bindDomain);
    	sb.append(",isOurs:").append(isOurs);
    	sb.append(",sharedGroup:").append(sharedGroup);
    	sb.append(",sysmsgSendable:").append(sysmsgSendable);
    	sb.append(",callbackurl:").append(callbackurl);
    	sb.append(",cancelCallBackUrl:").append(cancelCallBackUrl);
    	sb.append(",messageUrl:").append(messageUrl);
    	sb.append("}");
    	return sb.toString();
    }
    
    /**
     * Leaves every field at its Java default, 0 or null, so it can be filled through setters.
     */
    public AppBase() {
		
	}

	/**
	 * Copies each argument into the field of the same name, in order, without any checks.
	 */
	public AppBase(int appId, long appKey, long uid, Long appUid,
			String appLogo, String tinyLogo, String appName, String sourceUrl,
			int appCate, String shortDesc, String appDesc, int popedom,
			int appStatus, int textStatus, String domain, int bindDomain,
			int isOurs, String sharedGroup, int sysmsgSendable,
			String callbackurl, String cancelCallBackUrl, String messageUrl) {
		this.appId = appId;
		this.appKey = appKey;
		this.uid = uid;
		this.appUid = appUid;
		this.appLogo = appLogo;
		this.tinyLogo = tinyLogo;
		this.appName = appName;
		this.sourceUrl = sourceUrl;
		this.appCate = appCate;
		this.shortDesc = shortDesc;
		this.appDesc = appDesc;
		this.popedom = popedom;
		this.appStatus = appStatus;
		this.textStatus = textStatus;
		this.domain = domain;
		this.bindDomain = bindDomain;
		this.isOurs = isOurs;
		this.sharedGroup = sharedGroup;
		this.sysmsgSendable = sysmsgSendable;
		this.callbackurl = callbackurl;
		this.cancelCallBackUrl = cancelCallBackUrl;
		this.messageUrl = messageUrl;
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

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	/**
	 * appUid is a boxed Long, so unlike uid it can be null.
	 */
	public Long getAppUid() {
		return appUid;
	}

	public void setAppUid(Long appUid) {
		this.appUid = appUid;
	}

	public String getAppLogo() {
		return appLogo;
	}

	public void setAppLogo(String appLogo) {
		this.appLogo = appLogo;
	}

	public String getTinyLogo() {
		return tinyLogo;
	}

	public void setTinyLogo(String tinyLogo) {
		this.tinyLogo = tinyLogo;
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

	public int getAppCate() {
		return appCate;
	}

	public void setAppCate(int appCate) {
		this.appCate = appCate;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public int getPopedom() {
		return popedom;
	}

	/**
	 * Unboxing a null Byte here throws NullPointerException; the getter widens the stored value
	 * back to int.
	 */
	public void setPopedom(Byte popedom) {
		this.popedom = popedom;
	}

	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}

	public int getTextStatus() {
		return textStatus;
	}

	public void setTextStatus(int textStatus) {
		this.textStatus = textStatus;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public int getBindDomain() {
		return bindDomain;
	}

	/**
	 * Unboxing a null Byte here throws NullPointerException, as in setPopedom.
	 */
	public void setBindDomain(Byte bindDomain) {
		this.bindDomain = bindDomain;
	}

	public int getIsOurs() {
		return isOurs;
	}

	public void setIsOurs(int isOurs) {
		this.isOurs = isOurs;
	}

	public String getSharedGroup() {
		return sharedGroup;
	}

	public void setSharedGroup(String sharedGroup) {
		this.sharedGroup = sharedGroup;
	}

	public int getSysmsgSendable() {
		return sysmsgSendable;
	}

	public void setSysmsgSendable(int sysmsgSendable) {
		this.sysmsgSendable = sysmsgSendable;
	}

	

	public String getCallbackurl() {
		return callbackurl;
	}

	public void setCallbackurl(String callbackurl) {
		this.callbackurl = callbackurl;
	}

	public String getCancelCallBackUrl() {
		return cancelCallBackUrl;
	}

	public void setCancelCallBackUrl(String cancelCallBackUrl) {
		this.cancelCallBackUrl = cancelCallBackUrl;
	}

	public String getMessageUrl() {
		return messageUrl;
	}

	public void setMessageUrl(String messageUrl) {
		this.messageUrl = messageUrl;
	}

	public String getAppkey62() {
		return appkey62;
	}

	public void setAppkey62(String appkey62) {
		this.appkey62 = appkey62;
	}

	public String getO2TokenExpiresTime() {
		return o2TokenExpiresTime;
	}

	public void setO2TokenExpiresTime(String o2TokenExpiresTime) {
		this.o2TokenExpiresTime = o2TokenExpiresTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	
    
    
}

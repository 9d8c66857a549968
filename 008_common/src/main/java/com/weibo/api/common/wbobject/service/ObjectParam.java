/*
 * Carries per-request caller details (uid, appkey, show count, exposure type, HTML-escape and
 * ssig-URL flags) as a serializable value that the object lookups in WbobjectRpcService accept.
 * Instances come either from the constructor or from the current RequestTraceContext, and isValid
 * accepts one only when it is non-null and its appkey is not blank.
 */
package com.weibo.api.common.wbobject.service;

import cn.galvevio.api.commons.thead.RequestTraceContext;
import cn.galvevio.api.util.ExposureType;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class ObjectParam implements Serializable
{
	private static final long serialVersionUID = -3812576859352688907L;

	private long uid;// 用户uid
	
	private String appkey;//用户appkey
	
	private Integer showCount;//展现计数

	private ExposureType exposureType;//行为来源信息
	
	private boolean htmlEscape;//html是否转义
	
	private boolean isSsigUrl = false;// 是否展示一次性授权资源URL
	
	public ObjectParam(long uid, String appkey)
	{
		this.uid = uid;
		this.appkey = appkey;
	}
	
	
	/**
	 * Shared public mutable instance with uid 0 and an empty appkey; a setter call on it changes
	 * it for every user, and as created isValid rejects it because the appkey is blank.
	 */
	public static ObjectParam defaultParam = new ObjectParam(0, "");

	public long getUid()
	{
		return uid;
	}

	public void setUid(long uid)
	{
		this.uid = uid;
	}

	public String getAppkey()
	{
		return appkey;
	}

	public void setAppkey(String appkey)
	{
		this.appkey = appkey;
	}

	public Integer getShowCount()
	{
		return showCount;
	}

	public void setShowCount(Integer showCount)
	{
		this.showCount = showCount;
	}

	public ExposureType getExposureType()
	{
		return exposureType;
	}

	public void setExposureType(ExposureType exposureType)
	{
		this.exposureType = exposureType;
	}

	public boolean isHtmlEscape()
	{
		return htmlEscape;
	}

	public void setHtmlEscape(boolean htmlEscape)
	{
		this.htmlEscape = htmlEscape;
	}

	public boolean isSsigUrl()
	{
		return isSsigUrl;
	}

	public void setSsigUrl(boolean isSsigUrl)
	{
		this.isSsigUrl = isSsigUrl;
	}

	public boolean isFromMobile()
	{
		// Putting the literal first keeps this false rather than throwing when appkey is null.
		return ("MOBILE_APP_KEY_1".equals(appkey) || "MOBILE_APP_KEY_2".equals(appkey));
	}

	public static ObjectParam getObjectParamByContext(){
		RequestTraceContext context = RequestTraceContext.get();
		// Without a trace context, uid falls back to 0 and appkey to an empty string, the same
		// values as defaultParam but in a new instance.
		long uid = ((context != null) ? context.getUid() : 0);
		String appKey = ((context != null) ? context.getOriginalSource() : "");
		return new ObjectParam(uid, appKey);
	}

	public static boolean isValid(ObjectParam objectParam){
		return (objectParam != null && StringUtils.isNotBlank(objectParam.getAppkey()) );
	}
}

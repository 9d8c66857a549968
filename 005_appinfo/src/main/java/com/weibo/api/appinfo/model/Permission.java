/*
 * Serializable value object that ties an appkey to an intraApilist string and a creation time. The
 * no-argument constructor and the setters let fields be filled one at a time, while the
 * three-argument constructor sets all of them at once.
 */
package com.weibo.api.appinfo.model;

import java.io.Serializable;

public class Permission implements Serializable {
	
	private static final long serialVersionUID = -8783411428334734346L;
	
	private long appkey ;
	
	private String intraApilist;
	
	private long createTime;
	
	public Permission(){
		
	}
	
	public Permission(long appkey,String intraApilist,long createTime){
		this.appkey = appkey;
		this.intraApilist = intraApilist;
		this.createTime = createTime;
	}

	public long getAppkey() {
		return appkey;
	}
	public void setAppkey(long appkey) {
		this.appkey = appkey;
	}
	public String getIntraApilist() {
		return intraApilist;
	}
	public void setIntraApilist(String intraApilist) {
		this.intraApilist = intraApilist;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

}

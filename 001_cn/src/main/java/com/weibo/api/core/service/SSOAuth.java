/*
 * The two constructors split the outcomes. A failure holds only a reason and leaves uid at 0; a
 * success holds the uid, cookies and user info, with reason null. isSuccess tests uid > 0, so a
 * success built with a uid of 0 or less reports failure. toString omits cookies and user info.
 */
package com.weibo.api.core.service;

import java.io.Serializable;
import java.util.Map;

/**
 * 用户名密码认证（SSO）的结果：成功时有uid、登录cookie和SSO返回的信息，失败时有原因
 */
public class SSOAuth implements Serializable {

	private static final long serialVersionUID = 8024364539581196412L;

	private long uid;
	private Map<String, String> cookies;
	private Map<String, String> userInfo;
	private String reason;

	public SSOAuth(String reason) {
		this.reason = reason;
	}

	public SSOAuth(long uid, Map<String, String> cookies, Map<String, String> userInfo) {
		this.uid = uid;
		this.cookies = cookies;
		this.userInfo = userInfo;
	}

	public boolean isSuccess() {
		return uid > 0;
	}

	public long getUid() {
		return uid;
	}

	public Map<String, String> getCookies() {
		return cookies;
	}

	public Map<String, String> getUserInfo() {
		return userInfo;
	}

	public String getReason() {
		return reason;
	}

	@Override
	public String toString() {
		return "SSOAuth{uid:" + uid + ",reason:" + reason + "}";
	}
}

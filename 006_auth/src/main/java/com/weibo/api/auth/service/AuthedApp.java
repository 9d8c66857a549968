/*
 * Value pair of appkey and grant time whose natural order puts the newest grant first.
 */
package com.weibo.api.auth.service;

import java.io.Serializable;

/**
 * 用户授权过的应用：appkey和授权时间（毫秒），按授权时间从新到旧排序
 */
public class AuthedApp implements Comparable<AuthedApp>, Serializable {

	private static final long serialVersionUID = 4217553401283561085L;

	private final String appkey;
	private final long authTime;

	public AuthedApp(String appkey, long authTime) {
		this.appkey = appkey;
		this.authTime = authTime;
	}

	public String getAppkey() {
		return appkey;
	}

	public long getAuthTime() {
		return authTime;
	}

	public int compareTo(AuthedApp o) {
		if (authTime != o.authTime) {
			// Compares the long times instead of subtracting them, since the difference could
			// overflow an int. Equal times fall back to appkey order.
			return authTime > o.authTime ? -1 : 1;
		}
		return appkey.compareTo(o.appkey);
	}

	/**
	 * 同一应用只算一次（多个spi的结果合并时）
	 */
	@Override
	public boolean equals(Object o) {
		// Equality and hash use only the appkey, so a hash set keeps one entry per app whatever
		// its time.
		return o instanceof AuthedApp && appkey.equals(((AuthedApp) o).appkey);
	}

	@Override
	public int hashCode() {
		return appkey.hashCode();
	}
}

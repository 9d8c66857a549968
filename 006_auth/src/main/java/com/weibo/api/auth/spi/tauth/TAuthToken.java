/*
 * Mutable bean for one app's TAuth token row, with the generation time kept as a string.
 */
package com.weibo.api.auth.spi.tauth;

import java.io.Serializable;

/**
 * 一个应用的TAuth token（tauth_token表的一行）：初始token、当前和上一个token、生成日期
 */
public class TAuthToken implements Serializable {

	private static final long serialVersionUID = -3170405946716234473L;

	private long appkey;
	private String initToken;
	private String preToken;
	private String token;
	private String time;

	public long getAppkey() {
		return appkey;
	}

	public void setAppkey(long appkey) {
		this.appkey = appkey;
	}

	public String getInitToken() {
		return initToken;
	}

	public void setInitToken(String initToken) {
		this.initToken = initToken;
	}

	public String getPreToken() {
		return preToken;
	}

	public void setPreToken(String preToken) {
		this.preToken = preToken;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public String toString() {
		// Only appkey and time are printed, so the token strings never show up in toString output.
		return "TAuthToken{appkey:" + appkey + ",time:" + time + "}";
	}
}

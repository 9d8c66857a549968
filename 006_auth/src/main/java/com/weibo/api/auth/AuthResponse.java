/*
 * Immutable result of authentication for the app, uid, IP and auth method, plus a mutable
 * attribute map that later steps fill in. Whether the caller is a visitor is not stored but
 * derived from the vid attribute.
 */
package com.weibo.api.auth;

import com.weibo.api.core.service.MblogAuth;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 认证结果：应用、用户uid、客户端IP、认证方式（spi名）和其他属性。
 * 访客（13位的uid）以固定的主uid返回，真实id在vid属性中。
 */
public class AuthResponse implements Serializable {

	private static final long serialVersionUID = 6652210437794405227L;

	public enum UserType {
		USER, VISITOR
	}

	private final MblogAuth mblogAuth;
	private final long uid;
	private final String ip;
	private final String authedBy;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public AuthResponse(MblogAuth mblogAuth, long uid, String ip, String authedBy) {
		this.mblogAuth = mblogAuth;
		this.uid = uid;
		this.ip = ip;
		this.authedBy = authedBy;
	}

	public MblogAuth getMblogAuth() {
		return mblogAuth;
	}

	public long getUid() {
		return uid;
	}

	public String getIp() {
		return ip;
	}

	public String getAuthedBy() {
		return authedBy;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	/**
	 * 认证出的id（vid）与返回的uid不同时为访客
	 */
	public boolean isVisitor() {
		Object vid = attributes.get("vid");
		// A visitor only when vid is a Long that differs from uid. A missing vid, an equal value,
		// or a vid stored as another type such as Integer all count as a user.
		return vid instanceof Long && ((Long) vid).longValue() != uid;
	}

	public UserType getUserType() {
		return isVisitor() ? UserType.VISITOR : UserType.USER;
	}
}

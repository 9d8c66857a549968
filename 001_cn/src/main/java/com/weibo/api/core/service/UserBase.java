/*
 * Every field is private and set once in the constructor, and there are only getters, so an
 * instance keeps the values it was built with. It is Serializable.
 */
package com.weibo.api.core.service;

import java.io.Serializable;

/**
 * 认证用到的用户基本信息
 */
public class UserBase implements Serializable {

	private static final long serialVersionUID = 3307245710862934462L;

	private long uid;
	private String screenName;
	private String domain;
	private long createAt;
	private String profileImageUrl;

	public UserBase(long uid, String screenName, String domain, long createAt, String profileImageUrl) {
		this.uid = uid;
		this.screenName = screenName;
		this.domain = domain;
		this.createAt = createAt;
		this.profileImageUrl = profileImageUrl;
	}

	public long getUid() {
		return uid;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getDomain() {
		return domain;
	}

	public long getCreateAt() {
		return createAt;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}
}

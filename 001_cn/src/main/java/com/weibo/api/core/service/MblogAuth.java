/*
 * Holds an app's fixed fields plus a free-form property map. The derived checks for published
 * status, test users, app type and logo read the status, the developer and that map. getProperties
 * returns the live map, so changes through it reach this object. toString leaves out the secret,
 * url, logo and properties.
 */
package com.weibo.api.core.service;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 应用（appkey）信息：id、key、密钥、状态、开发者，其余信息放在properties中
 */
public class MblogAuth implements Serializable {

	private static final long serialVersionUID = -2935106738437362817L;

	private static final String DEFAULT_LOGO = "http://img.example/miniblog2style/images/developer/default_50.gif";

	/** 审核通过（发布）的应用状态 */
	public static final int APP_STATUS_PUBLISH = 1;

	/** 游戏应用、轻应用的app_type */
	public static final String APP_TYPE_GAME = "3";
	public static final String APP_TYPE_LIGHT = "12";

	private int app_id;
	private String app_key;
	private String app_secret;
	private String app_name;
	private String app_url;
	private String app_logo;
	private int app_status;
	private int datatype = 1;
	private long developer;
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public MblogAuth() {
	}

	public MblogAuth(int app_id, String app_key) {
		this.app_id = app_id;
		this.app_key = app_key;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	/**
	 * 属性值为数字或数字串时返回其值，否则返回defaultValue
	 */
	public long getPropertyAsLong(String name, long defaultValue) {
		Object value = properties.get(name);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value != null) {
			try {
				return Long.parseLong(value.toString().trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * 审核通过的应用
	 */
	public boolean isPublish() {
		return app_status == APP_STATUS_PUBLISH;
	}

	/**
	 * 开发者本人和应用的测试用户（openapi_test_user）
	 */
	public boolean isTestUser(long uid) {
		// A uid of 0 or below is never a test user, even when the developer field is still its
		// default 0.
		if (uid <= 0) {
			return false;
		}
		if (uid == developer) {
			return true;
		}
		Object testUids = properties.get("openapi_test_user");
		if (testUids instanceof Collection) {
			// contains compares against the boxed Long uid, so a collection holding Integer ids
			// does not match.
			return ((Collection<?>) testUids).contains(uid);
		}
		return false;
	}

	public boolean isGameApp() {
		// A missing app_type becomes the string "null" and so never matches. The value is trimmed,
		// so " 3 " or the number 3 both count as a game app.
		return APP_TYPE_GAME.equals(StringUtils.trimToNull(String.valueOf(properties.get("app_type"))));
	}

	public boolean isLightApp() {
		return APP_TYPE_LIGHT.equals(StringUtils.trimToNull(String.valueOf(properties.get("app_type"))));
	}

	/**
	 * Copies the id, name and url into a new PostSource on each call.
	 */
	public PostSource toPostSource() {
		return new PostSource(app_id, app_name, app_url);
	}

	public int getApp_id() {
		return app_id;
	}

	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}

	public String getApp_key() {
		return app_key;
	}

	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}

	public String getApp_secret() {
		return app_secret;
	}

	public void setApp_secret(String app_secret) {
		this.app_secret = app_secret;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getApp_url() {
		return app_url;
	}

	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}

	/**
	 * 未发布的应用和非http的logo都用默认logo
	 */
	public String getApp_logo() {
		if (isPublish() && app_logo != null && app_logo.startsWith("http://")) {
			return app_logo;
		}
		return DEFAULT_LOGO;
	}

	public void setApp_logo(String app_logo) {
		this.app_logo = app_logo;
	}

	public int getApp_status() {
		return app_status;
	}

	public void setApp_status(int app_status) {
		this.app_status = app_status;
	}

	public int getDatatype() {
		return datatype;
	}

	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}

	public long getDeveloper() {
		return developer;
	}

	public void setDeveloper(long developer) {
		this.developer = developer;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("MblogAuth{app_id:").append(app_id);
		sb.append(",app_key:").append(app_key);
		sb.append(",app_name:").append(app_name);
		sb.append(",app_status:").append(app_status);
		sb.append(",datatype:").append(datatype);
		sb.append(",developer:").append(developer);
		sb.append("}");
		return sb.toString();
	}
}

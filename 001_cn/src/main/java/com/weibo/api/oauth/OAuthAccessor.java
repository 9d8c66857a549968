/*
 * Serializable record of one grant: its consumer, the access token and its secret, the user id,
 * the grant time and lifetime, and a map of named extra properties. SimpleOAuthValidator reads the
 * lifetime, the consumer key and the secrets from it.
 */
package com.weibo.api.oauth;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个授权：应用、access token及其密钥、授权用户uid、授权时间和有效期（秒）
 */
public class OAuthAccessor implements Serializable {

	private static final long serialVersionUID = 5590788443138352999L;

	public final OAuthConsumer consumer;
	public String accessToken;
	public String tokenSecret;

	private long uid;
	/**
	 * Lifetime in seconds counted from creatAt; 0 or less means expiry is not checked.
	 */
	private long expiresIn;
	private Date creatAt;
	/**
	 * A HashMap with no locking; its values must themselves be serializable for the accessor to
	 * serialize.
	 */
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public OAuthAccessor(OAuthConsumer consumer) {
		this.consumer = consumer;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}

	public Date getCreatAt() {
		return creatAt;
	}

	public void setCreatAt(Date creatAt) {
		this.creatAt = creatAt;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}
}

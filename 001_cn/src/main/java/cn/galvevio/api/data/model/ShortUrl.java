/*
 * Holds a short url, the long url it stands for, the uid that made it and the creation time, and
 * renders them as a JSON string for output.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.io.Serializable;

/**
 * 短链: a short url made by uid for a long url, at createdAt (ms).
 */
public class ShortUrl implements Serializable {

	private static final long serialVersionUID = -4601468017290651123L;

	private String urlShort;

	private String urlLong;

	private long uid;

	private long createdAt;

	public ShortUrl(String urlShort, String urlLong, long uid, long createdAt) {
		this.urlShort = urlShort;
		this.urlLong = urlLong;
		this.uid = uid;
		this.createdAt = createdAt;
	}

	/**
	 * The fields are written under snake_case keys in a fixed order. createdAt goes out as the raw
	 * number kept in the field, not as a formatted date.
	 */
	public String toJsonString() {
		JsonBuilder jb = new JsonBuilder();
		jb.append("url_short", urlShort);
		jb.append("url_long", urlLong);
		jb.append("uid", uid);
		jb.append("created_at", createdAt);
		return jb.flip().toString();
	}

	public String getUrlShort() {
		return urlShort;
	}

	public String getUrlLong() {
		return urlLong;
	}

	public long getUid() {
		return uid;
	}

	public long getCreatedAt() {
		return createdAt;
	}
}

/*
 * Immutable value for one authentication tag of a user. The uid and tag name identify the entry in
 * the user's hash. Count, ratio and importance travel only inside the JSON from inf2Json, and
 * ratio and importance have no getters.
 */
package cn.galvevio.api.user.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.io.Serializable;

/**
 * 用户的认证标签，按 uid 存在一个 hash 里，field 为标签名，value 为 inf2Json 的 JSON
 */
public class UserAuthTag implements Serializable {

	private static final long serialVersionUID = 4150318526519870651L;

	private final long uid;

	private final String tname;

	private final int count;

	private final String ratio;

	private final String importance;

	public UserAuthTag(long uid, String tname, int count, String ratio, String importance) {
		this.uid = uid;
		this.tname = tname;
		this.count = count;
		this.ratio = ratio;
		this.importance = importance;
	}

	public long getUid() {
		return uid;
	}

	public String getTname() {
		return tname;
	}

	public int getCount() {
		return count;
	}

	/**
	 * 存储用的 JSON，例如 {"count":3,"ratio":"0.5","importance":"1"}；标签名和 uid 不在其中
	 */
	public String inf2Json() {
		JsonBuilder jb = new JsonBuilder();
		jb.append("count", count);
		jb.append("ratio", ratio);
		jb.append("importance", importance);
		return jb.flip().toString();
	}

	/**
	 * The inf2Json output follows the uid and tag name, so all five values appear in the text.
	 */
	@Override
	public String toString() {
		return "UserAuthTag [uid=" + uid + ", tname=" + tname + ", " + inf2Json() + "]";
	}
}

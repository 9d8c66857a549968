/*
 * Holds two sets of uids parsed from comma-separated settings and answers membership checks
 * against the author list and the audience list.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.commons.util.Util;

import java.util.HashSet;
import java.util.Set;

/**
 * 高亮曝光不限次数的用户：作者白名单(其微博的高亮词不计入看者的次数)与看者白名单，
 * 由设置给出，以逗号分隔的uid。
 */
public class StatusContentHighlightWhitelistService {

	/**
	 * Setters replace the whole set and the field is volatile, so a check sees either the old set
	 * or the new one, never a half-built set.
	 */
	private volatile Set<Long> authorWhitelist = new HashSet<Long>();

	private volatile Set<Long> audienceWhitelist = new HashSet<Long>();

	public boolean isUserInAuthorWhitelist(long uid) {
		return authorWhitelist.contains(uid);
	}

	public boolean isUserInAudienceWhitelist(long uid) {
		return audienceWhitelist.contains(uid);
	}

	public void setAuthorWhitelist(String uids) {
		this.authorWhitelist = parse(uids);
	}

	public void setAudienceWhitelist(String uids) {
		this.audienceWhitelist = parse(uids);
	}

	private static Set<Long> parse(String uids) {
		Set<Long> set = new HashSet<Long>();
		if (uids != null) {
			for (String uid : uids.split(",")) {
				// Entries are trimmed and non-positive results are dropped; for example " 100,
				// 200" yields {100, 200}, and a null setting yields an empty set.
				long value = Util.convertLong(uid.trim());
				if (value > 0) {
					set.add(value);
				}
			}
		}
		return set;
	}
}

/*
 * Holds one user's level and marketing values, with -1 meaning not set, and parses the
 * whole-record text stored in Redis into that form.
 */
package com.weibo.userattrbank.core.model;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.userattrbank.core.enums.UserAttrType;

public class UserAttr {
	private long userid;
	private int level = -1;
	private int marketing = -1;

	/**
	 * Returns -1 for null or for any type that has no field here.
	 */
	public int getAttr(UserAttrType userAttrType) {
		if (userAttrType == null) {
			return -1;
		}
		if (UserAttrType.Level.equals(userAttrType)) {
			return level;
		} else if (UserAttrType.Marketing.equals(userAttrType)) {
			return marketing;
		} else {
			return -1;
		}
	}

	/**
	 * Returns null for null or empty text, for an odd number of parts, and for a number that fails
	 * to parse.
	 */
	public static UserAttr buildFromRedisStr(long userid, String redisStr) {
		if (redisStr == null || "".equals(redisStr)) {
			return null;
		}
		UserAttr userAttr = new UserAttr();
		// level:0,marketing:1
		String[] array = redisStr.split(":|,");
		int length = array.length;
		// Length 0 comes from text made only of separators, such as ":", because split drops
		// trailing empty parts. An odd count, such as the one from "level:0,marketing", also gives
		// null.
		if (length == 0 || length % 2 != 0) {
			return null;
		}
		try {
			// Parts are read by position: level only from the first pair and marketing only from
			// the second, so "marketing:1" alone sets neither field.
			if (UserAttrType.Level.getType().equals(array[0])) {
				userAttr.setLevel(Integer.valueOf(array[1]));
			}
			// A two-part record such as "level:3" has no marketing part, so marketing
			// keeps its default of -1.
			if (length > 2 && UserAttrType.Marketing.getType().equals(array[2])) {
				userAttr.setMarketing(Integer.valueOf(array[3]));
			}
		} catch (Exception e) {
			ApiLogger.error(new StringBuilder(" userattrbank buildFromRedisStr error:").append(redisStr).toString());
			return null;
		}
		return userAttr;
	}

	public UserAttr() {

	}

	public UserAttr(long userid, int level, int marketing) {
		this.userid = userid;
		this.level = level;
		this.marketing = marketing;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public int getLevel() {
		return level;
	}

	public int getMarketing() {
		return marketing;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setMarketing(int marketing) {
		this.marketing = marketing;
	}

	@Override
	public boolean equals(Object object) {
		if (object == null || !(object instanceof UserAttr)) {
			return false;
		}
		UserAttr other = (UserAttr) object;
		// Equal only when userid, level and marketing all match.
		if (this.getUserid() == other.getUserid() && this.getLevel() == other.getLevel()
				&& this.getMarketing() == other.getMarketing()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// Output such as "userid:5,level:1,marketing:2" starts with userid, so it is not in the
		// layout buildFromRedisStr reads.
		return new StringBuilder("userid:").append(userid).append(",level:").append(level).append(",marketing:")
				.append(marketing).toString();
	}

}

/*
 * Lists the kinds of user attribute and maps their text codes back to constants; the codes also
 * serve as key suffixes in Redis.
 */
package com.weibo.userattrbank.core.enums;

import java.util.HashSet;
import java.util.Set;

public enum UserAttrType {

	// 用户质量
	Level("level", "用户质量类型"),
	// 营销属性
	Marketing("marketing", "营销性质标识");

	private String type;
	private String desc;

	private UserAttrType(String type, String desc) {
		this.type = type;
		this.desc = desc;
	}

	public static UserAttrType getByType(String type) {
		// Linear scan by exact, case-sensitive match; returns null for unknown or null input.
		for (UserAttrType userAttrType : values()) {
			if (userAttrType.getType().equals(type)) {
				return userAttrType;
			}
		}
		return null;
	}

	public static Set<UserAttrType> getByTypes(String types) {
		if (types != null && !"".equals(types)) {
			// Parts are not trimmed, so "level, marketing" matches only Level. Unknown codes are
			// dropped, so "level,foo" gives {Level}, and repeated codes collapse in the set.
			String[] strArray = types.split(",");
			HashSet<UserAttrType> hashSet = new HashSet<UserAttrType>();
			for (String type : strArray) {
				UserAttrType userAttrType = getByType(type);
				if (userAttrType != null) {
					hashSet.add(userAttrType);
				}
			}
			return hashSet;
		} else {
			return new HashSet<UserAttrType>();
		}
	}

	public String getType() {
		return type;
	}

	/**
	 * Changes the code on the shared constant, so every key built afterwards uses the new code.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}

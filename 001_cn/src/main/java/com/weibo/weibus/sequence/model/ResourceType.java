/*
 * Three backend resource kinds, each carrying a short code that serves as its text form.
 */
package com.weibo.weibus.sequence.model;

public enum ResourceType {
	mysql("ms"), redis("rs"), memcached("mc");

	private String shortName;

	private ResourceType(String shortName) {
		this.shortName = shortName;
	}

	public String toString() {
		return shortName;
	}

	/**
	 * Matches the short code, not the constant name: "rs" gives redis, while "redis" gives null.
	 */
	public static ResourceType get(String type) {
		if (type != null) {
			if (type.equalsIgnoreCase(mysql.toString())) {
				return mysql;
			}
			if (type.equalsIgnoreCase(redis.toString())) {
				return redis;
			}
			if (type.equalsIgnoreCase(memcached.toString())) {
				return memcached;
			}
		}
		return null;
	}
}

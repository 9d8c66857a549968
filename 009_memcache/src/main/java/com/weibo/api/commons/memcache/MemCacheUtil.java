/*
 * Static helpers for building cache keys, plus the shared CAS retry limit.
 */
package com.weibo.api.commons.memcache;

import cn.galvevio.api.commons.util.ApiLogger;

/**
 * 缓存key和cas重试的公共方法。
 */
public final class MemCacheUtil {

	/**
	 * cas失败后的最多尝试次数
	 */
	public static int CAS_TIME = 5;

	/**
	 * Private so the class cannot be instantiated.
	 */
	private MemCacheUtil() {
	}

	/**
	 * 拼接缓存key：rawKey + "." + suffix，如("123", "ulc") -> "123.ulc"；suffix已以"."开头时不再加点。
	 */
	public static String toKey(String rawKey, String suffix) {
		// Null or empty suffix returns rawKey as is.
		if (suffix == null || suffix.length() == 0) {
			return rawKey;
		}
		// ("123", ".ulc") gives "123.ulc", not "123..ulc".
		if (suffix.charAt(0) == '.') {
			return rawKey + suffix;
		}
		return new StringBuilder(rawKey.length() + suffix.length() + 1).append(rawKey).append('.').append(suffix)
				.toString();
	}

	public static boolean isDebugEnabled() {
		return ApiLogger.isDebugEnabled();
	}
}

/*
 * Builds and parses versioned OAuth2 tokens whose prefix and first two dot-separated fields carry
 * the uid and appkey in base 36.
 */
package com.weibo.api.auth.spi.oauth2;

import java.security.SecureRandom;

/**
 * 带版本的OAuth2 access token："2.00" + uid(36进制) + "." + appkey(36进制) + "." + 随机串，
 * 由token本身可得到uid和appkey（uid决定分库）。
 */
public class OAuth2TokenStrategy {

	public static final String OAUTH2_KEN_VERSION = "2.00";

	private static final SecureRandom RANDOM = new SecureRandom();

	public static String generateToken(long uid, long appkey) {
		StringBuilder sb = new StringBuilder(OAUTH2_KEN_VERSION);
		sb.append(Long.toString(uid, 36)).append('.').append(Long.toString(appkey, 36)).append('.');
		// Masking the sign bit keeps the random part non-negative, so it never adds a minus sign.
		// For example, uid 36 and appkey 37 give 2.0010.11. followed by that part.
		sb.append(Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36));
		return sb.toString();
	}

	/**
	 * @return {uid, appkey}；不是带版本的token或格式不对时为null
	 */
	public static long[] getUidAndAppkeyByToken(String token) {
		if (token == null || !token.startsWith(OAUTH2_KEN_VERSION)) {
			return null;
		}
		String[] parts = token.substring(OAUTH2_KEN_VERSION.length()).split("\\.");
		if (parts.length != 3) {
			return null;
		}
		try {
			long uid = Long.parseLong(parts[0], 36);
			long appkey = Long.parseLong(parts[1], 36);
			// Zero and negative ids are rejected, even though base-36 parsing accepts a minus
			// sign. The random third field is not checked.
			if (uid <= 0 || appkey <= 0) {
				return null;
			}
			return new long[] { uid, appkey };
		} catch (NumberFormatException e) {
			return null;
		}
	}
}

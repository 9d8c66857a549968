package com.weibo.api.auth.spi.cookie;

import com.weibo.platform.commons.conf.ConfigLoaderFactory;

import org.apache.commons.codec.binary.Base64;

/**
 * The Base64 of the SUBP cookie: the standard scheme over an alphabet of 64 characters per key version. The
 * alphabets are the cookie issuer's (the sign-in service); they are settings, auth.subp.base64.v&lt;version&gt;, and
 * none ships, so without them a SUBP cookie doesn't decode (SubCookieAuth goes on without its login info).
 */
public class SubpCookieBase64 {

	private static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Shared by all threads. decode reads it at call time to pick the alphabet, so set it before
	 * decoding.
	 */
	private static volatile int keyversion;

	public static void setkeyversion(int version) {
		keyversion = version;
	}

	public static byte[] decode(String data) {
		String alphabet = ConfigLoaderFactory.getConfigLoader().getProperty("auth.subp.base64.v" + keyversion);
		if (alphabet == null || alphabet.length() != 64) {
			throw new IllegalStateException("no SUBP cookie alphabet for key version " + keyversion);
		}
		StringBuilder standard = new StringBuilder(data.length());
		for (char c : data.toCharArray()) {
			// A character's position in the cookie alphabet maps to the character at the same
			// position in the standard one; '=' padding passes through unchanged.
			int i = alphabet.indexOf(c);
			if (i >= 0) {
				standard.append(STANDARD.charAt(i));
			} else if (c == '=') {
				standard.append(c);
			} else {
				// Any other character, including whitespace or line breaks, rejects the whole
				// cookie.
				throw new IllegalArgumentException("not a SUBP cookie character: " + c);
			}
		}
		return Base64.decodeBase64(standard.toString());
	}
}

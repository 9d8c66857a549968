package cn.galvevio.api.commons.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，结果为32位小写十六进制。
 */
public class MD5Utils {

	public static String md5(byte[] bytes) {
		try {
			// Each call gets its own MessageDigest, since instances keep state between updates.
			return Util.encodeHex(MessageDigest.getInstance("MD5").digest(bytes));
		} catch (NoSuchAlgorithmException e) {
			// every JRE has MD5
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The text is digested as UTF-8.
	 */
	public static String md5(String text) {
		// Null text throws NullPointerException.
		return md5(text.getBytes(StandardCharsets.UTF_8));
	}
}

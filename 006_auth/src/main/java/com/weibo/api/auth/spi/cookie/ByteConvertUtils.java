/*
 * Converts cookie bytes to an int and to chars, and converts hex text to bytes.
 */
package com.weibo.api.auth.spi.cookie;

/**
 * cookie字段的字节转换（大端）
 */
public class ByteConvertUtils {

	/**
	 * 4个字节（大端）转为int
	 */
	public static int from4ByteArray(byte[] bytes) {
		// The & 0xff stops sign extension; for example, bytes 01 02 03 04 give 16909060. The array
		// needs at least four bytes, and any extra bytes are ignored.
		return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
	}

	/**
	 * 不足4个字节时每个字节当作一个字符
	 */
	public static char[] fromLess4ByteArray(byte[] bytes) {
		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			chars[i] = (char) (bytes[i] & 0xff);
		}
		return chars;
	}

	/** 非十六进制（如未配置的密钥占位）时为null */
	public static byte[] hexStringToBytes(String hex) {
		// Accepts only an even count of hex digits after trimming; for example, "0aFF" gives {10,
		// -1}.
		if (hex == null || !hex.trim().matches("([0-9a-fA-F]{2})+")) {
			return null;
		}
		hex = hex.trim();
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}

// Stand-in for the RPC framework's StringTools: a small working replacement written from the project's callers.
package com.weibo.api.motan.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringTools {

	private static final String CHARSET = "UTF-8";

	/**
	 * URL-encodes value as UTF-8; null gives "".
	 */
	public static String urlEncode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Decodes what urlEncode wrote; null gives "".
	 */
	public static String urlDecode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLDecoder.decode(value, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

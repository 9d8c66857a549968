package com.weibo.api.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import cn.galvevio.api.commons.util.ApiLogger;

public class URLEncodeUtils {

	/**
	 * 以UTF-8编码；null返回null
	 */
	public static String encodeURL(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			ApiLogger.error("encodeURL error:" + value, e);
			return value;
		}
	}
}

package com.weibo.api.util;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 输出到XML、JavaScript（JSON、JSONP）中的文本转义
 */
public class EscapeUtils {

	/** JSONP的callback：由字母、数字、_、$和.组成，不以数字开头 */
	private static final Pattern JS_CALLBACK = Pattern.compile("^[a-zA-Z_$][a-zA-Z0-9_$.]{0,127}$");

	public static String escapeXml(String text) {
		return StringEscapeUtils.escapeXml(text);
	}

	/**
	 * 用于JSON字符串中的文本：'不转义（\'在JSON中不合法）
	 */
	public static String escapeJavaScript(String text) {
		return org.apache.commons.lang3.StringEscapeUtils.escapeJson(text);
	}

	public static boolean isValidateJsCallback(String callback) {
		return callback != null && JS_CALLBACK.matcher(callback).matches();
	}
}

/*
 * Static pass-through to ApiLogger that adds no prefix and does no filtering; isDebugEnabled lets
 * callers skip building debug text.
 */
package com.weibo.weibus.utils;

import cn.galvevio.api.commons.util.ApiLogger;

/**
 * 消息总线的日志，写入程序日志（ApiLogger）。
 */
public class WeibusLogger {

	public static boolean isDebugEnabled() {
		return ApiLogger.isDebugEnabled();
	}

	/**
	 * Unlike VintageLogger.debug, this method does no level check of its own.
	 */
	public static void debug(CharSequence msg) {
		ApiLogger.debug(msg);
	}

	public static void info(CharSequence msg) {
		ApiLogger.info(msg);
	}

	public static void warn(CharSequence msg) {
		ApiLogger.warn(msg);
	}

	public static void warn(CharSequence msg, Throwable e) {
		ApiLogger.warn(msg, e);
	}

	public static void error(CharSequence msg) {
		ApiLogger.error(msg);
	}

	public static void error(CharSequence msg, Throwable e) {
		ApiLogger.error(msg, e);
	}
}

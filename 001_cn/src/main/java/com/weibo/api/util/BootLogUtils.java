/*
 * Prefixes startup messages with [BOOT] and logs them at warn or error level.
 */
package com.weibo.api.util;

import cn.galvevio.api.commons.util.ApiLogger;

/**
 * 启动（初始化资源、过滤器）时的日志
 */
public class BootLogUtils {

	public static void warn(String msg) {
		ApiLogger.warn("[BOOT] " + msg);
	}

	public static void warn(String format, Object... args) {
		// String.format throws when the format doesn't match its arguments.
		warn(String.format(format, args));
	}

	public static void error(String msg) {
		ApiLogger.error("[BOOT] " + msg);
	}
}

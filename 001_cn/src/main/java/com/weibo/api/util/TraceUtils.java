package com.weibo.api.util;

import cn.galvevio.api.commons.util.ApiLogger;

/**
 * 请求处理过程的跟踪日志，日志级别为TRACE时打开
 */
public class TraceUtils {

	public static boolean isTraceEnable() {
		return ApiLogger.isTraceEnabled();
	}

	public static void trace(String msg) {
		ApiLogger.trace("[TRACE] " + Thread.currentThread().getName() + " " + msg);
	}
}

// Stand-in for the RPC framework's LoggerUtil: a small working replacement written from the project's callers.
package com.weibo.api.motan.util;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * The framework's log calls, handed on to ApiLogger. With arguments the message is a
 * String.format pattern (%s, %d); a message without arguments is written as it is.
 */
public class LoggerUtil {

	public static void info(String msg) {
		ApiLogger.info(msg);
	}

	/**
	 * This stub formats with String.format; the framework's LoggerUtil takes SLF4J-style {}
	 * placeholders, which stay unfilled here.
	 */
	public static void info(String format, Object... args) {
		ApiLogger.info(format(format, args));
	}

	public static void warn(String msg) {
		ApiLogger.warn(msg);
	}

	public static void warn(String format, Object... args) {
		ApiLogger.warn(format(format, args));
	}

	public static void warn(String msg, Throwable e) {
		ApiLogger.warn(msg, e);
	}

	public static void error(String msg, Throwable e) {
		ApiLogger.error(msg, e);
	}

	/**
	 * One access line per call (fields joined by '|').
	 */
	public static void accessLog(String msg) {
		ApiLogger.info(msg);
	}

	private static String format(String format, Object[] args) {
		if (args == null || args.length == 0) {
			return format;
		}
		try {
			return String.format(format, args);
		} catch (IllegalFormatException e) {
			// 格式串与参数不符时原样输出，不丢日志
			return format + " " + Arrays.toString(args);
		}
	}
}

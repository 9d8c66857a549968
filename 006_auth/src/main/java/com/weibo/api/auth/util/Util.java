/*
 * Parses a local-time date string into seconds since the epoch.
 */
package com.weibo.api.auth.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 认证用到的日期转换
 */
public class Util {

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * "yyyy-MM-dd HH:mm:ss"（本地时区）转为秒级时间戳
	 */
	public static int convertDataStrToTimeStamp(String date) throws ParseException {
		// A new SimpleDateFormat is made per call because that class is not thread-safe. Seconds
		// beyond int range wrap in the cast.
		return (int) (new SimpleDateFormat(DATE_FORMAT).parse(date.trim()).getTime() / 1000);
	}
}

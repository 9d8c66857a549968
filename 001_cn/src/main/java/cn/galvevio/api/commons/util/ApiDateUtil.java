package cn.galvevio.api.commons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * "yyyy-MM-dd HH:mm:ss"格式的日期转换，使用本机时区。
 */
public class ApiDateUtil {

	/**
	 * The pattern has no zone, so text and Date are converted in the JVM default time zone.
	 */
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Null gives null.
	 */
	public static String formateDateTime(Date date) {
		if (date == null) {
			return null;
		}
		return newFormat().format(date);
	}

	/**
	 * Blank or unparseable text gives defaultDate.
	 */
	public static Date parseDateTime(String text, Date defaultDate) {
		if (text == null || text.trim().length() == 0) {
			return defaultDate;
		}
		try {
			return newFormat().parse(text.trim());
		} catch (ParseException e) {
			ApiLogger.debug("ApiDateUtil: unparseable date time " + text);
			return defaultDate;
		}
	}

	/**
	 * A new formatter per call, since SimpleDateFormat is not thread-safe.
	 */
	private static SimpleDateFormat newFormat() {
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN);
		// Strict parsing: "2011-02-30 10:00:00" is rejected and gives defaultDate instead of
		// rolling over into March.
		format.setLenient(false);
		return format;
	}
}

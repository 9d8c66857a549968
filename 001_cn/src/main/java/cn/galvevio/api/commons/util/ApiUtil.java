package cn.galvevio.api.commons.util;

import java.nio.charset.StandardCharsets;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ThreadLocalRandom;
import java.util.zip.CRC32;

/**
 * 接口层公用工具：分库分表hash、接口时间格式、数组转换等。
 */
public class ApiUtil {

	/**
	 * Set to true by the status flag filters when a status was hidden by its visibility setting.
	 */
	public static final ThreadLocal<Boolean> hasVisible = new ThreadLocal<Boolean>();

	/**
	 * created_at format of the API output, e.g. "Tue May 31 17:46:55 +0800 2011".
	 */
	private static final String API_DATE_PATTERN = "EEE MMM dd HH:mm:ss Z yyyy";
	private static final TimeZone API_TIME_ZONE = TimeZone.getTimeZone("GMT+8:00");

	/**
	 * SimpleDateFormat is not thread-safe, so each thread keeps its own. English names and the
	 * fixed +0800 zone keep the output the same whatever the server locale and zone are.
	 */
	private static final ThreadLocal<SimpleDateFormat> apiDateFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			SimpleDateFormat format = new SimpleDateFormat(API_DATE_PATTERN, new DateFormatSymbols(Locale.ENGLISH));
			format.setTimeZone(API_TIME_ZONE);
			return format;
		}
	};

	/**
	 * Formats date in the API created_at format; a null date gives defaultValue.
	 */
	public static String formatDate(Date date, String defaultValue) {
		if (date == null) {
			return defaultValue;
		}
		return apiDateFormat.get().format(date);
	}

	/**
	 * Parses text in the format formatDate writes; blank or unparseable text gives defaultValue.
	 */
	public static Date parseDate(String text, Date defaultValue) {
		if (text == null || text.trim().length() == 0) {
			return defaultValue;
		}
		try {
			return apiDateFormat.get().parse(text.trim());
		} catch (ParseException e) {
			ApiLogger.debug("ApiUtil: unparseable date " + text);
			return defaultValue;
		}
	}

	/**
	 * CRC32 of the UTF-8 bytes of text, from 0 to 2^32-1.
	 */
	public static long getCrc32(String text) {
		CRC32 crc = new CRC32();
		// Fixed UTF-8 bytes, so the hash does not depend on the platform charset.
		crc.update(text.getBytes(StandardCharsets.UTF_8));
		return crc.getValue();
	}

	/**
	 * 分库分表hash：the CRC32 of the decimal id modulo splitCount, from 0 to splitCount-1. The same
	 * id always gives the same bucket.
	 */
	public static int getHash4split(long id, int splitCount) {
		// CRC32 is never negative, so for a positive splitCount the bucket lies from 0 to
		// splitCount-1. A splitCount of 0 throws ArithmeticException.
		return (int) (getCrc32(String.valueOf(id)) % splitCount);
	}

	/**
	 * The getHash4split bucket as a table suffix: lower-case hex, at least two digits, so bucket 37
	 * gives "25" and bucket 3 gives "03".
	 */
	public static String getAttentionHash(long id, int tableCount) {
		String hex = Integer.toHexString(getHash4split(id, tableCount));
		// toHexString does no padding, so buckets 0 to 15 get a leading 0. Buckets from 256 up
		// give three digits.
		return hex.length() == 1 ? "0" + hex : hex;
	}

	/**
	 * Midnight of the first day of the month monthOffset months from now (0 is this month, -1 the
	 * previous one), in the local time zone.
	 */
	public static Date getFirstDayInMonth(int monthOffset) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// add carries across years: offset -1 in January gives the first of December of the
		// previous year.
		c.add(Calendar.MONTH, monthOffset);
		return c.getTime();
	}

	/**
	 * A random number from 0 to bound-1.
	 */
	public static int nextInt(int bound) {
		// bound must be positive, otherwise IllegalArgumentException.
		return ThreadLocalRandom.current().nextInt(bound);
	}

	/**
	 * Sleeps without throwing; an interrupt ends the sleep early and is kept on the thread.
	 */
	public static void safeSleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Catching InterruptedException clears the flag, so it is set again for callers
			// further up the stack.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Null gives an empty array.
	 */
	public static long[] toLongArr(List<Long> list) {
		return ArrayUtil.toLongArr(list);
	}

	/**
	 * Each piece is trimmed and parsed; one that is not a number throws NumberFormatException.
	 * Null gives an empty array.
	 */
	public static Long[] toLongArr(String[] strs) {
		if (strs == null) {
			return new Long[0];
		}
		Long[] result = new Long[strs.length];
		for (int i = 0; i < strs.length; i++) {
			// A null element throws NullPointerException at trim().
			result[i] = Long.valueOf(strs[i].trim());
		}
		return result;
	}

	/**
	 * Like toLongArr(String[]), into primitive longs.
	 */
	public static long[] toRawLongArr(String[] strs) {
		return ArrayUtil.toRawLongArr(strs);
	}
}

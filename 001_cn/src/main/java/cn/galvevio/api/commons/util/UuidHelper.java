package cn.galvevio.api.commons.util;

import java.util.Date;

/**
 * 平台64位id（uuid）的解析工具。
 * <p>
 * Layout, from the high bits down: seconds since 515483463 (epoch seconds) from bit 22, the idc in
 * bits 18-21 and a per-second sequence in bits 0-17. The offset puts id 3000000000000000 at
 * 2009-01-01 00:00:00 GMT+8, the start of the uuid era, so ids of those years are 16 digits
 * starting with 3 or 4. UuidFactory issues ids in this layout.
 */
public class UuidHelper {

	/**
	 * Epoch seconds of time number 0.
	 */
	static final long START_SECONDS = 515483463L;
	/**
	 * The time number starts at this bit; idc and sequence fill the bits below.
	 */
	static final int TIME_SHIFT = 22;

	/**
	 * Smallest valid id, 2009-01-01 00:00:00 GMT+8.
	 */
	private static final long MIN_VALID_ID = 3000000000000000L;
	/**
	 * Valid ids stay below 17 digits; 17-digit numbers are old mids.
	 */
	private static final long MAX_VALID_ID = 10000000000000000L;

	/**
	 * Status ids from here on (2011-08-04) were issued after the uuid change, so the id is also
	 * the status mid.
	 */
	private static final long STATUS_UUID_UPDATE_ID = 3342551165659097L;
	/**
	 * Comment ids above this one (2011-10-01) are their own mid.
	 */
	private static final long COMMENT_MID_UPDATE_ID = 3363475029491717L;

	/**
	 * The time number of the id: seconds since START_SECONDS.
	 */
	public static long getTimeNumberFromId(long id) {
		// The shift drops idc and sequence, so 3000000000000000 >> 22 gives 715255737.
		return id >> TIME_SHIFT;
	}

	/**
	 * 获取id的创建时间（秒）
	 */
	public static long getTimeFromId(long id) {
		// 715255737 + 515483463 = 1230739200, which is 2009-01-01 00:00:00 GMT+8.
		return getTimeNumberFromId(id) + START_SECONDS;
	}

	public static Date getDateFromId(long id) {
		return new Date(getTimeFromId(id) * 1000L);
	}

	/**
	 * The smallest id of the second that holds date, so every id created at or after date is at
	 * least this value.
	 */
	public static long getIdByDate(Date date) {
		// Milliseconds are cut to whole seconds. For 2009-01-01 00:00:00 GMT+8 this gives
		// 2999999998722048, the start of the second that holds MIN_VALID_ID. Dates before
		// START_SECONDS give negative ids.
		return (date.getTime() / 1000L - START_SECONDS) << TIME_SHIFT;
	}

	/**
	 * True for 16-digit ids from 3000000000000000 on, the range that carries a time.
	 */
	public static boolean isValidId(long id) {
		return id >= MIN_VALID_ID && id < MAX_VALID_ID;
	}

	public static boolean isValidId(Long id) {
		return id != null && isValidId(id.longValue());
	}

	/**
	 * 微博id是否为uuid改造之后生成的（此时id与mid相同）
	 */
	public static boolean isUuidAfterUpdate(long id) {
		// STATUS_UUID_UPDATE_ID is above MIN_VALID_ID, so isValidId only adds the 17-digit upper
		// bound here.
		return isValidId(id) && id >= STATUS_UUID_UPDATE_ID;
	}

	public static boolean isUuidAfterUpdate(Long id) {
		return id != null && isUuidAfterUpdate(id.longValue());
	}

	/**
	 * 评论id是否为uuid改造之后生成的（此时id与mid相同）
	 */
	public static boolean isCommentMidAfterUpdate(long id) {
		// Strictly greater: COMMENT_MID_UPDATE_ID itself is not counted, unlike the status check,
		// which uses >=.
		return isValidId(id) && id > COMMENT_MID_UPDATE_ID;
	}
}

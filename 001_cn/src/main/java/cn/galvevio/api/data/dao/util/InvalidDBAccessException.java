/*
 * Checked exception built from any CharSequence message; a null message stays null instead of
 * failing on toString.
 */
package cn.galvevio.api.data.dao.util;

/**
 * 非法的数据库访问：参数不能对应到任何一张表或一行（如未知的类型），在访问数据库之前抛出。
 */
public class InvalidDBAccessException extends Exception {

	private static final long serialVersionUID = 2513866719457204061L;

	public InvalidDBAccessException(CharSequence message) {
		super(message == null ? null : message.toString());
	}
}

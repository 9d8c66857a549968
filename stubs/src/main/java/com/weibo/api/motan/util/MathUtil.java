// Stand-in for the RPC framework's MathUtil: a small working replacement written from the project's callers.
package com.weibo.api.motan.util;

public class MathUtil {

	/**
	 * The int value of a decimal string, or defaultValue when it is null or not a number.
	 */
	public static int parseInt(String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}

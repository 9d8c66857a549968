/*
 * Throws IllegalArgumentException with a fixed message when a boolean check fails or an argument
 * is null; callers cannot supply their own text.
 */
package cn.galvevio.api.commons.util;

/**
 * 参数断言，不满足时抛出IllegalArgumentException。
 */
public class Assert {

	public static void isTrue(boolean expression) {
		if (!expression) {
			throw new IllegalArgumentException("[Assertion failed] - this expression must be true");
		}
	}

	public static void notNull(Object object) {
		if (object == null) {
			throw new IllegalArgumentException("[Assertion failed] - this argument is required; it must not be null");
		}
	}
}

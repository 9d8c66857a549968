/*
 * Second-precision time taken from SystemTimer's cached clock. For example, 12345 ms gives 12 s,
 * and currentTimeMillis then gives 12000.
 */
package cn.galvevio.api.commons.util;

/**
 * 秒级精度的时钟，基于SystemTimer：毫秒值截到整秒。
 */
public class SecondTimer {

	public static long currentTimeSeconds() {
		return SystemTimer.currentTimeMillis() / 1000;
	}

	/**
	 * 当前时间截到整秒后的毫秒数。
	 */
	public static long currentTimeMillis() {
		return currentTimeSeconds() * 1000;
	}
}

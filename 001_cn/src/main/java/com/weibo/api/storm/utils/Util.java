package com.weibo.api.storm.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * storm处理的公共工具。
 */
public class Util {

	private static final AtomicInteger SEQ = new AtomicInteger();

	/**
	 * A request id unique within this process: the time in milliseconds, then a 20-bit sequence.
	 */
	public static long generateRequestId() {
		// Only the low 20 bits of the sequence are kept, so ids repeat if more than 1,048,576 are
		// made in one millisecond.
		return (System.currentTimeMillis() << 20) | (SEQ.incrementAndGet() & 0xFFFFF);
	}
}

/*
 * Inclusive long range for a request parameter that rejects min > max at construction. contains
 * trims, parses and compares the text; the sample and the description come from the bounds.
 */
package com.weibo.api.entity.request.param;

public class LongRange extends Range {

	private final long min;
	private final long max;

	public LongRange(long min, long max) {
		if (min > max) {
			throw new IllegalArgumentException("range min " + min + " > max " + max);
		}
		this.min = min;
		this.max = max;
	}

	@Override
	public boolean contains(String value) {
		try {
			// With LongRange(1, 10), " 5 " trims to 5 and is inside, while "11" and "abc" both
			// return false.
			long v = Long.parseLong(value.trim());
			return v >= min && v <= max;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public String getBaseSample() {
		return String.valueOf(min);
	}

	@Override
	public String getDesc() {
		return "long:" + min + "~" + max;
	}
}

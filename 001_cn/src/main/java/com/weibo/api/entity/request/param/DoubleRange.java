/*
 * Accepts a string when it parses, after trimming, as a double within min and max inclusive. For
 * example, the range 0~1 accepts " 0.5 " and rejects "2" and "x". The constructor rejects min
 * greater than max, and min serves as the sample value.
 */
package com.weibo.api.entity.request.param;

public class DoubleRange extends Range {

	private final double min;
	private final double max;

	public DoubleRange(double min, double max) {
		if (min > max) {
			throw new IllegalArgumentException("range min " + min + " > max " + max);
		}
		this.min = min;
		this.max = max;
	}

	@Override
	public boolean contains(String value) {
		try {
			double v = Double.parseDouble(value.trim());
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
		return "double:" + min + "~" + max;
	}
}

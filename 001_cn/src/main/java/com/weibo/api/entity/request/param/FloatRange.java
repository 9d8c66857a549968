/*
 * Inclusive float range for a request parameter. contains trims and parses the text, then checks
 * min <= v <= max; the sample is min and the description reads "float:min~max".
 */
package com.weibo.api.entity.request.param;

public class FloatRange extends Range {

	private final float min;
	private final float max;

	public FloatRange(float min, float max) {
		if (min > max) {
			throw new IllegalArgumentException("range min " + min + " > max " + max);
		}
		this.min = min;
		this.max = max;
	}

	@Override
	public boolean contains(String value) {
		try {
			// "NaN" parses but fails both comparisons, so it is rejected just like text that does
			// not parse.
			float v = Float.parseFloat(value.trim());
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
		return "float:" + min + "~" + max;
	}
}

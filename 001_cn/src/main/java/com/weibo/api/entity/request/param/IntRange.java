/*
 * Inclusive int range for a request parameter, built only when min <= max. contains trims, parses
 * and compares the text; getBaseSample returns min and getDesc gives "int:min~max".
 */
package com.weibo.api.entity.request.param;

public class IntRange extends Range {

	private final int min;
	private final int max;

	public IntRange(int min, int max) {
		if (min > max) {
			throw new IllegalArgumentException("range min " + min + " > max " + max);
		}
		this.min = min;
		this.max = max;
	}

	@Override
	public boolean contains(String value) {
		try {
			// Text beyond the int range, such as "3000000000", throws NumberFormatException and is
			// reported as outside rather than overflowing.
			int v = Integer.parseInt(value.trim());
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
		return "int:" + min + "~" + max;
	}
}

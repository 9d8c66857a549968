/*
 * Turns "type:min~max" text into the matching Range subclass. It splits at the first colon and the
 * first tilde after it, trims each part and parses both bounds as the named type; every failure
 * ends as IllegalArgumentException.
 */
package com.weibo.api.entity.request.param;

/**
 * 解析 ParamDesc.range()："type:min~max"，type 为 int、long、float、double
 */
public class RangeFactory {

	public static Range getRangeInstance(String range) {
		if (range == null) {
			throw new IllegalArgumentException("range is null");
		}
		int colon = range.indexOf(':');
		// Searching only after the colon keeps a tilde inside the type part from being taken as
		// the separator.
		int tilde = range.indexOf('~', colon + 1);
		// A missing colon gives -1 and an empty type such as ":1~2" gives 0, so both are rejected
		// here.
		if (colon <= 0 || tilde < 0) {
			throw new IllegalArgumentException("bad range: " + range);
		}
		String type = range.substring(0, colon).trim();
		String min = range.substring(colon + 1, tilde).trim();
		// For "long: 0 ~ 99" this yields type "long", min "0" and max "99".
		String max = range.substring(tilde + 1).trim();
		try {
			if ("int".equals(type)) {
				return new IntRange(Integer.parseInt(min), Integer.parseInt(max));
			} else if ("long".equals(type)) {
				return new LongRange(Long.parseLong(min), Long.parseLong(max));
			} else if ("float".equals(type)) {
				return new FloatRange(Float.parseFloat(min), Float.parseFloat(max));
			} else if ("double".equals(type)) {
				return new DoubleRange(Double.parseDouble(min), Double.parseDouble(max));
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("bad range: " + range);
		}
		// Reached when the type is none of the four names, for example "short:1~2", or when its
		// case differs, as in "Int".
		throw new IllegalArgumentException("unknown range type: " + range);
	}
}

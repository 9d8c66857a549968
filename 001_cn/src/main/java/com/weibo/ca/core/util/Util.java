/*
 * Small helpers for turning Redis string replies into numbers and for shortening date strings.
 */
package com.weibo.ca.core.util;

import java.util.ArrayList;
import java.util.List;

public class Util {

	/**
	 * 将redis返回的list转换为Long类型,如果有空值则处理为0
	 * 
	 * @param list
	 * @return
	 */
	public static List<Long> strList2Long(List<String> list) {
		if (list == null || list.isEmpty()) {
			return new ArrayList<Long>();
		}
		List<Long> result = new ArrayList<Long>(list.size());
		for (String string : list) {
			// Null and unparseable entries both become 0, so the output keeps the input's size and
			// order. For example, ["3", null, "x"] gives [3, 0, 0].
			long value = 0L;
			if (string == null) {
				result.add(0L);
				continue;
			}
			try {
				value = Long.valueOf(string);
			} catch (Exception e) {
				value = 0L;
			}
			result.add(value);
		}
		return result;
	}

	/**
	 * This takes the first six characters, so 20140720 gives 201407. Shorter input throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String getYearMonth(String date) {
		return date.substring(0, 6);
	}
}

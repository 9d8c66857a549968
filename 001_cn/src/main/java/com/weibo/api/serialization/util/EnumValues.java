/*
 * Maps each constant of one enum class to the string written for it, taken once from toString when
 * the mapping is built.
 */
package com.weibo.api.serialization.util;

import java.util.EnumMap;
import java.util.Map;

/**
 * 枚举常量到输出字符串的映射
 */
public class EnumValues {

	private final Map<Enum<?>, String> values;

	private EnumValues(Map<Enum<?>, String> values) {
		this.values = values;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static EnumValues constructFromToString(Class<Enum<?>> enumClass) {
		Map<Enum<?>, String> map = new EnumMap(enumClass);
		for (Enum<?> en : enumClass.getEnumConstants()) {
			// toString is used rather than name(), so an enum that overrides toString is written
			// with that text.
			map.put(en, en.toString());
		}
		return new EnumValues(map);
	}

	public String serializedValueFor(Enum<?> key) {
		// Returns null for a null key or for a constant of another enum class.
		return values.get(key);
	}
}

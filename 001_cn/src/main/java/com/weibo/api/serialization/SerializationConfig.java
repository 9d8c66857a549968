/*
 * Holds serialization settings: a set of on/off features and the date format used when dates are
 * not written as timestamps. introspect builds a new bean description for the type on each call.
 */
package com.weibo.api.serialization;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.EnumSet;
import java.util.Locale;

/**
 * 序列化配置：日期格式与开关项
 */
public class SerializationConfig {

	public enum Feature {
		/** 日期输出为毫秒数，否则按日期格式输出 */
		WRITE_DATES_AS_TIMESTAMPS
	}

	/** 接口中日期的默认格式，如 "Sat Dec 12 16:30:00 +0800 2026" */
	public static final String DEFAULT_DATE_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy";

	/**
	 * Starts empty, so by default dates are formatted with dateFormat rather than written as
	 * milliseconds.
	 */
	private final EnumSet<Feature> features = EnumSet.noneOf(Feature.class);
	/**
	 * Locale.US keeps day and month names in English whatever the server locale is;
	 * SimpleDateFormat isn't thread-safe, so one config should format dates on only one thread at
	 * a time.
	 */
	private DateFormat dateFormat = new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.US);

	public boolean isEnabled(Feature f) {
		return features.contains(f);
	}

	public void set(Feature f, boolean state) {
		if (state) {
			features.add(f);
		} else {
			features.remove(f);
		}
	}

	public DateFormat getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	public BasicBeanDescription introspect(JavaType type) {
		return new BasicBeanDescription(type);
	}
}

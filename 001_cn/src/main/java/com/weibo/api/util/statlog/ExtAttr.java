package com.weibo.api.util.statlog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The extra attributes of a stat log record, written as key=value pairs joined by "&amp;" in the
 * order they were set; setting a key again replaces its value in place.
 */
public class ExtAttr {

	private final Map<String, Object> attrs = new LinkedHashMap<String, Object>();

	public void setAttr(String key, Object value) {
		attrs.put(key, value);
	}

	public Object getAttr(String key) {
		return attrs.get(key);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : attrs.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}

/*
 * Pairs a map with a name that XML output uses as the enclosing element; the map is held as given.
 */
package com.weibo.api.serialization;

import java.util.Map;

/**
 * 带名字的值：XML中名字为外层元素名
 */
public class NamedMap {

	private final String name;
	private final Map<?, ?> value;

	public NamedMap(String name, Map<?, ?> value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Map<?, ?> getMap() {
		return value;
	}
}

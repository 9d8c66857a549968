/*
 * Pairs a single value with the name used for its enclosing XML element.
 */
package com.weibo.api.serialization;

/**
 * 带名字的值：XML中名字为外层元素名
 */
public class NamedPrimitive {

	private final String name;
	private final Object value;

	public NamedPrimitive(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}

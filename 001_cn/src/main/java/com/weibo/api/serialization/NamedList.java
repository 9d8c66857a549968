/*
 * Pairs a list with a name that XML output uses as the enclosing element; the list is held as
 * given.
 */
package com.weibo.api.serialization;

import java.util.List;

/**
 * 带名字的值：XML中名字为外层元素名
 */
public class NamedList {

	private final String name;
	private final List<?> value;

	public NamedList(String name, List<?> value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public List<?> getList() {
		return value;
	}
}

/*
 * Carries one new field value for add or update, addressed by name or by parameter position. The
 * name constructor leaves index at -1, and the index constructor leaves name null.
 */
package com.weibo.api.andes.model;

import java.util.Arrays;

/**
 * 一个字段的新值：按字段名或按字段下标(参数序号)指定。
 * 用于add/update：getName()非空时按名字，否则按getIndex()取参数名。
 */
public class Value {

	private String name;

	/**
	 * 按名字构造时为-1
	 */
	private int index = -1;

	private Object value;

	public Value(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public Value(int index, Object value) {
		this.index = index;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		// Array values are printed element by element rather than as an array identity.
		return "Value [name=" + name + ", index=" + index + ", value="
				+ (value instanceof Object[] ? Arrays.toString((Object[]) value) : value) + "]";
	}
}

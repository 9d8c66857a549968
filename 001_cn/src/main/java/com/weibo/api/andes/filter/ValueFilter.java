/*
 * Describes one condition on a field, which is picked either by name or by parameter position,
 * with a single value or with a list of values. Each constructor sets only one of name and index
 * and only one of value and values, leaving the other as null or -1.
 */
package com.weibo.api.andes.filter;

import java.util.Arrays;
import java.util.Collections;

/**
 * 字段值过滤：字段按名字或按参数下标指定，IN时带多个值，其余操作符带一个值。
 */
public class ValueFilter {

	private String name;

	/**
	 * 按名字构造时为-1
	 */
	private int index = -1;

	private Operator op;

	private Number value;

	private Number[] values;

	public ValueFilter(String name, Operator op, Number value) {
		this.name = name;
		this.op = op;
		this.value = value;
	}

	public ValueFilter(String name, Operator op, Number[] values) {
		this.name = name;
		this.op = op;
		this.values = values;
	}

	public ValueFilter(int index, Operator op, Number value) {
		this.index = index;
		this.op = op;
		this.value = value;
	}

	public ValueFilter(int index, Operator op, Number[] values) {
		this.index = index;
		this.op = op;
		this.values = values;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public Operator getOp() {
		return op;
	}

	public Number getValue() {
		return value;
	}

	/**
	 * Takes a long and boxes it to Long, so a value first given as another Number type is replaced
	 * by a Long.
	 */
	public void setValue(long value) {
		this.value = value;
	}

	/**
	 * Returns an empty list when the filter was built with a single value, so callers can iterate
	 * without a null check. Otherwise it returns a fixed-size view of the array passed in.
	 */
	public Iterable<Number> getValues() {
		if (values == null) {
			return Collections.emptyList();
		}
		return Arrays.asList(values);
	}

	@Override
	public String toString() {
		return "ValueFilter [name=" + name + ", index=" + index + ", op=" + op + ", value=" + value
				+ ", values=" + Arrays.toString(values) + "]";
	}
}

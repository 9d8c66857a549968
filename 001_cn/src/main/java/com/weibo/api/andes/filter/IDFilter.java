/*
 * Holds an id window with an inclusive min and an exclusive max, both fixed at construction; op
 * has no setter here and starts as null.
 */
package com.weibo.api.andes.filter;

/**
 * id区间过滤：min <= id < max。op为null时由查询展开为id上的两个ValueFilter。
 */
public class IDFilter {

	private Number min;

	private Number max;

	private Operator op;

	public IDFilter(Number min, Number max) {
		this.min = min;
		this.max = max;
	}

	public Number getMin() {
		return min;
	}

	public Number getMax() {
		return max;
	}

	public Operator getOp() {
		return op;
	}

	@Override
	public String toString() {
		return "IDFilter [min=" + min + ", max=" + max + ", op=" + op + "]";
	}
}

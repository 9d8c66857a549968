/*
 * Base for typed inclusive ranges that RangeFactory builds from "type:min~max" text and
 * ParameterValidator uses to reject values.
 */
package com.weibo.api.entity.request.param;

/**
 * 参数取值范围，形如 "int:0~100"
 */
public abstract class Range {

	/**
	 * value（非空）是否在范围内；不能解析为该类型时返回false
	 */
	public abstract boolean contains(String value);

	/**
	 * 文档示例中使用的取值
	 */
	public abstract String getBaseSample();

	public abstract String getDesc();
}

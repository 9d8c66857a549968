/*
 * Names the two message data formats, pb and json; json is default.
 */
package com.weibo.weibus.model;

/**
 * 数据格式
 * 
 */

public enum DataFormat {
	pb, json;

	public static DataFormat getDefault() {
		return json;
	}
}

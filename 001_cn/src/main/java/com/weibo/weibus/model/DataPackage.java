/*
 * Data package modes for a message; notSpecify is the default.
 */
package com.weibo.weibus.model;

/**
 * 数据包模式
 * 
 */

public enum DataPackage {
	onlyBasiData, onlyData, both, notSpecify;

	public static DataPackage getDefault() {
		return notSpecify;
	}
}

package com.weibo.api.component.count;

/**
 * 计数组件的常量
 */
public class CountConst {

	/**
	 * 计数读取的超时时间，单位ms
	 */
	public static class Timeout {
		// 单个id的读取
		public static int count = 100;
		// 批量读取
		public static int counts = 200;
	}
}

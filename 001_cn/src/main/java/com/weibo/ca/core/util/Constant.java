/*
 * Cache lifetime constants: 57 weeks, which is 34473600 seconds.
 */
package com.weibo.ca.core.util;

public class Constant {

	/** 缓存数据的第一个时间点 **/
	public static final int CACHE_WEEKS = 57;

	public static final int CACHE_SECONDS = CACHE_WEEKS * 7 * 24 * 60 * 60;

}

/*
 * Declares a per-app resource check by request path and IP, with RES or NONE modes.
 */
package com.weibo.api.auth.limit;

public interface ResLimitService {
	public enum ResLimit {
		RES, // 按资源消费进行流量控制
		NONE
		// 无需流控
	}

	public void checkResList(String path, long appkey, String ip);
}

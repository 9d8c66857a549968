/*
 * Reports debug mode only when the logger has debug enabled and the StatusManager.statusDebug flag
 * is also set.
 */
package com.weibo.api.data.status.util;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.data.status.StatusManager;

public class StatusApiUtil {

	public static boolean isDebugEnabled() {
		return ApiLogger.isDebugEnabled() && StatusManager.statusDebug.get();
	}
}

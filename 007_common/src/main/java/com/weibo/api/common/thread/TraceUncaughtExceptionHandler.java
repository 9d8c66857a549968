package com.weibo.api.common.thread;

import cn.galvevio.api.commons.util.ApiLogger;

/**
 * TraceUncaughtExceptionHandler
 * 
 *
 */
public class TraceUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		
		// The exception is only logged at debug level; the thread still terminates.
		ApiLogger.debug("[Thread" + t.getId() + " uncaughtException:" + e);
		
	}
}

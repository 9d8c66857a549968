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
		
		// The exception is logged at error level with its stack trace; the thread still terminates.
		ApiLogger.error("[Thread" + t.getId() + " uncaughtException:" + e, e);
		
	}
}

/*
 * Builds threads for an executor: each wraps the given Runnable, is logged at debug level when
 * created, and gets its own TraceUncaughtExceptionHandler so exceptions escaping the thread are
 * logged.
 */
package com.weibo.api.common.thread;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.concurrent.ThreadFactory;

/**
 * HandleUncaughtExceptionThreadFactory class is a UncaughtExceptionHandler thread factory.
 *
 */
public class HandleUncaughtExceptionThreadFactory implements ThreadFactory {
	
	@Override
	public Thread newThread(Runnable r) {
		
		ApiLogger.debug(this + " creating new Thread");
		Thread t = new Thread(r);
		ApiLogger.debug("created UncaughtExceptionHandler thread : " + t + " ID:" + t.getId());
		t.setUncaughtExceptionHandler(new TraceUncaughtExceptionHandler());
		return t;
	}

}

/*
 * Keeps the current time in milliseconds in a volatile field that a daemon thread refreshes every
 * millisecond, so reading it is a single field read.
 */
package cn.galvevio.api.commons.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 缓存的系统时钟：由一个后台线程每毫秒刷新一次，读取时不再调用System.currentTimeMillis()。
 */
public class SystemTimer {

	private static final long TICK_MILLIS = 1L;

	/**
	 * volatile makes each new tick visible to all reader threads. The starting value makes reads
	 * valid before the first tick.
	 */
	private static volatile long time = System.currentTimeMillis();

	static {
		ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "SystemTimer");
				thread.setDaemon(true);
				return thread;
			}
		});
		// scheduleAtFixedRate runs every 1 ms; when the thread is delayed, readers see a value
		// that lags real time by a tick or more.
		executor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				time = System.currentTimeMillis();
			}
		}, TICK_MILLIS, TICK_MILLIS, TimeUnit.MILLISECONDS);
	}

	public static long currentTimeMillis() {
		return time;
	}
}

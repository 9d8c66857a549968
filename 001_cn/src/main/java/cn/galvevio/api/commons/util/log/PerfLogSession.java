/*
 * Times one operation and warns through the given log4j logger only when the elapsed milliseconds
 * exceed the threshold.
 */
package cn.galvevio.api.commons.util.log;

import org.apache.log4j.Logger;

/**
 * 一次计时：创建时（或start()）开始，stop()结束；耗时超过阈值（毫秒）时写一条慢调用日志。
 * 由ApiLogger.perf(name, threshold)创建。
 */
public class PerfLogSession {

	private final Logger logger;
	private final String name;
	private final long threshold;
	private long startTime;

	public PerfLogSession(Logger logger, String name, long threshold) {
		this.logger = logger;
		this.name = name;
		this.threshold = threshold;
	}

	public void start() {
		startTime = System.currentTimeMillis();
	}

	public void stop() {
		stop(null);
	}

	public void stop(String detail) {
		// The elapsed time is measured from the last start() call, so start must come before stop.
		long used = System.currentTimeMillis() - startTime;
		// A call taking exactly threshold ms is not logged.
		if (used > threshold) {
			logger.warn(new StringBuilder(64).append("[perf] ").append(name).append(" used ").append(used)
					.append("ms").append(detail == null ? "" : " " + detail));
		}
	}
}

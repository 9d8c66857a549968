/*
 * Writes key and content, tab-separated, to the log4j logger named "logcollector." plus the type;
 * one shared collector serves all callers.
 */
package cn.galvevio.api.commons.log4j;

import org.apache.log4j.Logger;

/**
 * 业务数据收集日志：按类型写入log4j的logcollector.类型日志，由log4j配置决定去向（文件、scribe等）。
 */
public class LogCollectorFactory {

	private static final LogCollector logCollector = new LogCollector();

	public static LogCollector getLogCollector() {
		return logCollector;
	}

	public static class LogCollector {

		private static final String LOGGER_PREFIX = "logcollector.";

		/**
		 * 写入一行：key、content以tab分隔。
		 * 
		 * @param type 数据类型，决定写入的logger
		 */
		public void log(String type, String key, String content) {
			// The logger is looked up on each call, so a new type needs no code change, only log4j
			// configuration.
			Logger.getLogger(LOGGER_PREFIX + type).info(key + "\t" + content);
		}
	}
}

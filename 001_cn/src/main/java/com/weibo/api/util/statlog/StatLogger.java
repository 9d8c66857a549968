package com.weibo.api.util.statlog;

import org.apache.log4j.Logger;

/**
 * The stat log: each thread builds one current record while it serves a request, and doLog writes
 * it as one line to the "stat_log" logger.
 */
public class StatLogger {

	private static final Logger log = Logger.getLogger("stat_log");

	private static final ThreadLocal<LogRecord> currRecord = new ThreadLocal<LogRecord>();

	public static LogRecord getCurrRecord() {
		LogRecord record = currRecord.get();
		if (record == null) {
			record = new LogRecord();
			currRecord.set(record);
		}
		return record;
	}

	public static void clearCurrRecord() {
		currRecord.remove();
	}

	public static void doLog() {
		doLog(getCurrRecord());
	}

	public static void doLog(LogRecord record) {
		log.info(record.toString());
	}
}

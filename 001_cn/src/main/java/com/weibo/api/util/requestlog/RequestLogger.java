package com.weibo.api.util.requestlog;

import org.apache.log4j.Logger;

import com.weibo.api.annotations.RequestLogParameterEscaper;

/**
 * 接口请求日志：每个线程在处理请求时填写当前记录，doLog 将其写为 "request_log" logger 的一行
 */
public class RequestLogger {

	private static final Logger log = Logger.getLogger("request_log");

	private static final ThreadLocal<RequestLogRecord> currRecord = new ThreadLocal<RequestLogRecord>();

	public static RequestLogRecord getCurrRecord() {
		RequestLogRecord record = currRecord.get();
		if (record == null) {
			record = new RequestLogRecord();
			currRecord.set(record);
		}
		return record;
	}

	public static void clearCurrRecord() {
		currRecord.remove();
	}

	public static void doLog(RequestLogParameterEscaper escaper) {
		log.info(getCurrRecord().format(escaper));
	}
}

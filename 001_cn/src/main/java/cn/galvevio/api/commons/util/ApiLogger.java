/*
 * Routes every log call to one of five named log4j loggers. Each message is prefixed with the
 * request id held in the calling thread's RequestTraceContext, when one is set, so the lines of
 * one request can be matched across logs. perf hands the caller a timing session bound to the perf
 * logger, and the caller must stop() it.
 */
package cn.galvevio.api.commons.util;

import cn.galvevio.api.commons.thead.RequestTraceContext;
import cn.galvevio.api.commons.util.log.PerfLogSession;

import org.apache.log4j.Logger;

/**
 * 平台统一日志入口。
 * 
 * <pre>
 * 日志按用途分到几个log4j logger，可在log4j配置里各自定向：
 *   api    一般日志（debug/info/warn/error/trace）
 *   fire   需要报警关注的事件
 *   redo   写失败、需要重做的操作
 *   test   性能分段耗时等测试日志（debug级别）
 *   perf   超过阈值的慢调用
 * 每条日志前带当前请求的rid（若有）。
 * </pre>
 */
public class ApiLogger {

	private static final Logger log = Logger.getLogger("api");
	private static final Logger fireLog = Logger.getLogger("fire");
	private static final Logger redoLog = Logger.getLogger("redo");
	private static final Logger testLog = Logger.getLogger("test");
	private static final Logger perfLog = Logger.getLogger("perf");

	/**
	 * Also read by the http access log to prefix its lines; gives null when the thread has no
	 * trace context or the context has no id.
	 */
	public static String getRequestId() {
		RequestTraceContext context = RequestTraceContext.get();
		return context == null ? null : context.getRequestId();
	}

	/**
	 * With rid "abc" the message "x" becomes "[abc] x"; with no id the message object passes
	 * through unchanged.
	 */
	private static Object withRequestId(Object msg) {
		String rid = getRequestId();
		return rid == null ? msg : "[" + rid + "] " + msg;
	}

	public static boolean isDebugEnabled() {
		return log.isDebugEnabled();
	}

	public static boolean isTraceEnabled() {
		return log.isTraceEnabled();
	}

	public static void trace(Object msg) {
		log.trace(withRequestId(msg));
	}

	public static void debug(Object msg) {
		log.debug(withRequestId(msg));
	}

	public static void debug(Object msg, Throwable e) {
		log.debug(withRequestId(msg), e);
	}

	public static void debug(String msg, String detail, Throwable e) {
		log.debug(withRequestId(msg + " " + detail), e);
	}

	public static void info(Object msg) {
		log.info(withRequestId(msg));
	}

	public static void info(Object msg, Throwable e) {
		log.info(withRequestId(msg), e);
	}

	public static void warn(Object msg) {
		log.warn(withRequestId(msg));
	}

	public static void warn(Object msg, Throwable e) {
		log.warn(withRequestId(msg), e);
	}

	public static void error(Object msg) {
		// A Throwable passed alone is logged with its message as the text and itself as the
		// throwable, so the stack trace still reaches the log.
		if (msg instanceof Throwable) {
			log.error(withRequestId(((Throwable) msg).getMessage()), (Throwable) msg);
		} else {
			log.error(withRequestId(msg));
		}
	}

	public static void error(Object msg, Throwable e) {
		log.error(withRequestId(msg), e);
	}

	public static void fire(Object msg) {
		fireLog.error(withRequestId(msg));
	}

	public static void logRedo(String msg, Throwable e) {
		redoLog.error(withRequestId(msg), e);
	}

	public static void logForTest(Object msg) {
		// Checking the level first skips the request-id lookup and string concatenation when test
		// logging is off.
		if (testLog.isDebugEnabled()) {
			testLog.debug(withRequestId(msg));
		}
	}

	/**
	 * 性能日志：从创建（或再次start()）到stop()的耗时超过threshold毫秒时写入perf日志。
	 */
	public static PerfLogSession perf(String name, long threshold) {
		PerfLogSession session = new PerfLogSession(perfLog, name, threshold);
		session.start();
		return session;
	}
}

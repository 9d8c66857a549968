/*
 * Times a request in stages, using a LinkedList of millisecond stamps that the caller passes from
 * start through mark to end. Monitors are shared by name in a static registry. end sends the total
 * to StatLog.incProcessTime under the monitor's name, and it logs each stage's time when asked or
 * when the total is over a limit. A global volatile pause flag skips timing for calls that are not
 * debug.
 */
package cn.galvevio.api.commons.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 分段耗时统计。
 * 
 * <pre>
 * LinkedList&lt;Long&gt; stamps = monitor.start(null, debug);   // 记下开始时间
 * ...
 * monitor.mark(stamps, debug);                             // 记下一个分段点
 * ...
 * monitor.end(stamps, info, enableLog, debug, limitTime);  // 结束：总耗时计入StatLog（按监控名），
 *                                                          // 超过limitTime毫秒时打印各分段耗时
 * </pre>
 * setPause(true)后只有debug为true的调用才计时；暂停时start返回空列表，mark、end对空列表不做任何事。
 * enableLog或debug为true时，不论快慢都打印各分段耗时。
 */
public class UseTimeStasticsMonitor {

	/**
	 * Registry from name to monitor, shared by every thread.
	 */
	private static final ConcurrentMap<String, UseTimeStasticsMonitor> monitors = new ConcurrentHashMap<String, UseTimeStasticsMonitor>();

	/**
	 * A single switch for the whole JVM; being volatile, a setPause call is seen by every thread.
	 */
	private static volatile boolean pause = false;

	/** web请求的总体耗时监控 */
	public static final UseTimeStasticsMonitor webCommonMonitor = getInstance("webCommonMonitor");

	private final String name;

	/**
	 * If the name is already registered, this instance is not stored, but it still reports to
	 * StatLog under the same name.
	 */
	public UseTimeStasticsMonitor(String name) {
		this.name = name;
		monitors.putIfAbsent(name, this);
	}

	/**
	 * 按名称取共用的监控，不存在时新建。
	 */
	public static UseTimeStasticsMonitor getInstance(String name) {
		UseTimeStasticsMonitor monitor = monitors.get(name);
		if (monitor == null) {
			monitor = new UseTimeStasticsMonitor(name);
			// Reading the map again makes racing callers return the instance that was registered,
			// not their own copy.
			monitor = monitors.get(name);
		}
		return monitor;
	}

	public static void setPause(boolean pause) {
		UseTimeStasticsMonitor.pause = pause;
	}

	public static String getStatus() {
		return pause ? "paused" : "running";
	}

	/**
	 * @param stamps 已有的时间戳列表，null时新建
	 * @return 记下开始时间的列表；暂停且非debug时为不含时间戳的列表
	 */
	public LinkedList<Long> start(LinkedList<Long> stamps, boolean debug) {
		if (stamps == null) {
			stamps = new LinkedList<Long>();
		}
		// debug always records a stamp, even while paused.
		if (debug || !pause) {
			stamps.add(System.currentTimeMillis());
		}
		return stamps;
	}

	public void mark(LinkedList<Long> stamps, boolean debug) {
		// An empty list means start skipped timing, so no stamp is added.
		if (stamps == null || stamps.isEmpty()) {
			return;
		}
		if (debug || !pause) {
			stamps.add(System.currentTimeMillis());
		}
	}

	/**
	 * 不按耗时打印，只在enableLog或debug时打印。
	 */
	public void end(LinkedList<Long> stamps, String info, boolean enableLog, boolean debug) {
		end(stamps, info, enableLog, debug, 0L);
	}

	/**
	 * @param info 打印时附带的说明，可为null
	 * @param limitTime 总耗时超过该毫秒数时打印各分段耗时，不大于0时不按耗时打印
	 */
	public void end(LinkedList<Long> stamps, String info, boolean enableLog, boolean debug, long limitTime) {
		if (stamps == null || stamps.isEmpty()) {
			return;
		}
		// A list started before a pause is dropped here, without a sample, unless debug is set.
		if (!debug && pause) {
			return;
		}
		long now = System.currentTimeMillis();
		stamps.add(now);
		// The total runs from the first stamp to now, the stamp just added.
		long total = now - stamps.getFirst();
		StatLog.incProcessTime(name, 1, total);

		// A limitTime of 0 or less never marks a call as slow.
		boolean slow = limitTime > 0 && total > limitTime;
		if (enableLog || debug || slow) {
			StringBuilder sb = new StringBuilder(128).append("[UseTime] ").append(name);
			if (info != null) {
				sb.append(' ').append(info);
			}
			sb.append(" total=").append(total).append("ms, steps=[");
			Iterator<Long> it = stamps.iterator();
			// Steps are the gaps between stamps next to each other: stamps 1000, 1030, 1100 give
			// total=100 and steps=[30,70].
			long previous = it.next();
			boolean first = true;
			while (it.hasNext()) {
				long stamp = it.next();
				if (!first) {
					sb.append(',');
				}
				sb.append(stamp - previous);
				previous = stamp;
				first = false;
			}
			sb.append(']');
			if (slow) {
				sb.append(" slow, limit=").append(limitTime).append("ms");
				// Slow calls are logged as warnings, and the rest at info level.
				ApiLogger.warn(sb);
			} else {
				ApiLogger.info(sb);
			}
		}
	}
}

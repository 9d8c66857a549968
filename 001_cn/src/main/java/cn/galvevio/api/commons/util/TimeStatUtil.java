package cn.galvevio.api.commons.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 按资源号统计读写耗时，每分钟输出一行日志。
 * <p>
 * Samples are put in one-minute windows by their start time. When a sample starts past the end of
 * its resource's window, the counts of that window are logged and a new window begins, so a
 * resource with no traffic logs nothing.
 */
public class TimeStatUtil {

	private static final long WINDOW_MILLIS = 60 * 1000L;
	/**
	 * Operations slower than this many milliseconds are also counted as slow.
	 */
	private static final long SLOW_MILLIS = 500L;

	private static final ConcurrentMap<Integer, Stat> stats = new ConcurrentHashMap<Integer, Stat>();

	/**
	 * Registers the resource ahead of its first sample; registering it again keeps its counts.
	 */
	public static void register(int resource) {
		stats.putIfAbsent(resource, new Stat(resource));
	}

	/**
	 * @param startTime start of the operation, in epoch milliseconds
	 * @param useTime elapsed milliseconds
	 */
	public static void addElapseTimeStat(int resource, boolean isWrite, long startTime, long useTime) {
		Stat stat = stats.get(resource);
		if (stat == null) {
			// register uses putIfAbsent and nothing is ever removed, so the get below never
			// returns null.
			register(resource);
			stat = stats.get(resource);
		}
		stat.add(isWrite, startTime, useTime);
	}

	private static final class Stat {
		private static final int READ = 0;
		private static final int WRITE = 1;

		private final int resource;
		private long windowStart = -1L;
		private final long[] count = new long[2];
		private final long[] total = new long[2];
		private final long[] max = new long[2];
		private final long[] slow = new long[2];

		Stat(int resource) {
			this.resource = resource;
		}

		/**
		 * Synchronized per resource, so report and reset happen with no sample slipping in
		 * between.
		 */
		synchronized void add(boolean isWrite, long startTime, long useTime) {
			if (windowStart < 0) {
				// Floors the start time to its minute, e.g. 125000 gives 120000.
				windowStart = startTime - startTime % WINDOW_MILLIS;
			} else if (startTime >= windowStart + WINDOW_MILLIS) {
				// A finished window is logged only when a later sample arrives, so the last window
				// before a quiet spell waits for the next sample.
				report();
				windowStart = startTime - startTime % WINDOW_MILLIS;
			}
			int i = isWrite ? WRITE : READ;
			count[i]++;
			total[i] += useTime;
			if (useTime > max[i]) {
				max[i] = useTime;
			}
			// Strictly over 500 ms, so exactly 500 is not slow.
			if (useTime > SLOW_MILLIS) {
				slow[i]++;
			}
		}

		private void report() {
			StringBuilder sb = new StringBuilder(128).append("[timestat] resource=").append(resource)
					.append(", window=").append(windowStart);
			append(sb, "read", READ);
			append(sb, "write", WRITE);
			ApiLogger.info(sb);
			for (int i = 0; i < 2; i++) {
				count[i] = 0;
				total[i] = 0;
				max[i] = 0;
				slow[i] = 0;
			}
		}

		private void append(StringBuilder sb, String name, int i) {
			sb.append(", ").append(name).append(": count=").append(count[i]).append(" avg=")
					.append(count[i] == 0 ? 0 : total[i] / count[i]).append(" max=").append(max[i])
					.append(" slow=").append(slow[i]);
		}
	}
}

/*
 * Collects runtime counters, timing totals, thread-pool state and ehcache hit rates in static
 * concurrent maps, and a daemon thread logs them to the statlog logger. Callers register or
 * increment entries from any thread. print runs 60 seconds after class load and then 60 seconds
 * after each run ends. It resets counters and timing totals, and for pools and caches it logs the
 * change since the previous snapshot.
 */
package cn.galvevio.api.commons.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.statistics.StatisticsGateway;

import org.apache.log4j.Logger;

/**
 * 运行统计：计数器、处理耗时、线程池和本地缓存的状态，每分钟汇总一次写入log4j的statlog日志。
 * 
 * <pre>
 * inc(name)                       计数器加一，计数器不存在时自动创建
 * registerVar(name)               预先登记计数器，登记过的计数器即使本周期为0也会输出
 * incProcessTime(name, n, time)   累加处理次数与耗时（毫秒），输出次数与平均耗时
 * registerExecutor(name, pool)    输出线程池的活跃线程、线程数、队列长度、本周期完成的任务数
 * registerEhCache(name, cache)    输出缓存的条数及本周期的命中、未命中次数
 * </pre>
 * 计数与耗时按周期输出，输出后清零。
 */
public class StatLog {

	/**
	 * The named log4j logger, so appenders can send these lines to their own file.
	 */
	private static final Logger log = Logger.getLogger("statlog");

	private static final long INTERVAL_SECONDS = 60;

	/**
	 * print resets values to zero but keeps the keys, so a registered counter keeps printing 0 in
	 * quiet periods.
	 */
	private static final ConcurrentMap<String, AtomicLong> vars = new ConcurrentHashMap<String, AtomicLong>();
	private static final ConcurrentMap<String, ProcessTime> processTimes = new ConcurrentHashMap<String, ProcessTime>();
	private static final ConcurrentMap<String, ThreadPoolExecutor> executors = new ConcurrentHashMap<String, ThreadPoolExecutor>();
	/** 线程池上一周期末的已完成任务数 */
	private static final ConcurrentMap<String, Long> executorCompleted = new ConcurrentHashMap<String, Long>();
	private static final ConcurrentMap<String, Ehcache> ehCaches = new ConcurrentHashMap<String, Ehcache>();
	/** 缓存上一周期末的命中、未命中次数 */
	private static final ConcurrentMap<String, long[]> ehCacheCounts = new ConcurrentHashMap<String, long[]>();

	static {
		// The daemon thread does not keep the JVM alive at shutdown.
		ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "StatLog");
				thread.setDaemon(true);
				return thread;
			}
		});
		// Catching Throwable matters: if a scheduled task throws, ScheduledExecutorService stops
		// all later runs.
		scheduler.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				try {
					print();
				} catch (Throwable e) {
					ApiLogger.warn("StatLog print error", e);
				}
			}
		}, INTERVAL_SECONDS, INTERVAL_SECONDS, TimeUnit.SECONDS);
	}

	public static void registerVar(String name) {
		getVar(name);
	}

	public static void inc(String name) {
		getVar(name).incrementAndGet();
	}

	/**
	 * @param count 本次处理的次数
	 * @param time 本次处理的总耗时，毫秒
	 */
	public static void incProcessTime(String name, int count, long time) {
		// get, then putIfAbsent, then get again: concurrent first callers all end up with the one
		// instance that was stored.
		ProcessTime processTime = processTimes.get(name);
		if (processTime == null) {
			processTimes.putIfAbsent(name, new ProcessTime());
			processTime = processTimes.get(name);
		}
		processTime.count.addAndGet(count);
		processTime.time.addAndGet(time);
	}

	/**
	 * 同名再次登记时以后登记的线程池为准。
	 */
	public static void registerExecutor(String name, ThreadPoolExecutor executor) {
		if (name == null || executor == null) {
			return;
		}
		executors.put(name, executor);
		// The baseline makes the first report count only tasks completed after registration.
		executorCompleted.put(name, executor.getCompletedTaskCount());
	}

	public static void registerEhCache(String name, Ehcache cache) {
		ehCaches.put(name, cache);
		// With the old snapshot removed, the first report after registering shows the cache's
		// total counts, not a difference.
		ehCacheCounts.remove(name);
	}

	private static AtomicLong getVar(String name) {
		AtomicLong var = vars.get(name);
		if (var == null) {
			vars.putIfAbsent(name, new AtomicLong());
			var = vars.get(name);
		}
		return var;
	}

	private static void print() {
		// With no counters at all, the vars line is skipped.
		if (!vars.isEmpty()) {
			StringBuilder sb = new StringBuilder(64 + vars.size() * 32).append("[StatLog] vars:");
			for (Map.Entry<String, AtomicLong> entry : vars.entrySet()) {
				// getAndSet(0) reads and resets in one atomic step, so an increment that races
				// with print lands in the next period and is not lost.
				sb.append(' ').append(entry.getKey()).append('=').append(entry.getValue().getAndSet(0));
			}
			log.info(sb);
		}

		for (Map.Entry<String, ProcessTime> entry : processTimes.entrySet()) {
			long count = entry.getValue().count.getAndSet(0);
			long time = entry.getValue().time.getAndSet(0);
			// Entries with no activity this period are not logged. avg uses integer division:
			// count=3, time=100 gives avg=33.
			if (count == 0 && time == 0) {
				continue;
			}
			log.info(new StringBuilder(96).append("[StatLog] process ").append(entry.getKey()).append(": count=").append(count)
					.append(", time=").append(time).append("ms, avg=").append(count > 0 ? time / count : 0).append("ms"));
		}

		for (Map.Entry<String, ThreadPoolExecutor> entry : executors.entrySet()) {
			ThreadPoolExecutor executor = entry.getValue();
			long completed = executor.getCompletedTaskCount();
			// put stores the new total and returns the previous one: last 100, now 130 gives
			// completed=30. With no baseline, the full total is shown.
			Long last = executorCompleted.put(entry.getKey(), completed);
			log.info(new StringBuilder(160).append("[StatLog] pool ").append(entry.getKey()).append(": active=").append(executor.getActiveCount())
					.append(", poolSize=").append(executor.getPoolSize()).append(", core=").append(executor.getCorePoolSize())
					.append(", max=").append(executor.getMaximumPoolSize()).append(", largest=").append(executor.getLargestPoolSize())
					.append(", queue=").append(executor.getQueue().size()).append(", completed=")
					.append(last == null ? completed : completed - last));
		}

		for (Map.Entry<String, Ehcache> entry : ehCaches.entrySet()) {
			Ehcache cache = entry.getValue();
			try {
				StatisticsGateway statistics = cache.getStatistics();
				// Hit and miss counts are totals; like the pools, the period value is the
				// difference from the stored snapshot.
				long[] counts = new long[] { statistics.cacheHitCount(), statistics.cacheMissCount() };
				long[] last = ehCacheCounts.put(entry.getKey(), counts);
				long hits = last == null ? counts[0] : counts[0] - last[0];
				long misses = last == null ? counts[1] : counts[1] - last[1];
				log.info(new StringBuilder(96).append("[StatLog] ehcache ").append(entry.getKey()).append(": size=").append(cache.getSize())
						.append(", hit=").append(hits).append(", miss=").append(misses));
			} catch (IllegalStateException e) {
				// 缓存已关闭
				ApiLogger.warn("StatLog ehcache " + entry.getKey() + " not alive: " + e.getMessage());
			}
		}
	}

	/**
	 * Count and time for one name, reset separately in each print.
	 */
	private static class ProcessTime {
		private final AtomicLong count = new AtomicLong();
		private final AtomicLong time = new AtomicLong();
	}
}

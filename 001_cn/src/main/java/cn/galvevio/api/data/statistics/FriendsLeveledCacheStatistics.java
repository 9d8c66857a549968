/*
 * Counts a module's cache uses and misses and logs them daily, hourly and every minute, using one
 * timer thread shared by every instance. The constructor calls init itself, so scheduling starts
 * as soon as an object is built. init works out the delays and registers three tasks, each
 * recorded in tasks so that destroy can cancel just this instance's work. The counters are never
 * reset. Each task keeps its own snapshot from its last run and reports only the change since
 * then.
 */
package cn.galvevio.api.data.statistics;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.graph.util.GenericUtil;
import com.weibo.graph.util.Objects;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class FriendsLeveledCacheStatistics {
	private final String module;
	private final int REPORT_HOUR = 8;
	private final int REPORT_MINUTE = 8;
	private final int REPORT_SECOND = 8;
	private final long REPORT_PERIOD = 24 * 60 * 60 * 1000L;
	private final long REPORT_HOURLY_PERIOD = 60 * 60 * 1000L;
	private final long REPORT_MINUTELY_PERIOD = 60 * 1000L;
	
	/**
	 * Static daemon timer: one background thread for all instances, and it does not keep the JVM
	 * running.
	 */
	private static final Timer timer = new Timer(true);
	
	private long dailyDelay;
	private long hourlyDelay;
	private long minuteDelay;
	
	private final AtomicLong leveled = new AtomicLong(0L);
	private final AtomicLong miss = new AtomicLong(0L);
	
	/**
	 * Holds only this instance's scheduled tasks.
	 */
	private final List<TimerTask> tasks = new CopyOnWriteArrayList<TimerTask>();
	
	public FriendsLeveledCacheStatistics(String module) {
		this.module = GenericUtil.checkNotNull(module);
		init();
	}
	
	public void init() {
		calibrate();
		
		schedule(new FriendLeveledCacheStatisticsTimerTask(module, "Daily", leveled, miss), dailyDelay, REPORT_PERIOD);
		schedule(new FriendLeveledCacheStatisticsTimerTask(module, "Hourly", leveled, miss), hourlyDelay, REPORT_HOURLY_PERIOD);
		schedule(new FriendLeveledCacheStatisticsTimerTask(module, "Minutely", leveled, miss), minuteDelay, REPORT_MINUTELY_PERIOD);
	}
	
	public void destroy() {
		// Only this instance's tasks are cancelled; the shared static timer keeps serving the others.
		if (null != timer) {
			for (TimerTask task : tasks)
				task.cancel();
			tasks.clear();
			// purge drops the cancelled tasks from the shared timer's queue instead of leaving
			// them there until they come due.
			timer.purge();
		}
	}
	
	private void schedule(TimerTask task, long delay, long period) {
		tasks.add(task);
		timer.schedule(task, delay, period);
	}
	
	/**
	 * Same 08:08:08 targeting as the followers statistics, but no report dates are kept. At 20:00
	 * the first daily delay is about 12 h 8 min.
	 */
	protected void calibrate() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, REPORT_HOUR);
		calendar.set(Calendar.MINUTE, REPORT_MINUTE);
		calendar.set(Calendar.SECOND, REPORT_SECOND);
		Date reportDate = calendar.getTime();
		Date currentDate = new Date();
		
		long interval = reportDate.getTime() - currentDate.getTime();
		if (interval < 0) {
			calendar.add(Calendar.DATE, 1);
			Date comingReportDate = calendar.getTime();
			interval = comingReportDate.getTime() - currentDate.getTime();
		} 
		
		dailyDelay = interval;
		hourlyDelay = REPORT_HOURLY_PERIOD; // hourly simply adopt 1 hour
		// The first minutely report comes one minute after init.
		minuteDelay = REPORT_MINUTELY_PERIOD;
	}
	
	public void invoke() {
		leveled.incrementAndGet();
	}
	
	public void miss() {
		miss.incrementAndGet();
	}
	
	@Override
	public String toString() {
		return Objects.toStringHelper(FriendsLeveledCacheStatistics.class).
				add("@module", module).
				add("@total", leveled.get()).
				add("@miss", miss.get()).
				toString();
	}

	public static class FriendLeveledCacheStatisticsTimerTask extends TimerTask {
		/**
		 * Kept per task, not static, because the module and period name are built into it. It
		 * leaves three %s slots.
		 */
		private final String TEMPLATE;
		
		private final AtomicLong leveled;
		private final AtomicLong miss;
		
		// Last report statistics
		private long lastLeveled = 0;
	    private long lastMiss = 0;
	    
	    
		public FriendLeveledCacheStatisticsTimerTask(String module, String period, AtomicLong leveled, AtomicLong miss) {
			this.leveled = leveled;
			this.miss = miss;
			StringBuilder template = new StringBuilder();
			template.append("Module : ").append(module).append("-").append(period).append(" , ");
			template.append("Leveled Total: %s").append(" , ");
			template.append("Leveled Total Miss: %s , Percentage: %s%%");
			TEMPLATE = template.toString();
		}
		
		protected double safeDivision(long numerator, long denominator) {
			if (denominator == 0) {
				return 0;
			}
			
			return (double)numerator / (double)denominator * 100;
		}
		
		@Override
		public void run() {
			long levelTotaled = leveled.get();
			long missed = miss.get();
			
			// With a previous snapshot of 1000 uses and 40 misses and current values of 1300 and
			// 70, this reports 300 uses, 30 misses and 10.0%.
			long currTotal = levelTotaled - lastLeveled;
	        long currMissed = missed - lastMiss;
			double missedPer = safeDivision(currMissed, currTotal);
			
			// Each task keeps its own snapshot, so the daily, hourly and minutely reports never
			// disturb each other.
			lastLeveled = levelTotaled;
	        lastMiss = missed;
	        
			String report = String.format(TEMPLATE, 
					currTotal, currMissed, missedPer);
			ApiLogger.info(report);
		}
	}
	
}

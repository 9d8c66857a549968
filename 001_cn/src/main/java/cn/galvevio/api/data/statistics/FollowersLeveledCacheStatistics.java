/*
 * Counts cache uses through invoke and misses through miss, and logs them on two daemon timers.
 * init must run before any report: calibrate works out the delay to the next 08:08:08 and the last
 * and next report times. Those times go, with the shared leveled and miss counters, into a daily
 * task and an hourly task. The daily task logs the totals and the miss percentage and then zeroes
 * both counters. The hourly task logs without resetting, so its figures keep growing until the
 * next daily run. destroy cancels whichever timers were created.
 */
package cn.galvevio.api.data.statistics;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.graph.util.GenericUtil;
import com.weibo.graph.util.Objects;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

public class FollowersLeveledCacheStatistics {
	private final String module;
	/**
	 * The daily report time is 08:08:08 local time. These three values are read only by calibrate.
	 */
	private final int REPORT_HOUR = 8;
	private final int REPORT_MINUTE = 8;
	private final int REPORT_SECOND = 8;
	/**
	 * Periods are in milliseconds: 86,400,000 for a day and 3,600,000 for an hour.
	 */
	private final long REPORT_PERIOD = 24 * 60 * 60 * 1000L;
	private final long REPORT_HOURLY_PERIOD = 60 * 60 * 1000L;
	
	private Timer dailyTimer;
	private Timer hourlyTimer;
	private long dailyDelay;
	private long hourlyDelay;
	private Date latestReportDate;
	private Date nextReportDate;
	
	private final AtomicLong leveled = new AtomicLong(0L);
	private final AtomicLong miss = new AtomicLong(0L);
	private final AtomicLong leveled2Padding = new AtomicLong(0L);
	
	public FollowersLeveledCacheStatistics(String module) {
		this.module = GenericUtil.checkNotNull(module);
	}
	
	public void init() {
		calibrate();
		
		// Daemon timers, so a pending report never keeps the JVM alive. Each Timer runs its task
		// on its own thread.
		dailyTimer = new Timer(true);
		// Timer.schedule with a period uses fixed delay: each run is timed from when the previous
		// one actually ran.
		dailyTimer.schedule(new FollowersLeveledCacheStatisticsDailyTimerTask(latestReportDate, nextReportDate, leveled, miss), dailyDelay, REPORT_PERIOD);
		hourlyTimer = new Timer(true);
		hourlyTimer.schedule(new FollowersLeveledCacheStatisticsHourlyTimerTask(latestReportDate, nextReportDate, leveled, miss), hourlyDelay, REPORT_HOURLY_PERIOD);
	}
	
	public void destroy() {
		// The null checks let destroy run before init without failing.
		if (null != dailyTimer)
			dailyTimer.cancel();
		if (null != hourlyTimer)
			hourlyTimer.cancel();
	}
	
	protected void calibrate() {
		// getInstance starts at the current date and time, and only hour, minute and second are
		// replaced below, so the current milliseconds are kept.
		Calendar calendar1 = Calendar.getInstance();
		calendar1.set(Calendar.HOUR_OF_DAY, REPORT_HOUR);
		calendar1.set(Calendar.MINUTE, REPORT_MINUTE);
		calendar1.set(Calendar.SECOND, REPORT_SECOND);
		Date reportDate = calendar1.getTime();
		Date currentDate = new Date();
		
		// At 10:00 today's 08:08:08 has already passed, so the interval is negative and the target
		// moves to tomorrow, a delay of about 22 h 52 min. At 07:00 the delay is about 1 h 8 min,
		// and latestReportDate becomes yesterday's 08:08:08.
		long interval = reportDate.getTime() - currentDate.getTime();
		if (interval < 0) {
			calendar1.add(Calendar.DATE, 1);
			Date comingReportDate = calendar1.getTime();
			interval = comingReportDate.getTime() - currentDate.getTime();
			
			latestReportDate = reportDate;
			nextReportDate = comingReportDate;
		} else {
			nextReportDate = reportDate;
			calendar1.add(Calendar.DATE, -1);
			latestReportDate = calendar1.getTime();
		}
		
		dailyDelay = interval;
		// The first hourly report comes one hour after init, not on a clock hour.
		hourlyDelay = REPORT_HOURLY_PERIOD; // hourly simply adopt 1 hour
	}
	
	public void invoke() {
		leveled.incrementAndGet();
	}
	
	public void miss() {
		miss.incrementAndGet();
	}
	
	public void leveled2Padded() {
		leveled2Padding.incrementAndGet();
	}
	
	@Override
	public String toString() {
		// Only module, total and miss are shown.
		return Objects.toStringHelper(FollowersLeveledCacheStatistics.class).
				add("@module", module).
				add("@total", leveled.get()).
				add("@miss", miss.get()).
				toString();
	}

	/**
	 * Logs the day's totals from the counters shared with the outer object, then clears them so
	 * the next day starts from zero.
	 */
	public static class FollowersLeveledCacheStatisticsDailyTimerTask extends TimerTask {
		private static final String TEMPLATE;
		
		static {
			StringBuilder template = new StringBuilder();
			template.append(FollowersLeveledCacheStatisticsDailyTimerTask.class.getSimpleName() + "\n");
			template.append("Latest Report at: %s").append("\n");
			template.append("Coming Report at: %s").append("\n");
			template.append("Leveled Total: %s").append("\n");
			template.append("Leveled Total Miss: %s, Percentage: %s%%");
			TEMPLATE = template.toString();
		}
		
		private Date latestReportDate;
		private Date nextReportDate;
		private AtomicLong leveled;
		private AtomicLong miss;
		
		public FollowersLeveledCacheStatisticsDailyTimerTask(
				Date latestReportDate, 
				Date nextReportDate, 
				AtomicLong leveled, 
				AtomicLong miss) {
			this.latestReportDate = latestReportDate;
			this.nextReportDate = nextReportDate;
			this.leveled = leveled;
			this.miss = miss;
		}
		
		/**
		 * Gives numerator as a percentage of denominator, for example 5 of 200 gives 2.5. A zero
		 * denominator gives 0 instead of NaN or Infinity.
		 */
		protected double safeDivision(long numerator, long denominator) {
			if (denominator == 0) {
				return 0;
			}
			
			return (double)numerator / (double)denominator * 100;
		}
		
		protected void resetStatistics() {
			leveled.set(0);
			miss.set(0);
		}
		
		@Override
		public void run() {
			String latestReport = String.valueOf(this.latestReportDate);
			String comingReport = String.valueOf(this.nextReportDate);
			long levelTotaled = leveled.get();
			long missed = miss.get();
			double missedPer = safeDivision(missed, levelTotaled);
			// The five %s slots are filled in this order. The doubled %% prints a literal percent
			// sign after the ratio.
			String report = String.format(TEMPLATE, latestReport, comingReport, 
					levelTotaled, missed, missedPer);
			ApiLogger.info(report);
			// The reset happens after logging, so the next daily report covers only the following
			// day.
			resetStatistics();
		}
	}
	
	/**
	 * Prints the same report as the daily task but never resets, so its numbers are cumulative
	 * since the last daily reset or since start.
	 */
	public static class FollowersLeveledCacheStatisticsHourlyTimerTask extends TimerTask {
		private static final String TEMPLATE;
		
		static {
			StringBuilder template = new StringBuilder();
			template.append(FollowersLeveledCacheStatisticsHourlyTimerTask.class.getSimpleName() + "\n");
			template.append("Latest Report at: %s").append("\n");
			template.append("Coming Report at: %s").append("\n");
			template.append("Leveled Total Hits: %s").append("\n");
			template.append("Leveled Total Miss: %s, Percentage: %s%%");
			TEMPLATE = template.toString();
		}
		
		private Date latestReportDate;
		private Date nextReportDate;
		private AtomicLong leveled;
		private AtomicLong miss;
		
		public FollowersLeveledCacheStatisticsHourlyTimerTask(
				Date latestReportDate, 
				Date nextReportDate, 
				AtomicLong leveled, 
				AtomicLong miss) {
			this.latestReportDate = latestReportDate;
			this.nextReportDate = nextReportDate;
			this.leveled = leveled;
			this.miss = miss;
		}
		
		protected double safeDivision(long numerator, long denominator) {
			if (denominator == 0) {
				return 0;
			}
			
			return (double)numerator / (double)denominator * 100;
		}
		
		@Override
		public void run() {
			String latestReport = String.valueOf(this.latestReportDate);
			String comingReport = String.valueOf(this.nextReportDate);
			long levelTotaled = leveled.get();
			long missed = miss.get();
			double missedPer = safeDivision(missed, levelTotaled);
			String report = String.format(TEMPLATE, latestReport, comingReport, 
					levelTotaled, missed, missedPer);
			ApiLogger.info(report);
		}
	}
}

/*
 * Repairs status counters by walking user timelines. A reader thread feeds uids from a text file
 * into a bounded queue. threadCount*10 producer threads turn each uid into the status ids found in
 * its monthly timeline tables, and threadCount CounterMaint consumers are started alongside them
 * while the producers put those ids into CounterMaintSession. Arguments are parsed and threadCount
 * is set before any thread starts, and ServiceContainer must initialise first because the
 * producers reach the timeline shards through it. Shutdown travels down the pipeline as end
 * values: the reader puts one per producer, and the last producer to stop puts one per consumer.
 */
package cn.galvevio.api.data.maint;

import cn.galvevio.api.data.dao.util.DaoUtil;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.BaseStatus;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowMapper;

public class StatusCounterMaintConsoleFromUserTimeline {
	private static Logger logger = Logger.getLogger(StatusCounterMaintConsole.class);
	/**
	 * Bounded to 10000 uids, so put in the reader blocks once the producers fall behind, and the
	 * whole uid file is never held in memory at once.
	 */
	private final static ArrayBlockingQueue<Long> uidQueue = new ArrayBlockingQueue<Long>(10000);
	/**
	 * buildSql fills $db$ and $tsf$ with the shard database name and the month suffix; the uid is
	 * bound as the single query parameter.
	 */
	private static final String GET_TIMELINE = "select status_id from $db$.timeline_$tsf$ where uid = ?";

	/**
	 * Set from args[4] in processArgs. It fixes the consumer count, the producer count (ten times
	 * it) and how many end values each stage sends, so it must be set before the constructor
	 * starts threads.
	 */
	private static int threadCount = 1;
	/**
	 * statusIdTotalCounter and repairedUidCounter are shared by all producers and only feed the
	 * progress log lines.
	 */
	private static AtomicLong statusIdTotalCounter = new AtomicLong();
	private static AtomicLong repairedUidCounter = new AtomicLong();
	/**
	 * Counts producers still running; the producer that takes it to zero is the one that signals
	 * the consumers.
	 */
	private static AtomicInteger runningProducers = new AtomicInteger();

	/**
	 * All work runs on threads started by the constructor, so main returns at once and the JVM
	 * stays up until those non-daemon threads end.
	 */
	public static void main(String[] args) {
		// 0:action 1:biz_id 2:source 3:target 4:threadCount 5:start_date(month)
		// 6:end_date 7:start_line
		CounterMaintArgs maintArgs = processArgs(args);
		logger.info("init status counter maint success," + maintArgs);
		new StatusCounterMaintConsoleFromUserTimeline(maintArgs);
	}

	/**
	 * Returns null when fewer than seven arguments are given, and the constructor then returns
	 * without starting anything. args[5] and args[6] are months in yyyy-MM form, and args[7] is
	 * optional.
	 */
	private static CounterMaintArgs processArgs(String[] args) {
		CounterMaintArgs maintArgs = new CounterMaintArgs();
		if (args == null || args.length < 7) {
			logger.error("console invalid args length=" + args.length);
			return null;
		}

		maintArgs.action = args[0].toLowerCase();
		maintArgs.bizId = args[1].toLowerCase();
		maintArgs.source = args[2].toLowerCase();
		maintArgs.target = args[3].toLowerCase();
		threadCount = Integer.parseInt(args[4]);

		maintArgs.startDate = args[5];
		maintArgs.endDate = args[6];
		if (args.length > 7) {
			maintArgs.startLine = Integer.parseInt(args[7]);
		}

		return maintArgs;
	}

	public StatusCounterMaintConsoleFromUserTimeline(final CounterMaintArgs maintArgs) {
		if (maintArgs == null) {
			return;
		}
		// Must succeed before any thread starts, since getTimelineJt reads
		// ServiceContainer.clusterDaoSupporter.
		if (!ServiceContainer.init()) {
			logger.error("init service container failed");
			logger.info("init service container failed");
			return;
		}
		final Calendar start = new GregorianCalendar();
		final Calendar end = new GregorianCalendar();
		try {
			// Each month parses to its first day at midnight, so start and end are month
			// boundaries that process compares in milliseconds. A month that fails to parse stops
			// the run before any thread is created.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
			start.setTime(sdf.parse(maintArgs.startDate));
			end.setTime(sdf.parse(maintArgs.endDate));
		} catch (Exception e) {
			logger.error(e);
			return;
		}

		logger.info("start running start:" + start.getTime() + " end:" + end.getTime() + " startLine:" + maintArgs.startLine);

		// start uid thread
		new Thread("read-uid-file") {
			@Override
			public void run() {
				try {
					UserIdProducerThread maint = new UserIdProducerThread(maintArgs.startLine);
					maint.run();
				} catch (Exception e) {
					logger.error(e);
				}
			}
		}.start();
		// Set before the producers start, so an early finisher cannot take the count to zero while
		// others have not yet begun.
		runningProducers.set(threadCount * 10);
		for (int i = 0; i < threadCount * 10; i++) {
			new Thread("producer-" + i) {
				@Override
				public void run() {
					StatusIdsProducerThread maint = new StatusIdsProducerThread(start, end);
					maint.run();
				}
			}.start();
		}

		// There are threadCount consumers, matching the threadCount end values that the last
		// producer puts into CounterMaintSession.
		for (int i = 0; i < threadCount; i++) {
			new Thread("consumer-" + i) {
				@Override
				public void run() {
					CounterMaint maint = new CounterMaint(maintArgs);
					maint.run();
				}
			}.start();
		}
	}

	/**
	 * Takes uids and pushes every status id found into CounterMaintSession, until the end value
	 * (10) of the uid reader; the last producer to stop puts one end value per consumer.
	 */
	public class StatusIdsProducerThread implements Runnable {
		Calendar startDate;
		Calendar endDate;

		public StatusIdsProducerThread(Calendar startDate, Calendar endDate) {
			this.startDate = startDate;
			this.endDate = endDate;
			logger.info("status ids producer thread start:" + startDate.getTime() + " end:" + endDate.getTime());
		}

		@Override
		public void run() {
			while (true) {
				try {
					// take blocks while the queue is empty. An exception here or in process is
					// logged and the loop moves on to the next uid.
					long uid = uidQueue.take();
					if (uid == 10) {
						if (runningProducers.decrementAndGet() == 0) {
							for (int i = 0; i < threadCount; i++) {
								CounterMaintSession.put(10);
							}
						}
						return;
					}
					// Counts each uid as it is taken, before its months are queried, so uids whose
					// queries fail are counted too.
					repairedUidCounter.incrementAndGet();
					if (uid % 2000 == 0) {
						logger.info(
							"running stat-time:" + System.currentTimeMillis() + " uid:" + uid + " uid-queue-size:" + uidQueue.size()
							+ " total-status-id: " + statusIdTotalCounter + " statusid-queue-size:"
							+ CounterMaintSession.getQueueSize() + " repaired-uid-count:" + repairedUidCounter.get());
					}

					process(uid);
				} catch (Exception e) {
					logger.error(e);
				}
			}
		}

		/**
		 * Queries one table per month, from startDate to endDate inclusive, on the uid's shard and
		 * puts every status id into CounterMaintSession; a range of months 01 to 03 of one year
		 * means three queries. Query errors are caught inside the month loop, so one bad month
		 * does not stop the months after it.
		 */
		@SuppressWarnings("unchecked")
		public void process(long uid) {

			int dbHash =  DaoUtil.getShardDbHash(uid);
			// startDate is a single Calendar shared by every producer, so it is cloned before
			// being advanced month by month.
			final Calendar start = (Calendar) startDate.clone();
			try {
				while (start.getTime().getTime() <= endDate.getTime().getTime()) {
					JdbcTemplate jts = getTimelineJt(dbHash, start.getTime());
					String sql = buildSql(dbHash, start.getTime());
					final List<Long> ids = new ArrayList<Long>();

					boolean isContinue = true;
					// Queries the month once. A failing table is logged and that month is skipped
					// for this uid.
					while (isContinue) {
						try {
							jts.query(sql, new Object[] { uid }, new RowMapper() {
								@Override
								public Object mapRow(ResultSet rs, int i) throws SQLException {
									ids.add(rs.getLong("status_id"));
									return null;
								}
							});
							isContinue = false;

						} catch (Exception e) {
							logger.error("get timeline error, uid:" + uid + " sql:" + sql, e);
							isContinue = false;
						}
					}

					// The month's ids are put one by one after its query returns, and the total
					// counter then grows by that month's count.
					if (ids.size() > 0) {
						for (long id : ids) {
							CounterMaintSession.put(id);
						}
						statusIdTotalCounter.addAndGet(ids.size());
					}
					start.add(Calendar.MONTH, 1);
				}
			} catch (Exception e) {
				logger.error("status id producer error,", e);
			}
		}
	}

	/**
	 * Reads uids.txt from the working directory, one uid per line, then puts one end value (10)
	 * per producer.
	 */
	public class UserIdProducerThread implements Runnable {
		int startLine = 0;

		public UserIdProducerThread(int startLine) {
			this.startLine = startLine;
		}

		@Override
		public void run() {
			pushFileDataToQueue();
		}

		private void pushFileDataToQueue() {
			BufferedReader reader = null;
			try {
				FileInputStream fis = new FileInputStream("uids.txt");
				reader = new BufferedReader(new InputStreamReader(fis));
			} catch (Exception e) {
				logger.error(e);
			}
			long count = 0;

			String line;
			try {
				while ((line = reader.readLine()) != null) {
					try {
						long uid = 0;
						count++;

						if (count % 1000 == 0) {
							logger.info("running stat-time:" + System.currentTimeMillis() + " total-uid:" + count + ", uid:" + uid
								+ " uid-queue-size:" + uidQueue.size() + " total-status-id: " + statusIdTotalCounter
								+ " statusid-queue-size:" + CounterMaintSession.getQueueSize() + " repaired-uid-count:"
								+ repairedUidCounter.get());
						}
						if (count < startLine) {
							continue;
						}

						uid = Long.parseLong(line);
						// Blocks while uidQueue is full.
						uidQueue.put(uid);

					} catch (Exception e) {
						logger.error("userid producer parser to long error,", e);
					}
				}
			} catch (Exception e) {
				logger.error("userid producer readline error,", e);
			}
			// Once the file ends or reading fails, one end value per producer is queued. Each of
			// the threadCount*10 producers returns on the first end value it takes, so each one
			// takes exactly one.
			for (int i = 0; i < threadCount * 10; i++) {
				try {
					uidQueue.put(10L);
				} catch (InterruptedException e) {
					logger.error(e);
				}
			}
		}

	}

	/**
	 * Picks the timeline JdbcTemplate for the shard and the month of date.
	 */
	private JdbcTemplate getTimelineJt(int dbHash, Date date) {
		return ServiceContainer.clusterDaoSupporter.getShardTimelineJt(BaseStatus.Type.status, dbHash, date);
	}
	
 	public String getTimelineDbName(int dbHash) {
		return "status_timeline_" + dbHash;
	}

	/**
	 * For example, dbHash 3 gives status_timeline_3.timeline_ followed by the suffix that
	 * DaoUtil.getMonthTableSuffix returns for the month of date.
	 */
	private String buildSql(int dbHash, Date date) {
		String sql = GET_TIMELINE.replace("$db$", getTimelineDbName(dbHash));
		sql = sql.replace("$tsf$", DaoUtil.getMonthTableSuffix(date));
		return sql;
	}
}

/*
 * Command-line tool that reads status ids out of the sharded status index databases and feeds them
 * to CounterMaint worker threads. main parses the arguments, initialises ServiceContainer, starts
 * one producer thread and then threadCount consumer threads that all share the same parsed
 * arguments. The producer walks the id space downwards from endId in windows. For each window,
 * pushDataToQueue pages through every selected index table and puts each id into
 * CounterMaintSession. When the walk passes 0, the producer puts one end value per consumer.
 * startId and rollingCount are written only by the producer thread, and endId by processArgs and
 * then the producer.
 */
package cn.galvevio.api.data.maint;

import cn.galvevio.api.data.dao.impl.MblogClusterDatabases.DataLevel;
import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowMapper;

public class StatusCounterMaintConsole {
	private static Logger logger = Logger
			.getLogger(StatusCounterMaintConsole.class);

	/**
	 * Both bounds are exclusive, and the ascending order with a limit lets pushDataToQueue page
	 * forward by the largest id seen so far.
	 */
	private static final String GET_OLDEST_STATUS_IDS = "select id from $db$.status_base_$tsf$ where id > ? and id < ? order by id limit ?";

	private static final int TABLE_COUNT = 8;
	private static final int BATCH_COUNT = 500;
	private static AtomicLong total = new AtomicLong();
	private static long startId = 0;
	private static long endId = 0;
	private static int threadCount = 1;
	private static long rollingCount = 2000000;
	/**
	 * Window widths: while endId is above MAX_OLD_STATUS_ID, windows are 10,000,000,000 wide, and
	 * at or below it they are 2,000,000 wide.
	 */
	private static long NEW_STATUS_ROLLING_COUNT = 10000000000L;
	private static long OLD_STATUS_ROLLING_COUNT = 2000000L;
	private static long MIN_NEW_STATUS_ID = 3342551165659097L;
	private static long MAX_OLD_STATUS_ID = 15933940445L;

	public static void main(String[] args) {
		logger.info("init status counter maint success," + args.toString());
		
		CounterMaintArgs maintArgs = processArgs(args);
		
		if(maintArgs==null){
			return;
		}
		
		// init spring
		if (!ServiceContainer.init()) {
			logger.error("init service container failed");
			logger.info("init service container failed");
			return;
		}
		// start push data thread
		runPushDataThread();

		// start consume thread
		for (int i = 0; i < threadCount; i++) {
			Thread thread = new Thread("read-db-id" + i) {
				@Override
				public void run() {
					CounterMaint maint = new CounterMaint(maintArgs);
					maint.run();
				}
			};
			thread.start();
		}
	}

	// args: action bizId source target threadCount [endId]
	private static CounterMaintArgs processArgs(String[] args) {
		CounterMaintArgs maintArgs = new CounterMaintArgs();
		if (args == null || args.length < 5) {
			logger.error("console invalid args length=" + args.length);
			return null;
		}
		maintArgs.action = args[0].toLowerCase();
		maintArgs.bizId = args[1].toLowerCase();
		maintArgs.source = args[2].toLowerCase();
		maintArgs.target = args[3].toLowerCase();
		threadCount = Integer.parseInt(args[4]);

		// Without a sixth argument endId stays 0, so the producer sends the end values at once and
		// no ids are read.
		if (args.length > 5) {
			endId = Long.parseLong(args[5]);
		}
		return maintArgs;
	}

	// walks the id range downwards from endId, one rolling window at a time, down to 0
	private static void runPushDataThread() {
		Thread thread = new Thread("read-db-id") {
			@Override
			public void run() {
				// producer
				while (true) {
					try {
						// Every id down to 0 has been read: one end value (10) per consumer, so each
						// one checks its last batch and finishes.
						if (endId <= 0) {
							for (int i = 0; i < threadCount; i++) {
								CounterMaintSession.put(10);
							}
							break;
						}
						logger.info("start push data start:" + startId
								+ " end:" + endId);
						// Reaching MIN_NEW_STATUS_ID jumps straight to MAX_OLD_STATUS_ID, so no
						// window covers the ids between the two.
						if (endId == MIN_NEW_STATUS_ID) {
							endId = MAX_OLD_STATUS_ID;
						}
						if (endId <= MAX_OLD_STATUS_ID) {
							rollingCount = OLD_STATUS_ROLLING_COUNT;
						} else {
							rollingCount = NEW_STATUS_ROLLING_COUNT;
						}
						// A wide window that would cross MIN_NEW_STATUS_ID is clipped to it. For
						// example, endId = MIN_NEW_STATUS_ID + 5,000,000,000 gives startId =
						// MIN_NEW_STATUS_ID, and the next pass then jumps to the old range. Near
						// the bottom, endId 1,000,000 gives startId -1,000,000, which ends the
						// walk on the next pass.
						if (endId - rollingCount <= MIN_NEW_STATUS_ID
								&& endId >= MIN_NEW_STATUS_ID) {
							startId = MIN_NEW_STATUS_ID;
						} else {
							startId = endId - rollingCount;
						}
						logger.info("load data start startId=" + startId
								+ " endId=" + endId);
						pushDataToQueue();
						logger.info("load data end startId=" + startId
								+ " endId=" + endId);
						// endId moves down only after pushDataToQueue returns. If it throws, the
						// catch logs and the next pass computes and reads the same window again.
						endId = startId;
					} catch (Exception e) {
						logger.error("execute failed startId " + startId
								+ "endId " + endId + " error " + e.getMessage());
					}
				}
			}
		};
		thread.start();
	}

	public static void pushDataToQueue() {
		Map<Integer, Map<DataLevel, JdbcTemplate>> idxJts = ServiceContainer.clusterDatabases
				.getStatusIdxJts();
		Iterator<Map.Entry<Integer, Map<DataLevel, JdbcTemplate>>> idxJtsIter = idxJts
				.entrySet().iterator();

		JdbcTemplate jts = null;
		while (idxJtsIter.hasNext()) {
			Entry<Integer, Map<DataLevel, JdbcTemplate>> idxJtsItem = idxJtsIter
					.next();
			if (idxJtsItem == null || idxJtsItem.getValue() == null) {
				continue;
			}
			Set<DataLevel> levels = idxJtsItem.getValue().keySet();
			for (DataLevel level : levels) {
				// jts ends up holding the template of the last level the key set yields.
				jts = idxJtsItem.getValue().get(level);
			}
			if (jts != null) {
				int instanceIndex = idxJtsItem.getKey();
				// Only instances whose index is a multiple of 4 are read, and each covers four
				// databases. For example, instance 8 reads status_8 to status_11, with eight
				// tables each.
				if (instanceIndex % 4 != 0) {
					continue;
				}
				logger.info("startId " + startId + " endId " + endId
						+ " start instance " + instanceIndex + " count "
						+ total.get());
				int firstDbIndex = instanceIndex;
				int lastDbIndex = instanceIndex + 4;
				for (int k = firstDbIndex; k < lastDbIndex; k++) {
					logger.info("startId " + startId + " endId " + endId
							+ " start instance " + instanceIndex + " db " + k
							+ " count " + total.get());
					for (int i = 0; i < TABLE_COUNT; i++) {
						long sId = startId, eId = endId;
						logger.info("startId " + startId + " endId " + endId
								+ " start instance " + instanceIndex + " db "
								+ k + " table " + i + " count " + total.get()
								+ " queue " + CounterMaintSession.getQueueSize());
						boolean isContinue = true;
						// Pages by keyset: sId rises to the largest id of each batch of up to 500,
						// and the loop stops at the first empty batch.
						while (isContinue) {
							String sql = buildSql(k, i);
							final List<Long> ids = new ArrayList<Long>(
									BATCH_COUNT);
							jts.query(sql, new Object[]{sId, eId, BATCH_COUNT},
									new RowMapper() {
										@Override
										public Object mapRow(ResultSet rs, int i)
												throws SQLException {
											ids.add(rs.getLong("id"));
											return null;
										}
									});
							if (ids.size() == 0) {
								isContinue = false;
							}
							total.addAndGet(ids.size());
							for (Long id : ids) {
								if (id > sId) {
									sId = id;
								}
								CounterMaintSession.put(id);
							}
						}
						logger.info("startId " + startId + " endId " + endId
								+ " end instance " + instanceIndex + " db "
								+ k + " table " + i + " count " + total.get());
					}
					logger.info("startId " + startId + " endId " + endId
							+ " end instance " + instanceIndex + " db " + k
							+ " count " + total.get());
				}

				logger.info("startId " + startId + " endId " + endId
						+ " end instance " + instanceIndex + " count "
						+ total.get());
			}
		}
	}

	/**
	 * For example, dbIndex 9 and tableIndex 3 give status_9.status_base_3.
	 */
	private static String buildSql(int dbIndex, int tableIndex) {
		String sql = GET_OLDEST_STATUS_IDS.replace("$db$", "status_" + dbIndex);
		sql = sql.replace("$tsf$", String.valueOf(tableIndex));
		return sql;
	}
}

/*
 * Same producer and consumer setup as StatusCounterMaintConsole, but the ids come from the status
 * table of 100 content databases, mblog0 to mblog99, in batches of up to 5,000. main, the argument
 * handling and the downward window walk over startId and endId match that class. Only
 * pushDataToQueue and buildSql differ. Each window is read database by database, and every id
 * found is put into CounterMaintSession for the CounterMaint threads.
 */
package cn.galvevio.api.data.maint;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowMapper;

public class StatusCounterMaintConsoleFromContent {
	private static Logger logger = Logger
			.getLogger(StatusCounterMaintConsole.class);

	/**
	 * Both bounds are exclusive, and ordering by id with a limit lets each batch start just after
	 * the largest id of the previous one.
	 */
	private static final String GET_OLDEST_STATUS_IDS_FROM_CONTENT = "select id from $db$.status where id > ? and id < ? order by id limit ?";

	private static final int BATCH_COUNT = 5000;
	private static AtomicLong total = new AtomicLong();
	private static long startId = 0;
	private static long endId = 0;
	private static int threadCount = 1;
	private static long rollingCount = 2000000;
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

		// Without a sixth argument endId stays 0, and the producer sends the end values at once
		// without reading any database.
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
						// Reaching MIN_NEW_STATUS_ID jumps to MAX_OLD_STATUS_ID. At or below
						// MAX_OLD_STATUS_ID windows are 2,000,000 wide, and above it they are
						// 10,000,000,000 wide.
						if (endId == MIN_NEW_STATUS_ID) {
							endId = MAX_OLD_STATUS_ID;
						}
						if (endId <= MAX_OLD_STATUS_ID) {
							rollingCount = OLD_STATUS_ROLLING_COUNT;
						} else {
							rollingCount = NEW_STATUS_ROLLING_COUNT;
						}
						// A wide window crossing MIN_NEW_STATUS_ID is clipped to it. For example,
						// endId = MIN_NEW_STATUS_ID + 3,000,000,000 gives startId =
						// MIN_NEW_STATUS_ID.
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
						// Only a pass that returns normally moves endId down. After an exception,
						// the same window is read again on the next pass.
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
		// Each database is paged on its own, starting again from startId, so curCount is the
		// number of ids that one database gave for this window.
		for (int dbHash = 0; dbHash < 100; dbHash++) {
			JdbcTemplate jts = ServiceContainer.clusterDatabases
					.getContentJt(dbHash);

			logger.info("begin - startId " + startId + " endId " + endId
					+ " start instance " + dbHash + " count " + total.get());
			long sId = startId, eId = endId;
			boolean isContinue = true;
			int curCount = 0;
			while (isContinue) {
				String sql = buildSql(dbHash);
				final List<Long> ids = new ArrayList<Long>(BATCH_COUNT);
				try {
					jts.query(sql, new Object[]{sId, eId, BATCH_COUNT},
							new RowMapper() {
								@Override
								public Object mapRow(ResultSet rs, int i)
										throws SQLException {
									ids.add(rs.getLong("id"));
									return null;
								}
							});
				} catch (Exception e) {
					logger.error(e);
					isContinue = false;
				}
				if (ids.size() == 0) {
					isContinue = false;
				}
				total.addAndGet(ids.size());
				curCount += ids.size();
				// sId becomes the largest id of the batch, which is the lower bound of the next
				// query.
				for (Long id : ids) {
					if (id > sId) {
						sId = id;
					}
					CounterMaintSession.put(id);
				}
			}
			logger.info("end - startId " + startId + " endId " + endId
					+ " start instance " + dbHash + " total " + total.get()
					+ " cur " + curCount);
		}
	}

	/**
	 * For example, dbHash 42 gives mblog42.status.
	 */
	private static String buildSql(int dbHash) {
		String sql = GET_OLDEST_STATUS_IDS_FROM_CONTENT.replace("$db$",
				"mblog" + dbHash);
		return sql;
	}
}

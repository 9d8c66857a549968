/*
 * Keeps repost lists keyed by source status in a key-list store. Saves, deletes and restores are
 * logged and then queued as asynchronous tasks on a fixed pool, while the two timeline reads query
 * the store synchronously and return status ids. Both directions negate each id before converting
 * it to bytes, and negate it back after reading. Two runtime switchers decide whether writes are
 * queued at all and whether reads touch the store. The keylistService must be set before use,
 * because the write tasks and the open-switch reads dereference it.
 */
package cn.galvevio.api.data.dao.impl2;

import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.commons.util.UseTimeStasticsMonitor;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.RepostDao;
import cn.galvevio.api.data.keylist.KeyListService;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class RepostDualDaoImpl implements RepostDao {
	private static final Logger hbaseLogger = Logger.getLogger("repost_hbase");
	private static final String STAT_STATUS_REPOST_RPC_WRITE = "hbase_repost_write";
	/**
	 * Both pools run 80 threads with a bounded queue of 3000. Once the queue is full,
	 * DiscardOldestPolicy drops the oldest waiting task to make room, so a queued write can
	 * disappear without any log line.
	 */
	private static ThreadPoolExecutor threadPoolExecutorMysql = new ThreadPoolExecutor(80, 80, 10, TimeUnit.SECONDS,
	        new LinkedBlockingQueue<Runnable>(3000), new ThreadPoolExecutor.DiscardOldestPolicy());
	private static ThreadPoolExecutor threadPoolExecutorHBase = new ThreadPoolExecutor(80, 80, 10, TimeUnit.SECONDS,
	        new LinkedBlockingQueue<Runnable>(3000), new ThreadPoolExecutor.DiscardOldestPolicy());
	private KeyListService keylistService;

	static {
		// The static block runs once per class load and hands both pools to StatLog under fixed
		// names.
		StatLog.registerExecutor("RepostDualMysqlThreadPool", threadPoolExecutorMysql);

		StatLog.registerExecutor("RepostDualHBaseThreadPool", threadPoolExecutorHBase);
	}

	/**
	 * When this switcher is closed, save, delete and restore still log and return true but queue
	 * nothing.
	 */
	private static Switcher repostWriteToHBaseSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
	        .getSwitcherManager().registerSwitcher("feature.statuses.repost.hbase.write", true);

	/**
	 * When this switcher is closed, both reads skip the store, return an empty array and log the
	 * source as nodb.
	 */
	private static Switcher repostReadHBaseAllSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
	        .getSwitcherManager().registerSwitcher("feature.statuses.repost.hbase.read.all", true);

	@Override
	public boolean saveRepost(long statusId, long statusUid, long sourceId) {
		// The request is logged before the switcher check, so it appears even when the write is
		// skipped.
		hbaseLogger.info(new StringBuilder(128).append("s,").append(statusId).append("/").append(sourceId));
		saveToHBase(statusId, statusUid, sourceId);
		// Always true: the write happens later on a pool thread, and its outcome only reaches the
		// log.
		return true;
	}

	private void saveToHBase(final long statusId, final long statusUid, final long sourceId) {
		if (repostWriteToHBaseSwitcher.isOpen()) {
			Callable<Boolean> task = new Callable<Boolean>() {
				public Boolean call() {
					UseTimeStasticsMonitor dbRPCMonitor = UseTimeStasticsMonitor
					        .getInstance(STAT_STATUS_REPOST_RPC_WRITE);
					LinkedList<Long> stamps = dbRPCMonitor.start(null, false);
					boolean hbaseResult = false;
					try {
						long start = System.currentTimeMillis();
						// Adds the negated repost id under the negated source id with an empty
						// value. For example, source 900 and repost 1200 are written as key -900
						// and element -1200.
						hbaseResult = keylistService.add(Util.toBytes(-sourceId), Util.toBytes(-statusId), new byte[0]);
						if (!hbaseResult) {
							hbaseLogger.warn(new StringBuilder(128).append("HBase Server process failed: type=s, id/srcId=").append(statusId)
							        .append("/").append(sourceId));
						}
						hbaseLogger.info("hbase s:" + (System.currentTimeMillis() - start));
					} catch (Exception e) {
						hbaseLogger.warn(new StringBuilder(128).append("Repost HBase Write Exception: type=s, id/srcId=").append(statusId)
						        .append("/").append(sourceId), e);
					}
					dbRPCMonitor.end(stamps, "put DB status_repost_RPC", false, false, Constants.OP_DB_TIMEOUT);

					return hbaseResult;
				}
			};
			// The returned Future is not kept, so no caller reads the Boolean result.
			threadPoolExecutorHBase.submit(task);
		}
	}

	@Override
	public boolean deleteFromRepost(long statusId, long sourceStatusId) {
		hbaseLogger.info(new StringBuilder(128).append("d,").append(statusId).append("/").append(sourceStatusId));
		deleteFromHBase(statusId, sourceStatusId);
		return true;
	}

	private void deleteFromHBase(final long statusId, final long sourceStatusId) {
		if (repostWriteToHBaseSwitcher.isOpen()) {
			Callable<Boolean> task = new Callable<Boolean>() {
				public Boolean call() {
					UseTimeStasticsMonitor dbRPCMonitor = UseTimeStasticsMonitor
					        .getInstance(STAT_STATUS_REPOST_RPC_WRITE);
					LinkedList<Long> stamps = dbRPCMonitor.start(null, false);
					boolean hbaseResult = false;
					try {
						long start = System.currentTimeMillis();
						// Removes the same negated key/element pair that saveToHBase adds.
						hbaseResult = keylistService.delete(Util.toBytes(-sourceStatusId), Util.toBytes(-statusId));
						if (!hbaseResult) {
							hbaseLogger.warn(new StringBuilder(128)
							        .append("HBase Server process failed: type=d, id/srcId=").append(statusId).append("/").append(sourceStatusId));
						}
						hbaseLogger.info("hbase d:" + (System.currentTimeMillis() - start));
					} catch (Exception e) {
						hbaseLogger.warn(new StringBuilder(128).append("Repost HBase Write Exception: type=d, id/srcId=").append(statusId)
						        .append("/").append(sourceStatusId), e);
					}
					dbRPCMonitor.end(stamps, "delete DB status_repost_RPC", false, false, Constants.OP_DB_TIMEOUT);

					return hbaseResult;
				}
			};
			threadPoolExecutorHBase.submit(task);
		}
	}

	@Override
	public long[] getRepostTimeLineIds(long sourceId, long since_id, long max_id, int count, int page) {
		long start = System.currentTimeMillis();
		long[] ret;
		String db;
		if (repostReadHBaseAllSwitcher.isOpen()) {
			// Negation reverses order, so max_id bounds the low end of the negated range and
			// since_id bounds the high end. For example, max_id 100 and since_id 40 give -100 and
			// -40. A value of 0 or less leaves that bound null.
			byte[] minElementId = (max_id > 0) ? Util.toBytes(-max_id) : null;
			byte[] maxElementId = (since_id > 0) ? Util.toBytes(-since_id) : null;
			// A negative count is clamped to 0 before it feeds both the offset and the limit.
			if (count < 0) {
				count = 0;
			}

			// The offset is (page - 1) * count, so page 3 with count 20 skips 40 entries.
			List<Map.Entry<byte[], byte[]>> list = keylistService.range(Util.toBytes(-sourceId), minElementId,
			        maxElementId, (page - 1) * count, count);

			if (null != list && list.size() > 0) {
				ret = new long[list.size()];
				int i = 0;
				for (Map.Entry<byte[], byte[]> entry : list) {
					// Only the element key is used. Negating it restores the stored id, so -1200
					// becomes 1200.
					ret[i++] = -Util.toLong(entry.getKey());
				}
			} else {
				// A null or empty list from the store yields an empty array rather than null.
				ret = new long[0];
			}
			db = "hbase";
		} else {
			ret = new long[0];
			db = "nodb";
		}

		// Each call logs the store used, the source, the arguments after clamping and the elapsed
		// milliseconds.
		hbaseLogger.info(db + ",readpage:" + sourceId + "," + since_id + "," + max_id + "," + count + "," + page + ","
		        + (System.currentTimeMillis() - start));
		return ret;
	}

	@Override
	public long[] getRepostTimeLineIdsByOffset(long sourceId, long since_id, long max_id, int count, int offset) {
		long start = System.currentTimeMillis();
		long[] ret;
		String db;
		if (repostReadHBaseAllSwitcher.isOpen()) {
			byte[] minElementId = (max_id > 0) ? Util.toBytes(-max_id) : null;
			byte[] maxElementId = (since_id > 0) ? Util.toBytes(-since_id) : null;
			if (count < 0) {
				count = 0;
			}

			List<Map.Entry<byte[], byte[]>> list = keylistService.range(Util.toBytes(-sourceId), minElementId,
			        maxElementId, offset, count);

			if (null != list && list.size() > 0) {
				ret = new long[list.size()];
				int i = 0;
				for (Map.Entry<byte[], byte[]> entry : list) {
					ret[i++] = -Util.toLong(entry.getKey());
				}
			} else {
				ret = new long[0];
			}
			db = "hbase";
		} else {
			ret = new long[0];
			db = "nodb";
		}

		hbaseLogger.info(db + ",readoffset:" + sourceId + "," + since_id + "," + max_id + "," + count + "," + offset
		        + "," + (System.currentTimeMillis() - start));
		return ret;
	}

	@Override
	@Deprecated
	public boolean saveFeatureValueById(long mid, long uid, long featureValue) {
		// Does nothing and reports success.
		return true;
	}

	public KeyListService getKeylistService() {
		return keylistService;
	}

	public void setKeylistService(KeyListService keylistService) {
		// Queued tasks read this field when they run on pool threads, so it must be set before the
		// first write is queued.
		this.keylistService = keylistService;
	}

	@Override
	public boolean restoreRepost(long statusId, long statusUid, long sourceId) {
		hbaseLogger.info(new StringBuilder(128).append("r,").append(statusId).append("/").append(sourceId));
		// Restore re-adds the same pair that saveRepost adds, under its own r log tag.
		restoreFromHBase(statusId, statusUid, sourceId);
		return true;
	}

	private void restoreFromHBase(final long statusId, final long statusUid, final long sourceId) {
		if (repostWriteToHBaseSwitcher.isOpen()) {
			Callable<Boolean> task = new Callable<Boolean>() {
				public Boolean call() {
					UseTimeStasticsMonitor dbRPCMonitor = UseTimeStasticsMonitor
					        .getInstance(STAT_STATUS_REPOST_RPC_WRITE);
					LinkedList<Long> stamps = dbRPCMonitor.start(null, false);
					boolean hbaseResult = false;
					try {
						long start = System.currentTimeMillis();
						hbaseResult = keylistService.add(Util.toBytes(-sourceId), Util.toBytes(-statusId), new byte[0]);
						if (!hbaseResult) {
							hbaseLogger.warn(new StringBuilder(128).append("HBase Server process failed: type=r, id/srcId=").append(statusId)
							        .append("/").append(sourceId));
						}
						hbaseLogger.info("hbase r:" + (System.currentTimeMillis() - start));
					} catch (Exception e) {
						hbaseLogger.warn(new StringBuilder(128).append("Repost HBase Write Exception: type=r, id/srcId=").append(statusId)
						        .append("/").append(sourceId), e);
					}
					dbRPCMonitor.end(stamps, "delete DB status_repost_RPC", false, false, Constants.OP_DB_TIMEOUT);

					return hbaseResult;
				}
			};
			threadPoolExecutorHBase.submit(task);
		}
	}
}

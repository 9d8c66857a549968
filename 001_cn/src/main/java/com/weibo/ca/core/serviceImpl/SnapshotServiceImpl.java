/*
 * Snapshots each appkey's resource balance at the close of the last period, with one worker thread
 * per Redis server in the group. snapshotResW starts a task for every server that lacks that
 * period's completion tag, then blocks on a shared latch until each server has counted down,
 * whether it was skipped, finished or failed. Per-appkey tags let a rerun skip appkeys that are
 * already done, and the server-wide tag is set only when no appkey failed.
 */
package com.weibo.ca.core.serviceImpl;

import cn.galvevio.api.commons.redis.balancer.JedisMSServer;
import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.ca.core.service.SnapshotService;
import com.weibo.ca.core.util.KeyUtil;
import com.weibo.ca.core.util.PeriodUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 *  定期执行,对各redis上的可调度资源W做快照
 */
public class SnapshotServiceImpl implements SnapshotService{
	
	private List<JedisMSServer> redisGroup;
	//资源W快照标志置为过期
	private final int RES_SNAPSHOT_TAG_EXPIRED_TIME = 8 *24 * 60 * 60;
	//App资源W快照标志置为过期
	private final int APPKEY_RES_SNAPSHOT_TAG_EXPIRED_TIME = 8 *24 * 60 * 60;
	//线程池
	private ExecutorService es = null;
	/**
	 * Replaced at the start of each snapshotResW call; the tasks count down whichever latch this
	 * field holds when they finish.
	 */
	private CountDownLatch over = null;
	
	public SnapshotServiceImpl(List<JedisMSServer> redisGroup){
		this.redisGroup = redisGroup;
		// The pool size equals the server count so that every server can be processed at once; an
		// empty group makes newFixedThreadPool throw.
		es = Executors.newFixedThreadPool(redisGroup.size());
	}

	@Override
	public void snapshotResW() throws InterruptedException{
		over = new CountDownLatch(redisGroup.size());
		String period = PeriodUtil.getLastPeriod();
		String resSnapshotTagKey = KeyUtil.getResSnapshotTagKey(period);
		for (JedisMSServer jedisMSServer : redisGroup) {
			// A server that already carries the tag counts down here, so await returns after
			// exactly one count per server.
			if (jedisMSServer.get(resSnapshotTagKey) == null) {
				ApiLogger.info("port number:" + jedisMSServer.getMaster().getPort() + " begin to snapshot resource W");
				es.execute(new snapshotResWTask(jedisMSServer, period));
			} else {
				over.countDown();
			}
		}
		over.await();
	}
	
	private class snapshotResWTask implements Runnable {
		
		private JedisMSServer jedisMSServer;
		private String period;
		/**
		 * Number of appkeys this task snapshotted, used only in the log line.
		 */
		private int count;
		
		public snapshotResWTask(JedisMSServer jedisMSServer, String period) {
			this.jedisMSServer = jedisMSServer;
			this.period = period;
		}

		@Override
		public void run() {
			try {
				String appkeySetKey = KeyUtil.getResAppkeySetKey();
				// Reads every appkey that recharge registered on this server.
				Set<byte[]> appkeys = jedisMSServer.zrange(appkeySetKey.getBytes(), 0, -1);
				Iterator<byte[]> appkeysIterator = appkeys.iterator();
				String appkey = null;
				boolean failed = false;
				while (appkeysIterator.hasNext()) {
					try {
						appkey = new String(appkeysIterator.next());
						String appkeyResSnapshotTag = KeyUtil.getAppkeyResSnapshotTagKey(period, Long.valueOf(appkey));
						// Appkeys already tagged for this period are skipped, so a rerun after a
						// partial failure redoes only the rest.
						if (jedisMSServer.get(appkeyResSnapshotTag) == null) {
							processResSnapshot(jedisMSServer, period, Long.valueOf(appkey));
							count++;
							//做标志,置为过期
							jedisMSServer.set(appkeyResSnapshotTag, 1);
							jedisMSServer.expire(appkeyResSnapshotTag, APPKEY_RES_SNAPSHOT_TAG_EXPIRED_TIME);
						}
					} catch (Exception e) {
						ApiLogger.error("snapshotResTask exception on appkey:" + appkey, e);
						// A failing appkey does not stop the loop, but it withholds the
						// server-wide tag so that the next run revisits this server.
						failed = true;
					}
				}
				//做整个集群触发标志,置为过期
				if (!failed) {
					String resSnapshotTagKey = KeyUtil.getResSnapshotTagKey(period);
					jedisMSServer.set(resSnapshotTagKey, 1);
					jedisMSServer.expire(resSnapshotTagKey, RES_SNAPSHOT_TAG_EXPIRED_TIME);
				}
				ApiLogger.info("snapshot resource w count:" + count + " successed in port " + jedisMSServer.getMaster().getPort());
			} catch(Exception e) {
				ApiLogger.error("snapshotResWTask exception in port:" + jedisMSServer.getMaster().getPort(), e);
			} finally {
				// Counting down in finally keeps snapshotResW from waiting forever when a task
				// throws.
				over.countDown();
			}
		}
		
		private void processResSnapshot(JedisMSServer jedisMSServer, String period, long appkey) {
			String resKey = KeyUtil.getResKey(appkey);
			String resLeftKey = KeyUtil.getResLeftKey(period, appkey);
			String resValueStr = jedisMSServer.get(resKey);
			if (resValueStr != null) {
				long resValue = Long.valueOf(resValueStr);
				// Negative balances are stored as 0; a missing balance key writes nothing, yet the
				// appkey is still counted and tagged.
				resValue = (resValue < 0) ? 0 : resValue;
				jedisMSServer.set(resLeftKey, resValue);
				jedisMSServer.expire(resLeftKey, 34473600);
			}
		}
		
	}

}

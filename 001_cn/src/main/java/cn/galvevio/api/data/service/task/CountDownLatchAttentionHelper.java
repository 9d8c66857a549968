/*
 * Returns the subset of fromUids that follow toUid. Each fromUid is checked in its own
 * DAOMgetWorker on one of two static pools, chosen per call by an internal switch. A worker asks
 * the Redis cache first; on a miss it loads the fromUid's attention list from storage, writes it
 * back to the cache and scans it. The batch is limited to Constants.OP_SOCIAL_GRAPH milliseconds,
 * and fromUids whose worker is late, rejected or failing are left out of the result.
 */
package cn.galvevio.api.data.service.task;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.service.FriendAttentionService;
import cn.galvevio.api.data.storage.redis.FriendRedisCache;
import cn.galvevio.api.data.switching.InternalSwitch;
import cn.galvevio.api.data.switching.InternalSwitchFactory;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.util.GraphUtil;

import com.weibo.graph.util.ThreadPoolWrapper.WeiboThreadPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CountDownLatchAttentionHelper {

	private static int keepAliveTime = 30;
	private static TimeUnit keepAliveTimeUnit = TimeUnit.SECONDS;
	private static int minCheckThread = 20;
	private static int maxCheckThread = 100;
	/**
	 * With this queue the pool grows past 20 threads only after 200 tasks are waiting.
	 */
	private static int queueSize = 200;
	
	private static LinkedBlockingQueue<Runnable> queue = null;
	private static ThreadPoolExecutor daoMgetPool = null;
	/**
	 * Used instead of daoMgetPool when the attentionHelperNewPool switch is on; it allows 50 to
	 * 500 threads with a 100-slot queue.
	 */
	private static ThreadPoolExecutor daoMgetPool_weibo = null;
	/**
	 * Defaults to off, so daoMgetPool serves calls unless the switch is turned on.
	 */
	private static final InternalSwitch ENABLED_NEWPOOL_SERVICE = InternalSwitchFactory.getInstance("attentionHelperNewPool",false);
	
	
	static {
		queue = new LinkedBlockingQueue<Runnable>(queueSize);
		daoMgetPool = new ThreadPoolExecutor(minCheckThread, maxCheckThread, 
				keepAliveTime, keepAliveTimeUnit, queue, new RejectedExecutionHandler() {
				@Override
				public void rejectedExecution(Runnable r,ThreadPoolExecutor executor) {
				}
			});
		daoMgetPool_weibo = new WeiboThreadPool(50, 500, keepAliveTime, keepAliveTimeUnit,
				new ArrayBlockingQueue<Runnable>(100), 
				new RejectedExecutionHandler() {
					@Override
					public void rejectedExecution(Runnable r,
							ThreadPoolExecutor executor) {
					}
				})
				.setStep(3000)
				.setPoolName("fri-opt");
		StatLog.registerExecutor("checkFollowersMgetPool", daoMgetPool);
		StatLog.registerExecutor("checkFollowersMgetPool_weibo", daoMgetPool_weibo);
		final long SHUTDOWN_TIME = 1000;
        // The hook drains daoMgetPool alone: it waits 1000 ms, then calls shutdownNow and logs how
        // many tasks were dropped.
        Runtime.getRuntime().addShutdownHook(
                new Thread() {
                    public void run() {
                    	daoMgetPool.shutdown();
						boolean terminated = false;
						try {
							terminated = daoMgetPool.awaitTermination(SHUTDOWN_TIME, TimeUnit.MILLISECONDS);
						} catch (InterruptedException e1) {
						}
						if (!terminated) {
							ApiLogger.warn("Executor did not terminate in the specified time.");
							List<Runnable> droppedTasks = daoMgetPool.shutdownNow();
							ApiLogger.warn("Executor was abruptly shut down. " + droppedTasks.size()+" tasks will not be executed.");
						}
                    }
                });
	}
	
	/**
	 * Null or empty fromUids returns an immutable empty set before any task is built.
	 */
	public static Set<Long> checkFollowingAsync(FriendAttentionService fas, FriendRedisCache friendRedisCache,
			long[] fromUids, long toUid) {
		if (fromUids == null || fromUids.length == 0) return Collections.<Long> emptySet();
		long startTime = System.currentTimeMillis();
		List<Future<Set<Long>>> futrueList = new ArrayList<Future<Set<Long>>>(fromUids.length);
		List<DAOMgetWorker> tasksList = new ArrayList<DAOMgetWorker>(fromUids.length);
		
		for(long fromUid : fromUids) {
			DAOMgetWorker worker = new DAOMgetWorker(fas,friendRedisCache,fromUid,toUid);
			tasksList.add(worker);
		}
		
		try {
			// The switch is read on every call, so flipping it moves later batches to the other
			// pool.
			if (ENABLED_NEWPOOL_SERVICE.isEnabled())
				futrueList = daoMgetPool_weibo.invokeAll(tasksList, Constants.OP_SOCIAL_GRAPH, TimeUnit.MILLISECONDS);
			else
				futrueList = daoMgetPool.invokeAll(tasksList, Constants.OP_SOCIAL_GRAPH, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e1) {
			ApiLogger.warn(new StringBuilder(64)
	    	.append("CountDownLatchAttentionHelper ")
	    	.append("checkFollowersMgetPool ")
	    	.append("Interrupted: ")
	    	.append(e1.getMessage()),e1);
		}
		
		Set<Long> result = new HashSet<Long>(fromUids.length);
		for(Future<Set<Long>> ftask : futrueList) {
			try {
				// Tasks cancelled at the deadline are skipped here, including ones the no-op
				// handler rejected, which never ran.
				if(ftask.isDone() && !ftask.isCancelled()) {
					Set<Long> ret = ftask.get();
					if(ret != null)
						result.addAll(ret);
				}
			} catch (Exception e) {
    			ApiLogger.warn(new StringBuilder(64)
		    	.append("CountDownLatchAttentionHelper ")
		    	.append("DB mget error, ")
		    	.append(" error: ")
		    	.append(e.getMessage())
		    	.append(", touid:").append(toUid)
		    	,e
		    	);
			}
		}
		
		long useTime = System.currentTimeMillis() - startTime;
		ApiLogger.info(new StringBuilder(128)
    	.append("CountDownLatchAttentionHelper ")
    	.append("time use :")
    	.append(useTime)
    	.append("ms ")
    	.append("length : ")
    	.append(fromUids.length));
		return result;
	}
	
	static class DAOMgetWorker implements Callable<Set<Long>> {
		final FriendAttentionService fas;
		final FriendRedisCache friendRedisCache;
		/**
		 * startTime is taken when the caller builds the task list, so the gap measured in call is
		 * time spent waiting for a thread.
		 */
		long fromUid,toUid,startTime;

		public DAOMgetWorker(FriendAttentionService fas, 
				FriendRedisCache friendRedisCache,long fromUid,long toUid) {
			this.fromUid = fromUid;
			this.toUid = toUid;
			this.fas = fas;
			this.friendRedisCache = friendRedisCache;
			startTime = System.currentTimeMillis();
		}
		
		@Override
		public Set<Long> call() throws Exception {
			long nowTime = System.currentTimeMillis();
			// When the switcher is open, a task that waited over 50 ms returns empty without any
			// lookup; one created at t=0 and started at t=70 is skipped.
			if(GraphUtil.checkFollowersSwitcher.isOpen() && (nowTime - startTime) > 50) {
				ApiLogger.warn(String.format("check followers, wait %d ms.", nowTime - startTime));
				return Collections.<Long> emptySet();
			}
			// A null answer means the cache holds nothing for fromUid; any non-null set is taken
			// as the cache's answer.
			Set<Long> s = friendRedisCache.isFriends(fromUid, toUid);
			if (s == null) {
				UserAttentions uatt = fas.doGetFriendAttentionFromStroage(fromUid);
				if (uatt != null) {
					s = new HashSet<Long>();
					// The full list is cached before scanning, so later checks for this fromUid
					// can hit the cache even when toUid is absent.
					friendRedisCache.setAllNoL1(null, fromUid, uatt.getAttentions());
					for (long uid : uatt.getAttentions()) {
						// On a match the worker returns {fromUid}. With no match s stays an empty
						// set, and if storage also returns nothing s stays null, which the caller
						// skips.
						if (uid == toUid) {
							s.add(fromUid);
							return s;
						}
					}
				}
			}
			// A non-empty cache answer is rewritten in place to {fromUid}, so the caller's union
			// collects fromUids whatever the cache set held.
			if (s != null && s.size() > 0)
			{
				s.clear();
				s.add(fromUid);
			}
			return s;
		}
	}
}

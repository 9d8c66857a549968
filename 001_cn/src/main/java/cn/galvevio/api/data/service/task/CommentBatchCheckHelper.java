/*
 * Works out, for each uid in fromuids, which uids of touids are among its followers, and returns a
 * map from each fromuid to that subset. One Worker per fromuid runs on a shared static pool, and
 * the whole batch is limited to 400 ms. Any fromuid whose worker is late, rejected or failing maps
 * to an empty set. Two switches choose the lookup path and whether secret attentions are added.
 */
package cn.galvevio.api.data.service.task;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.data.service.AggregateCounterService;
import cn.galvevio.api.data.service.FriendAttentionService;
import cn.galvevio.api.data.service.FriendService;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CommentBatchCheckHelper {
	
	private static int keepAliveTime = 60;
	private static TimeUnit keepAliveTimeUnit = TimeUnit.SECONDS;
	private static int minCheckThread = 20;
	private static int maxCheckThread = 100;
	private static int queueSize = 2000;
	/**
	 * Shared filler for fromuids without a result; it is immutable, so callers must not add to the
	 * sets they get back.
	 */
	private static final Set<Long> emptySet = Collections.emptySet(); 
	
	private static LinkedBlockingQueue<Runnable> queue = null;
	private static ThreadPoolExecutor splitMgetPool = null;
	
	/**
	 * When open, workers for accounts with at most 5000 followers load the whole follower list and
	 * intersect it in memory instead of doing a per-pair check.
	 */
	private static final Switcher batchCheckFollowerUseMc = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("graph.batchcheckfollower.use.mc.sw", true);
	/**
	 * When open, touids holding a secret attention to the fromuid are added to its set.
	 */
	private static final Switcher batchCheckFollowerIncludeSecret = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher("graph.batchcheckfollower.include.secret.sw", false);
	
	static {
		queue = new LinkedBlockingQueue<Runnable>(queueSize);
		// The pool keeps 20 threads and grows toward 100 only when 2000 tasks are queued. A task
		// rejected by the empty handler never runs, so invokeAll cancels it at the timeout and its
		// fromuid gets the filler.
		splitMgetPool = new ThreadPoolExecutor(minCheckThread, maxCheckThread, 
				keepAliveTime, keepAliveTimeUnit, queue, new RejectedExecutionHandler() {
				@Override
				public void rejectedExecution(Runnable r,ThreadPoolExecutor executor) {
				}
			});
		
		final long SHUTDOWN_TIME = 1000;
        Runtime.getRuntime().addShutdownHook(
                new Thread() {
                    public void run() {
                    	splitMgetPool.shutdown();
						boolean terminated = false;
						try {
							terminated = splitMgetPool.awaitTermination(SHUTDOWN_TIME, TimeUnit.MILLISECONDS);
						} catch (InterruptedException e1) {
						}
						if (!terminated) {
							ApiLogger.warn("Executor did not terminate in the specified time.");
							List<Runnable> droppedTasks = splitMgetPool.shutdownNow();
							ApiLogger.warn("Executor was abruptly shut down. " + droppedTasks.size()+" tasks will not be executed.");
						}
                    }
                });
	}
	
	/**
	 * Both sets must be non-null. Every worker reads the same touids set concurrently, so it must
	 * not change during the call.
	 */
	public static Map<Long,Set<Long>> commentBatchCheck(
			AggregateCounterService aggregateCounterService,
			FriendService friendService,
			FriendAttentionService friendAttentionService, 
			Set<Long> fromuids, Set<Long> touids) {
		long startTime = System.currentTimeMillis();
		List<Future<CheckResult>> futrueList = new ArrayList<Future<CheckResult>>(fromuids.size());
		List<Worker> tasksList = new ArrayList<Worker>(fromuids.size());
		
		for(long fromuid : fromuids) {
			Worker task = new Worker(aggregateCounterService,friendService,friendAttentionService,fromuid,touids);
			tasksList.add(task);
		}
		
		try {
			// The 400 ms covers the whole batch, and unfinished tasks are cancelled. If the wait
			// is interrupted, futrueList stays empty and every fromuid ends up with the filler.
			futrueList = splitMgetPool.invokeAll(tasksList, 400L, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e1) {
			ApiLogger.warn(new StringBuilder(64)
	    	.append("CommentBatchCheckHelper ")
	    	.append("commentBatchCheck ")
	    	.append("Interrupted: ")
	    	.append(e1.getMessage()),e1);
		}
		
		Map<Long,Set<Long>> result = new HashMap<Long,Set<Long>>(fromuids.size());
		for(Future<CheckResult> ftask : futrueList) {
			try {
				// get on a finished task does not block; a worker exception arrives as
				// ExecutionException and is only logged.
				if(ftask.isDone() && !ftask.isCancelled()) {
					CheckResult ret = ftask.get();
					if(ret != null)
						result.put(ret.getFromUid(), ret.getResultSet());
				}
			} catch (Exception e) {
				ApiLogger.warn(new StringBuilder(64)
		    	.append("CommentBatchCheckHelper ")
		    	.append("commentBatchCheck ")
		    	.append("error, ")
		    	.append(" error: ")
		    	.append(e.getMessage())
		    	);
			}
		}
		
		long useTime = System.currentTimeMillis() - startTime;
		
		ApiLogger.info(new StringBuilder(128)
    	.append("CommentBatchCheckHelper ")
    	.append("time use :")
    	.append(useTime)
    	.append("ms ")
    	.append("length : ")
    	.append(fromuids.size()));
		
		// Example: with fromuids {1, 2, 3} and worker 3 timed out, 3 is mapped to the empty set,
		// so every fromuid is a key of the result.
		for(long fromuid : fromuids) {
			if(!result.containsKey(fromuid)) {
				result.put(fromuid, emptySet);
			}
		}
		
		return result;
	}
	
	static class Worker implements Callable<CheckResult> {
		final AggregateCounterService aggregateCounterService;
		final FriendService friendService;
		final FriendAttentionService friendAttentionService;
		final long fromuid;
		final Set<Long> touids;

		public Worker(AggregateCounterService aggregateCounterService,
				FriendService friendService,
				FriendAttentionService friendAttentionService,
				long fromuid,Set<Long> touids) {
			this.aggregateCounterService = aggregateCounterService;
			this.friendService = friendService;
			this.friendAttentionService = friendAttentionService;
			this.fromuid = fromuid;
			this.touids = touids;
		}

		@Override
		public CheckResult call() throws Exception {
			CheckResult checkResult = new CheckResult(fromuid);
			Set<Long> resultSet = null;
			int followerCount = aggregateCounterService.getApiFollowersCounter(fromuid);
			// The in-memory path needs the switch open, at most 5000 followers and more than 10
			// touids. So 3000 followers with 20 touids uses it, while 20000 followers or 5 touids
			// goes to checkFollowers.
			if(batchCheckFollowerUseMc.isOpen() && followerCount <= 5000 && touids.size() > 10) {
				long[] followers = friendService.getFollowerUids(fromuid);
				if(followers != null && followers.length > 0) {
					resultSet = ArrayUtil.arrayToSet(followers);
					// Keeps only followers that are also touids: followers {5, 6, 7} and touids
					// {6, 8} give {6}. An empty or null follower list leaves resultSet null.
					resultSet.retainAll(touids);
					if(resultSet.size() == 0)
						resultSet = Collections.emptySet();
				}
			} else {
				resultSet = friendAttentionService.checkFollowers(fromuid,ArrayUtil.toLongArr(touids));
			}
			if(resultSet == null) {
				resultSet = Collections.emptySet();
			}
			//将密友关系也加到关系集合中
			if(batchCheckFollowerIncludeSecret.isOpen()) {
				// copy, since the set above may be immutable
				resultSet = new HashSet<Long>(resultSet);
				// One checkSecretAttention call is made per touid, with the touid as first
				// argument and fromuid as second.
				for(Long touid : touids) {
					if(friendService.checkSecretAttention(touid, fromuid)){
						resultSet.add(touid);
					}
				}
			}
			checkResult.setResultSet(resultSet);
			return checkResult;
		}
	}
}

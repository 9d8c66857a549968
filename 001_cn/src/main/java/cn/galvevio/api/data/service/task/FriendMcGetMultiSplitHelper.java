/*
 * Fetches many cache keys by splitting the key array into chunks of once keys, running one
 * getMulti per chunk in parallel on a static pool, and merging the chunk maps. The whole batch is
 * limited to 800 ms. Chunks that finish late, are rejected or fail add no entries, so their keys
 * are absent from the result. A shutdown hook drains the pool on JVM exit.
 */
package cn.galvevio.api.data.service.task;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.commons.memcache.CacheAble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;

public class FriendMcGetMultiSplitHelper {

	private static int keepAliveTime = 60;
	private static TimeUnit keepAliveTimeUnit = TimeUnit.SECONDS;
	private static int minCheckThread = 20;
	private static int maxCheckThread = 100;
	private static int queueSize = 2000;
	
	private static LinkedBlockingQueue<Runnable> queue = null;
	private static ThreadPoolExecutor splitMgetPool = null;
	
	static {
		queue = new LinkedBlockingQueue<Runnable>(queueSize);
		// The pool keeps 20 threads and grows toward 100 only once 2000 tasks are queued; the
		// empty handler drops anything beyond that.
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
	 * once must be positive, since zero makes the modulo below throw ArithmeticException. A null
	 * cache or no keys returns an immutable empty map.
	 */
	public static Map<String, byte[]> getMulitAttentionAsync(CacheAble<byte[]> friendMC,String[] keys,int once) {
		if(friendMC == null) return Collections.emptyMap();
		if(keys == null || keys.length == 0) return Collections.emptyMap();
		
		long startTime = System.currentTimeMillis();
		// Ceiling division: 25 keys with once 10 give 3 chunks.
		int splitCount = (keys.length % once == 0) ? (keys.length / once) : (keys.length / once + 1);
		List<Future<Map<String, byte[]>>> futrueList = new ArrayList<Future<Map<String, byte[]>>>(splitCount);
		List<McGetWorker> tasksList = new ArrayList<McGetWorker>(splitCount);
		
		for(int i=0;i<splitCount;i++) {
			int start = once*i;
			// Only the last chunk runs to keys.length, giving ranges [0,10), [10,20) and [20,25)
			// in that example.
			int end = (i == splitCount - 1) ? keys.length : once*(i+1);
			McGetWorker task = new McGetWorker(friendMC, ArrayUtils.subarray(keys, start, end)); 
			tasksList.add(task);
		}
		
		try {
			// If the wait is interrupted, futrueList stays empty and the result is an empty map.
			futrueList = splitMgetPool.invokeAll(tasksList, 800L, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e1) {
			ApiLogger.warn(new StringBuilder(64)
	    	.append("FriendMcGetMultiSplitHelper ")
	    	.append("getMulitAttentionAsync ")
	    	.append("Interrupted: ")
	    	.append(e1.getMessage()),e1);
		}
		
		// The map is sized by chunk count, not key count, and grows as entries arrive.
		Map<String, byte[]> result = new HashMap<String, byte[]>(splitCount);
		for(Future<Map<String, byte[]>> ftask : futrueList) {
			try {
				if(ftask.isDone() && !ftask.isCancelled()) {
					Map<String, byte[]> ret = ftask.get();
					// Chunks cover disjoint index ranges, but a key repeated in the input can land
					// in two chunks, and the later future's value wins.
					if(ret != null)
						result.putAll(ret);
				}
			} catch (Exception e) {
				ApiLogger.warn(new StringBuilder(64)
		    	.append("FriendMcGetMultiSplitHelper ")
		    	.append("mget error, ")
		    	.append(" error: ")
		    	.append(e.getMessage())
		    	);
			}
		}
		
		long useTime = System.currentTimeMillis() - startTime;
		
		ApiLogger.info(new StringBuilder(128)
    	.append("FriendMcGetMultiSplitHelper ")
    	.append("time use :")
    	.append(useTime)
    	.append("ms ")
    	.append("length : ")
    	.append(keys.length));
		
		return result;
	}
	
	static class McGetWorker implements Callable<Map<String, byte[]>> {
		final CacheAble<byte[]> friendMC;
		final String[] keys;

		public McGetWorker(CacheAble<byte[]> friendMC,String[] keys) {
			this.friendMC = friendMC;
			this.keys = keys;
		}

		@Override
		public Map<String, byte[]> call() throws Exception {
			// A null map from getMulti is skipped when merging.
			return friendMC.getMulti(keys);
		}
	}
}

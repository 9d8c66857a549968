/*
 * Runs Redis mget or hmget against several servers in parallel on one shared pool and collects the
 * results per server. One call creates a latch counting its workers. Each worker counts down in
 * finally, so the latch reaches zero even when its Redis call throws. The caller waits up to
 * Constants.OP_SOCIAL_GRAPH ms on the latch. If every worker is done, each future's result is
 * taken in full. Otherwise each future gets another 10 ms and is cancelled if still running.
 * Servers that fail or time out are logged and left out of the returned map.
 */
package cn.galvevio.api.data.storage.redis;

import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CountDownLatchHelper {

	/**
	 * Static pool of 100 threads, shared by every call of both methods. Tasks beyond 100 at once
	 * queue behind running ones.
	 */
	private static ThreadPoolExecutor redisMgetPool;
	static {
		redisMgetPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(100);
		StatLog.registerExecutor("redisMgetPool", redisMgetPool);
	}

	/**
	 * Takes a map of server to plain keys and returns a map of server to (key -> value). Missing
	 * keys come back with null values, because the worker stores mget's results unfiltered. With
	 * an empty splitMap the latch starts at zero, await returns true at once, and the result is
	 * empty.
	 */
	public static Map<JedisPort, Map<String, String>> redisMget2(Map<JedisPort, List<String>> splitMap) {
		// redis mget
		int size = splitMap.size();
		CountDownLatch countDown = new CountDownLatch(size);
		Map<JedisPort, Future<Map<String, String>>> taskList = new HashMap<JedisPort, Future<Map<String, String>>>();
		for (JedisPort server : splitMap.keySet()) {
			JedisMgetWorker2 worker = new JedisMgetWorker2(server, splitMap.get(server), countDown);
			Future<Map<String, String>> task = redisMgetPool.submit(worker);
			taskList.put(server, task);
		}
		Map<JedisPort, Map<String, String>> result = new HashMap<JedisPort, Map<String, String>>();
		boolean succ = false;
		try {
			// An interrupt while waiting leaves succ false, so it is handled the same way as a
			// timeout.
			succ = countDown.await(Constants.OP_SOCIAL_GRAPH, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		}
		if (succ) {
			for (JedisPort server : taskList.keySet()) {
				try {
					Future<Map<String, String>> ftask = taskList.get(server);
					// The latch only shows that every worker has reached its finally block, so
					// get() may block briefly until the future completes. A Redis error inside the
					// worker surfaces here as ExecutionException, and only that server is skipped.
					Map<String, String> ret = ftask.get();
					result.put(server, ret);
				} catch (Exception e) {
					ApiLogger.warn("redis mget error, server: " + server + " keys:" + splitMap.get(server) + " error: "
							+ e.getMessage());
				}
			}
		} else {
			Future<Map<String, String>> ftask = null;
			for (JedisPort server : taskList.keySet()) {
				try {
					ftask = taskList.get(server);
					// The 10 ms grace is applied to one server after another. For example, three
					// stuck servers add up to 30 ms after the latch timeout. cancel(true)
					// interrupts a worker that is still running.
					Map<String, String> ret = ftask.get(10, TimeUnit.MILLISECONDS);
					if (ret != null) {
						result.put(server, ret);
					}
				} catch (TimeoutException e) {
					if (ftask != null) {
						ftask.cancel(true);
					}
					ApiLogger.warn("redis mget timeout, server: " + server + " keys:" + splitMap.get(server));
				} catch (Exception e) {
					ApiLogger.warn("redis mget error, server: " + server + " keys:" + splitMap.get(server) + " error: "
							+ e.getMessage());
				}
			}
		}
		return result;
	}
	
	/**
	 * Same flow as redisMget2, for hash fields. Each key is a [hashkey, field] pair, and the
	 * result is keyed by that same pair list. This works as a map key because List equality
	 * compares contents.
	 */
	public static Map<JedisPort, Map<List<String>, String>> redisHMget(Map<JedisPort, List<List<String>>> splitMap) {
		// redis hmget
		int size = splitMap.size();
		CountDownLatch countDown = new CountDownLatch(size);
		Map<JedisPort, Future<Map<List<String>, String>>> taskList = new HashMap<JedisPort, Future<Map<List<String>, String>>>();
		for (JedisPort server : splitMap.keySet()) {
			JedisHMgetWorker worker = new JedisHMgetWorker(server, splitMap.get(server), countDown);
			Future<Map<List<String>, String>> task = redisMgetPool.submit(worker);
			taskList.put(server, task);
		}
		Map<JedisPort, Map<List<String>, String>> result = new HashMap<JedisPort, Map<List<String>, String>>();
		boolean succ = false;
		try {
			succ = countDown.await(Constants.OP_SOCIAL_GRAPH, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		}
		if (succ) {
			for (JedisPort server : taskList.keySet()) {
				try {
					Future<Map<List<String>, String>> ftask = taskList.get(server);
					Map<List<String>, String> ret = ftask.get();
					result.put(server, ret);
				} catch (Exception e) {
					ApiLogger.warn("redis mget error, server: " + server + " keys:" + splitMap.get(server) + " error: "
							+ e.getMessage());
				}
			}
		} else {
			Future<Map<List<String>, String>> ftask = null;
			for (JedisPort server : taskList.keySet()) {
				try {
					ftask = taskList.get(server);
					Map<List<String>, String> ret = ftask.get(10, TimeUnit.MILLISECONDS);
					if (ret != null) {
						result.put(server, ret);
					}
				} catch (TimeoutException e) {
					if (ftask != null) {
						ftask.cancel(true);
					}
					ApiLogger.warn("redis mget timeout, server: " + server + " keys:" + splitMap.get(server));
				} catch (Exception e) {
					ApiLogger.warn("redis mget error, server: " + server + " keys:" + splitMap.get(server) + " error: "
							+ e.getMessage());
				}
			}
		}
		return result;
	}


	/**
	 * Pairs keys.get(i) with ret.get(i), so it relies on mget returning values in key order.
	 * Duplicate keys collapse into one entry.
	 */
	static class JedisMgetWorker2 implements Callable<Map<String, String>> {

		JedisPort server;
		List<String> keys;
		CountDownLatch countDown;

		public JedisMgetWorker2(JedisPort server, List<String> keys, CountDownLatch countDown) {
			this.server = server;
			this.keys = keys;
			this.countDown = countDown;
		}

		@Override
		public Map<String, String> call() throws Exception {
			try {
				List<String> ret = server.mget(keys);
				Map<String, String> result = new HashMap<String, String>();
				for (int i = 0; i < keys.size(); i++) {
					result.put(keys.get(i), ret.get(i));
				}
				return result;
			} finally {
				countDown.countDown();
			}
		}
	}
	
	/**
	 * Same as JedisMgetWorker2, but for [hashkey, field] pairs. It relies on hmget returning
	 * values in pair order.
	 */
	static class JedisHMgetWorker implements Callable<Map<List<String>, String>> {

		JedisPort server;
		List<List<String>> keys;
		CountDownLatch countDown;

		public JedisHMgetWorker(JedisPort server, List<List<String>> keys, CountDownLatch countDown) {
			this.server = server;
			this.keys = keys;
			this.countDown = countDown;
		}

		@Override
		public Map<List<String>, String> call() throws Exception {
			try {
				List<String> ret = server.hmget(keys);
				Map<List<String>, String> result = new HashMap<List<String>, String>();
				for (int i = 0; i < keys.size(); i++) {
					result.put(keys.get(i), ret.get(i));
				}
				return result;
			} finally {
				countDown.countDown();
			}
		}
	}

	public static void main(String[] args) {
	}
}

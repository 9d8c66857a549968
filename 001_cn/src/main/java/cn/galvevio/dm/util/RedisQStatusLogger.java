/*
 * Starts periodic logging of Redis list lengths for a numbered set of keys. Each call creates its
 * own single-thread scheduler that, first after 30 seconds and then every 30 seconds, logs the
 * queue name with a JSON object mapping keyPrefix0 through keyPrefix(num-1) to their llen values.
 */
package cn.galvevio.dm.util;

import cn.galvevio.api.commons.redis.balancer.JedisMSServer;
import cn.galvevio.api.commons.util.ApiLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

public class RedisQStatusLogger {
	
	private final static long REDISQ_STATUS_RATE = 30;

	
	@SuppressWarnings("unchecked")
	public static void printRedisQStatus(final String redisQName, final String keyPrefix, final int num, final JedisMSServer jedisMSServer) {
		Runnable printThreadPoolStatusRunner = new Runnable() {
			public void run() {
				StringBuilder log = new StringBuilder("redisQName:").append(redisQName);
				String key;
				JSONObject paramsObject = new JSONObject();
				// Catching here keeps the schedule alive, since a periodic task that throws has
				// its later runs cancelled.
				try {
					for (int i = 0; i < num; i++) {
						key = keyPrefix + i;
						paramsObject.put(key, jedisMSServer.llen(key));
					}
					log.append(paramsObject.toString());
					ApiLogger.info(log);
				} catch (Exception e) {
					ApiLogger.info("[" + redisQName + "] status lookup failed: " + e);
				}
			}
		};
		
		ApiLogger.info("[" + redisQName + "]  init " + jedisMSServer.toString());
		
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(
				printThreadPoolStatusRunner, REDISQ_STATUS_RATE, REDISQ_STATUS_RATE, TimeUnit.SECONDS);
	}
	
}

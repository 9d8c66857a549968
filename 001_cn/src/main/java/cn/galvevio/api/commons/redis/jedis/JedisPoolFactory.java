/*
 * Keeps one CustomJedisPool per server string in a static map so repeated requests for the same
 * server share a pool; an absent or closed pool is replaced with a newly built and initialized
 * one.
 */
package cn.galvevio.api.commons.redis.jedis;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.pool.impl.GenericObjectPool;

public class JedisPoolFactory {

	/*
	 * 保持每个KEY对应一个Pool，防止每次生成新的pool
	 */
	static ConcurrentHashMap<String, CustomJedisPool> pools = new ConcurrentHashMap<String, CustomJedisPool>();

	public static CustomJedisPool getPool(GenericObjectPool.Config config, String server) {
		// 同一个Server实例对应一个Pool
		synchronized (server.intern()) {
			CustomJedisPool pool = pools.get(server);
			if (pool == null || pool.closed) {
				pool = new CustomJedisPool(config, new CustomJedisFactory(server, config));
				pool.initPool();
				pools.put(server, pool);
				ApiLogger.info("JedisPoolFactory create pool by server:" + server);
			} else {
				//reuse pool
				ApiLogger.info("JedisPoolFactory reuse pool by server:" + server + ", pool:" + pool + ", isclosed:" + pool.closed);
			}
			
			return pool;
		}
	}

	public static void removePool(String server) {
		// Only drops the map entry; the pool object is untouched here, and the next getPool for
		// this server builds a fresh pool.
		synchronized (server.intern()) {
			pools.remove(server);
			ApiLogger.info("JedisPoolFactory remove pool by server:" + server);
		}
	}

}

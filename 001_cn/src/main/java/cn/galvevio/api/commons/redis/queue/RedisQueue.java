/*
 * Uses the inherited JedisPort read path to ask its one configured server whether a byte-array key
 * exists.
 */
package cn.galvevio.api.commons.redis.queue;

import cn.galvevio.api.commons.redis.jedis.JedisPort;

/**
 * 以一台redis为存储的队列：setServer("host:port")后使用。
 */
public class RedisQueue extends JedisPort {

	public RedisQueue() {
		super();
	}

	/**
	 * 队列服务器上是否有这个key。
	 */
	public boolean exist(final byte[] key) {
		return isTrue(read("exists", j -> j.exists(key)));
	}

}

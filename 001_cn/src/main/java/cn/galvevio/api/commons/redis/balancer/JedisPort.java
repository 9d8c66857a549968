/*
 * Wraps one Redis server described by a RedisConfig. setRedisConfig copies the config's pool
 * settings and hash range into the inherited fields, and init() then opens the pool for its
 * address. Each added method sends its command through the inherited read or write path, so errors
 * follow the base class's throw-or-log rule.
 */
package cn.galvevio.api.commons.redis.balancer;

import java.util.Set;

import redis.clients.jedis.Tuple;

/**
 * 按RedisConfig配置的一台redis：setRedisConfig后调用init()建连接池。
 */
public class JedisPort extends cn.galvevio.api.commons.redis.jedis.JedisPort implements JedisClient {

	private RedisConfig redisConfig;

	public JedisPort() {
		super();
	}

	public void setRedisConfig(RedisConfig redisConfig) {
		this.redisConfig = redisConfig;
		this.config = redisConfig;
		this.hashMin = redisConfig.getHashMin();
		this.hashMax = redisConfig.getHashMax();
	}

	public void init() {
		// Without an address there is nothing to connect to, so init() fails before any pool is
		// fetched.
		if (redisConfig == null || redisConfig.getServer() == null) {
			throw new IllegalStateException("redis server of " + this + " not set");
		}
		setServer(redisConfig.getServer());
	}

	public Set<String> keys(final String pattern) {
		return read("keys", j -> j.keys(pattern));
	}

	/**
	 * 命令执行了即返回true。
	 */
	public boolean setbit(final String key, final long offset, final boolean value) {
		// Only null is checked, and null is what the base returns after a logged connection error.
		// The old bit value is dropped, so true does not mean the bit changed.
		return write("setbit", j -> j.setbit(key, offset, value)) != null;
	}

	public Set<byte[]> smember(final byte[] key) {
		return read("smembers", j -> j.smembers(key));
	}

	public Double zincrby(final byte[] key, final double score, final byte[] member) {
		return write("zincrby", j -> j.zincrby(key, score, member));
	}

	public Long zrem(final byte[] key, final byte[] member) {
		return write("zrem", j -> j.zrem(key, member));
	}

	public Double zscore(final byte[] key, final byte[] member) {
		return read("zscore", j -> j.zscore(key, member));
	}

	public Set<byte[]> zrevrange(final byte[] key, final int start, final int end) {
		return read("zrevrange", j -> j.zrevrange(key, start, end));
	}

	public Set<Tuple> zrangeWithScores(final byte[] key, final int start, final int end) {
		return read("zrangeWithScores", j -> j.zrangeWithScores(key, start, end));
	}

	public Set<Tuple> zrevrangeWithScores(final byte[] key, final int start, final int end) {
		return read("zrevrangeWithScores", j -> j.zrevrangeWithScores(key, start, end));
	}

}

/*
 * Wraps a Jedis pipeline so callers can only enqueue set, getset and del; each method returns
 * nothing, and getset maps to the Jedis getSet call.
 */
package cn.galvevio.api.commons.redis.jedis;

import redis.clients.jedis.Pipeline;

/**
 * 写的pipeline：命令先排队，JedisPort.pipeline()按排队顺序返回结果。
 */
public class JedisWritePipeline {

	private final Pipeline pipeline;

	JedisWritePipeline(Pipeline pipeline) {
		this.pipeline = pipeline;
	}

	public void set(String key, String value) {
		pipeline.set(key, value);
	}

	public void getset(String key, String value) {
		pipeline.getSet(key, value);
	}

	public void del(String key) {
		pipeline.del(key);
	}

}

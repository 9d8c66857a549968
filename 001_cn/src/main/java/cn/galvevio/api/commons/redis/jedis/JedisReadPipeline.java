/*
 * Wraps a Jedis pipeline so callers can only enqueue exists, get, hexists, hget, hgetAll and
 * hmget; every method returns nothing, because the replies are gathered only when the pipeline is
 * run.
 */
package cn.galvevio.api.commons.redis.jedis;

import redis.clients.jedis.Pipeline;

/**
 * 只读的pipeline：命令先排队，JedisPort.pipeline()按排队顺序返回结果。
 */
public class JedisReadPipeline {

	private final Pipeline pipeline;

	JedisReadPipeline(Pipeline pipeline) {
		this.pipeline = pipeline;
	}

	public void exists(String key) {
		pipeline.exists(key);
	}

	public void get(String key) {
		pipeline.get(key);
	}

	public void hexists(String key, String field) {
		pipeline.hexists(key, field);
	}

	public void hget(String key, String field) {
		pipeline.hget(key, field);
	}

	public void hgetAll(String key) {
		pipeline.hgetAll(key);
	}

	public void hmget(String key, String... fields) {
		pipeline.hmget(key, fields);
	}

}

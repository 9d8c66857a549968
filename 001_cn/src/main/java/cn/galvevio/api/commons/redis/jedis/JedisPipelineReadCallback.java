/*
 * Single-method callback handed a JedisReadPipeline by the code running it.
 */
package cn.galvevio.api.commons.redis.jedis;

public interface JedisPipelineReadCallback {
	public void call(final JedisReadPipeline pl);
}

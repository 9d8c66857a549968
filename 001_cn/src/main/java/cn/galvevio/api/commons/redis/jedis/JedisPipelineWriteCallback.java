/*
 * Single-method callback handed a JedisWritePipeline by the code running it.
 */
package cn.galvevio.api.commons.redis.jedis;

public interface JedisPipelineWriteCallback {
	
	void call(final JedisWritePipeline pl);

}

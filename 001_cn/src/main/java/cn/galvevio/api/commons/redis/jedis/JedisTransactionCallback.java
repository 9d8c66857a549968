/*
 * Single-method callback handed a JedisTransaction by the code running it.
 */
package cn.galvevio.api.commons.redis.jedis;

public interface JedisTransactionCallback {

	void call(final JedisTransaction ts);

}

/*
 * Subset of Redis transaction commands exposed to callbacks: delete, right push, expire and set
 * add.
 */
package cn.galvevio.api.commons.redis.jedis;

public interface JedisTransaction {

	public abstract void del(String... keys);

	public abstract void rpush(String key, String... strings);

	public abstract void expire(String key, int seconds);

	public abstract void sadd(String key, String member);

}

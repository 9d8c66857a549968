/*
 * Redis access for business code: string and byte-array reads and writes, hashes, counters, a
 * Bloom filter with small per-key counts, Lua scripts by SHA1, and pipelines.
 */
package cn.galvevio.api.commons.redis;

import cn.galvevio.api.commons.redis.jedis.JedisPipelineReadCallback;
import cn.galvevio.api.commons.redis.jedis.JedisPipelineWriteCallback;

import java.util.List;
import java.util.Map;

/**
 * redis客户端：jedis.JedisPort(及其主从、HA实现)和balancer下的实现，业务代码只依赖这个接口。
 * 出错时按实现的设置抛出JedisException，或记日志后返回null/false。
 */
public interface JedisClient {

	boolean isAlive();

	String get(String key);

	byte[] get(byte[] key);

	List<String> mget(String... keys);

	List<String> mget(List<String> keys);

	List<byte[]> mget(byte[]... keys);

	/**
	 * key到value的映射，不存在的key不在结果里。
	 */
	Map<String, String> mgetMap(String... keys);

	boolean set(String key, String value);

	boolean set(String key, byte[] value);

	boolean set(byte[] key, byte[] value);

	boolean set(String key, long value);

	/**
	 * Keys are byte arrays, so the map tells them apart by identity: two equal arrays are two
	 * entries.
	 */
	void mset(Map<byte[], byte[]> values);

	/**
	 * 删除成功(命令执行了)返回true。
	 */
	Boolean del(String key);

	/**
	 * 返回删掉的key个数。
	 */
	Long del(String... keys);

	boolean exists(String key);

	Long incr(String key);

	Long incrBy(String key, long value);

	String hget(String key, String field);

	byte[] hget(byte[] key, byte[] field);

	Map<String, String> hgetAll(String key);

	Map<byte[], byte[]> hgetAll(byte[] key);

	List<String> hmget(String key, String... fields);

	List<String> hmget(String key, List<String> fields);

	List<byte[]> hmget(byte[] key, byte[]... fields);

	Long hset(String key, String field, String value);

	Long hset(String key, String field, byte[] value);

	Long hset(byte[] key, byte[] field, byte[] value);

	/**
	 * The hash fields and values are byte arrays while the key is a string.
	 */
	boolean hmset(String key, Map<byte[], byte[]> hash);

	boolean hmset(byte[] key, Map<byte[], byte[]> hash);

	boolean hdel(String key, String field);

	boolean hdel(byte[] key, byte[] field);

	/**
	 * 布隆过滤器：查询每个key(64位整数的十进制串，有符号或无符号)已记录的次数(两位计数，至多3)，0未记录，-2 key非法。
	 */
	List<Long> bfmget(String... keys);

	/**
	 * 布隆过滤器：记录每个key(次数加一)，返回记录之前的次数，取值同bfmget。
	 */
	List<Long> bfmset(String... keys);

	Long bfset(String key);

	/**
	 * Returns the SHA1 under which Redis keeps the script, which evalsha then takes.
	 */
	String scriptLoad(String script);

	/**
	 * In Redis EVALSHA the first keyCount params are keys and the rest are arguments.
	 */
	Object evalsha(String sha1, int keyCount, String... params);

	/**
	 * Overloaded by callback type: this one reads, the next one writes.
	 */
	List<Object> pipeline(JedisPipelineReadCallback callback);

	List<Object> pipeline(JedisPipelineWriteCallback callback);

}

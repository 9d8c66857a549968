/*
 * Extends the shared Redis client contract with byte-array list operations (range, remove by
 * count, trim, right push) for the balancer's single-server and master-slave clients.
 */
package cn.galvevio.api.commons.redis.balancer;

import java.util.List;

/**
 * balancer下的redis客户端(JedisPort、JedisMSServer)，在通用接口上加了二进制list操作。
 */
public interface JedisClient extends cn.galvevio.api.commons.redis.JedisClient {

	List<byte[]> lrange(byte[] key, int start, int end);

	Long lrem(byte[] key, int count, byte[] value);

	boolean ltrim(byte[] key, int start, int end);

	Long rpush(byte[] key, byte[] value);

}

/*
 * Gives thin Redis access to bloom-filter data stored as string values. It can read or write the
 * whole byte array, set one bit, and list keys by pattern. Every JedisException becomes null,
 * false or an empty set, without logging.
 */
package cn.galvevio.api.user.storage.redis;

import cn.galvevio.api.commons.redis.balancer.JedisPort;

import java.util.Collections;
import java.util.Set;

import redis.clients.jedis.exceptions.JedisException;

/**
 * 使用redis建立的bloomfilter缓存(String类型)
 */
public class UserVerifiedBloomFilterStorageRedis {

    private JedisPort server;

    public void setServer(JedisPort server) {
		this.server = server;
	}

	public JedisPort getServer() {
		return server;
	}

	public byte[] getBloomFilterData(String key) {
    	try {
    		// The key is turned into bytes with String.getBytes(), which uses the platform default
    		// charset.
    		return server.get(key.getBytes());
    	} catch (JedisException e) {
			return null;
		}
    }

    public boolean setBloomFilterData(String key, byte[] value) {
    	try {
    		return server.set(key, value);
    	}catch (JedisException e) {
    		return false;
    	}
    }

    public boolean setBitBloomFilter(String key, long offset) {
    	try {
    		// Sets the bit at the given offset to 1. The offset comes from the caller, and no
    		// hashing happens here.
    		return server.setbit(key, offset, true);
    	} catch (JedisException e) {
    		return false;
    	}
    }
    
    public Set<String> keys(String pattern) {
    	try {
    		return server.keys(pattern);
    	} catch (JedisException e) {
    		return Collections.emptySet();
    	}
    }
}

/*
 * Caches string values in Redis hashes spread over a list of servers. A key is split into a hash
 * key (getFullSqlKey) and a field (getBareKeySuffixWithoutSep). A CRC32 of the key's getSqlKey,
 * taken modulo consistNum, picks a slot, and the first server whose contains() accepts that slot
 * holds the hash. setJedisPort must be called before any read or write, because routing walks that
 * list. Writes with a null key or value return true and never touch Redis. Redis and other
 * failures are logged and turned into null or false. Writes refresh a 10-day expiry on the whole
 * hash.
 */
package cn.galvevio.api.data.storage.redis;

import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;
import com.weibo.api.commons.memcache.CacheAble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import redis.clients.jedis.exceptions.JedisException;

public class BothFriendRedisCache extends StorageAble<String> {

	/**
	 * 10 days in seconds: 10 * 24 * 3600 = 864000.
	 */
	private static final int EXPIRE_TIME = 10 * 24 * 3600;
	/**
	 * Number of hash slots. Each server's contains() should accept its share of 0..consistNum-1. A
	 * value of zero makes getHashNum throw ArithmeticException.
	 */
	private int consistNum = 1024;
	private List<JedisPort> servers;

	// crc32计算
	private final ThreadLocal<CRC32> crc32Local = new ThreadLocal<CRC32>() {
		@Override
		protected synchronized CRC32 initialValue() {
			return new CRC32();
		}
	};

	@Override
	public String get(String key) {
		StatLog.inc("BothFriendRedisCache.getRelation");
		try {
			String hashkey = getFullSqlKey(key);
			String field = getBareKeySuffixWithoutSep(key);
			JedisPort server = getServer(hashkey);
			String value = server.hget(hashkey, field);
			if (value == null) {
				return null;
			}
			return value;
		} catch (JedisException je) {
			ApiLogger.warn(String.format("Hget BothFriend, JedisException! key=%s", key), je);
		} catch (Exception e) {
			ApiLogger.warn(String.format("Hget BothFriend, Exception! key=%s", key), e);
		}
		return null;
	}

	@Override
	public CasValue<String> getCas(String key) {
		return null;
	}

	@Override
	public Map<String, String> getMulti(String[] keys) {
		if (keys == null || keys.length == 0) {
			return Collections.emptyMap();
		}
		StatLog.inc("BothFriendRedisCache.multiGetRelation");
		Map<JedisPort, List<List<String>>> splitMap = new HashMap<JedisPort, List<List<String>>>();
		// 分组
		for (String key : keys) {
			String hashkey = StorageAble.getFullSqlKey(key);
			String field = StorageAble.getBareKeySuffixWithoutSep(key);
			int num = getHashNum(hashkey);
			// 分配key到服务器上
			for (JedisPort server : servers) {
				if (server.contains(num)) {
					List<List<String>> keyList = splitMap.get(server);
					if (keyList == null) {
						keyList = new ArrayList<List<String>>();
						splitMap.put(server, keyList);
					}
					// Each entry is a [hashkey, field] pair. hmget takes the list of pairs, and
					// the loop below reads the pair back by position.
					List<String> hashList = new ArrayList<String>(2);
					hashList.add(hashkey);
					hashList.add(field);
					keyList.add(hashList);
				}
			}
		}
		Map<String, String> result = new HashMap<String, String>(splitMap.size());
		for (JedisPort server : splitMap.keySet()) {
			List<List<String>> serverkeys = splitMap.get(server);
			try {
				List<String> ret = server.hmget(serverkeys);
				// Relies on hmget returning one value per pair, in the same order as serverkeys.
				for (int i = 0; i < serverkeys.size(); i++) {
					String key = serverkeys.get(i).get(0) + "." + serverkeys.get(i).get(1);
					String value = ret.get(i);
					if (value != null) {
						result.put(key, value);
					}
				}
			} catch (JedisException je) {
				ApiLogger.warn(String.format("HgetMulti BothFriend, JedisException!"), je);
			} catch (Exception e) {
				ApiLogger.warn(String.format("HgetMulti BothFriend, Exception!"), e);
			}
		}
		return result;
	}

	@Override
	public boolean set(String key, String value) {
		if (key == null || value == null) {
			return true;
		}
		try {
			String hashkey = StorageAble.getFullSqlKey(key);
			String field = StorageAble.getBareKeySuffixWithoutSep(key);
			JedisPort server = getServer(hashkey);
			Long result = server.hset(hashkey, field, value);
			// Expiry is refreshed after every hset. Each write keeps the whole hash alive for
			// another EXPIRE_TIME, not just this field.
			setExpire(server, hashkey, EXPIRE_TIME);
			return result != null;
		} catch (JedisException je) {
			ApiLogger.warn(String.format("hset BothFriend, JedisException! key=%s", key), je);
		} catch (Exception e) {
			ApiLogger.warn(String.format("hset BothFriend, Exception! key=%s", key), e);
		}
		return false;
	}

	@Override
	public boolean setCas(String key, CasValue<String> value) {
		return false;
	}

	@Override
	public boolean set(String key, String value, Date expdate) {
		if (key == null || value == null) {
			return true;
		}
		try {
			String hashkey = StorageAble.getFullSqlKey(key);
			String field = StorageAble.getBareKeySuffixWithoutSep(key);
			JedisPort server = getServer(hashkey);
			Long result = server.hset(hashkey, field, value);
			// expire takes a relative TTL: as for memcache, a date of up to 30 days is a length already,
			// a later date is converted to seconds from now.
			long expMillis = expdate.getTime();
			setExpire(server, hashkey, (int) ((expMillis > CacheAble.maxLowerExpireDate.getTime() ? expMillis - System.currentTimeMillis() : expMillis) / 1000));
			return result != null;
		} catch (JedisException je) {
			ApiLogger.warn(String.format("hset BothFriend, JedisException! key=%s", key), je);
		} catch (Exception e) {
			ApiLogger.warn(String.format("hset BothFriend, Exception! key=%s", key), e);
		}
		return false;
	}

	@Override
	public boolean setCas(String key, CasValue<String> value, Date expdate) {
		return false;
	}

	/**
	 * Here key is used as-is, both as the hash key and for routing, without splitting it into hash
	 * key and field. Field names and values are encoded with the platform default charset. A null
	 * value inside the map throws; that is caught and false is returned.
	 */
	public boolean setMulti(String key, Map<String, String> values) {
		if (key == null || values == null) {
			return true;
		}
		try {
			Map<byte[], byte[]> map = new HashMap<byte[], byte[]>(values.size());
			for (Map.Entry<String, String> entry : values.entrySet()) {
				map.put(entry.getKey().getBytes(), entry.getValue().getBytes());
			}
			JedisPort server = getServer(key);
			// Expiry is set after hmset, so it also applies to a hash that hmset has just created.
			boolean ok = server.hmset(key, map);
			setExpire(server, key, EXPIRE_TIME);
			return ok;
		} catch (JedisException je) {
			ApiLogger.warn(String.format("hmset BothFriend, JedisException! key=%s", key), je);
		} catch (Exception e) {
			ApiLogger.warn(String.format("hmset BothFriend, Exception! key=%s", key), e);
		}
		return false;
	}

	/**
	 * Removes a single field. key is the hash key itself, and it is used directly for routing.
	 */
	public boolean del(String key, String field) {
		if (key == null || field == null) {
			return true;
		}
		try {
			JedisPort server = getServer(key);
			return server.hdel(key, field);
		} catch (JedisException je) {
			ApiLogger.warn(String.format("Hdel BothFriend, JedisException! key=%s, field=%s", key, field), je);
		} catch (Exception e) {
			ApiLogger.warn(String.format("Hdel BothFriend, Exception! key=%s, field=%s", key, field), e);
		}
		return false;
	}

	@Override
	public boolean delete(String key) {
		if (key == null) {
			return true;
		}
		try {
			JedisPort server = getServer(key);
			return server.hdelAll(key);
		} catch (JedisException je) {
			ApiLogger.warn(String.format("del BothFriend, JedisException! key=%s", key), je);
		} catch (Exception e) {
			ApiLogger.warn(String.format("del BothFriend, Exception! key=%s", key), e);
		}
		return false;
	}


	public void setConsistNum(int num) {
		this.consistNum = num;
	}

	public int getConsistNum() {
		return this.consistNum;
	}

	// 设置服务器列表
	public void setJedisPort(List<JedisPort> servers) {
		this.servers = servers;
		StatLog.registerVar("BothFriend.getRelation");
		StatLog.registerVar("BothFriend.multiGetRelation");
	}

	// 获取指定key的服务器
	public JedisPort getServer(String key) {
		int num = getHashNum(key);
		// 分配key到服务器上
		for (JedisPort server : servers) {
			if (server.contains(num)) {
				return server;
			}
		}
		throw new IllegalArgumentException("no server for key:" + key);
	}
	
	/**
	 * CRC32.getValue() is an unsigned 32-bit value in a non-negative long, so the result lies in
	 * 0..consistNum-1. Example: a CRC of 5000 with consistNum 1024 gives 5000 - 4 * 1024 = 904.
	 */
	private int getHashNum(String key) {
		String str = StorageAble.getSqlKey(key);
		// 计算crc32
		CRC32 crc32 = crc32Local.get();
		crc32.reset();
		crc32.update(str.getBytes());
		long mod = crc32.getValue() % consistNum;
		return (int) mod;
	}
	// 设置过期时间
	private void setExpire(JedisPort redis, String key, int seconds) {
		try {
			redis.expire(key, seconds);
		} catch (JedisException je) {
			ApiLogger.warn(String.format("expire key failed. key=%s", key), je);
		}
	}
}

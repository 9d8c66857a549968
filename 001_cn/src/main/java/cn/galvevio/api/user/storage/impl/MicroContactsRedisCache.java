/*
 * Stores string values on a group of Redis servers, splitting each logical key into a hash key
 * (getFullSqlKey) and a field (getBareKeySuffixWithoutSep) and using hget and hset. A server is
 * chosen by taking the CRC32 of getSqlKey(key) modulo consistNum, then picking the first server in
 * the list whose contains accepts that slot. Redis errors are logged, and the method returns null,
 * a partial map or false instead of throwing. setJedisPort must run before any read or write,
 * since it is the only place servers is set.
 */
package cn.galvevio.api.user.storage.impl;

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

import org.apache.log4j.Logger;

import redis.clients.jedis.exceptions.JedisException;

public class MicroContactsRedisCache extends StorageAble<String> {

	private static Logger logger = Logger.getLogger("jedis");
	
	/**
	 * Ten days in seconds (864000). It is applied to the whole hash on every set and setMulti, so
	 * any write extends the lifetime of every field in that hash.
	 */
	private static final int EXPIRE_TIME = 86400*10;
	
	/*
	 * 一致性hash的槽数
	 */
	private int consistNum = 1024;
	private List<JedisPort> servers;
	
	/**
	 * CRC32 keeps internal state, so each thread gets its own instance, and getHashNum resets it
	 * before every use.
	 */
	private final ThreadLocal<CRC32> crc32Local = new ThreadLocal<CRC32>(){
		@Override
		protected synchronized CRC32 initialValue() {  
			return new CRC32();  
		} 
	};
	
	/**
	 * Returns the field's value, or null if it is absent or on any error, including a slot that no
	 * server accepts.
	 */
	@Override
	public String get(String key) {
		StatLog.inc("MicroContactsTaskRedisStorage.getConfirmContent");
		try {
			String hashkey = getFullSqlKey(key);
			String field = getBareKeySuffixWithoutSep(key);
			JedisPort server = getServer(hashkey);
	
			String value = server.hget(hashkey, field);
			return value;
		} catch (JedisException e) {
			ApiLogger.warn(String.format("Hget MicroContactsTask, JedisException! key=%s", key), e);
		} catch (Exception e) {
			ApiLogger.warn(String.format("Hget MicroContactsTask, Exception! key=%s", key), e);
		}
		return null;
	}

	/**
	 * CAS reads return null here; setCas returns false without writing.
	 */
	@Override
	public CasValue<String> getCas(String key) {
		return null;
	}

	/**
	 * Groups (hash key, field) pairs by server and sends one hmget per server. A slot no server
	 * accepts drops its key, and a slot accepted by several servers queues the key on each of
	 * them.
	 */
	@Override
	public Map<String, String> getMulti(String[] keys) {
		if (keys == null || keys.length == 0) {
			return Collections.emptyMap();
		}
		StatLog.inc("MicroContactsTaskRedisStorage.multiGetConfirmContent");
		Map<JedisPort, List<List<String>>> splitMap = new HashMap<JedisPort, List<List<String>>>();
		for (String key : keys) {
			String hashkey = getFullSqlKey(key);
			String field = getBareKeySuffixWithoutSep(key);
			int num = getHashNum(hashkey);
			for (JedisPort server: servers) {
				if (server.contains(num)) {
					List<List<String>> keyList = splitMap.get(server);
					if (keyList == null) {
						keyList = new ArrayList<List<String>>();
						splitMap.put(server, keyList);
					}
					List<String> hashList = new ArrayList<String>(2);
					hashList.add(hashkey);
					hashList.add(field);
					keyList.add(hashList);
				}
			}
		}
		
		// The capacity comes from the number of servers and is only a sizing hint.
		Map<String, String> result = new HashMap<String, String>(splitMap.size());
		for (JedisPort server : splitMap.keySet()) {
			List<List<String>> serverkeys = splitMap.get(server);
			try {
				List<String> ret = server.hmget(serverkeys);
				// Relies on hmget returning values in the same order as serverkeys. Results are
				// keyed as hashKey + "." + field, and only non-null values are kept. A failing
				// server is logged and skipped, so values from the other servers are still
				// returned.
				for (int i = 0; i < serverkeys.size(); i++) {
					String key = serverkeys.get(i).get(0) + "." + serverkeys.get(i).get(1);
					String value = ret.get(i);
					if (value != null) {
						result.put(key, value);
					}
				}
			} catch (JedisException e) {
				ApiLogger.warn(String.format("HgetMulti MicroContactsTask, JedisException!"), e);
			} catch (Exception e) {
				ApiLogger.warn(String.format("Hget MicroContactsTask, Exception!"), e);
			}
		}

		return result;
	}

	/**
	 * A null key or value returns true without writing. Otherwise returns true when hset gave a
	 * non-null reply; the outcome of the expiry call is not part of the result.
	 */
	@Override
	public boolean set(String key, String value) {
		if (key == null || value == null) {
			return true;
		}
		try {
			String hashkey = getFullSqlKey(key);
			String field = getBareKeySuffixWithoutSep(key);
			JedisPort server = getServer(hashkey);
			Long result = server.hset(hashkey, field, value);
			setExpire(server, hashkey, EXPIRE_TIME);
			return result != null;
		} catch (JedisException e) {
			ApiLogger.warn(String.format("hset MicroContactsTask, JedisException! key=%s", key), e);
		} catch (Exception e) {
			ApiLogger.warn(String.format("hset MicroContactsTask, Exception! key=%s", key), e);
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
			String hashkey = getFullSqlKey(key);
			String field = getBareKeySuffixWithoutSep(key);
			JedisPort server = getServer(hashkey);
			Long result = server.hset(hashkey, field, value);
			// expire takes a relative TTL: as for memcache, a date of up to 30 days is a length already,
			// a later date is converted to seconds from now.
			long expMillis = expdate.getTime();
			// Example: a date whose getTime() is 3,600,000 and is not after maxLowerExpireDate
			// gives 3600 seconds. A later, absolute date gives (expMillis - now) / 1000, truncated
			// to int.
			setExpire(server, hashkey, (int) ((expMillis > CacheAble.maxLowerExpireDate.getTime() ? expMillis - System.currentTimeMillis() : expMillis) / 1000));
			return result != null;
		} catch (JedisException e) {
			ApiLogger.warn(String.format("hset MicroContactsTask, JedisException! key=%s", key), e);
		} catch (Exception e) {
			ApiLogger.warn(String.format("hset MicroContactsTask, Exception! key=%s", key), e);
		}
		return false;
	}

	@Override
	public boolean setCas(String key, CasValue<String> value, Date expdate) {
		return false;
	}

	/**
	 * Unlike set, the key is used as the hash key exactly as given, and getServer hashes the same
	 * key. Fields and values are encoded with the platform default charset.
	 */
	public boolean setMulti(String key, Map<String, String> values) {
		if (key == null || values == null) {
			return true;
		}
		try {
			Map<byte[], byte[]> map = new HashMap<byte[], byte[]>(values.size());
			for(Map.Entry<String, String> entry : values.entrySet()) {
				map.put(entry.getKey().getBytes(), entry.getValue().getBytes());
			}
			
			JedisPort server = getServer(key);
			boolean result = server.hmset(key, map);
			setExpire(server, key, EXPIRE_TIME);
			return result;
		} catch (JedisException e) {
			ApiLogger.warn(String.format("hmset MicroContactsTask, JedisException! key=%s", key), e);
		} catch (Exception e) {
			ApiLogger.warn(String.format("hmset MicroContactsTask, Exception! key=%s", key), e);
		}
		return false;
	}

	/**
	 * Removes one field, with the key used unchanged as the hash key. Null inputs return true
	 * without contacting Redis.
	 */
	public boolean del(String key, String field) {
		if (key ==null || field == null) {
			return true;
		}
		try {
			JedisPort server = getServer(key);
			return server.hdel(key, field) ;
		} catch (JedisException e) {
			ApiLogger.warn(String.format("Hdel MicroContactsTask, JedisException! key=%s, field=%s", key, field), e);
		} catch (Exception e) {
			ApiLogger.warn(String.format("Hdel MicroContactsTask, Exception! key=%s, field=%s", key, field), e);
		}
		return false;
	}
	
	
	/**
	 * Removes the whole hash for the key through hdelAll, rather than a single field.
	 */
	@Override
	public boolean delete(String key) {
		if (key == null) {
			return true;
		}
		try {
			JedisPort server = getServer(key);
			return server.hdelAll(key) ;
		} catch (JedisException e) {
			ApiLogger.warn(String.format("del MicroContactsTask, JedisException! key=%s", key), e);
		} catch (Exception e) {
			ApiLogger.warn(String.format("del MicroContactsTask, Exception! key=%s", key), e);
		}
		return false;
	}
	
	/**
	 * Changing the slot count can map keys to different slots, and so to different servers than
	 * the ones holding their data.
	 */
	public void setConsistNum(int num) {
		consistNum = num;
	}
	
	public int getConsistNum() {
		return consistNum;
	}
	
	/**
	 * Also registers the two StatLog counters that get and getMulti increment.
	 */
	public void setJedisPort(List<JedisPort> servers) {
		this.servers = servers;
		StatLog.registerVar("MicroContactsTaskRedisStorage.getConfirmContent");
		StatLog.registerVar("MicroContactsTaskRedisStorage.multiGetConfirmContent");
	}
	

	/**
	 * Throws IllegalArgumentException when no server accepts the slot. If several accept it, the
	 * order of the list decides which one is used.
	 */
	public JedisPort getServer(String key) {
		int num = getHashNum(key);
		for (JedisPort server : servers) {
			if (server.contains(num)) {
				return server;
			}
		}
		throw new IllegalArgumentException("no server for key:" + key);
	}
	
	/**
	 * getValue returns an unsigned 32-bit value in a long, so for a positive consistNum the
	 * remainder lies in 0..consistNum-1. For example, a checksum of 5000 with 1024 slots gives
	 * slot 904.
	 */
	private int getHashNum(String key) {
		String sqlKey = getSqlKey(key);
		CRC32 crc32 = crc32Local.get();
		crc32.reset();
		crc32.update(sqlKey.getBytes());
		long mod = crc32.getValue() % consistNum;
		return (int)mod;
	}
	
	/**
	 * Only JedisException is caught here. Any other exception propagates to the calling method's
	 * catch block.
	 */
	private void setExpire(JedisPort redis, String key, int seconds) {
		try {
			redis.expire(key, seconds);
		} catch (JedisException e) {
			ApiLogger.warn(String.format("expire key failed. key=%s", key), e);
		}
	}

}

/*
 * Stores strings and hashes across a list of Redis servers. Each key maps to a bucket number in
 * [0, consistNum), and the request goes to the first JedisPort whose contains accepts that number,
 * with suffix appended to the key. Every operation bumps a StatLog counter and logs and swallows
 * failures, answering null, false, -1 or an empty collection. Writes are skipped when readonly is
 * set. setCounterInfo must run before init for the registered counter names to match the ones
 * incremented.
 */
package com.weibo.api.auth.datasource;

import cn.galvevio.api.commons.redis.balancer.JedisPort;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import redis.clients.jedis.exceptions.JedisException;

public class RedisStorage {

	public enum HASHALGS {
		NONE, /* 无需一致性哈希，按数字hash */
		CRC32, /* crc32(java自带） */
		MD5, /* md5 */
		SHA1 /* sha1 */
	};

	public void init() {
		// Registers the counter names as they stand now; a later setCounterInfo changes the names
		// that are incremented but not the registered ones.
		StatLog.registerVar(getMethod);
		StatLog.registerVar(getmultiMethod);
		StatLog.registerVar(setMethod);
		StatLog.registerVar(delMethod);
		StatLog.registerVar(decMethod);
	}

	public Long get(String key) {
		StatLog.inc(getMethod);
		try {
			int num = this.getHashNum(key);

			String redisKey = this.getRedisKey(key);

			// Only the first server whose range contains the bucket is asked; a null reply from it
			// ends the search.
			for (JedisPort server : this.servers) {
				if (server.contains(num)) {
					String value = server.get(redisKey);
					if (value != null) {
						// A stored value that is not a whole number makes parseLong throw, which
						// is logged and gives null.
						return Long.parseLong(value);
					} else
						return null;
				}

			}
			return null;
		} catch (Exception e) {
			ApiLogger.warn("get " + key + " " + e);
			return null;
		}
	}

	public boolean set(String key, int value) {
		StatLog.inc(setMethod);
		try {
			// A read-only instance refuses the write with false before hashing, so the key is not
			// even checked.
			if (this.readonly)
				return false;
			int num = this.getHashNum(key);
			String redisKey = this.getRedisKey(key);
			for (JedisPort server : this.servers) {
				if (server.contains(num)) {
					// The int is stored as its decimal text, e.g. 7 as "7", which get parses back
					// as a Long.
					return server.set(redisKey, value + "");
				}
			}
			return false;
		} catch (Exception e) {
			ApiLogger.warn("set " + key + " to: " + value + " " + e);
			return false;
		}
	}

	public boolean delete(String key) throws JedisException {
		StatLog.inc(delMethod);
		try {
			if (this.readonly)
				return false;
			int num = this.getHashNum(key);
			String redisKey = this.getRedisKey(key);
			for (JedisPort server : this.servers) {
				if (server.contains(num)) {
					return server.del(redisKey);
				}
			}
			return false;
		} catch (Exception e) {
			ApiLogger.warn("delete " + key + " " + e);
			return false;
		}
	}

	/**
	 * 从hash类型的redis获取某key对应的各个属性
	 * 
	 * @param key
	 * @param fields
	 * @return
	 */
	public List<String> hmget(String key, List<String> fields) {
		StatLog.inc(getMethod);
		try {
			int num = this.getHashNum(key);

			String redisKey = this.getRedisKey(key);

			for (JedisPort server : this.servers) {
				if (server.contains(num)) {
					List<String> value = server.hmget(redisKey, fields);
					return value;
				}

			}
			return new ArrayList<String>();
		} catch (Exception e) {
			ApiLogger.warn("get " + key + " " + e);
			return new ArrayList<String>();
		}
	}

	/**
	 * 从hash类型的redis获取key对应的所有属性
	 * 
	 * @param key
	 * @return
	 */
	public Map<String, String> hgetAll(String key) {
		StatLog.inc(getMethod);
		try {
			int num = this.getHashNum(key);
			String redisKey = this.getRedisKey(key);

			for (JedisPort server : this.servers) {
				if (server.contains(num)) {
					Map<String, String> valueMap = server.hgetAll(redisKey);
					return valueMap;
				}

			}
			return new HashMap<String, String>();
		} catch (Exception e) {
			ApiLogger.warn("get " + key + " " + e);
			return new HashMap<String, String>();
		}
	}

	/**
	 * 向redis中的hash类型 存入name 对应的层级结构 map
	 * 
	 * @param key
	 * @param values
	 * @return
	 */
	public boolean hmset(String key, Map<byte[], byte[]> values) {
		StatLog.inc(setMethod);
		try {
			if (this.readonly)
				return false;
			int num = this.getHashNum(key);
			String redisKey = this.getRedisKey(key);
			for (JedisPort server : this.servers) {
				if (server.contains(num)) {
					return server.hmset(redisKey, values);
				}
			}
			return false;
		} catch (Exception e) {
			ApiLogger.warn("set " + key + " " + e);
			return false;
		}
	}

	public Long hset(String key, String field, String value) {
		StatLog.inc(setMethod);
		try {
			// -1 marks a refused or failed write; otherwise the server's reply is returned.
			if (this.readonly)
				return -1L;
			int num = this.getHashNum(key);
			String redisKey = this.getRedisKey(key);
			for (JedisPort server : this.servers) {
				if (server.contains(num)) {
					return server.hset(redisKey, field, value);
				}
			}
			return -1L;
		} catch (Exception e) {
			ApiLogger.warn("set " + key + " " + e);
			return -1L;
		}
	}

	public boolean hdel(String key, String field) {
		StatLog.inc(delMethod);
		try {
			if (this.readonly)
				return false;
			int num = this.getHashNum(key);
			String redisKey = this.getRedisKey(key);
			for (JedisPort server : this.servers) {
				if (server.contains(num)) {
					return server.hdel(redisKey, field);
				}
			}
			return false;
		} catch (Exception e) {
			ApiLogger.warn("del " + key + " " + e);
			return false;
		}
	}

	/**
	 * 根据key获得该key所对应的hash值
	 * 
	 * @param key
	 * @return
	 * @throws IllegalArgumentException
	 */
	public int getHashNum(String key) {
		long mod = 0;
		// NONE reads the key as a decimal long: "123456" with consistNum 1024 gives 123456 - 120 *
		// 1024 = 576. A non-numeric key throws NumberFormatException, a negative key gives a
		// negative bucket, and a consistNum of 0 makes the modulo throw ArithmeticException.
		switch (hashAlg) {
		case NONE:
			mod = Long.parseLong(key) % consistNum;
			break;
		case CRC32:
			// Each thread reuses its own CRC32, and reset clears the checksum left by the previous
			// key, because update adds to whatever has already been accumulated.
			CRC32 crc32 = crc32Local.get();
			crc32.reset();
			// getBytes uses the platform default charset, so a non-ASCII key can land in different
			// buckets on hosts with different defaults.
			crc32.update(key.getBytes());
			// getValue holds an unsigned 32-bit checksum in a long, so this bucket is never
			// negative.
			mod = crc32.getValue() % consistNum;
			break;
		case MD5:
			// MD5 and SHA1 can be chosen through setHashAlg but throw here; the calling methods
			// catch the exception and return their fallback.
			throw new IllegalArgumentException("hash alg not supported: " + this.hashAlg);
		case SHA1:
			throw new IllegalArgumentException("hash alg not supported: " + this.hashAlg);
		default:
			throw new IllegalArgumentException("hash alg error: " + hashAlg);
		}
		return (int) mod;
	}

	/**
	 * hash 总数
	 */
	private int consistNum = 1024;
	private List<JedisPort> servers;

	private String hashAlgStr;

	private String suffix = "";// redis key后缀

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	private String getRedisKey(String key) {
		return key + this.suffix;
	}

	public void setConsistNum(int num) {
		this.consistNum = num;
	}

	public int getConsistNum() {
		return this.consistNum;
	}

	public void setJedisPort(List<JedisPort> servers) {
		this.servers = servers;
	}

	public List<JedisPort> getJedisPort() {
		return this.servers;
	}

	private HASHALGS hashAlg = HASHALGS.NONE;

	private final ThreadLocal<CRC32> crc32Local = new ThreadLocal<CRC32>() {
		@Override
		protected synchronized CRC32 initialValue() {
			return new CRC32();
		}
	};

	public void setHashAlg(String hashAlg) {
		// A null or empty name leaves both the algorithm and the stored name unchanged. Any
		// unrecognised name selects NONE, while getHashAlg still returns the name as given.
		if (hashAlg == null || (hashAlg.length() <= 0))
			return;
		this.hashAlgStr = hashAlg;
		if (hashAlg.equalsIgnoreCase("crc32"))
			this.hashAlg = HASHALGS.CRC32;
		else if (hashAlg.equalsIgnoreCase("md5"))
			this.hashAlg = HASHALGS.MD5;
		else if (hashAlg.equalsIgnoreCase("sha1"))
			this.hashAlg = HASHALGS.SHA1;
		else
			this.hashAlg = HASHALGS.NONE;
	}

	public String getHashAlg() {
		return this.hashAlgStr;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void setCounterInfo(String counterInfo) {
		// Prefixes each name, e.g. "auth" turns ".get" into "auth.get"; a second call adds the
		// prefix again.
		this.getMethod = counterInfo + this.getMethod;
		this.getmultiMethod = counterInfo + this.getmultiMethod;
		this.setMethod = counterInfo + this.setMethod;
		this.delMethod = counterInfo + this.delMethod;
		this.incMethod = counterInfo + this.incMethod;
		this.decMethod = counterInfo + this.decMethod;
	}

	/**
	 * 如果为true，则此实例将只读，不写数据。
	 */
	private boolean readonly = false;
	private String getMethod = ".get";
	private String getmultiMethod = ".getmulti";
	private String setMethod = ".set";
	private String delMethod = ".del";
	private String incMethod = ".inc";
	private String decMethod = ".dec";

}

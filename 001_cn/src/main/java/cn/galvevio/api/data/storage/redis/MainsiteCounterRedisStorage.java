/*
 * Serves integer counters read from a set of Redis servers. Each key goes to the server whose
 * contains accepts the key's bucket number. getHashNum builds that bucket either from the numeric
 * key modulo consistNum or from a CRC32 of it. The single and multi reads parse the stored strings
 * as integers. Every write and delete either throws a JedisException or returns false.
 * setJedisPort must run before any read, since it supplies the server list and registers the
 * StatLog names that get and getMulti increment.
 */
package cn.galvevio.api.data.storage.redis;

import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.CRC32;

import redis.clients.jedis.exceptions.JedisException;

public class MainsiteCounterRedisStorage<T> extends StorageAble<Integer> {
	public enum HASHALGS {
		NONE, CRC32, MD5, SHA1
	}

	/**
	 * Number of buckets keys are spread over; getHashNum returns a value in 0..consistNum-1 for
	 * non-negative inputs.
	 */
	private int consistNum = 1024;
	private List<JedisPort> servers;
	/**
	 * Raw name passed to setHashAlg, kept for getHashAlg and equals; hashAlg holds the parsed
	 * choice.
	 */
	private String hashAlgStr;
	private HASHALGS hashAlg = HASHALGS.NONE;
	// for hash
	private final ThreadLocal<CRC32> crc32Local = new ThreadLocal<CRC32>() {
		@Override
		protected synchronized CRC32 initialValue() {
			return new CRC32();
		}
	};

	/**
	 * True only when every server reports alive; an empty list yields true.
	 */
	public boolean isAlive() {
		for (JedisPort server : servers) {
			if (!server.isAlive()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Integer get(String key) throws JedisException {
		StatLog.inc("mainsiteCounter.get");
		try {
			// Servers are checked in list order and the first whose contains accepts the bucket
			// answers; a matched key with no value returns null without trying later servers.
			long num = getHashNum(key);
			for (JedisPort server : servers) {
				if (server.contains(num)) {
					String value = server.get(key);
					if (value != null) {
						return Integer.parseInt(value);
					}
					return null;
				}
			}
		} catch (Exception e) {
			// Any failure, including a non-numeric stored value or an unsupported hash algorithm,
			// is logged and turned into a null result.
			ApiLogger.warn("get " + key + " " + e);
		}
		// Reached when no server claims the bucket.
		return null;
	}

	@Override
	public CasValue<Integer> getCas(String key) {
		return null;
	}

	@Override
	public Map<String, Integer> getMulti(String[] keys) throws JedisException {
		StatLog.inc("mainsiteCounter.getmulti");
		// Every batch read goes through the CountDownLatchHelper path; getMultiSequencely is not
		// called from here.
		return getMultiPaiallel(keys);
	}

	public Map<String, Integer> getMultiSequencely(String[] keys)
			throws JedisException {
		try {
			Map<JedisPort, List<String>> splitMap = new HashMap<JedisPort, List<String>>();
			// Groups keys by server; a key is added to every server whose contains accepts its
			// bucket, not just the first.
			for (String key : keys) {
				int num = getHashNum(key);
				for (JedisPort server : servers) {
					if (server.contains(num)) {
						List<String> keyList = splitMap.get(server);
						if (keyList == null) {
							keyList = new ArrayList<String>();
							splitMap.put(server, keyList);
						}
						keyList.add(key);
					}
				}
			}
			Map<String, Integer> result = new HashMap<String, Integer>();
			for (JedisPort server : splitMap.keySet()) {
				List<String> keyList = splitMap.get(server);
				// mget answers positionally, so index i of ret belongs to index i of keyList;
				// missing keys come back null and are left out of the result.
				List<String> ret = server.mget(keyList);
				for (int i = 0; i < keyList.size(); i++) {
					String key = keyList.get(i);
					String value = ret.get(i);
					if (value != null) {
						result.put(key, Integer.parseInt(value));
					}
				}
			}
			return result;
		} catch (Exception e) {
			// One bad value or failed server discards the whole batch and returns null.
			ApiLogger.warn("getMulti " + Arrays.toString(keys) + " " + e);
		}
		return null;
	}

	public Map<String, Integer> getMultiPaiallel(String[] keys)
			throws JedisException {
		try {
			Map<JedisPort, List<String>> splitMap = new HashMap<JedisPort, List<String>>();
			for (String key : keys) {
				int num = getHashNum(key);
				for (JedisPort server : servers) {
					if (server.contains(num)) {
						List<String> keyList = splitMap.get(server);
						if (keyList == null) {
							keyList = new ArrayList<String>();
							splitMap.put(server, keyList);
						}
						keyList.add(key);
					}
				}
			}
			Map<String, Integer> result = new HashMap<String, Integer>();
			// redisMget2 receives the same per-server grouping and returns a map of fetched
			// key/value pairs for each server.
			Map<JedisPort, Map<String, String>> rets = CountDownLatchHelper
					.redisMget2(splitMap);
			for (JedisPort server : splitMap.keySet()) {
				Map<String, String> ret = rets.get(server);
				// A server absent from the returned map contributes nothing, so the caller gets a
				// partial result rather than an error.
				if (ret == null) {
					continue;
				}
				for (String key : ret.keySet()) {
					String value = ret.get(key);
					if (value == null) {
						continue;
					}
					// A key fetched from several servers keeps whichever value is put last.
					result.put(key, Integer.parseInt(value));
				}
			}
			return result;
		} catch (Exception e) {
			ApiLogger.warn("getMulti " + Arrays.toString(keys) + " " + e);
		}
		return null;
	}

	@Override
	public boolean set(String key, Integer value) throws JedisException {
		// 读写分离，api计数器为只读
		throw new JedisException("mainsite counter read only !");
	}

	@Override
	public boolean setCas(String key, CasValue<Integer> value) {
		return false;
	}

	@Override
	public boolean set(String key, Integer value, Date expdate) {
		return false;
	}

	@Override
	public boolean setCas(String key, CasValue<Integer> value, Date expdate) {
		return false;
	}

	@Override
	public boolean delete(String key) throws JedisException {
		// 读写分离，api计数器为只读
		throw new JedisException("mainsite counter read only !");
	}

	@Override
	public Integer incr(String key) throws JedisException {
		// 读写分离，api计数器为只读
		throw new JedisException("mainsite counter read only !");
	}

	@Override
	public Integer decr(String key) throws JedisException {
		// 读写分离，api计数器为只读
		throw new JedisException("mainsite counter read only !");
	}

	private int getHashNum(String key) {
		String str = getSqlKey(key);
		long mod = 0;
		// Example with NONE and consistNum 1024: a key part of 12345 gives 12345 % 1024 = 57. A
		// non-numeric part throws NumberFormatException, and a negative one gives a negative
		// bucket.
		switch (hashAlg) {
		case NONE:
			mod = Long.parseLong(str) % consistNum;
			break;
		// CRC32 values are unsigned 32-bit, so the remainder always lands in 0..consistNum-1 for a
		// positive consistNum.
		case CRC32:
			CRC32 crc32 = crc32Local.get();
			crc32.reset();
			crc32.update(str.getBytes());
			mod = crc32.getValue() % consistNum;
			break;
		// MD5 and SHA1 can be chosen through setHashAlg but are rejected here at lookup time.
		case MD5:
			throw new IllegalArgumentException("hash alg not supported: "
					+ hashAlg);
		case SHA1:
			throw new IllegalArgumentException("hash alg not supported: "
					+ hashAlg);
		default:
			throw new IllegalArgumentException("hash alg error: " + hashAlg);
		}
		return (int) mod;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (!(other instanceof MainsiteCounterRedisStorage)) {
			return false;
		}
		MainsiteCounterRedisStorage<?> storage = (MainsiteCounterRedisStorage<?>) other;
		// Compares the configured name, not the parsed enum, so a null name and an unrecognised
		// one are unequal even though both route as NONE.
		if (!Objects.equals(storage.getHashAlg(), hashAlgStr)) {
			return false;
		}
		if (storage.getConsistNum() != consistNum) {
			return false;
		}
		List<JedisPort> otherServers = storage.getJedisPort();
		if (otherServers.size() != servers.size()) {
			return false;
		}
		// Server lists must match element by element in the same order.
		for (int i = 0; i < servers.size(); i++) {
			if (!otherServers.get(i).equals(servers.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param consistNum
	 *            the consistNum to set
	 */
	public void setConsistNum(int consistNum) {
		this.consistNum = consistNum;
	}

	/**
	 * @return the consistNum
	 */
	public int getConsistNum() {
		return consistNum;
	}

	/**
	 * Registers the stat names incremented by get and getMulti; the list is stored as given.
	 */
	public void setJedisPort(List<JedisPort> servers) {
		this.servers = servers;
		StatLog.registerVar("mainsiteCounter.get");
		StatLog.registerVar("mainsiteCounter.getmulti");
	}

	public List<JedisPort> getJedisPort() {
		return this.servers;
	}

	/** hash alg */
	public void setHashAlg(String hashAlg) {
		// Null or empty input leaves both the name and the current algorithm unchanged.
		if (hashAlg == null || hashAlg.length() <= 0) {
			return;
		}
		this.hashAlgStr = hashAlg;
		if (hashAlg.equalsIgnoreCase("crc32")) {
			this.hashAlg = HASHALGS.CRC32;
		} else if (hashAlg.equalsIgnoreCase("md5")) {
			this.hashAlg = HASHALGS.MD5;
		} else if (hashAlg.equalsIgnoreCase("sha1")) {
			this.hashAlg = HASHALGS.SHA1;
		} else {
			// Any unrecognised name falls back to numeric routing while the name itself is still
			// stored.
			this.hashAlg = HASHALGS.NONE;
		}
	}

	public String getHashAlg() {
		return this.hashAlgStr;
	}

	public static void main(String[] args) {
	}

}

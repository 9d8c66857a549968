/*
 * Keeps long counters and hash fields across a list of Redis shards. Each call turns its key, or a
 * separate hash key, into a slot number with getHashNum. It then uses the first JedisPort whose
 * contains(slot) is true and sends that server one command on the key with the configured suffix
 * appended. Servers, slot count, hash algorithm, suffix, readonly flag and stat-name prefix are
 * set through setters; the names that init registers match the ones later incremented only if
 * setCounterInfo ran before init. Errors are logged and turned into null, false or empty results.
 */
package cn.galvevio.dm.service.impl;

import cn.galvevio.api.commons.redis.jedis.JedisMSServer;
import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.storage.redis.CountDownLatchHelper;
import cn.galvevio.dm.service.DMCounterRedisStorage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import redis.clients.jedis.exceptions.JedisException;

public class DMCounterRedisStorageImpl implements DMCounterRedisStorage {

	/**
	 * Registers the stat names as the fields hold them at this moment, so any prefix from
	 * setCounterInfo must already be applied.
	 */
	public void init() {
		// 注册统计变量
		StatLog.registerVar(this.getMethod);
		StatLog.registerVar(this.getmultiMethod);
		StatLog.registerVar(this.setMethod);
		StatLog.registerVar(this.delMethod);
		StatLog.registerVar(this.delMethod);
		StatLog.registerVar(this.decMethod);
	}

	@Override
	public boolean isAlive() {
		// Returns true only when every server reports alive; an empty server list also gives true.
		for (JedisPort jedis : servers) {
			if (!jedis.isAlive()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * getHashNum computes slots only for NONE and CRC32; MD5 and SHA1 make it throw.
	 */
	public enum HASHALGS {
		NONE, CRC32, MD5, SHA1
	};

	/**
	 * Keys are reduced modulo this number to a slot, and each JedisPort claims a range of slots
	 * through contains. A value of zero makes getHashNum throw ArithmeticException, which every
	 * calling method catches.
	 */
	private int consistNum = 1024;
	private List<JedisPort> servers;
	private String hashAlgStr;
	private String suffix = ""; // redis key的后缀
	private HASHALGS hashAlg = HASHALGS.NONE;
	/**
	 * Gives each thread its own CRC32, because reset, update and getValue change the object's
	 * state and would interleave if threads shared one instance.
	 */
	private final ThreadLocal<CRC32> crc32Local = new ThreadLocal<CRC32>() {
		@Override
		synchronized protected CRC32 initialValue() {
			return new CRC32();
		}
	};

	public void setSuffix(String string) {
		this.suffix = string;
	}

	/**
	 * Every Redis key gets the suffix; the multi-get methods strip suffix.length() characters to
	 * recover the caller's key.
	 */
	private String getRedisKey(String key) {
		return key + suffix;
	}

	public void setConsistNum(int Num) {
		this.consistNum = Num;
	}

	public int getConsistNum() {
		return consistNum;
	}

	public void setJedisPort(List<JedisPort> list) {
		servers = list;
	}

	public List<JedisPort> getJedisPort() {
		return servers;
	}

	/**
	 * A null or empty name leaves both the enum and the stored string unchanged. An unknown name
	 * is stored, so getHashAlg returns it, while hashing falls back to NONE.
	 */
	public void setHashAlg(String hashAlg) {
		if (hashAlg == null || hashAlg.length() <= 0)
			return;
		this.hashAlgStr = hashAlg;
		if (hashAlg.equalsIgnoreCase("crc32")) {
			this.hashAlg = HASHALGS.CRC32;
		} else if (hashAlg.equalsIgnoreCase("md5")) {
			this.hashAlg = HASHALGS.MD5;
		} else if (hashAlg.equalsIgnoreCase("sha1")) {
			this.hashAlg = HASHALGS.SHA1;
		} else {
			this.hashAlg = HASHALGS.NONE;
		}
	}

	public String getHashAlg() {
		return hashAlgStr;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * Prepends the prefix to the current names, so two calls with "dm" give "dmdm.get".
	 */
	public void setCounterInfo(String counterInfo) {
		this.getMethod = counterInfo + this.getMethod;
		this.getmultiMethod = counterInfo + this.getmultiMethod;
		this.setMethod = counterInfo + this.setMethod;
		this.delMethod = counterInfo + this.delMethod;
		this.incMethod = counterInfo + this.incMethod;
		this.decMethod = counterInfo + this.decMethod;
	}

	/**
	 * Only set, expire, delete, incr, decr and decrBy check this flag; they then return false or
	 * -1 without contacting Redis.
	 */
	private boolean readonly = false;

	private String getMethod = ".get";
	private String getmultiMethod = ".getmulti";
	private String setMethod = ".set";
	private String delMethod = ".del";
	private String incMethod = ".inc";
	private String decMethod = ".dec";
	private String expireMethod = ".expire";

	@Override
	public Long get(String key) {
		StatLog.inc(getMethod);
		try {
			int num = getHashNum(key);
			String redisKey = getRedisKey(key);
			for (JedisPort redis : servers) {
				if (redis.contains(num)) {
					String v = redis.get(redisKey);
					if (v != null)
						return Long.parseLong(v);
					else
						return null;
				}
			}
			return null;
		} catch (Exception e) {
			ApiLogger.warn("get " + key + " " + e);
			return null;
		}
	}

	/*
	 * 第二个参数用来计算分片。对于多个空间的计数器，如果要分库，并且倾向于同一用户的计数器放到同一库里面，
	 * 那么第二个参数就传入uid
	 */
	@Override
	public Long get(String key, String hashKey) {
		StatLog.inc(getMethod);
		try {
			// The slot comes from hashKey but the Redis key from key, so a value is found only if
			// it was stored on the shard that hashKey's slot selects.
			int num = getHashNum(hashKey);
			String redisKey = getRedisKey(key);
			for (JedisPort redis : servers) {
				if (redis.contains(num)) {
					String v = redis.get(redisKey);
					if (v != null)
						return Long.parseLong(v);
					else
						return null;
				}
			}
			return null;
		} catch (Exception e) {
			ApiLogger.warn("get " + key + " " + e);
			return null;
		}
	}

	@Override
	public Long getFromMaster(String key) {
		StatLog.inc(getMethod);
		try {
			int num = getHashNum(key);
			String redisKey = getRedisKey(key);
			for (JedisPort redis : servers) {
				if (redis.contains(num)) {
					// The cast fails if the matching server is not a JedisMSServer; the catch
					// below then returns null.
					String v = ((JedisMSServer) redis).getFromMaster(redisKey);
					if (v != null)
						return Long.parseLong(v);
					else
						return null;
				}
			}
			return null;
		} catch (Exception e) {
			ApiLogger.warn("get " + key + " " + e);
			return null;
		}
	}

	@Override
	public Map<String, Long> getMulti(String[] keys) {
		StatLog.inc(getmultiMethod);
		return getMultiPaiallel(keys);
	}

	@Override
	public Map<String, Long> getMulti(String[] keys, String[] hashKeys) {
		StatLog.inc(getmultiMethod);
		return getMultiPaiallel(keys, hashKeys);
	}

	@Override
	public Map<String, Long> getMultiSequencely(String[] keys) {
		try {
			Map<JedisPort, List<String>> splitMap = new HashMap<JedisPort, List<String>>();
			for (String key : keys) {
				int num = getHashNum(key);
				key = getRedisKey(key);
				// There is no break, so a slot claimed by more than one server puts the key into
				// each of those servers' batches.
				for (JedisPort redis : servers) {
					if (redis.contains(num)) {
						List<String> list = splitMap.get(redis);
						if (list == null) {
							list = new ArrayList<String>();
							splitMap.put(redis, list);
						}
						list.add(key);
					}
				}
			}
			Map<String, Long> vs = new HashMap<String, Long>();
			for (JedisPort jedis : splitMap.keySet()) {
				List<String> ks = splitMap.get(jedis);
				List<String> ret = jedis.mget(ks);
				// Values are paired with keys by position, which relies on mget answering in
				// request order.
				for (int i = 0; i < ks.size(); ++i) {
					// Example: with suffix "_c", Redis key "2050_c" is stored back under "2050".
					String k = ks.get(i);
					String v = ret.get(i);
					if (v == null)
						continue;
					// A key that does not parse as a long makes the whole call return null.
					vs.put(k.substring(0, k.length() - suffix.length()), Long.parseLong(v));
				}
			}
			return vs;
		} catch (Exception e) {
			ApiLogger.warn("getMulti " + Arrays.toString(keys) + " " + e);
			return null;
		}
	}

	@Override
	public Map<String, Long> getMultiPaiallel(String[] keys) {
		try {

			Map<JedisPort, List<String>> splitMap = new HashMap<JedisPort, List<String>>();
			for (String key : keys) {
				int num = getHashNum(key);
				key = getRedisKey(key);
				for (JedisPort redis : servers) {
					if (redis.contains(num)) {
						List<String> list = splitMap.get(redis);
						if (list == null) {
							list = new ArrayList<String>();
							splitMap.put(redis, list);
						}
						list.add(key);
					}
				}
			}

			Map<String, Long> vs = new HashMap<String, Long>();
			Map<JedisPort, Map<String, String>> rets = CountDownLatchHelper
					.redisMget2(splitMap);
			for (JedisPort jedis : splitMap.keySet()) {
				Map<String, String> ret = rets.get(jedis);
				// A server with no result map is skipped, so the caller may get a partial map with
				// no sign of the gap.
				if (ret == null)
					continue;
				for (String k : ret.keySet()) {
					String v = ret.get(k);
					if (v == null)
						continue;
					vs.put(k.substring(0, k.length() - suffix.length()), Long.parseLong(v));
				}
			}
			return vs;
		} catch (Exception e) {
			ApiLogger.warn("getMulti " + Arrays.toString(keys) + " " + e);
			return null;
		}
	}

	@Override
	public Map<String, Long> getMultiPaiallel(String[] keys, String[] hashKeys) {
		try {

			Map<JedisPort, List<String>> splitMap = new HashMap<JedisPort, List<String>>();
			for (int i = 0; i < keys.length; ++i) {
				String key = keys[i];
				String hashKey = hashKeys[i];
				int num = getHashNum(hashKey);
				key = getRedisKey(key);
				for (JedisPort redis : servers) {
					if (redis.contains(num)) {
						List<String> list = splitMap.get(redis);
						if (list == null) {
							list = new ArrayList<String>();
							splitMap.put(redis, list);
						}
						list.add(key);
					}
				}
			}

			Map<String, Long> vs = new HashMap<String, Long>();
			Map<JedisPort, Map<String, String>> rets = CountDownLatchHelper
					.redisMget2(splitMap);
			for (JedisPort jedis : splitMap.keySet()) {
				Map<String, String> ret = rets.get(jedis);
				if (ret == null)
					continue;
				for (String k : ret.keySet()) {
					String v = ret.get(k);
					if (v == null)
						continue;
					vs.put(k.substring(0, k.length() - suffix.length()), Long.parseLong(v));
				}
			}
			return vs;
		} catch (Exception e) {
			ApiLogger.warn("getMulti " + Arrays.toString(keys) + " " + e);
			return null;
		}
	}

	@Override
	public boolean set(String key, Long v) {
		StatLog.inc(setMethod);
		try {
			if (this.readonly)
				return false;
			int num = getHashNum(key);
			String redisKey = getRedisKey(key);
			for (JedisPort redis : servers) {
				if (redis.contains(num)) {
					return redis.set(redisKey, v + "");
				}
			}
			return false;
		} catch (Exception e) {
			ApiLogger.warn("set " + key + " to: " + v + " " + e);
			return false;
		}
	}

	@Override
	public boolean expire(String key, int seconds) {
		StatLog.inc(this.expireMethod);
		try {
			if (this.readonly)
				return false;
			int num = this.getHashNum(key);
			String redisKey = this.getRedisKey(key);
			for (JedisPort redis : this.servers) {
				if (redis.contains(num))
					return redis.expire(redisKey, seconds);
			}
			return false;
		} catch (Exception e) {
			ApiLogger.warn("expire " + key + " seconds: " + seconds + " ", e);
			return false;
		}
	}

	@Override
	public boolean delete(String key) throws JedisException {
		StatLog.inc(delMethod);
		try {
			if (this.readonly)
				return false;
			int num = this.getHashNum(key);
			String redisKey = getRedisKey(key);
			for (JedisPort redis : this.servers) {
				if (redis.contains(num))
					return redis.del(redisKey);
			}
			return false;
		} catch (Exception e) {
			ApiLogger.warn("delete " + key + " ", e);
			return false;
		}
	}

	@Override
	public Long incr(String key) throws JedisException {
		StatLog.inc(incMethod);
		try {
			if (this.readonly)
				return -1L;
			int num = this.getHashNum(key);
			String redisKey = this.getRedisKey(key);
			for (JedisPort redis : this.servers) {
				if (redis.contains(num)) {
					Long result = redis.incr(redisKey).longValue();
					return result;
				}
			}
			return null;
		} catch (Exception e) {
			ApiLogger.warn("incr " + key + " ", e);
			return null;
		}
	}

	@Override
	public Long decr(String key) throws JedisException {
		StatLog.inc(decMethod);
		try {
			if (this.readonly)
				return -1L;
			int num = this.getHashNum(key);
			String redisKey = this.getRedisKey(key);
			for (JedisPort redis : this.servers) {
				if (redis.contains(num)) {
					Long result = redis.decr(redisKey).longValue();
					return result;
				}
			}
			return null;
		} catch (Exception e) {
			ApiLogger.warn("decr " + key + " " + e);
			return null;
		}
	}
	/*
	 * 对返回值需要小心判断，可能返回 null
	 */
	@Override
	public Long decrBy(String key, long decrNum) {
		// Counts under the same stat name as decr.
		StatLog.inc(decMethod);
		try {
			if (this.readonly)
				return -1L;
			int num = this.getHashNum(key);
			String redisKey = this.getRedisKey(key);
			for (JedisPort redis : this.servers) {
				if (redis.contains(num)) {
					Long result = redis.decrBy(redisKey, decrNum);
					return result;
				}
			}
			return null;
		} catch (Exception e) {
			ApiLogger.warn("decrBy " + key + " decrNum: " + decrNum + " " + e);
			return null;
		}
	}

	// hash操作
	@Override
	public boolean hset(String key, String field, String value) {
		try {
			int num = this.getHashNum(key);
			String redisKey = getRedisKey(key);
			Long ret = new Long(-1);
			for (JedisPort redis : servers) {
				if (redis.contains(num)) {
					ret = redis.hset(redisKey, field, value);
				}
			}
			// A reply of 0 (field updated) or 1 (field created) both count as success.
			if (ret == null || ret <= -1) {
				return false;
			}
			if (ret < 0L) {
				return false;
			}
			return true;
		} catch (Exception e) {
			ApiLogger.warn("hset " + key + " error", e);
			return false;
		}
	}

	@Override
	public boolean hmset(String key, Map<String, String> keyValueMap) {
		try {
			Map<byte[], byte[]> ret = new HashMap<byte[], byte[]>();
			Set<Map.Entry<String, String>> entrySet = keyValueMap.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				byte[] field = encode(entry.getKey());
				byte[] value = encode(entry.getValue());
				ret.put(field, value);
			}
			int num = this.getHashNum(key);
			String redisKey = getRedisKey(key);
			for (JedisPort redis : servers) {
				if (redis.contains(num)) {
					Boolean mSet = redis.hmset(redisKey, ret);
					return mSet;
				}
			}
			return false;
		} catch (Exception e) {
			ApiLogger.warn("hmset " + key + " error", e);
			return false;
		}
	}

	@Override
	public String hget(String key, String field) {
		try {
			int num = this.getHashNum(key);
			String redisKey = getRedisKey(key);
			for (JedisPort redis : servers) {
				if (redis.contains(num)) {
					String ret = redis.hget(redisKey, field);
					return ret;
				}
			}
			return null;
		} catch (Exception e) {
			ApiLogger.warn("hget " + key + " error", e);
			return null;
		}
	}

	@Override
	public List<String> hmget(String key, List<String> fields) {
		try {
			int num = this.getHashNum(key);
			String redisKey = this.getRedisKey(key);
			List<String> ret = new ArrayList<String>();
			for (JedisPort redis : this.servers) {
				if (redis.contains(num)) {
					ret = redis.hmget(redisKey, fields);
					return ret;
				}
			}
			return new ArrayList<String>();
		} catch (Exception e) {
			ApiLogger.warn("hmget" + key + " error", e);
			return new ArrayList<String>();
		}
	}

	@Override
	public Map<String, String> hgetAll(String key) {
		try {
			int num = this.getHashNum(key);
			String redisKey = getRedisKey(key);
			Map<String, String> ret = new HashMap<String, String>();
			for (JedisPort redis : servers) {
				if (redis.contains(num)) {
					ret = redis.hgetAll(redisKey);
				}
			}
			return ret;
		} catch (Exception e) {
			ApiLogger.warn("hgetall " + key + " error", e);
			return null;
		}
	}

	@Override
	public boolean hdelete(String key, String field) {
		try {
			int num = this.getHashNum(key);
			String redisKey = this.getRedisKey(key);
			for (JedisPort redis : this.servers) {
				if (redis.contains(num)) {
					Boolean ret = redis.hdel(redisKey, field);
					return ret;
				}
			}
			return false;
		} catch (Exception e) {
			ApiLogger.warn("hdel " + key + " error", e);
			return false;
		}
	}

	@Override
	public boolean hexists(String key, String field) {
		try {
			int num = this.getHashNum(key);
			String redisKey = getRedisKey(key);
			Boolean ret = false;
			for (JedisPort redis : servers) {
				if (redis.contains(num)) {
					ret = redis.hexists(redisKey, field);
					return ret;
				}
			}
			return false;
		} catch (Exception e) {
			ApiLogger.warn("hexists " + key + "error", e);
			return false;
		}
	}

	@Override
	public Long hincr(String key, String field) {
		try {
			int num = this.getHashNum(key);
			String redisKey = this.getRedisKey(key);
			for (JedisPort redis : this.servers) {
				if (redis.contains(num)) {
					Long result = redis.hincrBy(redisKey, field, 1L).longValue();
					return result;
				}
			}
			return null;
		} catch (Exception e) {
			ApiLogger.warn("hincr " + key + "error", e);
			return null;
		}
	}

	@Override
	public Long hdecr(String key, String field, Long decrNum) {
		try {
			int num = this.getHashNum(key);
			String redisKey = this.getRedisKey(key);
			for (JedisPort redis : this.servers) {
				if (redis.contains(num)) {
					Long result = redis.hincrBy(redisKey, field, -decrNum.longValue()).longValue();
					return result;
				}
			}
			return null;
		} catch (Exception e) {
			ApiLogger.warn("hincr " + key + "error", e);
			return null;
		}
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the catch branch is not expected to
	 * run.
	 */
	private byte[] encode(String value) {
		try {
			return value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Error serializing String:" + value
					+ " => " + e);
		}
	}

	/**
	 * NONE needs a decimal key: "2050" with 1024 slots gives 2, "-5" gives -5, and "abc" throws
	 * NumberFormatException for the caller to catch. CRC32 hashes the key's bytes in the platform
	 * default charset; its value is non-negative, so a CRC of 5000 gives slot 904.
	 */
	public int getHashNum(String key) {
		long mod = 0;
		switch (hashAlg) {
		case NONE:
			mod = Long.parseLong(key);
			mod = mod % this.consistNum;
			break;
		case CRC32:
			CRC32 crc32 = crc32Local.get();
			crc32.reset();
			crc32.update(key.getBytes());
			mod = crc32.getValue() % this.consistNum;
			break;
		case MD5:
			throw new IllegalArgumentException("hash alg not supported: "
					+ hashAlg);
		case SHA1:
			throw new IllegalArgumentException("hash alg not supported: "
					+ hashAlg);
		default:
			throw new IllegalArgumentException("hash alg error: " + hashAlg);
		}
		// The narrowing cast cannot lose bits because the remainder's magnitude is below
		// consistNum, which is an int.
		return (int) mod;
	}

	public static void main(String[] args) {
		for (int i = 0; i < 10; i++) {
			System.out.println(i % 1);
		}
	}
}

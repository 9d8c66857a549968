/*
 * Sends Redis commands to one server through a CustomJedisPool obtained from JedisPoolFactory.
 * Each public method wraps a lambda that read() or write() routes to readPort() or writePort().
 * run() then keeps errors reported by Redis apart from connection errors. execute() borrows a
 * connection, runs the lambda, and returns the connection as healthy or broken. Subclasses change
 * only the routing, while the long-set and Bloom filter helpers build argument lists in Java and
 * run inline Lua scripts with EVAL.
 */
package cn.galvevio.api.commons.redis.jedis;

import cn.galvevio.api.commons.redis.JedisClient;
import cn.galvevio.api.commons.util.ApiLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.pool.impl.GenericObjectPool;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Transaction;
import redis.clients.jedis.Tuple;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.jedis.exceptions.JedisDataException;
import redis.clients.jedis.exceptions.JedisException;
import redis.clients.util.SafeEncoder;

/**
 * 一台redis("host:port")的客户端，负责一致性hash值在[hashMin, hashMax]内的key。
 * <p>
 * 连接出错时默认抛出JedisException；setThrowJedisException(false)后只记日志，返回null/false。
 * redis返回的错误(JedisDataException，如NOSCRIPT)总是抛出。
 * <p>
 * ls*命令把一组long存成redis的set(十进制串)，另加一个空串成员表示"这个集合存在"，
 * 这样空集合也能缓存；bf*命令是放在一个bitmap里的两位计数布隆过滤器。两者都用标准命令(lua脚本)实现。
 */
public class JedisPort implements JedisClient {

	/** 在一个连接上执行的命令 */
	protected interface JedisCall<T> {
		T call(Jedis jedis);
	}

	/** ls*集合里表示"集合存在"的成员 */
	private static final String LS_FLAG = "";

	/**
	 * Deletes the key, then adds the empty flag and every ARGV value. Because a Lua script runs
	 * atomically, readers never see a half-replaced set. The script always returns 1.
	 */
	private static final String LS_SET_SCRIPT = "redis.call('del', KEYS[1]) redis.call('sadd', KEYS[1], '') "
			+ "for i = 1, #ARGV do redis.call('sadd', KEYS[1], ARGV[i]) end return 1";

	/**
	 * Returns nil when the key is absent, so lsput never creates a set that lacks the flag;
	 * otherwise it adds every ARGV value.
	 */
	private static final String LS_PUT_SCRIPT = "if redis.call('exists', KEYS[1]) == 0 then return nil end "
			+ "for i = 1, #ARGV do redis.call('sadd', KEYS[1], ARGV[i]) end return 1";

	/**
	 * Same existence check as the put script. Removing values never removes the flag, because
	 * values are always numbers, so the set still counts as present.
	 */
	private static final String LS_DEL_SCRIPT = "if redis.call('exists', KEYS[1]) == 0 then return nil end "
			+ "for i = 1, #ARGV do redis.call('srem', KEYS[1], ARGV[i]) end return 1";

	/**
	 * Returns nil for an absent set, otherwise the ARGV values that are members, in argument
	 * order. An empty table comes back as an empty list, not nil.
	 */
	private static final String LS_MEXISTS_SCRIPT = "if redis.call('exists', KEYS[1]) == 0 then return nil end "
			+ "local r = {} for i = 1, #ARGV do if redis.call('sismember', KEYS[1], ARGV[i]) == 1 then r[#r + 1] = ARGV[i] end end return r";

	/** 布隆过滤器的bitmap */
	private static final String BF_KEY = "bf.bits";

	/** 计数器的个数(每个2位，16MB)，须是2的幂 */
	private static final long BF_BITS = 1L << 26;

	/** 每个值占的计数器数 */
	private static final int BF_HASHES = 4;

	/** ARGV[1]是每个值的计数器数，之后每BF_HASHES个偏移是一个值；各计数器加一(到3为止)，返回每个值之前的次数(计数器的最小值) */
	private static final String BF_SET_SCRIPT = "local k = tonumber(ARGV[1]) local r = {} for i = 2, #ARGV, k do local seen = 3 "
			+ "for j = i, i + k - 1 do local c = redis.call('bitfield', KEYS[1], 'GET', 'u2', '#' .. ARGV[j], 'OVERFLOW', 'SAT', 'INCRBY', 'u2', '#' .. ARGV[j], 1)[1] "
			+ "if c < seen then seen = c end end r[#r + 1] = seen end return r";

	/**
	 * Reads the same counters without changing them and returns each value's smallest count.
	 * bfmget and bfmset therefore report on the same 0 to 3 scale.
	 */
	private static final String BF_GET_SCRIPT = "local k = tonumber(ARGV[1]) local r = {} for i = 2, #ARGV, k do local seen = 3 "
			+ "for j = i, i + k - 1 do local c = redis.call('bitfield', KEYS[1], 'GET', 'u2', '#' .. ARGV[j])[1] if c < seen then seen = c end end r[#r + 1] = seen end return r";

	/**
	 * Marks a result slot whose key is not a 64-bit number; no counter is read or changed for that
	 * key.
	 */
	private static final long BF_INVALID_KEY = -2L;

	/**
	 * Pool settings handed to JedisPoolFactory; subclasses also copy them into the ports they
	 * create.
	 */
	protected GenericObjectPool.Config config;

	/**
	 * hashMin and hashMax are the inclusive bounds checked by contains().
	 */
	protected long hashMin;

	protected long hashMax;

	private String server;

	/**
	 * Volatile because execute may swap in a new pool on one thread while others read the field.
	 * It is null until setServer runs and again after destroy.
	 */
	private volatile CustomJedisPool pool;

	/**
	 * When true, connection errors propagate to the caller; when false, they are logged and become
	 * null replies.
	 */
	private boolean throwJedisException = true;

	protected JedisPort() {
		// A null config becomes a default CustomJedisConfig, and the range 0 to Long.MAX_VALUE
		// covers every non-negative hash.
		this(null, 0, Long.MAX_VALUE);
	}

	public JedisPort(GenericObjectPool.Config config, long hashMin, long hashMax) {
		this.config = config == null ? new CustomJedisConfig() : config;
		this.hashMin = hashMin;
		this.hashMax = hashMax;
	}

	/**
	 * 服务器地址"host:port"，设置后即建好(或复用)这台服务器的连接池。
	 */
	public void setServer(String server) {
		this.server = server.trim();
		CustomJedisPool p = JedisPoolFactory.getPool(config, this.server);
		// checkStatus is turned on so that, after a connection failure, commands fail at once for
		// the invalid window instead of each waiting for a timeout.
		p.setCheckStatus(true);
		this.pool = p;
	}

	public String getServer() {
		return server;
	}

	public int getPort() {
		// Taken from the address string, with 6379 when the address has no port.
		return server == null ? 0 : CustomJedisFactory.portOf(server);
	}

	public long getHashMin() {
		return hashMin;
	}

	/**
	 * 一致性hash值是否落在本服务器负责的区间(两端都含)。
	 */
	public boolean contains(long hash) {
		// Both bounds are inclusive. Example: with range 100 to 199, hashes 100 and 199 belong
		// here and 200 does not.
		return hash >= hashMin && hash <= hashMax;
	}

	public void setThrowJedisException(boolean throwJedisException) {
		this.throwJedisException = throwJedisException;
	}

	public boolean isAlive() {
		// Reads the volatile field once, so a concurrent destroy cannot null it between the check
		// and the call.
		CustomJedisPool p = pool;
		return p != null && p.isAlive();
	}

	public void destroy() {
		CustomJedisPool p = pool;
		if (p != null) {
			// The field is cleared before the pool is removed and destroyed. Later commands on
			// this object then fail with "redis server not set" instead of using a closed pool.
			pool = null;
			JedisPoolFactory.removePool(server);
			p.destroy();
		}
	}

	/** 读命令发往的服务器 */
	protected JedisPort readPort() {
		// Subclasses override readPort and writePort to route commands; the base class sends
		// everything to its own pool.
		return this;
	}

	/** 写命令发往的服务器 */
	protected JedisPort writePort() {
		return this;
	}

	protected <T> T read(String command, JedisCall<T> call) {
		return run(readPort(), command, call);
	}

	protected <T> T write(String command, JedisCall<T> call) {
		return run(writePort(), command, call);
	}

	/**
	 * 在指定服务器上执行命令；连接类错误按throwJedisException抛出或记日志返回null。
	 */
	protected <T> T run(JedisPort port, String command, JedisCall<T> call) {
		// Errors that Redis itself reports, such as a wrong type or NOSCRIPT, always propagate.
		// Only other JedisExceptions go through fail(), which uses this object's setting even when
		// port is a different object. Exceptions that are not JedisExceptions pass through
		// unchanged.
		try {
			return port.execute(call);
		} catch (JedisDataException e) {
			throw e;
		} catch (JedisException e) {
			return fail(command, port, e);
		}
	}

	protected <T> T fail(String command, JedisPort port, JedisException e) {
		if (throwJedisException) {
			throw e;
		}
		// Callers turn this null into false, null or an empty result. For get-style commands null
		// also means a missing key.
		ApiLogger.warn("redis " + command + " error, server:" + port.getServer() + ", " + e.getMessage());
		return null;
	}

	<T> T execute(JedisCall<T> call) {
		CustomJedisPool p = pool;
		if (p == null) {
			throw new JedisConnectionException("redis server not set: " + this);
		}
		// A closed pool means another client for the same address destroyed it, so a fresh one is
		// fetched instead of failing.
		if (p.closed) {
			// 同一台服务器的另一个客户端destroy了共用的池，换一个新池
			p = JedisPoolFactory.getPool(config, server);
			p.setCheckStatus(true);
			// Stored so that later calls on this object use the new pool directly.
			pool = p;
		}
		// The borrow happens before the try, so a failed borrow has nothing to return to the pool.
		Jedis jedis = p.getResource();
		// Starts as broken, so any unexpected exception from the call returns the connection as
		// broken and it is not reused.
		boolean broken = true;
		try {
			T result = call.call(jedis);
			broken = false;
			return result;
		} catch (JedisDataException e) {
			// Redis answered, so the connection is in a good state and goes back to the pool.
			broken = false;
			throw e;
		} catch (JedisConnectionException e) {
			// Marks the server invalid for the reconnect interval; with checkStatus on, following
			// borrows fail fast.
			p.invalidate();
			throw e;
		} finally {
			if (broken) {
				p.returnBrokenResource(jedis);
			} else {
				p.returnResource(jedis);
			}
		}
	}

	protected static boolean isTrue(Boolean value) {
		// Null, which a logged connection error produces, counts as false.
		return value != null && value;
	}

	protected static boolean isOk(String reply) {
		// Compares the status reply without regard to case; null gives false.
		return "OK".equalsIgnoreCase(reply);
	}

	protected static byte[] bytes(String value) {
		// Uses Jedis's SafeEncoder, which encodes the string as UTF-8.
		return SafeEncoder.encode(value);
	}

	// ---------------------------------------------------------------- key / string

	public boolean exists(final String key) {
		// A logged connection error gives null here, which counts as the key not existing.
		return isTrue(read("exists", j -> j.exists(key)));
	}

	public Boolean del(final String key) {
		// Returns true whenever the command ran, even if the key did not exist; it is false only
		// after a logged connection error.
		return write("del", j -> j.del(key)) != null;
	}

	public Long del(final String... keys) {
		// An empty key list returns 0 without calling Redis, because DEL needs at least one key.
		if (keys.length == 0) {
			return 0L;
		}
		return write("del", j -> j.del(keys));
	}

	public Long del(final byte[] key) {
		return write("del", j -> j.del(key));
	}

	/**
	 * 删除整个key(如整个hash)，命令执行了即返回true。
	 */
	public boolean hdelAll(final String key) {
		return write("hdelAll", j -> j.del(key)) != null;
	}

	public boolean expire(final String key, final int seconds) {
		Long reply = write("expire", j -> j.expire(key, seconds));
		// EXPIRE replies 1 when the timeout was set and 0 when the key is missing. A null reply
		// from a logged error also gives false.
		return reply != null && reply == 1;
	}

	public boolean expire(final byte[] key, final int seconds) {
		Long reply = write("expire", j -> j.expire(key, seconds));
		return reply != null && reply == 1;
	}

	public Long ttl(final String key) {
		return read("ttl", j -> j.ttl(key));
	}

	public String get(final String key) {
		return read("get", j -> j.get(key));
	}

	public byte[] get(final byte[] key) {
		return read("get", j -> j.get(key));
	}

	public String getset(final String key, final String value) {
		return write("getset", j -> j.getSet(key, value));
	}

	public List<String> mget(final String... keys) {
		if (keys.length == 0) {
			return new ArrayList<String>(0);
		}
		return read("mget", j -> j.mget(keys));
	}

	public List<String> mget(List<String> keys) {
		return mget(keys.toArray(new String[keys.size()]));
	}

	public List<byte[]> mget(final byte[]... keys) {
		if (keys.length == 0) {
			return new ArrayList<byte[]>(0);
		}
		return read("mget", j -> j.mget(keys));
	}

	public Map<String, String> mgetMap(String... keys) {
		// Relies on MGET replying in key order, so values.get(i) belongs to keys[i]. Keys that
		// MGET reports as null are left out. Example: keys a, b, c with b missing give a map
		// holding only a and c.
		List<String> values = mget(keys);
		if (values == null) {
			return null;
		}
		Map<String, String> result = new HashMap<String, String>(keys.length * 2);
		for (int i = 0; i < keys.length; i++) {
			if (values.get(i) != null) {
				result.put(keys[i], values.get(i));
			}
		}
		return result;
	}

	public boolean set(final String key, final String value) {
		return isOk(write("set", j -> j.set(key, value)));
	}

	public boolean set(String key, byte[] value) {
		return set(bytes(key), value);
	}

	public boolean set(final byte[] key, final byte[] value) {
		return isOk(write("set", j -> j.set(key, value)));
	}

	public boolean set(String key, long value) {
		// Stored as decimal text, so 42 becomes "42", which incr and get both handle.
		return set(key, String.valueOf(value));
	}

	public boolean set(String key, boolean value) {
		return set(key, String.valueOf(value));
	}

	public void mset(Map<byte[], byte[]> values) {
		if (values.isEmpty()) {
			return;
		}
		// Keys and values are interleaved as key1, value1, key2, value2, the layout MSET expects,
		// so the array is twice the size of the map.
		final byte[][] keysvalues = new byte[values.size() * 2][];
		int i = 0;
		for (Map.Entry<byte[], byte[]> entry : values.entrySet()) {
			keysvalues[i++] = entry.getKey();
			keysvalues[i++] = entry.getValue();
		}
		write("mset", j -> j.mset(keysvalues));
	}

	public Long setnx(final String key, final String value) {
		return write("setnx", j -> j.setnx(key, value));
	}

	public Long incr(final String key) {
		// INCR works on the decimal text written by set(String, long). A non-numeric value makes
		// Redis reply with an error, which run() rethrows as a JedisDataException.
		return write("incr", j -> j.incr(key));
	}

	public Long incrBy(final String key, final long value) {
		return write("incrBy", j -> j.incrBy(key, value));
	}

	public Long decr(final String key) {
		return write("decr", j -> j.decr(key));
	}

	public Long decrBy(final String key, final long value) {
		return write("decrBy", j -> j.decrBy(key, value));
	}

	// ---------------------------------------------------------------- hash

	public String hget(final String key, final String field) {
		return read("hget", j -> j.hget(key, field));
	}

	public byte[] hget(final byte[] key, final byte[] field) {
		return read("hget", j -> j.hget(key, field));
	}

	public Boolean hexists(final String key, final String field) {
		return read("hexists", j -> j.hexists(key, field));
	}

	public Map<String, String> hgetAll(final String key) {
		return read("hgetAll", j -> j.hgetAll(key));
	}

	public Map<byte[], byte[]> hgetAll(final byte[] key) {
		return read("hgetAll", j -> j.hgetAll(key));
	}

	public Set<String> hkeys(final String key) {
		return read("hkeys", j -> j.hkeys(key));
	}

	public Long hlen(final String key) {
		return read("hlen", j -> j.hlen(key));
	}

	public Long hlen(final byte[] key) {
		return read("hlen", j -> j.hlen(key));
	}

	public List<String> hmget(final String key, final String... fields) {
		if (fields.length == 0) {
			return new ArrayList<String>(0);
		}
		return read("hmget", j -> j.hmget(key, fields));
	}

	public List<String> hmget(String key, List<String> fields) {
		return hmget(key, fields.toArray(new String[fields.size()]));
	}

	public List<byte[]> hmget(final byte[] key, final byte[]... fields) {
		if (fields.length == 0) {
			return new ArrayList<byte[]>(0);
		}
		return read("hmget", j -> j.hmget(key, fields));
	}

	/**
	 * 一次取多个hash的字段：每项是[key, field]，结果按顺序对应。
	 */
	public List<String> hmget(final List<List<String>> keyFields) {
		// An empty request list returns an empty list without a round trip.
		if (keyFields.isEmpty()) {
			return new ArrayList<String>(0);
		}
		List<Object> replies = read("hmget", j -> {
			// Pipelining sends every HGET in one round trip, and the replies come back in request
			// order.
			Pipeline pipeline = j.pipelined();
			for (List<String> keyField : keyFields) {
				pipeline.hget(keyField.get(0), keyField.get(1));
			}
			return pipeline.syncAndReturnAll();
		});
		if (replies == null) {
			return null;
		}
		List<String> result = new ArrayList<String>(replies.size());
		for (Object reply : replies) {
			// A reply that is not a String, such as the null for a missing field, becomes null in
			// the same position, so the result stays aligned with keyFields.
			result.add(reply instanceof String ? (String) reply : null);
		}
		return result;
	}

	/**
	 * 逐个字段判断是否存在，结果按字段顺序对应。
	 */
	public List<Boolean> hmexists(final String key, final List<String> fields) {
		if (fields.isEmpty()) {
			return new ArrayList<Boolean>(0);
		}
		List<Object> replies = read("hmexists", j -> {
			Pipeline pipeline = j.pipelined();
			for (String field : fields) {
				pipeline.hexists(key, field);
			}
			return pipeline.syncAndReturnAll();
		});
		if (replies == null) {
			return null;
		}
		List<Boolean> result = new ArrayList<Boolean>(replies.size());
		for (Object reply : replies) {
			// Any reply that is not a Boolean becomes null, so the list keeps one entry per field.
			result.add(reply instanceof Boolean ? (Boolean) reply : null);
		}
		return result;
	}

	/**
	 * 逐个删除字段，结果是每个字段删掉的个数(0或1)。
	 */
	public List<Long> hmdelete(final String key, final List<String> fields) {
		if (fields.isEmpty()) {
			return new ArrayList<Long>(0);
		}
		// Goes to the write server because HDEL changes the hash.
		List<Object> replies = write("hmdelete", j -> {
			Pipeline pipeline = j.pipelined();
			for (String field : fields) {
				pipeline.hdel(key, field);
			}
			return pipeline.syncAndReturnAll();
		});
		if (replies == null) {
			return null;
		}
		List<Long> result = new ArrayList<Long>(replies.size());
		for (Object reply : replies) {
			result.add(reply instanceof Long ? (Long) reply : null);
		}
		return result;
	}

	public Long hset(final String key, final String field, final String value) {
		return write("hset", j -> j.hset(key, field, value));
	}

	public Long hset(String key, String field, byte[] value) {
		return hset(bytes(key), bytes(field), value);
	}

	public Long hset(final byte[] key, final byte[] field, final byte[] value) {
		return write("hset", j -> j.hset(key, field, value));
	}

	public boolean hmset(String key, Map<byte[], byte[]> hash) {
		return hmset(bytes(key), hash);
	}

	public boolean hmset(final byte[] key, final Map<byte[], byte[]> hash) {
		if (hash.isEmpty()) {
			// An empty map counts as success without calling Redis, because HMSET needs at least
			// one field.
			return true;
		}
		return isOk(write("hmset", j -> j.hmset(key, hash)));
	}

	public Long hincrBy(final String key, final String field, final long value) {
		return write("hincrBy", j -> j.hincrBy(key, field, value));
	}

	public boolean hdel(final String key, final String field) {
		Long reply = write("hdel", j -> j.hdel(key, field));
		// True only if the field existed and was removed.
		return reply != null && reply > 0;
	}

	public boolean hdel(final byte[] key, final byte[] field) {
		Long reply = write("hdel", j -> j.hdel(key, field));
		return reply != null && reply > 0;
	}

	// ---------------------------------------------------------------- list

	public Long llen(final String key) {
		return read("llen", j -> j.llen(key));
	}

	public String lpop(final String key) {
		return write("lpop", j -> j.lpop(key));
	}

	public Long lpush(final String key, final String... values) {
		return write("lpush", j -> j.lpush(key, values));
	}

	public Long rpush(final String key, final String... values) {
		return write("rpush", j -> j.rpush(key, values));
	}

	public Long rpush(String key, long value) {
		return rpush(key, String.valueOf(value));
	}

	public Long rpush(final byte[] key, final byte[] value) {
		return write("rpush", j -> j.rpush(key, value));
	}

	public List<String> lrange(final String key, final int start, final int end) {
		// Start and end are inclusive and may be negative, as in LRANGE, so 0 and -1 read the
		// whole list.
		return read("lrange", j -> j.lrange(key, start, end));
	}

	public List<byte[]> lrange(final byte[] key, final int start, final int end) {
		return read("lrange", j -> j.lrange(key, start, end));
	}

	public Long lrem(final String key, final int count, final String value) {
		// As in LREM, a positive count removes matches from the head, a negative count from the
		// tail, and 0 removes them all.
		return write("lrem", j -> j.lrem(key, count, value));
	}

	public Long lrem(final byte[] key, final int count, final byte[] value) {
		return write("lrem", j -> j.lrem(key, count, value));
	}

	public boolean ltrim(final String key, final int start, final int end) {
		return isOk(write("ltrim", j -> j.ltrim(key, start, end)));
	}

	public boolean ltrim(final byte[] key, final int start, final int end) {
		return isOk(write("ltrim", j -> j.ltrim(key, start, end)));
	}

	// ---------------------------------------------------------------- set

	public Long sadd(final String key, final String... members) {
		return write("sadd", j -> j.sadd(key, members));
	}

	public Long srem(final String key, final String... members) {
		return write("srem", j -> j.srem(key, members));
	}

	public Boolean sismember(final String key, final String member) {
		return read("sismember", j -> j.sismember(key, member));
	}

	public Set<String> smembers(final String key) {
		return read("smembers", j -> j.smembers(key));
	}

	public Long scard(final byte[] key) {
		return read("scard", j -> j.scard(key));
	}

	// ---------------------------------------------------------------- sorted set

	public Long zadd(final String key, final double score, final String member) {
		return write("zadd", j -> j.zadd(key, score, member));
	}

	public Long zadd(final byte[] key, final double score, final byte[] member) {
		return write("zadd", j -> j.zadd(key, score, member));
	}

	public Double zincrby(final String key, final double score, final String member) {
		return write("zincrby", j -> j.zincrby(key, score, member));
	}

	public Long zrem(final String key, final String... members) {
		return write("zrem", j -> j.zrem(key, members));
	}

	public Long zremrangeByRank(final String key, final int start, final int end) {
		return write("zremrangeByRank", j -> j.zremrangeByRank(key, start, end));
	}

	public Long zremrangeByRank(final byte[] key, final int start, final int end) {
		return write("zremrangeByRank", j -> j.zremrangeByRank(key, start, end));
	}

	public Long zcard(final String key) {
		return read("zcard", j -> j.zcard(key));
	}

	public Long zcard(final byte[] key) {
		return read("zcard", j -> j.zcard(key));
	}

	public Long zcount(final byte[] key, final double min, final double max) {
		return read("zcount", j -> j.zcount(key, min, max));
	}

	public Long zcount(final byte[] key, final byte[] min, final byte[] max) {
		return read("zcount", j -> j.zcount(key, min, max));
	}

	public Double zscore(final String key, final String member) {
		return read("zscore", j -> j.zscore(key, member));
	}

	public Set<String> zrange(final String key, final int start, final int end) {
		return read("zrange", j -> j.zrange(key, start, end));
	}

	public Set<byte[]> zrange(final byte[] key, final int start, final int end) {
		return read("zrange", j -> j.zrange(key, start, end));
	}

	public Set<Tuple> zrangeWithScores(final String key, final int start, final int end) {
		return read("zrangeWithScores", j -> j.zrangeWithScores(key, start, end));
	}

	public Set<Tuple> zrevrangeWithScores(final String key, final int start, final int end) {
		return read("zrevrangeWithScores", j -> j.zrevrangeWithScores(key, start, end));
	}

	public Set<String> zrangeByScore(final String key, final double min, final double max) {
		return read("zrangeByScore", j -> j.zrangeByScore(key, min, max));
	}

	public Set<byte[]> zrangeByScore(final byte[] key, final double min, final double max, final int offset, final int count) {
		return read("zrangeByScore", j -> j.zrangeByScore(key, min, max, offset, count));
	}

	public Set<byte[]> zrangeByScore(final byte[] key, final byte[] min, final byte[] max, final int offset, final int count) {
		return read("zrangeByScore", j -> j.zrangeByScore(key, min, max, offset, count));
	}

	public Set<String> zrevrangeByScore(final String key, final double max, final double min, final int offset, final int count) {
		return read("zrevrangeByScore", j -> j.zrevrangeByScore(key, max, min, offset, count));
	}

	public Set<String> zrevrangeByScore(final String key, final String max, final String min, final int offset, final int count) {
		return read("zrevrangeByScore", j -> j.zrevrangeByScore(key, max, min, offset, count));
	}

	public Set<byte[]> zrevrangeByScore(final byte[] key, final byte[] max, final byte[] min, final int offset, final int count) {
		return read("zrevrangeByScore", j -> j.zrevrangeByScore(key, max, min, offset, count));
	}

	public Set<Tuple> zrevrangeByScoreWithScores(final byte[] key, final double max, final double min, final int offset, final int count) {
		return read("zrevrangeByScoreWithScores", j -> j.zrevrangeByScoreWithScores(key, max, min, offset, count));
	}

	// ---------------------------------------------------------------- long set (ls*)

	/**
	 * 用values整个替换这个集合(values可以为空)。
	 */
	public Boolean lsset(final String key, final long[] values) {
		// The key goes in as KEYS[1] and the values as ARGV, through lsArgs. The script always
		// returns 1, so null here means the call failed and was logged.
		Object reply = write("lsset", j -> eval(j, LS_SET_SCRIPT, 1, lsArgs(key, values)));
		return reply == null ? null : Boolean.TRUE;
	}

	/**
	 * 往已有的集合里加值；集合不存在时什么也不做，返回null。
	 */
	public Boolean lsput(final String key, final long[] values) {
		// A missing set makes the script return nil, which gives null here, the same as a logged
		// connection error.
		Object reply = write("lsput", j -> eval(j, LS_PUT_SCRIPT, 1, lsArgs(key, values)));
		return reply == null ? null : Boolean.TRUE;
	}

	/**
	 * 从已有的集合里删值；集合不存在时什么也不做，返回null。
	 */
	public Boolean lsdel(final String key, final long[] values) {
		Object reply = write("lsdel", j -> eval(j, LS_DEL_SCRIPT, 1, lsArgs(key, values)));
		return reply == null ? null : Boolean.TRUE;
	}

	/**
	 * 集合里的全部值；集合不存在返回null。
	 */
	public Set<Long> lsgetall(final String key) {
		Set<String> members = read("lsgetall", j -> j.smembers(key));
		// SMEMBERS returns an empty set for a missing key, so empty means absent. A set that
		// exists always holds at least the flag.
		if (members == null || members.isEmpty()) {
			return null;
		}
		Set<Long> result = new HashSet<Long>(members.size() * 2);
		for (String member : members) {
			if (!LS_FLAG.equals(member)) {
				// Members other than the flag were written as decimal longs; any other text here
				// throws NumberFormatException.
				result.add(Long.valueOf(member));
			}
		}
		return result;
	}

	/**
	 * values中在集合里的那些；集合不存在返回null。
	 */
	@SuppressWarnings("unchecked")
	public Set<Long> lsmexists(final String key, final long... values) {
		if (values.length == 0) {
			// With no values the script is skipped, and only the key's existence decides between
			// an empty set and null.
			return exists(key) ? new HashSet<Long>() : null;
		}
		List<String> members = (List<String>) read("lsmexists", j -> eval(j, LS_MEXISTS_SCRIPT, 1, lsArgs(key, values)));
		if (members == null) {
			return null;
		}
		Set<Long> result = new HashSet<Long>(members.size() * 2);
		for (String member : members) {
			result.add(Long.valueOf(member));
		}
		return result;
	}

	/**
	 * 集合里值的个数；集合不存在返回-1。
	 */
	public int lslen(final String key) {
		Long count = read("lslen", j -> j.scard(key));
		// Subtracts the flag: members {"", "5", "7"} give SCARD 3 and a length of 2. A count of 0,
		// or a logged error, gives -1.
		return count == null || count == 0 ? -1 : count.intValue() - 1;
	}

	private static String[] lsArgs(String key, long[] values) {
		// args[0] becomes KEYS[1] because the scripts run with one key; the values follow as ARGV
		// in the same order.
		String[] args = new String[values.length + 1];
		args[0] = key;
		for (int i = 0; i < values.length; i++) {
			args[i + 1] = String.valueOf(values[i]);
		}
		return args;
	}

	// ---------------------------------------------------------------- bloom filter (bf*)

	public List<Long> bfmget(String... keys) {
		// Read-only: for each key, returns the smallest of its counters, from 0 to 3.
		return bloomFilter("bfmget", keys, false);
	}

	public List<Long> bfmset(String... keys) {
		return bloomFilter("bfmset", keys, true);
	}

	/**
	 * Returns the one key's count from before this call, or null after a logged error.
	 */
	public Long bfset(String key) {
		List<Long> result = bloomFilter("bfset", new String[] { key }, true);
		return result == null ? null : result.get(0);
	}

	@SuppressWarnings("unchecked")
	private List<Long> bloomFilter(String command, String[] keys, final boolean set) {
		// result holds one slot per key, in input order. valid maps each parsed key back to its
		// slot, since the script only sees keys that parsed.
		List<Long> result = new ArrayList<Long>(keys.length);
		List<Integer> valid = new ArrayList<Integer>(keys.length);
		// args starts with the bitmap key and the number of counters per value, then adds four
		// offsets per parsed key, for example [BF_KEY, "4", o1, o2, o3, o4, ...].
		final List<String> args = new ArrayList<String>(keys.length * BF_HASHES + 2);
		args.add(BF_KEY);
		args.add(String.valueOf(BF_HASHES));
		for (int i = 0; i < keys.length; i++) {
			long value;
			try {
				// A leading minus is parsed as a signed long and anything else as unsigned, so
				// "18446744073709551615" and "-1" use the same counters. Null or non-numeric text
				// throws NumberFormatException, and that key gets BF_INVALID_KEY.
				value = keys[i] != null && keys[i].startsWith("-") ? Long.parseLong(keys[i]) : Long.parseUnsignedLong(keys[i]);
			} catch (NumberFormatException e) {
				result.add(BF_INVALID_KEY);
				continue;
			}
			result.add(null);
			valid.add(i);
			// 双重hash取BF_HASHES个位
			long h1 = mix(value);
			// h2 mixes the value XORed with a fixed constant and is forced odd with | 1, so each
			// probe moves a non-zero step from the last.
			long h2 = mix(value ^ 0x9E3779B97F4A7C15L) | 1;
			for (int k = 0; k < BF_HASHES; k++) {
				// The offsets are h1, h1+h2, h1+2*h2 and h1+3*h2, masked into 0 to BF_BITS-1. The
				// mask works only because BF_BITS is a power of two. The script's "#" prefix turns
				// each offset into a counter index by multiplying it by the 2-bit width.
				args.add(String.valueOf((h1 + k * h2) & (BF_BITS - 1)));
			}
		}
		if (valid.isEmpty()) {
			// If no key parsed, Redis is not called, and the list holds only BF_INVALID_KEY
			// entries, or nothing when keys is empty.
			return result;
		}
		// The set script reads each 2-bit counter and then increments it with OVERFLOW SAT, so
		// counters stop at 3 and each reading is the count before this call. The number reported
		// per key is the smallest of its four counters; counts 2, 1, 3, 2 give 1.
		JedisCall<Object> call = j -> eval(j, set ? BF_SET_SCRIPT : BF_GET_SCRIPT, 1, args.toArray(new String[args.size()]));
		// Setting counters goes to the write server; reading only goes to the read server.
		List<Long> flags = (List<Long>) (set ? write(command, call) : read(command, call));
		if (flags == null) {
			// A logged error drops the whole result, including the BF_INVALID_KEY slots.
			return null;
		}
		for (int i = 0; i < valid.size(); i++) {
			// Script replies follow the order of the parsed keys, so the i-th reply fills slot
			// valid.get(i).
			result.set(valid.get(i), flags.get(i));
		}
		return result;
	}

	private static long mix(long z) {
		// Spreads every input bit across the output using XOR-shifts and multiplication by fixed
		// constants, so nearby numbers such as 1 and 2 land on unrelated counters.
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		return z ^ (z >>> 31);
	}

	// ---------------------------------------------------------------- script / pipeline / multi

	public String scriptLoad(final String script) {
		// Loaded on the write server, where evalsha also runs, because Redis caches scripts per
		// server.
		return write("scriptLoad", j -> j.scriptLoad(script));
	}

	public Object evalsha(final String sha1, final int keyCount, final String... params) {
		return write("evalsha", j -> evalsha(j, sha1, keyCount, params));
	}

	/**
	 * EVALSHA：bulk回复转成String，多条回复逐项转换，整数原样返回。
	 */
	protected static Object evalsha(Jedis jedis, String sha1, int keyCount, String... params) {
		// Uses the low-level client so the raw reply reaches evalReply. A missing script arrives
		// as a JedisDataException, which run() always rethrows.
		jedis.getClient().evalsha(sha1, keyCount, params);
		return evalReply(jedis.getClient().getOne());
	}

	private static Object eval(Jedis jedis, String script, int keyCount, String... params) {
		jedis.getClient().eval(script, keyCount, params);
		return evalReply(jedis.getClient().getOne());
	}

	private static Object evalReply(Object reply) {
		// Bulk replies become UTF-8 strings, nested lists are converted item by item, and integers
		// or null pass through. Example: a script returning {1, 'a'} yields [1L, "a"].
		if (reply instanceof byte[]) {
			return SafeEncoder.encode((byte[]) reply);
		}
		if (reply instanceof List) {
			List<?> replies = (List<?>) reply;
			List<Object> result = new ArrayList<Object>(replies.size());
			for (Object item : replies) {
				result.add(evalReply(item));
			}
			return result;
		}
		return reply;
	}

	public List<Object> pipeline(final JedisPipelineReadCallback callback) {
		// The whole batch goes to the single server chosen by readPort. The callback only queues
		// commands, and syncAndReturnAll sends them and collects the replies in order.
		return read("pipeline", j -> {
			Pipeline pipeline = j.pipelined();
			callback.call(new JedisReadPipeline(pipeline));
			return pipeline.syncAndReturnAll();
		});
	}

	public List<Object> pipeline(final JedisPipelineWriteCallback callback) {
		// Write pipelines use writePort, so in a master-slave setup any reads queued here also go
		// to the master.
		return write("pipeline", j -> {
			Pipeline pipeline = j.pipelined();
			callback.call(new JedisWritePipeline(pipeline));
			return pipeline.syncAndReturnAll();
		});
	}

	/**
	 * 在MULTI/EXEC里执行回调排队的命令，返回各命令的结果。
	 */
	public List<Object> multi(final JedisTransactionCallback callback) {
		// If the callback throws, the exception leaves the lambda before exec. execute then
		// returns the connection as broken, so a connection with an open MULTI is not reused.
		return write("multi", j -> {
			Transaction transaction = j.multi();
			callback.call(new JedisTransactionAdapterImpl(transaction));
			return transaction.exec();
		});
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + server + ", " + hashMin + "-" + hashMax + "]";
	}

}

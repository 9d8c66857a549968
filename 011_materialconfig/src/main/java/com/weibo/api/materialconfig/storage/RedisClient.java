/*
 * Routes Redis commands to one of several JedisPort connections by key. Servers come from an
 * explicit list or from a domain template expanded over a port range in init, which must run
 * before any command and builds one JedisPort per server. With a single server every call goes to
 * it. With several, getPort hashes the key, or a per-thread id set by setHashId, using Util.crc32,
 * and picks a server by hashIdx bounds over consistNum or by plain modulo. Single-key methods
 * forward to that port and map null Long, Double or Boolean replies to 0 or false. Multi-key reads
 * and deletes are grouped into one pipeline per server and reassembled in input order.
 */
package com.weibo.api.materialconfig.storage;

import cn.galvevio.api.commons.redis.jedis.CodecHandler;
import cn.galvevio.api.commons.redis.jedis.JedisPipelineReadCallback;
import cn.galvevio.api.commons.redis.jedis.JedisPipelineWriteCallback;
import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.redis.jedis.JedisReadPipeline;
import cn.galvevio.api.commons.redis.jedis.JedisTransactionCallback;
import cn.galvevio.api.commons.redis.jedis.JedisWritePipeline;

import com.weibo.api.materialconfig.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Tuple;

public class RedisClient {

	private static final Logger log = LoggerFactory.getLogger(RedisClient.class);

	/**
	 * Set only when exactly one server is configured; while non-null, getPort returns it without
	 * hashing.
	 */
	private JedisPort jedisPort;
	private List<JedisPort> jedisPorts = new ArrayList<JedisPort>();
	private List<String> servers;
	private String serverPorts;
	private String hashIdxList;
	private List<Integer> hashIdx;// 每个id分别对应的哈希区间
	/**
	 * Modulus for range routing; when it is zero or negative, getPort ignores hashIdx and uses
	 * modulo over the port count.
	 */
	private int consistNum;
	private GenericObjectPool.Config config;
	// 用于直接指定range的方式
	private String domain;
	/**
	 * Inclusive port range; range mode is used only when domain is set, portFrom is positive and
	 * portTo is at least portFrom.
	 */
	private int portFrom;
	private int portTo;

	/**
	 * Range mode replaces any servers and hashIdx set earlier. Otherwise servers must already be
	 * set through setServers or setServerPorts, since the loop below iterates them.
	 */
	public void init(){
		if(domain!=null&&portFrom>0&&portTo>=portFrom){
			servers = new ArrayList<String>();
			for (int port=portFrom;port<=portTo;port++) {
				// The #PORT# placeholder is replaced and ":port" is appended, so domain
				// "host#PORT#" with port 6380 gives "host6380:6380".
				servers.add(domain.replace("#PORT#", String.valueOf(port)) + ":" + port);
			}
			hashIdx = new ArrayList<Integer>();
			// Integer division drops the remainder, so the last bound is consistNum itself. For
			// example, consistNum 10 over 3 ports gives bounds [3,6,10].
			int idxStep = consistNum / servers.size();
			int idx=0;
			// If consistNum is 0, every bound is 0, and getPort then skips the bounds because it
			// requires consistNum > 0.
			for(int j=0; j<servers.size(); j++){
				idx+=idxStep;
				hashIdx.add(j == servers.size() - 1 ? consistNum : idx);
			}
			log.info("RedisClient init by range! domain:" + domain + ", portFrom:" + portFrom + ", portTo:" + portTo + ", hashIdx:" + hashIdx);
		}
		@SuppressWarnings("unused")
		JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
		if(config != null){
			GenericObjectPool.Config cfg = config;
			log.info("redis use custom config :" + cfg + " ,server:" + serverPorts);
		}

		for(String server: servers){
			// Every server gets its own JedisPort built from the same pool config, which may be
			// null when none was set.
			JedisPort  port = new JedisPort(config, 0, 0);
			port.setThrowJedisException(true);
			port.setServer(server);
			jedisPorts.add(port);
		}
		// The shortcut applies only to a single server; with more, jedisPort stays null and each
		// call is hashed.
		if(jedisPorts.size() == 1) {
			jedisPort = jedisPorts.get(0);
		}
		log.info("RedisClient init, servers:" + servers + ", pool:" + jedisPort + ", pools:" + jedisPorts.size());
	}

	/**
	 * Each port is destroyed separately, so a failure on one is logged and the remaining ports are
	 * still destroyed.
	 */
	public void destroy() {
		for(JedisPort port: jedisPorts){
			try {
				port.destroy();
			} catch (Exception e) {
				log.warn("destroy error! port:{}", port, e);
			}
		}
	}

	/**
	 * Replaces any earlier list, keeping the entries in their given order, which is the order
	 * hashIdx bounds refer to.
	 */
	public void setServers(String[] servers){
		this.servers = new ArrayList<String>();
		for(String s:servers){
			this.servers.add(s);  // s的格式是ip:port
		}
	}
	
	/**
	 * String.split does not trim, so "a:1, b:2" keeps the leading space in the second entry.
	 */
	public void setServerPorts(String serverPorts){
		this.serverPorts = serverPorts;
		setServers(this.serverPorts.split(","));
	}
	
	public List<String> getServerList(){
		return servers;
	}
	
	public void setConfig(GenericObjectPool.Config config){
		this.config = config;
	}

	/**
	 * Per-thread routing override. A setHashId call should be paired with removeHashId, or later
	 * calls on the same pooled thread keep routing by the old id.
	 */
	private final ThreadLocal<Long> hashIds = new ThreadLocal<Long>();

	public void setHashId(long id){
		hashIds.set(id);
	}
	
	public void removeHashId(){
		hashIds.remove();
	}

	/**
	 * When a hash id is set, the key is ignored and the id's decimal string is hashed instead, so
	 * every key used on that thread goes to the same server.
	 */
	private long hash(byte[] key){
		Long hashId = hashIds.get();
		if(hashId != null){
			return Util.crc32(Long.toString(hashId).getBytes());
		}else{
			return Util.crc32(key);
		}
	}
	
	/**
	 * Order of checks: fail if init has built nothing, then use the single port, then route by
	 * hashIdx bounds, else by modulo.
	 */
	private final JedisPort getPort(byte[] key){
		if(jedisPort == null && jedisPorts.isEmpty()){
			throw new RuntimeException("RedisClient is not init! please check it! class:" + this.getClass().getSimpleName() + ", servers:" + servers);
		}
		if(jedisPort != null){
			return jedisPort;
		}else{
			long hash = hash(key);
			if(hashIdx != null && consistNum > 0){
				// Example: consistNum 10 and bounds [3,6,10] send mod 0-2 to server 0, mod 3-5 to
				// server 1 and mod 6-9 to server 2.
				long mod = hash%consistNum;
				// pick the first server whose upper bound exceeds mod
				for(int i=0; i<hashIdx.size(); i++){
					if(hashIdx.get(i) > mod){
						return jedisPorts.get(i);
					}
				}
				// This is reached when mod is at or above the last bound, as when a configured
				// hashIdxList does not reach consistNum. Callers then dereference the
				// result directly.
				return null;
			}else{
				// Plain modulo over the port count, used when hashIdx is unset or consistNum is
				// not positive; hash 7 over 3 ports picks port 1.
				return jedisPorts.get((int)(hash % jedisPorts.size()));
			}
		}
	}
	
	/**
	 * String keys are turned into bytes with the platform default charset, and those bytes decide
	 * the server.
	 */
	public final JedisPort getPort(String key){
		return getPort(key.getBytes());
	}
	
	public void set(byte[] key, byte[] value) {
		getPort(key).set(key, value);
	}
	
	public void set(String key, String value){
		getPort(key).set(key, value);
	}
	
	public Long setnx(String key, String value) {
		return getPort(key).setnx(key, value);
	}

	/**
	 * A null reply counts as 0 deleted.
	 */
	public long del(byte[] key){
		return obj2long(getPort(key).del(key));
	}
	
	public long del(String ... keys) {
		if(keys.length == 0){
			return 0;
		}
		long ret = 0;
		// With one server all keys go in a single del call; otherwise each key becomes a pipelined
		// del on its own server.
		if(jedisPort != null){
			jedisPort.del(keys);
		}else{
			List<PipelineWriteCommand> commands = new ArrayList<PipelineWriteCommand>();
			for(final String key:keys){
				commands.add(new PipelineWriteCommand(){
					public Object getKey(){
						return key;
					}
					public void execute(JedisWritePipeline pipeline) {
						pipeline.del(key);
					}
				});
			}
			pipelinedWrite(commands);// 无法返回删除的个数
		}
		return ret;
	}
	
	public Long hset(String key, String field, String value){
		return getPort(key).hset(key, field, value);
	}
	
	public Long hlen(String key){
		return getPort(key).hlen(key);
	}
	
	public Long hlen(byte[] key){
		return getPort(key).hlen(key);
	}

	public Long hset(byte[] key, byte[] field, byte[] value){
		return getPort(key).hset(key, field, value);
	}
	
	public String hget(String key, String field){
		return getPort(key).hget(key, field);
	}
	
	public byte[] hget(byte[] key, byte[] field){
		return getPort(key).hget(key, field);
	}
	
	public Map<String, String> hgetAll(String key){
		return getPort(key).hgetAll(key);
	}
	
	public Map<byte[], byte[]> hgetAll(byte[] key){
		return getPort(key).hgetAll(key);
	}
	
	/**
	 * The port reports a boolean, which is turned into 1 or 0 to keep a Long result.
	 */
	public Long hdel(String key, String field){
		return getPort(key).hdel(key, field) ? 1L : 0L;
	}
	
	public Long hdel(byte[] key, byte[] field){
		return getPort(key).hdel(key, field) ? 1L : 0L;
	}
	
	public Long hincrBy(String key, String field, long value){
		return getPort(key).hincrBy(key, field, value);
	}
	
	/**
	 * With no fields, an immutable empty list is returned and Redis is not contacted.
	 */
	public List<String> hmget(String key, String ... fields){
		if(fields.length == 0){
			return Collections.emptyList();
		}
		return getPort(key).hmget(key, fields);
	}
	
	public Boolean hexists(String key, String field){
		return getPort(key).hexists(key, field);
	}
	
	public byte[] get(byte[] key){
		return getPort(key).get(key);
	}
	
	/**
	 * A null reply is read as not existing.
	 */
	public boolean exists(String key) {
		return obj2boolean(getPort(key).exists(key));
	}
	
	public String get(String key) {
		return getPort(key).get(key);
	}
	
	public Long ttl(String key){
		return getPort(key).ttl(key);
	}
	
	/**
	 * With one server a single MGET is sent. Otherwise each key becomes a pipelined GET on its own
	 * server, and the values come back in key order, with null for missing keys.
	 */
	public List<String> mget(String ... keys) {
		if(keys.length == 0){
			return Collections.emptyList();
		}
		if(jedisPort != null){
			return getPort(keys[0]).mget(keys);
		}
		
		List<PipelineReadCommand> commands = new ArrayList<PipelineReadCommand>();
		for(final String key: keys){
			commands.add(new PipelineReadCommand(){
				public Object getKey(){
					return key;
				}
				public void execute(JedisReadPipeline pipeline) {
					pipeline.get(key);
				}
			});
		}

		List<Object> results = pipelinedRead(commands);
		List<String> list = new ArrayList<String>();
		for(Object obj:results){
			list.add((String)obj);
		}
		return list;
	}
	
  /**
   * input: key, value
   * output: key's value after increment
   */
	public Long incrBy(String key, long value){
		return getPort(key).incrBy(key, value);
	}

  /**
   * input: key
   * output: key's value after attempted increment
   */
  public Long incr(String key){
		return getPort(key).incr(key);
	}

	/**
	 * A null reply becomes 0.0.
	 */
	public double zincrby(String key, double score, String member){
		return obj2double(getPort(key).zincrby(key, score, member));
	}

	/**
	 * The key must be a byte[] or a String, because pipelined casts any other type to String for
	 * routing.
	 */
	public static abstract class PipelineCommand {
		public abstract Object getKey();// byte[]或者String
	}
	public static abstract class PipelineReadCommand extends PipelineCommand {
		public abstract void execute(JedisReadPipeline pipeline);
	}
	public static abstract class PipelineWriteCommand extends PipelineCommand {
		public abstract void execute(JedisWritePipeline pipeline);
	}
	
	public List<Object> pipelinedRead(List<PipelineReadCommand> commands) {
		return pipelined(commands, false);
	}
	
	public List<Object> pipelinedWrite(List<PipelineWriteCommand> commands) {
		return pipelined(commands, true);
	}
	/**
	 * Each command is routed by its key, the commands are grouped per port in their original
	 * order, and each command's input position is recorded. One pipeline then runs per port, and
	 * each reply is written back at its position. Example: A and C on port 1 and B on port 2 give
	 * replies [A,C] stored at 0 and 2 and [B] at 1. If the same command object appears twice, the
	 * index map keeps only its later position.
	 */
	@SuppressWarnings("unchecked")
	private List<Object> pipelined(List<? extends PipelineCommand> commands, boolean write){
		Object[] result = new Object[commands.size()];
		Map<PipelineCommand, Integer> commandsIdxs = new HashMap<PipelineCommand, Integer>();
		Map<JedisPort, List<PipelineCommand>> portsCommands = new HashMap<JedisPort, List<PipelineCommand>>();
		for(int i=0; i<commands.size(); i++){
			PipelineCommand command = commands.get(i);
			Object key = command.getKey();
			JedisPort port = key instanceof byte[] ? getPort((byte[])key) : getPort((String)key);
			List<PipelineCommand> list = portsCommands.get(port);
			if(list == null){
				list = new ArrayList<PipelineCommand>();
				portsCommands.put(port, list);
			}
			list.add(command);
			commandsIdxs.put(command, i);
		}
		// HashMap gives no fixed order over ports, so servers are contacted in arbitrary order,
		// while result positions stay correct.
		for(Map.Entry<JedisPort, List<PipelineCommand>> entry: portsCommands.entrySet()){
			JedisPort port = entry.getKey();
			final List<PipelineCommand> portCommands = entry.getValue();
			
			List<Object> pipelineResults = null;
			
			if(write){
				pipelineResults = port.pipeline(new JedisPipelineWriteCallback(){
					public void call(JedisWritePipeline pipeline) {
						for(PipelineCommand c:portCommands){
							((PipelineWriteCommand)c).execute(pipeline);
						}
					}});
			}else{
				pipelineResults = port.pipeline(new JedisPipelineReadCallback(){
					public void call(JedisReadPipeline pipeline) {
						for(PipelineCommand c:portCommands){
							((PipelineReadCommand)c).execute(pipeline);
						}
					}});
			}

			for(int i=0; i<portCommands.size(); i++){
				int resultIdx = commandsIdxs.get(portCommands.get(i));
				// A null or short reply list leaves the unmatched slots null.
				result[resultIdx] = pipelineResults == null || pipelineResults.size() <= i ? null : pipelineResults.get(i);
			}
		}
		
		// Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
		// remove elements.
		return Arrays.asList(result);
	}
	
	/**
	 * Every command issued in the callback goes to the server chosen for this one key, whatever
	 * keys the commands name.
	 */
	public List<Object> pipeline(String key, JedisPipelineReadCallback callback) {
		return getPort(key).pipeline(callback);
	}
	
	public List<Object> pipeline(String key, JedisPipelineWriteCallback callback) {
		return getPort(key).pipeline(callback);
	}
	
	public List<Object> pipeline(byte[] key, JedisPipelineReadCallback callback) {
		return getPort(key).pipeline(callback);
	}
	
	public List<Object> pipeline(byte[] key, JedisPipelineWriteCallback callback) {
		return getPort(key).pipeline(callback);
	}
	/**
	 * Start and end are narrowed to int before the call.
	 */
	public List<String> lrange(String key, long start, long end){
		return getPort(key).lrange(key, (int)start, (int)end);
	}
	
	/**
	 * With no values nothing is pushed, and the current length is returned, as a push would
	 * report.
	 */
	public long lpush(String key, String ... values){
		if(values.length == 0){
			return llen(key);
		}
		
		return obj2long(getPort(key).lpush(key, values));
	}

	public long rpush(String key, String ... values){
		if(values.length == 0){
			return llen(key);
		}
		
		return obj2long(getPort(key).rpush(key, values));
	}
	
	public Long expire(String key, int seconds){
		return getPort(key).expire(key, seconds) ? 1L : 0L;
	}
	
	public Long expire(byte[] key, int seconds){
		return getPort(key).expire(key, seconds) ? 1L : 0L;
	}
	
	public long llen(String key){
		return obj2long(getPort(key).llen(key));
	}

	public String lpop(String key){
		return getPort(key).lpop(key);
	}

	/**
	 * count is narrowed to int before the call.
	 */
	public long lrem(String key, long count, String value){
		return obj2long(getPort(key).lrem(key, (int)count, value));
	}
	
	/**
	 * With no elements, 0 is returned without contacting Redis.
	 */
	public long sadd(String key, String ... element){
		if(element.length == 0){
			return 0;
		}
		return obj2long(getPort(key).sadd(key, element));
	}
	
	public long srem(String key, String element){
		return obj2long(getPort(key).srem(key, element));
	}
	
	public boolean sismember(String key, String element){
		return obj2boolean(getPort(key).sismember(key, element));
	}
	
	public Set<String> smembers(String key){
		return getPort(key).smembers(key);
	}
	
	public long scard(byte[] key){
		return getPort(key).scard(key);
	}
	
	// like scard, with a String key
	public Long scard(String key) {
		// The key is routed by its CodecHandler encoding here, not by key.getBytes().
		byte[] bkey = CodecHandler.encode(key);
		return scard(bkey);
	}
	
	/**
	 * Every call is logged at info with the server, port, key, member, score and result; the
	 * byte[] overload below does not log.
	 */
	public long zadd(String key, double score, String member){
		JedisPort port = getPort(key);
		long value = obj2long(port.zadd(key, score, member));
		log.info("redis ({}:{}) zadd key={}, member={}, score={}, return={}", new Object[]{port.getServer(), port.getPort(), key, member, score, value});
		return value;
	}
	
	public long zadd(byte[] key, double score, byte[] member){
		return obj2long(getPort(key).zadd(key, score, member));
	}

	/**
	 * With no members, 0 is returned without contacting Redis. Otherwise the call is logged like
	 * zadd.
	 */
	public long zrem(String key, String ... members){
		if(members.length == 0){
			return 0;
		}
		JedisPort port = getPort(key);
		long value = obj2long(port.zrem(key, members));
		log.info("redis ({}:{}) zrem key={}, members={}, return={}", new Object[]{port.getServer(), port.getPort(), key, Arrays.asList(members), value});
		return value;
	}
	
	public long zcard(byte[] key){
		return obj2long(getPort(key).zcard(key));
	}
	
	public long zcard(String key){
		return obj2long(getPort(key).zcard(key));
	}
	
	/**
	 * A null reply, as for a missing member, becomes 0.0, so it cannot be told apart from a real
	 * score of 0.
	 */
	public double zscore(String key, String member){
		return obj2double(getPort(key).zscore(key, member));
	}
	
	public long zremrangeByRank(byte[] key, int start, int end){
		return obj2long(getPort(key).zremrangeByRank(key, start, end));
	}

	public long zremrangeByRank(String key, int start, int end){
		return obj2long(getPort(key).zremrangeByRank(key, start, end));
	}

	public Set<byte[]> zrange(byte[] key, int start, int end){
		return getPort(key).zrange(key, start, end);
	}

	public Set<String> zrange(String key, int start, int end){
		return getPort(key).zrange(key, start, end);
	}

	public Set<Tuple> zrangeWithScores(String key, int start, int end){
		return getPort(key).zrangeWithScores(key, start, end);
	}

	public Set<Tuple> zrevrangeWithScores(String key, int start, int end){
		return getPort(key).zrevrangeWithScores(key, start, end);
	}
	
	/**
	 * The key's default-charset bytes are passed to the port's byte[] overload, and the raw Set is
	 * returned as is.
	 */
	@SuppressWarnings("rawtypes")
	public Set zrevrangeByScoreWithScores(String key, double max, double min, int offset, int count) {
		return getPort(key).zrevrangeByScoreWithScores(key.getBytes(), max, min, offset, count);
	}
	
	public Set<byte[]> zrevrangeByScore(byte[] key, byte[] max,
			byte[] min, int offset, int count) {
		return getPort(key).zrevrangeByScore(key, max, min, offset, count);
	}

	public Set<String> zrevrangeByScore(String key, double max, double min, int offset, int count) {
		return getPort(key).zrevrangeByScore(key, max, min, offset, count);
	}

	public Set<String> zrevrangeByScore(String key, String max, String min, int offset, int count) {
		return getPort(key).zrevrangeByScore(key, max, min, offset, count);
	}

	public Set<byte[]> zrangeByScore(byte[] key, double min, double max, int offset, int count){
		return getPort(key).zrangeByScore(key, min, max, offset, count);
	}

	public Set<byte[]> zrangeByScore(byte[] key, byte[] min, byte[] max, int offset, int count){
		return getPort(key).zrangeByScore(key, min, max, offset, count);
	}

	public Set<String> zrangeByScore(String key, double min, double max){
		return getPort(key).zrangeByScore(key, min, max);
	}

	public long zcount(byte[] key, double min, double max){
		return obj2long(getPort(key).zcount(key, min, max));
	}

	public long zcount(byte[] key, byte[] min, byte[] max){
		return obj2long(getPort(key).zcount(key, min, max));
	}
	
	/**
	 * The whole transaction runs on the server chosen for this key.
	 */
	public List<Object> multi(String key, JedisTransactionCallback callback){
		return getPort(key).multi(callback);
	}
	
	/**
	 * Entry i is the upper bound for the i-th server, and bounds are scanned in list order, so
	 * they need to be ascending.
	 */
	public void setHashIdx(List<Integer> hashIdx) {
		this.hashIdx = hashIdx;
	}
	
	/**
	 * Each comma-separated entry is parsed with Util.str2int. init in range mode replaces the
	 * result.
	 */
	public void setHashIdxList(String hashIdxList){
		this.hashIdxList = hashIdxList;
		this.hashIdx = new ArrayList<Integer>();
		String[] ss = hashIdxList.split(",");
		for(String s:ss){	
			hashIdx.add(Util.str2int(s));
		}
	}
	
	/**
	 * Used both to build the bounds in range mode and as the modulus in getPort.
	 */
	public void setConsistNum(int consistNum){
		this.consistNum = consistNum;
	}

	public void setDomain(String domain){
		this.domain = domain;
	}

	public void setPortFrom(int portFrom){
		this.portFrom = portFrom;
	}

	public void setPortTo(int portTo){
		this.portTo = portTo;
	}
	
	/**
	 * Null-safe unboxing: a null reply becomes 0 here, 0.0 below, and false for booleans.
	 */
	private long obj2long(Long v){
		return v != null ? v : 0;
	}
	
	private double obj2double(Double v){
		return v != null ? v : 0;
	}
	
	private boolean obj2boolean(Boolean v){
		return v != null ? v : false;
	}

	public JedisPort getMasterPort(String key) {
		return null;
	}
	
	public JedisPort getSlavePort(String key) {
		return null;
	}
	
}

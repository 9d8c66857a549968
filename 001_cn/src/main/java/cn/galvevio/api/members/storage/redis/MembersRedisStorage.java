/*
 * Redis-backed string store for member records over master/slave shards. Reads go to the single
 * client from getSlave; writes and deletes go to every master from getMasters and report success
 * unless all of them fail. Each operation bumps a StatLog counter, and a caught JedisException is
 * logged and rethrown. CAS operations are not supported: getCas returns null and setCas returns
 * false.
 */
package cn.galvevio.api.members.storage.redis;

import cn.galvevio.api.commons.redis.JedisClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.members.storage.redis.sharding.MasterSlaveShardingSupport;
import cn.norvanor.memcached.CasValue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import redis.clients.jedis.exceptions.JedisException;

public class MembersRedisStorage<T> extends StorageAble<String> {

	/**
	 * Must be set before any operation, since each one calls it directly.
	 */
	MasterSlaveShardingSupport msHaShardingSupport;

	public MasterSlaveShardingSupport getMsHaShardingSupport() {
		return msHaShardingSupport;
	}

	public void setMsHaShardingSupport(MasterSlaveShardingSupport msHaShardingSupport) {
		this.msHaShardingSupport = msHaShardingSupport;
		// Registered here so the counters exist before the first inc; inc and dec are registered
		// but not bumped in this class.
		StatLog.registerVar("membersRank.get");
		StatLog.registerVar("membersRank.getmulti");
		StatLog.registerVar("membersRank.set");
		StatLog.registerVar("membersRank.del");
		StatLog.registerVar("membersRank.inc");
		StatLog.registerVar("membersRank.dec");
	}

	@Override
	public String get(String key) throws JedisException {
		StatLog.inc("membersRank.get");
		try {
			JedisClient jedis = msHaShardingSupport.getSlave();
			return jedis.get(key);
		} catch (JedisException e) {
			ApiLogger.warn("get " + key + " " + e);
			throw e;
		}
	}

	@Override
	public CasValue<String> getCas(String key) {
		return null;
	}

	@Override
	public Map<String, String> getMulti(String[] keys) throws JedisException {
		StatLog.inc("membersRank.getmulti");
		try {
			JedisClient jedis = msHaShardingSupport.getSlave();
			// mget returns values in key order, so index i pairs with keys[i]; missing keys map to
			// null and duplicate keys collapse.
			List<String> list = jedis.mget(keys);
			Map<String, String> result = new HashMap<String, String>();
			for (int i = 0; i < keys.length; i++) {
				result.put(keys[i], list.get(i));
			}
			return result;
		} catch (JedisException e) {
			ApiLogger.warn("getMulti " + Arrays.toString(keys) + " " + e);
			throw e;
		}
	}

	@Override
	public boolean set(String key, String value) throws JedisException {
		StatLog.inc("membersRank.set");
		try {
			List<JedisClient> jedisList = msHaShardingSupport.getMasters();
			JedisClient[] servers = jedisList.toArray(new JedisClient[0]);
			int errorCount = 0;
			// A JedisException from one master ends the loop, leaving earlier masters already
			// written; with no masters the method returns true.
			for (JedisClient server :servers) {
				if (!server.set(key, value)) {
					errorCount++;
					ApiLogger.error("membersRank set error, key:" + key + ",value:" + value);
				}
			}
			
			// Counts as success unless every master failed.
			return errorCount == 0 || errorCount < servers.length;
			
		} catch (JedisException e) {
			ApiLogger.warn("set " + key + " to: " + value + " " + e);
			throw e;
		}
	}

	@Override
	public boolean setCas(String key, CasValue<String> value) {
		return false;
	}

	@Override
	public boolean set(String key, String value, Date expdate) {
		// The expiry date is ignored.
		return set(key, value);
	}

	@Override
	public boolean setCas(String key, CasValue<String> value, Date expdate) {
		return false;
	}

	@Override
	public boolean delete(String key) throws JedisException {
		StatLog.inc("membersRank.del");
		try {
			List<JedisClient> jedisList = msHaShardingSupport.getMasters();
			JedisClient[] servers = jedisList.toArray(new JedisClient[0]); 
			int errorCount = 0;
			for (JedisClient server : servers) {
				// A null reply counts as a failure; as in set, only failure on every master
				// returns false.
				if (server.del(key) == null) {
					errorCount++;
					ApiLogger.error("membersRank del error, key:" + key);
				}
			}
			
			return errorCount == 0 || errorCount < servers.length;
			
		} catch (JedisException e) {
			ApiLogger.warn("delete " + key + " " + e);
			throw e;
		}
	}
}

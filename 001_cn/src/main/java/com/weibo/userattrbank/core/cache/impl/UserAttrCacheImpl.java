/*
 * Reads and writes user attributes in a group of Redis master-slave servers, picking the server
 * for a uid by taking the uid modulo the number of servers. Single values of one type live under
 * keys of the form "uid.type" and hold an integer. Whole records live under the plain uid key and
 * are parsed by UserAttr.buildFromRedisStr. Batch reads first group uids by that same modulo, then
 * send one mget per group and merge the per-group maps. redisGroup must be set before any call,
 * with keys "0" to size-1.
 */
package com.weibo.userattrbank.core.cache.impl;

import cn.galvevio.api.commons.redis.balancer.JedisMSServer;
import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.userattrbank.core.cache.UserAttrCache;
import com.weibo.userattrbank.core.enums.UserAttrType;
import com.weibo.userattrbank.core.model.UserAttr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserAttrCacheImpl implements UserAttrCache {

	/**
	 * Servers keyed by the decimal string of a remainder, so a group of three entries is looked up
	 * as "0", "1" and "2".
	 */
	private Map<String, JedisMSServer> redisGroup;

	public JedisMSServer getJedisServer(long uid) {
		// Example: uid 1007 with 4 servers gives 1007 % 4 = 3, so server "3" is used. An empty map
		// makes the modulo divide by zero and throw ArithmeticException, and a negative uid gives
		// a negative remainder such as "-1".
		long redishash = uid % redisGroup.size();
		return redisGroup.get(String.valueOf(redishash));
	}

	public Map<String, JedisMSServer> getRedisGroup() {
		return redisGroup;
	}

	public void setRedisGroup(Map<String, JedisMSServer> redisGroup) {
		this.redisGroup = redisGroup;
	}

	@Override
	public UserAttr getByUserid(long userid) {
		JedisMSServer jedis = getJedisServer(userid);
		String key = String.valueOf(userid);
		// Reads the whole-record key, not the "uid.type" keys; an absent value makes
		// buildFromRedisStr return null.
		String valueStr = jedis.get(key);
		return UserAttr.buildFromRedisStr(userid, valueStr);
	}

	@Override
	public boolean insertOrUpdateUserAttr(long userid, UserAttrType userAttrType, int value) {
		// Returns false without touching Redis for a non-positive uid or a negative value; readers
		// in this code use -1 for a missing value.
		if (userid <= 0 || value < 0) {
			return false;
		}
		JedisMSServer jedis = getJedisServer(userid);
		// Example key: uid 42 with Level becomes "42.level".
		String key = new StringBuilder(String.valueOf(userid)).append(".").append(userAttrType.getType()).toString();
		boolean result = jedis.set(key, value);
		ApiLogger.info(new StringBuilder(" insertOrUpdate user :").append(userid).append(" ").append(userAttrType.getType())
				.append(" ").append(value).toString());
		return result;
	}

	@Override
	public boolean deleteUserAttr(long userid) {
		JedisMSServer jedis = getJedisServer(userid);
		String key = String.valueOf(userid);
		// Deletes only the plain uid key, which is the key getByUserid reads.
		return jedis.del(key);
	}

	/**
	 * 获取列表属性
	 */
	public Map<Long, Integer> getUserAttrByUidListAndType(List<Long> uidList, UserAttrType userAttrType) {
		// Throws on a null list; the service layer stops null and empty lists before calling this.
		Map<Long, Integer> uidAttrMap = new HashMap<Long, Integer>(uidList.size() * 2);
		// 拿取uidList对应redis的端口
		Map<Integer, List<String>> redisUidListMap = splitUidList(uidList);
		Iterator<Integer> redisPortIterator = redisUidListMap.keySet().iterator();
		while (redisPortIterator.hasNext()) {
			Integer redisPort = redisPortIterator.next();
			List<String> onePortUidList = redisUidListMap.get(redisPort);
			Map<Long, Integer> onePortUidAttrMap = getAttrByList(onePortUidList, userAttrType);
			// Each uid falls in exactly one group, so putAll never overwrites an entry from
			// another group.
			uidAttrMap.putAll(onePortUidAttrMap);
		}
		return uidAttrMap;
	}

	/**
	 * 根据uid对redis列表的模，进行分类
	 * 
	 * @param uidList
	 * @return
	 */
	private Map<Integer, List<String>> splitUidList(List<Long> uidList) {
		int redisGroupSize = redisGroup.size();
		Map<Integer, List<String>> resultMap = new HashMap<Integer, List<String>>(redisGroupSize * 2);
		for (Long uid : uidList) {
			// uid 对服务器列表取模
			int modNum = (int) (uid % redisGroupSize);
			List<String> list = resultMap.get(modNum);
			if (list == null) {
				// Sized for the case where every uid falls in this one group.
				list = new ArrayList<String>(uidList.size());
				resultMap.put(modNum, list);
			}
			list.add(String.valueOf(uid));
		}
		return resultMap;
	}

	/**
	 * 拿取列表值，列表的值是对应同一个服务器列表中的值
	 * 
	 * @param uidList
	 * @return
	 */
	private Map<Long, Integer> getAttrByList(List<String> uidList, UserAttrType userAttrType) {
		if (uidList != null && !uidList.isEmpty()) {
			int size = uidList.size();
			List<String> keyList = new ArrayList<String>(size);
			for (String uid : uidList) {
				keyList.add(new StringBuilder(String.valueOf(uid)).append(".").append(userAttrType.getType()).toString());
			}
			// Every uid in the list has the same remainder, so the first uid picks the server for
			// all of them.
			JedisMSServer jedisMSServer = getJedisServer(Long.valueOf(uidList.get(0)));
			// mget answers in key order, which lets index count pair each value with its uid.
			List<String> attrList = jedisMSServer.mget(keyList);
			Map<Long, Integer> uidAttrMap = new HashMap<Long, Integer>(size * 2);
			for (int count = 0; count < size; count++) {
				// Missing or empty values are left out of the map rather than mapped to -1; a
				// non-numeric value makes Integer.valueOf throw.
				if (attrList.get(count) != null && !"".equals(attrList.get(count))) {
					uidAttrMap.put(Long.valueOf(uidList.get(count)), Integer.valueOf(attrList.get(count)));
				}
			}
			return uidAttrMap;
		} else {
			return new HashMap<Long, Integer>();
		}
	}

	@Override
	public int getByUidAndType(long userid, UserAttrType userAttrType) {
		if (userAttrType == null) {
			return -1;
		}
		JedisMSServer jedis = getJedisServer(userid);
		String key = new StringBuilder(String.valueOf(String.valueOf(userid))).append(".").append(userAttrType.getType())
				.toString();
		String valueStr = jedis.get(key);
		if (valueStr != null && !"".equals(valueStr)) {
			return Integer.valueOf(valueStr);
		}
		// A missing or empty value gives the same -1 as a null type.
		return -1;
	}

	public Map<Long, UserAttr> getUserAttrByUidList(List<Long> uidList) {
		Map<Long, UserAttr> uidAttrMap = new HashMap<Long, UserAttr>(uidList.size() * 2);
		Map<Integer, List<String>> redisUidListMap = splitUidList(uidList);
		Iterator<Integer> redisPortIterator = redisUidListMap.keySet().iterator();
		while (redisPortIterator.hasNext()) {
			Integer redisPort = redisPortIterator.next();
			List<String> onePortUidList = redisUidListMap.get(redisPort);
			Map<Long, UserAttr> onePortUidAttrMap = getAttrByList(onePortUidList);
			uidAttrMap.putAll(onePortUidAttrMap);
		}
		return uidAttrMap;
	}

	private Map<Long, UserAttr> getAttrByList(List<String> uidList) {
		if (uidList != null && !uidList.isEmpty()) {
			int size = uidList.size();
			List<String> keyList = new ArrayList<String>(size);
			for (String uid : uidList) {
				// Whole-record keys are the bare uid strings, with no type suffix.
				keyList.add(uid);
			}
			JedisMSServer jedisMSServer = getJedisServer(Long.valueOf(uidList.get(0)));
			List<String> attrList = jedisMSServer.mget(keyList);
			Map<Long, UserAttr> uidAttrMap = new HashMap<Long, UserAttr>(size * 2);
			for (int count = 0; count < size; count++) {
				if (attrList.get(count) != null && !"".equals(attrList.get(count))) {
					long uid = Long.valueOf(uidList.get(count));
					// A value that buildFromRedisStr cannot parse is stored as null under its uid.
					uidAttrMap.put(uid, UserAttr.buildFromRedisStr(uid, attrList.get(count)));
				}
			}
			return uidAttrMap;
		} else {
			return new HashMap<Long, UserAttr>();
		}
	}

}

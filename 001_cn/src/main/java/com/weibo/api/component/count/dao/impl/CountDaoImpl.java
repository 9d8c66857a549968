/*
 * Each single-id operation uses the client that shardingSupport picks for the id. Batch reads
 * group ids by database and send one mget per group. Multi-field and whole-record reads repeat
 * that single-field batch read once per field. Failures are logged and turned into -1, false or
 * missing map entries rather than thrown.
 */
package com.weibo.api.component.count.dao.impl;

import cn.galvevio.api.commons.redis.JedisClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;

import com.weibo.api.commons.shard.ShardingSupport;
import com.weibo.api.component.count.dao.CountDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Redis上的计数：每个(id, 字段)一个整数值，键为getKey(id, field)，按id分库(shardingSupport)。
 * 计数按字段分键存放，不记一个id有哪些字段：整体读(getAll/getsAll)读fields所列的字段(未设时为null)，delete(id)不做。
 */
public class CountDaoImpl implements CountDao {

	private ShardingSupport<? extends JedisClient> shardingSupport;

	private String[] fields;

	/**
	 * For example, id 123 with field "cmt" gives the key "123.cmt".
	 */
	public static String getKey(long id, String field) {
		return id + "." + field;
	}

	@Override
	public int get(long id, String field) {
		try {
			String value = shardingSupport.getClient(id).get(getKey(id, field));
			// An absent key reads as 0.
			return value == null ? 0 : Util.convertInt(value);
		} catch (Exception e) {
			ApiLogger.warn("CountDaoImpl get error, id=" + id + ", field=" + field, e);
			// Returns -1 so a failed read can be told apart from a stored or absent count of 0.
			return -1;
		}
	}

	@Override
	public Map<Long, Integer> gets(long[] ids, String field) {
		Map<Long, Integer> rt = new HashMap<Long, Integer>(ids.length);
		for (Map.Entry<Integer, List<Long>> entry : shardingSupport.getDbSharding(ids).entrySet()) {
			List<Long> dbIds = entry.getValue();
			String[] keys = new String[dbIds.size()];
			for (int i = 0; i < keys.length; i++) {
				keys[i] = getKey(dbIds.get(i), field);
			}
			try {
				// mget answers in the order of the keys, so values.get(i) belongs to dbIds.get(i).
				// A null list or a null element counts as 0.
				List<String> values = shardingSupport.getClientByDb(entry.getKey()).mget(keys);
				for (int i = 0; i < keys.length; i++) {
					String value = values == null ? null : values.get(i);
					rt.put(dbIds.get(i), value == null ? 0 : Util.convertInt(value));
				}
			} catch (Exception e) {
				// After a failure, every id of this database is left out of rt, so callers see no
				// entry rather than 0.
				ApiLogger.warn("CountDaoImpl gets error, db=" + entry.getKey() + ", field=" + field, e);
			}
		}
		return rt;
	}

	@Override
	public Map<Long, List<Integer>> gets(long[] ids, String[] fields) {
		Map<Long, List<Integer>> rt = new HashMap<Long, List<Integer>>(ids.length);
		for (long id : ids) {
			// The lists are allocated up front so each field's pass can append in order. For
			// distinct ids, position i in each list holds fields[i].
			rt.put(id, new ArrayList<Integer>(fields.length));
		}
		for (String field : fields) {
			Map<Long, Integer> counts = gets(ids, field);
			for (long id : ids) {
				// counts.get(id) is null for ids whose database read failed, so that position
				// holds null.
				rt.get(id).add(counts.get(id));
			}
		}
		return rt;
	}

	@Override
	public Map<String, Integer> getAll(long id) {
		// Wraps the id in a one-element batch so it shares getsAll's handling.
		return fields == null ? null : getsAll(new long[] { id }).get(id);
	}

	@Override
	public Map<Long, Map<String, Integer>> getsAll(long[] ids) {
		if (fields == null) {
			return null;
		}
		Map<Long, Map<String, Integer>> rt = new HashMap<Long, Map<String, Integer>>(ids.length);
		for (Map.Entry<Long, List<Integer>> entry : gets(ids, fields).entrySet()) {
			Map<String, Integer> counts = new HashMap<String, Integer>(fields.length);
			for (int i = 0; i < fields.length; i++) {
				// Null entries, which come from failed reads, are left out. So a field missing
				// from the map means its read failed, while an absent key appears as 0.
				if (entry.getValue().get(i) != null) {
					counts.put(fields[i], entry.getValue().get(i));
				}
			}
			rt.put(entry.getKey(), counts);
		}
		return rt;
	}

	@Override
	public int incr(long id, String field, int delta) {
		try {
			// INCRBY starts a missing key from 0, so a first incr by 5 returns 5. The long result
			// is narrowed with intValue.
			return shardingSupport.getClient(id).incrBy(getKey(id, field), delta).intValue();
		} catch (Exception e) {
			ApiLogger.warn("CountDaoImpl incr error, id=" + id + ", field=" + field, e);
			return -1;
		}
	}

	@Override
	public boolean set(long id, String field, int count) {
		try {
			// A count of 0 deletes the key instead of storing "0", since an absent key already
			// reads as 0.
			if (count == 0) {
				return delete(id, field);
			}
			return shardingSupport.getClient(id).set(getKey(id, field), String.valueOf(count));
		} catch (Exception e) {
			ApiLogger.warn("CountDaoImpl set error, id=" + id + ", field=" + field, e);
			return false;
		}
	}

	@Override
	public boolean delete(long id) {
		return false;
	}

	@Override
	public boolean delete(long id, String field) {
		try {
			shardingSupport.getClient(id).del(getKey(id, field));
			// Reports true once del returns without throwing, whether or not the key existed.
			return true;
		} catch (Exception e) {
			ApiLogger.warn("CountDaoImpl delete error, id=" + id + ", field=" + field, e);
			return false;
		}
	}

	public ShardingSupport<? extends JedisClient> getShardingSupport() {
		return shardingSupport;
	}

	public void setShardingSupport(ShardingSupport<? extends JedisClient> shardingSupport) {
		this.shardingSupport = shardingSupport;
	}

	public void setFields(String[] fields) {
		this.fields = fields;
	}
}

/*
 * Reads read counts in batch from sharded Redis. The ids are grouped by shard database index, and
 * each group runs one Lua script call on its shard's client as a task in the given thread pool.
 * The per-shard results are merged into one map keyed by status id. Ids whose count is zero are
 * left out of that map.
 */
package com.weibo.api.data.status.dao.impl;

import cn.galvevio.api.commons.redis.JedisClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.commons.util.concurrent.ExecutorServiceUtil;

import com.weibo.api.component.count.CountConst;
import com.weibo.api.component.count.dao.impl.CountDaoImpl;
import com.weibo.api.data.status.dao.ReadCountDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.ArrayUtils;

@SuppressWarnings("unchecked")
public class ReadCountDaoImpl extends CountDaoImpl implements ReadCountDao {

	/**
	 * @param ids 
	 * 这里按照sharding规则拆分ids，根据覆盖的server data树，分别组合调用lua script批量获取多个id的阅读数
	 * @return Map<Long,Integer>
	 */
	public Map<Long, Integer> reads(final String sha1, final String field, long[] ids, ThreadPoolExecutor threadPoolExecutor) {
		// Each entry maps a shard database index to the ids stored there, so there is one task and
		// one script call per shard rather than per id.
		Map<Integer, List<Long>> shardingMap = super.getShardingSupport().getDbSharding(ids);
		Set<Map.Entry<Integer, List<Long>>> shardingEntrySet = shardingMap.entrySet();
		// Tasks write into this map concurrently, hence the concurrent map; it is also the
		// returned value, so results from tasks that finished before a timeout or failure still
		// reach the caller.
		final Map<Long, Integer> readCountMap = new ConcurrentHashMap<Long, Integer>();
		List<Callable<Map<Long, Integer>>> tasks = new ArrayList<Callable<Map<Long, Integer>>>();

		for (final Map.Entry<Integer, List<Long>> entry : shardingEntrySet) {
			final Integer dbIdex = entry.getKey();
			final List<Long> idList = entry.getValue();
			Callable<Map<Long, Integer>> task = new Callable<Map<Long, Integer>>() {
				public Map<Long, Integer> call() throws Exception {
					Map<Long, Integer> readMap = reads(sha1, field, ArrayUtil.toLongArr(idList), dbIdex);
					readCountMap.putAll(readMap);
					return readMap;
				}
			};
			tasks.add(task);
		}

		try {
			// Waits up to CountConst.Timeout.counts milliseconds for the tasks; any exception is
			// only logged and the partial map is returned.
			ExecutorServiceUtil.invokes(threadPoolExecutor, tasks, CountConst.Timeout.counts, TimeUnit.MILLISECONDS,
					true);
		} catch (Exception e) {
			ApiLogger.warn("ReadCountDaoImpl warn gets, ids:" + ids + ", allIdsCount:" + readCountMap, e);
		}

		return readCountMap;
	}

	/**
	 * 调用一次lua脚本,获取一个data树上多个id的阅读数
	 * @return Map<Long,Integer>
	 */
	private Map<Long, Integer> reads(String sha1, String field, long[] ids, int dbIndex) {
		JedisClient client = (JedisClient) super.getShardingSupport().getClientByDb(dbIndex);
		String[] keys = getKeys(ids, field);
		// The script gets every key as a key argument and its reply is read as one value per key,
		// in the same order as ids.
		List<Object> counts = (List<Object>) client.evalsha(sha1, keys.length, keys);
		Map<Long, Integer> countMap = new HashMap<Long, Integer>();
		for (int i = 0; i < ids.length; i++) {
			// A reply that is not a number counts as 0 and is dropped, so replies [5, null] for
			// ids [a, b] give only a=5.
			int readCount = Util.convertInt(counts.get(i), 0);
			if (readCount != 0)
				countMap.put(ids[i], readCount);
		}
		return countMap;
	}

	public Map<String, Integer> getAll(long id) {
		return null;
	}

	public Map<Long, Map<String, Integer>> getsAll(long[] ids) {
		return null;
	}

	/**
	 * 组合阅读计数所有信息key
	 * @param ids
	 * @param field
	 * @return
	 */
	public static String[] getKeys(long[] ids, String field) {
		// Null or empty ids give an empty key array instead of a null.
		if (ids == null || ids.length == 0) {
			return ArrayUtils.EMPTY_STRING_ARRAY;
		} else {
			int length = ids.length;
			String[] keys = new String[length];
			for (int i = 0; i < length; i++) {
				keys[i] = getKey(ids[i], field);
			}
			return keys;
		}
	}
}

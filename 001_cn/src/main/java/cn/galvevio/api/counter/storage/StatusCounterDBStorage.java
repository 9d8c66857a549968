/*
 * Loads status counters from the database for cache-style string keys whose suffix picks the
 * counter kind: ".cntsr" reads counter_status_rt and ".cntsc" reads counter_status_comment. The
 * single get turns the key into a numeric id and calls the DAO once. getMulti first groups keys by
 * kind through getIds, then makes one DAO batch call per kind and rebuilds result keys as id plus
 * suffix. Failures are logged and turned into null or an empty map, so callers never see an
 * exception.
 */
package cn.galvevio.api.counter.storage;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.dao.StatusCounterDao;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.db.AbstractDbStorageAble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatusCounterDBStorage extends AbstractDbStorageAble<String> {

	private StatusCounterDao statusCounterDao;

	@Override
	public String get(String key) {
		String sqlKey = getSqlKey(key);
		long id = Util.convertLong(sqlKey, 0L);
		// Ids below 1, including the 0 default passed to convertLong, are rejected before any DAO
		// call.
		if (id < 1) {
			ApiLogger.warn("Warn: status counter sql key is blank:" + key);
			return null;
		}

		try {
			if (key.endsWith(".cntsr"))
				return String.valueOf(statusCounterDao.getCounter(id, StorageAble.Type.counter_status_rt));
			if (key.endsWith(".cntsc"))
				return String.valueOf(statusCounterDao.getCounter(id, StorageAble.Type.counter_status_comment));

			// Any other suffix reaches this throw, which the catch below logs and turns into a
			// null return.
			throw new IllegalArgumentException("Error: unsupport type for get status counter, key=" + key);
		} catch (Exception e) {
			ApiLogger.error("Error: when load status counter, key=" + key, e);
			return null;
		}
	}

	@Override
	public Map<String, String> getMulti(String[] keys) {
		try {
			Map<String, String> counters = new HashMap<String, String>();
			Map<StorageAble.Type, long[]> map = getIds(keys);

			for (Map.Entry<StorageAble.Type, long[]> entry : map.entrySet()) {
				Map<Long, Integer> result = statusCounterDao.getMultiCounters(entry.getValue(), entry.getKey());
				// Only the two kinds that getIds produces reach this line, so any kind other than
				// counter_status_rt is labelled ".cntsc".
				String suffix = entry.getKey() == StorageAble.Type.counter_status_rt ? ".cntsr" : ".cntsc";
				for (Map.Entry<Long, Integer> counter : result.entrySet())
					counters.put(counter.getKey() + suffix, String.valueOf(counter.getValue()));
			}

			return counters;
		} catch (Exception e) {
			ApiLogger.error("Error: when load status counter, keys=" + keys, e);
			return Collections.EMPTY_MAP;
		}
	}

	/**
	 * Splits keys into one id array per counter kind; keys with neither suffix are dropped.
	 * Example: "a.cntsr", "b.cntsc", "c.cntsr" give two ids under counter_status_rt and one under
	 * counter_status_comment.
	 */
	private Map<StorageAble.Type, long[]> getIds(String[] keys) {
		Map<StorageAble.Type, List<Long>> map = new HashMap<StorageAble.Type, List<Long>>();
		for (String key : keys) {
			StorageAble.Type type = null;
			if (key.endsWith(".cntsr"))
				type = StorageAble.Type.counter_status_rt;
			else if (key.endsWith(".cntsc"))
				type = StorageAble.Type.counter_status_comment;
			if (type != null) {
				String sqlKey = getSqlKey(key);
				long id = Util.convertLong(sqlKey, 0L);
				List<Long> list = map.get(type);
				if (list == null) {
					// keys.length is an upper bound, since one kind can hold at most every key.
					list = new ArrayList<Long>(keys.length);
					map.put(type, list);
				}
				list.add(id);
			}
		}
		Map<StorageAble.Type, long[]> result = new HashMap<StorageAble.Type, long[]>();
		for (Map.Entry<StorageAble.Type, List<Long>> entry : map.entrySet()) {
			List<Long> list = entry.getValue();
			long[] ids = ArrayUtil.toLongArr(list);
			result.put(entry.getKey(), ids);
		}
		return result;
	}

	public void setStatusCounterDao(StatusCounterDao statusCounterDao) {
		this.statusCounterDao = statusCounterDao;
	}

}

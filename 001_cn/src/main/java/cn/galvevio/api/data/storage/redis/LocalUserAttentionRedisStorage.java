package cn.galvevio.api.data.storage.redis;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.user.UserAttentions;
import cn.galvevio.api.util.RepeatDetector;
import cn.norvanor.memcached.CasValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.exceptions.JedisException;

/**
 * Keeps no connection of its own; every read and write goes through redisMap. Read methods turn
 * any exception into a logged warning and a null, zero or empty result.
 */
public class LocalUserAttentionRedisStorage extends FriendRedisStorage<UserAttentions> {

	/**
	 * Process-wide store shared by every instance: hash key to a map of uid field to add time as a
	 * decimal string. The inner maps are concurrent too.
	 */
	static final ConcurrentHashMap<String, Map<String, String>> redisMap = new ConcurrentHashMap<String, Map<String, String>>(
			1024);

	/**
	 * Puts a new concurrent hash under key unless another writer got there first, and returns the
	 * one that is stored.
	 */
	private static Map<String, String> hashToWrite(String key, int initialCapacity) {
		// Two threads may both miss on the same key and each build a map. Only the first
		// putIfAbsent is kept. The loser adopts the stored map, so neither caller's writes land in
		// a discarded map.
		Map<String, String> created = new ConcurrentHashMap<String, String>(initialCapacity);
		Map<String, String> stored = redisMap.putIfAbsent(key, created);
		return stored == null ? created : stored;
	}

	/**
	 * When true, set reports success without writing and delete returns false. The other write
	 * methods do not check it.
	 */
	private boolean readOnly = false;
	/**
	 * Only setFansNew consults it. A null detector means trimming runs every time the size
	 * threshold is crossed.
	 */
	private RepeatDetector repeatDetector;

	public RepeatDetector getRepeatDetector() {
		return repeatDetector;
	}

	@Override
	public void setRepeatDetector(RepeatDetector repeatDetector) {
		this.repeatDetector = repeatDetector;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public UserAttentions get(String key) throws JedisException {
		try {
			// The key suffix picks the branch. Whole-hash suffixes read redisMap directly, while
			// any unrecognised suffix is treated as a single-field key.
			String type = StorageAble.getBareKeySuffix(key); // .fat
			if (type.equals(".fat") || type.equals(".ffn")
					|| type.equals(".fbf")) {
				Map<String, String> value = redisMap.get(key);
				StatLog.inc("LocalUserAttentionRedisStorage.hgetall");
				return transMapToAttentions(key, value);
			} else if (type.equals(".ffa")) {
				return null;
			} else if (type.equals(".fftd") || type.equals(".asec")) {
				Map<String, String> value = redisMap.get(key);
				StatLog.inc("LocalUserAttentionRedisStorage.hgetall");
				// These suffixes return at most 200 entries with their add times, against 5000 for
				// the plain list suffixes.
				return transMapToFilteredAttentions(key, value);
			} else {
				return getSingleAttention(key);
			}
		} catch (Exception e) {
			ApiLogger.warn("get " + key + " error:" + e);
		}
		return null;
	}

	@Override
	public UserAttentions getAttentionsWithAddTime(String key)
			throws JedisException {
		try {
			String type = StorageAble.getBareKeySuffix(key); // .fat
			if (type.equals(".fat") || type.equals(".ffn")
					|| type.equals(".fbf")) {
				Map<String, String> value = redisMap.get(key);
				StatLog.inc("LocalUserAttentionRedisStorage.hgetall");
				// Only the three list suffixes return data here. Every other suffix, including the
				// single-field form, yields null.
				return transMapToAttentionsWithAddTime(key, value);
			} else if (type.equals(".ffa")) {
				return null;
			} else if (type.equals(".fftd") || type.equals(".asec")) {
				return null;
			}
			return null;
		} catch (Exception e) {
			ApiLogger.warn("get " + key + " error:" + e);
		}
		return null;
	}

	@Override
	public UserAttentions getWithoutOrder(String key) throws JedisException {
		try {
			String type = StorageAble.getBareKeySuffix(key); // .fat
			if (type.equals(".fat") || type.equals(".ffn")
					|| type.equals(".fbf")) {
				// The key set is taken unsorted, so the order follows the concurrent map's
				// iteration rather than add time. No parsing of times happens on this path.
				Map<String, String> value = redisMap.get(key);
				Set<String> keys = null;
				if (null != value) {
					keys = value.keySet();
				}

				StatLog.inc("LocalUserAttentionRedisStorage.hgetall");

				return transSetToAttentions(key, keys);
			} else if (type.equals(".ffa")) {
				return null;
			} else {
				return getSingleAttention(key);
			}
		} catch (Exception e) {
			ApiLogger.warn("getWithoutOrder " + key + " error:" + e);
		}
		return null;
	}

	@Override
	public int getCount(String key) throws JedisException {
		try {
			// Returns the full field count with no cap, so it can exceed the 5000 or 200 entries
			// the list reads return. For single-field keys it is 1 when the field exists,
			// otherwise 0.
			String type = StorageAble.getBareKeySuffix(key); // .fat
			if (type.equals(".fat") || type.equals(".ffn")
					|| type.equals(".fbf") || type.equals(".fftd")
					|| type.equals(".asec")) {
				StatLog.inc("LocalUserAttentionRedisStorage.getcount");
				Map<String, String> value = redisMap.get(key);
				if (null == value) {
					return 0;
				}
				return value.keySet().size();
			} else if (type.equals(".ffa")) {
				return 0;
			} else {
				UserAttentions att = getSingleAttention(key);
				if (att != null) {
					return 1;
				}
				return 0;
			}
		} catch (Exception e) {
			ApiLogger.warn("getCount " + key + " error:" + e);
		}
		return 0;
	}

	private UserAttentions transMapToFilteredAttentions(String key,
			Map<String, String> value) {
		// A missing hash yields an empty result with count 0 and no uid set, rather than null.
		if (null == value) {
			UserAttentions result = new UserAttentions();
			result.setAttentions(new long[] {});
			result.setAddTimes(new long[] {});
			result.setCount(0);
			return result;
		}
		long uid = Long.parseLong(StorageAble.getSqlKey(key));
		// With 250 stored entries, size becomes 200, so both arrays hold the 200 newest entries
		// and the break stops the loop there.
		int size = value.size();
		if (size > 200) {
			size = 200;
		}
		UserAttentions result = new UserAttentions();
		result.setUid(uid);
		result.setCount(size);
		long[] attentions = new long[size];
		long[] addTimes = new long[size];
		int i = 0;
		List<Entry<String, String>> list = sortMapByValue(value, true);
		for (Entry<String, String> entry : list) {
			attentions[i] = Long.parseLong(entry.getKey());
			// Add times are returned as stored and are not converted to seconds. Values written
			// through hmset may therefore still be in milliseconds.
			addTimes[i] = Long.parseLong(entry.getValue());
			if (++i >= 200)
				break;
		}
		result.setAttentions(attentions);
		result.setAddTimes(addTimes);

		return result;
	}

	private UserAttentions transMapToAttentions(String key,
			Map<String, String> value) {

		if (value == null) {
			UserAttentions result = new UserAttentions();
			result.setAttentions(new long[] {});
			result.setCount(0);
			return result;
		}
		// The uid comes from the key's SQL part, so a non-numeric key throws. The caller's catch
		// then turns that into a null result.
		long uid = Long.parseLong(StorageAble.getSqlKey(key));
		int size = value.size();
		if (size > 5000) {
			size = 5000;
		}
		UserAttentions result = new UserAttentions();
		result.setUid(uid);
		result.setCount(size);
		long[] attentions = new long[size];

		int i = 0;

		// Entries are sorted newest first, so the 5000 cap drops the oldest follows.
		List<Entry<String, String>> list = sortMapByValue(value, true);
		for (Entry<String, String> v : list) {
			attentions[i] = Long.parseLong(v.getKey());
			if (++i >= 5000) {
				break;
			}
		}
		result.setAttentions(attentions);

		return result;
	}

	private UserAttentions transMapToAttentionsWithAddTime(String key,
			Map<String, String> value) {
		if (value == null) {
			UserAttentions result = new UserAttentions();
			result.setAttentions(new long[] {});
			result.setCount(0);
			result.setAddTimes(new long[] {});
			return result;

		}
		// Same as the plain list read, but also fills a parallel addTimes array in the same
		// newest-first order.
		long uid = Long.parseLong(StorageAble.getSqlKey(key));
		int size = value.size();
		if (size > 5000)
			size = 5000;
		UserAttentions result = new UserAttentions();
		result.setUid(uid);
		result.setCount(size);
		long[] attentions = new long[size];
		long[] addtimes = new long[size];

		int i = 0;

		List<Entry<String, String>> list = sortMapByValue(value, true);
		for (Entry<String, String> v : list) {
			attentions[i] = Long.parseLong(v.getKey());
			addtimes[i] = Long.parseLong(v.getValue());
			if (++i >= 5000) {
				break;
			}
		}
		result.setAttentions(attentions);
		result.setAddTimes(addtimes);

		return result;
	}

	private UserAttentions transSetToAttentions(String key, Set<String> value) {
		if (value == null) {
			UserAttentions result = new UserAttentions();
			result.setAttentions(new long[] {});
			result.setCount(0);
			return result;
		}
		long uid = Long.parseLong(StorageAble.getSqlKey(key));
		int size = value.size();
		if (size > 5000) {
			size = 5000;
		}
		UserAttentions result = new UserAttentions();
		result.setUid(uid);
		result.setCount(size);
		long[] attentions = new long[size];

		int i = 0;

		// Set iteration order is kept, so which 5000 uids survive the cap is not defined by time.
		for (String v : value) {
			attentions[i] = Long.parseLong(v);
			if (++i >= 5000) {
				break;
			}
		}
		result.setAttentions(attentions);

		return result;
	}

	@Override
	public UserAttentions getSingleAttention(String key) throws JedisException {
		StatLog.inc("LocalUserAttentionRedisStorage.getsingle");
		try {
			// The hash key and the field are both taken from the composite key. A missing hash or
			// field gives null, not an empty result.
			String hashkey = StorageAble.getFullSqlKey(key);
			String field = StorageAble.getBareKeySuffixWithoutSep(key);
			String field_value = null;

			Map<String, String> value = redisMap.get(hashkey);

			if (value != null && value.get(field) != null) {
				field_value = value.get(field);
				return makeUserAttentionFromRedisKeyValue(key, field_value);
			}
		} catch (Exception e) {
			ApiLogger.warn("getSingleAttention " + key + " error:" + e);
		}
		return null;
	}

	/**
	 * Builds a one-element result from a single-field key. With a stored value of 1500000000000,
	 * addTime becomes 1500000000; a stored 1500000000 stays as it is.
	 */
	private UserAttentions makeUserAttentionFromRedisKeyValue(String key,
			String value) {
		UserAttentions result = new UserAttentions();
		result.setUid(Long.parseLong(StorageAble.getSqlKey(key)));
		long[] attentions = { Long.parseLong(StorageAble
				.getBareKeySuffixWithoutSep(key)) };
		result.setAttentions(attentions);
		result.setCount(1);
		// 默认时间单位为秒，大于10^10的值按毫秒处理
		long addTime = Long.parseLong(value);
		if (addTime > 10000000000L) {
			addTime = addTime / 1000;
		}
		result.setLastAddtime(addTime);
		return result;
	}

	/**
	 * Sorts oldest first and returns the first num uids; a zero or negative num returns an empty
	 * list. The caller must pass a num no larger than the map size.
	 */
	private List<String> getOldestUid(Map<String, String> value, int num) {

		List<String> result = new ArrayList<String>();
		if (num <= 0) {
			return result;
		}
		List<Entry<String, String>> list = sortMapByValue(value, false);
		for (int i = 0; i < num; ++i) {
			result.add(list.get(i).getKey());
		}
		return result;
	}

	/**
	 * Copies the entries into a list so the sort does not touch the live map. Times are converted
	 * to seconds before comparing, so millisecond and second values order consistently. When
	 * reverse is true, the order is newest first.
	 */
	private List<Entry<String, String>> sortMapByValue(Map<String, String> value,
			final boolean reverse) {

		List<Entry<String, String>> list = new LinkedList<Entry<String, String>>(
				value.entrySet());
		Collections.sort(list, new Comparator<Entry<String, String>>() {
			@Override
			public int compare(Entry<String, String> o1,
					Entry<String, String> o2) {
				int multi = 1;
				if (reverse) {
					multi = -1;
				}
				long attTime1 = Long.parseLong(o1.getValue());
				if (attTime1 > 10000000000L) {
					attTime1 = attTime1 / 1000;
				}
				long attTime2 = Long.parseLong(o2.getValue());
				if (attTime2 > 10000000000L) {
					attTime2 = attTime2 / 1000;
				}
				// The difference is mapped to a sign instead of being cast to int, so large gaps
				// cannot overflow into the wrong sign. Collections.sort is stable, so equal times
				// keep their iteration order.
				long result = attTime1 - attTime2;
				if (result == 0) {
					return 0;
				} else if (result > 0) {
					return multi;
				} else {
					return -1 * multi;
				}
			}
		});
		return list;
	}

	@Override
	public CasValue<UserAttentions> getCas(String key) {
		return null;
	}

	@Override
	public boolean hmset(String key, UserAttentions userAttentions)
			throws JedisException {

		// A null value or a non-positive count is rejected before the suffix is checked. Only the
		// two filtered suffixes are accepted; any other suffix throws.
		if (null == userAttentions || userAttentions.getCount() <= 0) {
			return false;
		}
		String type = StorageAble.getBareKeySuffix(key);

		if (type.equals(".asec")) {
			// Plain get first, so the common case of an existing hash does not allocate a new map.
			Map<String, String> keyValueMap = redisMap.get(key);
			if (null == keyValueMap) {
				keyValueMap = hashToWrite(key, userAttentions.getCount());
			}

			// addTimes must be at least as long as toUids. The times are stored as given, without
			// the seconds conversion that set applies.
			long[] toUids = userAttentions.getAttentions();
			long[] addTimes = userAttentions.getAddTimes();
			// filtered uid -> filter time
			for (int i = 0; i != toUids.length; ++i) {
				keyValueMap.put(toUids[i] + "", addTimes[i] + "");
			}
		} else if (type.equals(".fftd")) {
			Map<String, String> keyValueMap = redisMap.get(key);
			if (null == keyValueMap) {
				keyValueMap = hashToWrite(key, userAttentions.getCount());
			}

			long[] toUids = userAttentions.getAttentions();
			long[] addTimes = userAttentions.getAddTimes();
			for (int i = 0; i != toUids.length; ++i) {

				keyValueMap.put(toUids[i] + "", addTimes[i] + "");
			}

		} else {
			throw new IllegalArgumentException("unknown key suffix: " + key);
		}

		return true;
	}

	@Override
	public boolean hmdelete(String key, List<String> fields) {
		// Returns true whenever the hash exists, even if none of the fields were present. A hash
		// emptied this way stays in redisMap.
		if (null == fields || fields.size() == 0) {
			return false;
		}
		Map<String, String> value = redisMap.get(key);
		if (null == value) {
			return false;
		}
		for (String field : fields) {
			value.remove(field);
		}
		return true;
	}

	@Override
	public Map<String, UserAttentions> getMulti(String[] keys)
			throws JedisException {
		StatLog.inc("LocalUserAttentionRedisStorage.getmulti");
		// Always served by the sequential lookup, so both batch paths behave the same.
		Map<String, UserAttentions> value = getMultiSequencely(keys);

		return value;
	}

	@Override
	public Map<String, UserAttentions> getMultiSequencely(String[] keys)
			throws JedisException {

		try {
			Map<String, UserAttentions> result = new HashMap<String, UserAttentions>();
			// Each key is treated as a single-field key, and keys with no stored field are simply
			// left out of the map. A parse failure on any key discards the whole batch and returns
			// null.
			for (String key : keys) {
				String keyStr = StorageAble.getFullSqlKey(key);
				String field = StorageAble.getBareKeySuffixWithoutSep(key);
				Map<String, String> value = redisMap.get(keyStr);
				if (value != null && value.get(field) != null) {
					result.put(key, makeUserAttentionFromRedisKeyValue(key,
							value.get(field)));
				}
			}
			return result;
		} catch (Exception e) {
			ApiLogger.warn("getMulti " + Arrays.toString(keys) + " " + e);
		}
		return null;
	}

	@Override
	public Map<String, UserAttentions> getMultiPaiallel(String[] keys)
			throws JedisException {

		try {
			Map<String, UserAttentions> result = new HashMap<String, UserAttentions>();
			// The same loop as getMultiSequencely, run on the calling thread.
			for (String key : keys) {
				String keyStr = StorageAble.getFullSqlKey(key);
				String field = StorageAble.getBareKeySuffixWithoutSep(key);
				Map<String, String> value = redisMap.get(keyStr);
				if (value != null && value.get(field) != null) {
					result.put(key, makeUserAttentionFromRedisKeyValue(key,
							value.get(field)));
				}
			}
			return result;
		} catch (Exception e) {
			ApiLogger.warn("getMulti " + Arrays.toString(keys) + " " + e);
		}
		return null;
	}

	@Override
	public boolean set(String key, UserAttentions value) throws JedisException {
		if (readOnly) {
			return true;
		}

		String type = StorageAble.getBareKeySuffix(key);
		// Only the first uid and the lastAddtime are written; any further array elements are
		// ignored. Writing the same uid again overwrites its time.
		if (type.equals(".fat") || type.equals(".fbf")) {
			long addTime = value.getLastAddtime();
			if (addTime > 10000000000L) {
				addTime = addTime / 1000;
			}
			Map<String, String> keyValues = redisMap.get(key);
			if (keyValues == null) {
				keyValues = hashToWrite(key, 1);
			}
			keyValues.put(value.getAttentions()[0] + "", addTime + "");

			return true;
		} else if (type.equals(".ffn")) {
			return setFansNew(key, value);
		} else if (type.equals(".ffa")) {
			return false;
		} else if (type.equals(".fftd") || type.equals(".asec")) {

			// These suffixes take the time from addTimes[0] instead of lastAddtime, converted to
			// seconds the same way.
			long addTime = value.getAddTimes()[0];
			if (addTime > 10000000000L) {
				addTime = addTime / 1000;
			}

			Map<String, String> keyValues = redisMap.get(key);
			if (keyValues == null) {
				keyValues = hashToWrite(key, 1);
			}
			keyValues.put(value.getAttentions()[0] + "", addTime + "");

			return true;

		} else {
			throw new IllegalArgumentException("unknown key suffix: " + key);
		}
	}

	private boolean setFansNew(String key, UserAttentions value) throws JedisException {

		Map<String, String> fansNew = redisMap.get(key);
		// The size is checked before the new uid is inserted. With 8001 entries, 3001 of the
		// oldest are removed, leaving 5000, and the put then brings the hash to 5001, or leaves it
		// at 5000 if the uid was already there.
		int count = fansNew == null ? 0 : fansNew.keySet().size();
		// 粉丝数大于8000时，只保留最新的5000条
		if (count > 8000 && (repeatDetector == null || !repeatDetector.isRepeat("del_fans_new_" + key))) {
			List<String> oldestUids = getOldestUid(fansNew, fansNew.size() - 5000);
			if (null != oldestUids) {
				for (String item : oldestUids) {
					fansNew.remove(item);
				}
			}
		}
		long addTime = value.getLastAddtime();
		if (addTime > 10000000000L) {
			addTime = addTime / 1000;
		}
		if (fansNew == null) {
			// The hash is created only after trimming, since a missing hash has nothing to trim.
			fansNew = hashToWrite(key, 1);
		}
		fansNew.put(value.getAttentions()[0] + "", addTime + "");
		return true;
	}

	@Override
	public boolean setCas(String key, CasValue<UserAttentions> value) {
		return false;
	}

	@Override
	public boolean set(String key, UserAttentions value, Date expdate) {
		return false;
	}

	@Override
	public boolean setCas(String key, CasValue<UserAttentions> value,
			Date expdate) {
		return false;
	}

	@Override
	public boolean delete(String key) throws JedisException {
		if (readOnly) {
			return false;
		}
		// Unlike the other methods, the type here comes from the key's middle part with a dot
		// added, not from its suffix.
		String type = "." + StorageAble.getMiddleKey(key);
		if (!type.equals(".fat") && !type.equals(".ffn")
				&& !type.equals(".fbf") && !type.equals(".fftd")
				&& !type.equals(".asec")) {
			if (type.equals(".ffa"))
				return false;
			throw new IllegalArgumentException("unknown type: " + key);
		}
		// Removes one field from the hash and returns true whenever that hash exists, even if the
		// field was absent. The hash itself is never removed from redisMap.
		String hashKey = StorageAble.getFullSqlKey(key);
		String hashField = StorageAble.getBareKeySuffixWithoutSep(key);
		Map<String, String> value = redisMap.get(hashKey);
		if (null != value) {
			value.remove(hashField);
			return true;
		}
		return false;
	}

	@Override
	public UserAttentions incr(String key) {
		return null;
	}

	@Override
	public UserAttentions decr(String key) {
		return null;
	}

}

/*
 * Wraps a Redis client in calls that log and swallow every exception, so a cache failure shows up
 * only as a miss or a skipped write. Plain keys hold single strings. Offset keys are hashes named
 * from key and keySeg, written by optimizeSet and read by optimizeGet. Both kinds expire
 * expireSeconds after their last write.
 */
package com.weibo.api.andes.offset;

import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.ApiLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * andes的缓存：range的count缓存(字符串)和大偏移查询的offset优化缓存，存于Redis。
 * offset缓存：每个key与查询片段一个hash，field为偏移，值为该偏移处第一条的id。
 */
public class AndesCacheService {

	private JedisPort jedisClient;

	/**
	 * 缓存过期秒数，新数据会使偏移变化，所以offset缓存只短期有效
	 */
	private int expireSeconds = 600;

	public Object get(String key) {
		try {
			return jedisClient.get(key);
		} catch (Exception e) {
			ApiLogger.warn("andes cache get error, key=" + key, e);
			return null;
		}
	}

	public Map<String, Object> gets(String[] keys) {
		Map<String, Object> rt = new HashMap<String, Object>();
		try {
			List<String> values = jedisClient.mget(keys);
			// mget answers in key order, so position i of values belongs to keys[i]. Missing keys
			// come back as null and are left out of the result.
			for (int i = 0; values != null && i < keys.length; i++) {
				if (values.get(i) != null) {
					rt.put(keys[i], values.get(i));
				}
			}
		} catch (Exception e) {
			ApiLogger.warn("andes cache gets error", e);
		}
		return rt;
	}

	public void set(String key, String value) {
		try {
			jedisClient.set(key, value);
			// The expiry is set in a second call, after the write.
			jedisClient.expire(key, expireSeconds);
		} catch (Exception e) {
			ApiLogger.warn("andes cache set error, key=" + key, e);
		}
	}

	public void clear(String key) {
		try {
			jedisClient.del(key);
		} catch (Exception e) {
			ApiLogger.warn("andes cache clear error, key=" + key, e);
		}
	}

	/**
	 * 取不大于offset的最大缓存偏移：返回该偏移处的id，以及offset减去该偏移后剩下的偏移；没有时返回null
	 */
	public OffsetOptResult optimizeGet(String key, String keySeg, int offset) {
		try {
			Map<String, String> map = jedisClient.hgetAll(offsetKey(key, keySeg));
			int best = -1;
			String value = null;
			for (Map.Entry<String, String> entry : map.entrySet()) {
				// A non-numeric field makes parseInt throw, and the catch below turns that into
				// null.
				int cached = Integer.parseInt(entry.getKey());
				// Keeps the largest cached offset that is not above the request: with fields 0,
				// 100 and 200 and offset 150, best is 100, and the result is offset 50 with the id
				// stored at 100.
				if (cached <= offset && cached > best) {
					best = cached;
					value = entry.getValue();
				}
			}
			if (best < 0) {
				return null;
			}
			return new OffsetOptResult(offset - best, value);
		} catch (Exception e) {
			ApiLogger.warn("andes cache optimizeGet error, key=" + key, e);
			return null;
		}
	}

	public void optimizeSet(String key, String keySeg, int offset, Object value) {
		try {
			String okey = offsetKey(key, keySeg);
			jedisClient.hset(okey, String.valueOf(offset), String.valueOf(value));
			// Each write resets the expiry of the whole hash, so the older offsets in it live as
			// long as the newest one.
			jedisClient.expire(okey, expireSeconds);
		} catch (Exception e) {
			ApiLogger.warn("andes cache optimizeSet error, key=" + key, e);
		}
	}

	private static String offsetKey(String key, String keySeg) {
		return key + "_" + keySeg;
	}

	public void setJedisClient(JedisPort jedisClient) {
		this.jedisClient = jedisClient;
	}

	public void setExpireSeconds(int expireSeconds) {
		this.expireSeconds = expireSeconds;
	}
}

/*
 * Keeps each user's daily count of highlighted-word exposures in a Redis hash whose key carries
 * today's date, so each new day starts from an empty hash. Reads return a record filtered to the
 * ad ids still in the highlighter's dictionary. Writes run on a small bounded thread pool; each
 * write overwrites the day total and every ad id field, then resets the expiry.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.model.HighlightExposureRecord;
import cn.galvevio.api.data.protobuf.HighlightWordVector.HighlightWord;

import com.weibo.api.data.status.component.Highlighter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 用户当天看到背景高亮词的次数：Redis中每个用户每天一个hash(uid.hwr.yyyyMMdd)，
 * 字段"day"为当天总数，其余字段为广告id -> 次数；第二天起是新的记录。
 */
public class StatusContentHighlightExposureRecordService {

	private static final String DAY_FIELD = "day";

	private static final int EXPIRE_SECONDS = 2 * 24 * 3600;

	/**
	 * Two core threads, up to eight, with room for 1000 queued updates. Extra threads start only
	 * once the queue is full, and when all threads are busy the oldest queued update is dropped to
	 * make room for the new one.
	 */
	private static final ThreadPoolExecutor UPDATE_POOL = new ThreadPoolExecutor(2, 8, 60, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(1000), new ThreadPoolExecutor.DiscardOldestPolicy());

	private JedisPort jedisClient;

	/**
	 * 读当天的记录，没有时为新记录；只留下词典中仍有的广告id
	 */
	public HighlightExposureRecord getOrCreateNewUserExposureRecord(long uid, Highlighter highlighter) {
		Map<String, String> stored;
		try {
			stored = jedisClient.hgetAll(key(uid));
		} catch (Exception e) {
			ApiLogger.warn("highlight exposure record read error, uid=" + uid, e);
			// Returns null rather than an empty record on a read error, so the caller can tell a
			// failed read from a user with no exposures yet.
			return null;
		}
		if (stored == null || stored.isEmpty()) {
			return new HighlightExposureRecord();
		}
		Map<String, Integer> byAdid = new HashMap<String, Integer>();
		// Ad ids no longer in the dictionary are left out of the returned record but stay in the
		// hash until it expires, since writes only set fields and never remove them.
		for (List<HighlightWord> words : highlighter.wordMap.values()) {
			for (HighlightWord word : words) {
				String count = word.getAdid() == null ? null : stored.get(word.getAdid());
				if (count != null) {
					byAdid.put(word.getAdid(), Integer.valueOf(count));
				}
			}
		}
		String day = stored.get(DAY_FIELD);
		return new HighlightExposureRecord(day == null ? 0 : Integer.parseInt(day), byAdid);
	}

	public void updateUserExposureRecordAsync(final long uid, final HighlightExposureRecord record) {
		UPDATE_POOL.submit(new Runnable() {
			@Override
			public void run() {
				updateUserExposureRecord(uid, record);
			}
		});
	}

	void updateUserExposureRecord(long uid, HighlightExposureRecord record) {
		try {
			String key = key(uid);
			jedisClient.hset(key, DAY_FIELD, String.valueOf(record.getCountPerDay()));
			for (Map.Entry<String, Integer> entry : record.getExposureCountByAdid().entrySet()) {
				jedisClient.hset(key, entry.getKey(), String.valueOf(entry.getValue()));
			}
			// Each write renews the two-day lifetime, which outlasts the single day for which the
			// date in the key is in use.
			jedisClient.expire(key, EXPIRE_SECONDS);
		} catch (Exception e) {
			ApiLogger.warn("highlight exposure record write error, uid=" + uid, e);
		}
	}

	private static String key(long uid) {
		// The date is formatted in the JVM's default time zone, so the key rolls over at local
		// midnight.
		return uid + ".hwr." + new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public void setJedisClient(JedisPort jedisClient) {
		this.jedisClient = jedisClient;
	}
}

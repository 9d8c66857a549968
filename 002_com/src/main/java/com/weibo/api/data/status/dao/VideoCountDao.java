/*
 * Declares integer counters per item and key: single and batch reads, an absolute set, and an
 * increment.
 */
package com.weibo.api.data.status.dao;

import java.util.Map;

/**
 * 视频计数DAO
 */
public interface VideoCountDao {
	public int get(long itemId, String key);

	public Map<Long, Integer> gets(long[] sids, String key);

	public boolean set(long itemId, String key, int count);

	public int incr(long itemId, String key, int incrCount);
}

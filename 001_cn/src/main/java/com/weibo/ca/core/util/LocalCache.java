/*
 * Keeps an in-memory guard in front of the Redis content and resource counters. A check decrements
 * in Redis unless the local state says the counter ran out. When a decrement goes below zero, it
 * is undone and the entry is set to NONE, so later calls for that key return false at once without
 * a Redis round trip. A background thread started by init() re-reads NONE entries every four
 * minutes. It marks them usable again once Redis shows a positive value, and on Tuesdays it drops
 * content entries from the previous period. Entries are only created on depletion, so the maps
 * hold only keys that have run out at least once.
 */
package com.weibo.ca.core.util;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.ca.core.bean.LocalCacheState;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalCache {

	/**
	 * 1000 * 60 * 4 = 240000 ms, which is four minutes between refresh passes.
	 */
	private final int UPDATE_PERIOD = 1000 * 60 * 4;

	/**
	 * This is only the initial capacity of each map. It does not limit size.
	 */
	private final int MAP_SIZE = 200000;

	/**
	 * <period-appkey,possibleHasContent>
	 */
	private Map<String, LocalCacheState> cStateCache = new ConcurrentHashMap<String, LocalCacheState>(
			MAP_SIZE);

	/**
	 * These entries are keyed by appkey alone because the resource key has no period. clearCache
	 * never removes them.
	 */
	private Map<Long, LocalCacheState> rStateCache = new ConcurrentHashMap<Long, LocalCacheState>(
			MAP_SIZE);

	public LocalCache() {
	}

	/**
	 * 根据本地缓存的状态决定是否去请求redis完成w操作
	 * 
	 * @param appkey
	 * @param period
	 * @param value
	 * @return true 时表示redis的可用资源大于该次操作的规模
	 */
	public boolean checkAndDecrContentW(long appkey, String period, long value) {
		// The local key uses "-" rather than the "_" of Redis keys, e.g. "20140720-123".
		// updateCache splits on "-" to get the period and appkey back.
		String appkeyKey = period + "-" + appkey;
		String redisCKey = KeyUtil.getContentKey(period, appkey);
		LocalCacheState cState = cStateCache.get(appkeyKey);
		// A missing entry is treated the same as HAS_CONTENT_W and goes to Redis. Any other state
		// returns false without touching Redis.
		if (cState != null && !cState.equals(LocalCacheState.HAS_CONTENT_W)) {
			return false;
		} else {
			// When the result goes negative the decrement is given back to Redis and the local
			// state is set to NONE.
			long cValue = RedisUtil.getJedis(appkey).decrBy(redisCKey, value);
			// For example, a counter at 5 asked for 8 goes to -3. incrBy then puts back 8, which
			// returns it to 5.
			if (cValue < 0L) {
				RedisUtil.getJedis(appkey).incrBy(redisCKey, value);
				// 不更新，等待本地缓存自动更新
				cStateCache.put(appkeyKey, LocalCacheState.NONE);
				return false;
			}
		}
		return true;
	}

	/**
	 * 根据本地缓存的状态决定是否去请求redis完成w操作
	 * 
	 * @param appkey
	 * @param value
	 * @return true 时表示redis的可用资源大于该次操作的规模，即可能还有可用资源
	 */
	public boolean checkAndDecrResourceW(long appkey, long value) {
		String redisRKey = KeyUtil.getResKey(appkey);
		LocalCacheState rState = rStateCache.get(appkey);
		// This works like the content check, but the state is keyed only by appkey and the counter
		// never changes with the period.
		if (rState != null && !rState.equals(LocalCacheState.HAS_RESOURCE_W)) {
			return false;
		} else {
			long rValue = RedisUtil.getJedis(appkey).decrBy(redisRKey, value);
			if (rValue < 0L) {
				RedisUtil.getJedis(appkey).incrBy(redisRKey, value);
				// 不更新，等待本地缓存自动更新
				rStateCache.put(appkey, LocalCacheState.NONE);
				return false;
			}
		}
		return true;
	}

	public void init() {
		// Until this runs, an entry set to NONE is never refreshed, so that appkey's check keeps
		// returning false. Each call starts one more thread.
		new ClearAndUpdateCacheTask().start();
	}

	private class ClearAndUpdateCacheTask extends Thread {
		/**
		 * The loop wakes every four minutes. The flag makes clearing happen only once per Tuesday,
		 * and it is reset on Friday so the next Tuesday clears again.
		 */
		boolean cleaned = false;

		@Override
		public void run() {
			while (true) {
				try {
					// The thread sleeps first, so the first refresh comes four minutes after
					// init().
					Thread.sleep(UPDATE_PERIOD);
					ApiLogger.debug("cStateCache's size:" + cStateCache.size()
							+ "and rStateCache's size:" + rStateCache.size());
					updateCache();
					Calendar now = Calendar.getInstance();
					if (now.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY
							&& !cleaned) {
						clearCache();
						cleaned = true;
					}
					// 周五之后可以再次执行清除操作
					if (now.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY
							&& cleaned) {
						cleaned = false;
					}
				} catch (Exception e) {
					ApiLogger.error("clearAndUpdateCacheTask exception", e);
				}
			}
		}

		// 周二运行
		private void clearCache() {
			// Content keys start with their period, so a prefix match on the last Sunday string,
			// e.g. "20140713", picks out that week's entries. ConcurrentHashMap allows removal
			// while its key set is iterated.
			String expiredPeriod = PeriodUtil.getLastPeriod();
			int count = 0;
			for (String string : cStateCache.keySet()) {
				if (string.startsWith(expiredPeriod)) {
					cStateCache.remove(string);
					count++;
				}
			}
			ApiLogger.info("clear expired key:" + count + "in localcache");
		}

		private void updateCache() {
			long beginTime = System.currentTimeMillis();
			int count = 0;

			// 遍历C缓存
			String currentPeriod = PeriodUtil.getCurrentPeriod();
			// Only NONE entries of the current period are re-read. Entries from other periods keep
			// their state.
			for (String string : cStateCache.keySet()) {
				try {
					if (string.startsWith(currentPeriod)
							&& LocalCacheState.NONE.equals(cStateCache
									.get(string))) {
						count++;
						String[] param = string.split("-");
						String period = param[0];
						long appkey = Long.valueOf(param[1]);
						String redisCKey = KeyUtil.getContentKey(period, appkey);
						// A missing Redis key gives null, and Long.valueOf then throws. The catch
						// below logs this, and the entry stays NONE.
						long cValue = Long.valueOf(RedisUtil.getJedis(appkey)
								.get(redisCKey));
						// A value of zero or less leaves the state at NONE, so the next pass
						// checks again.
						if (cValue > 0)
							cStateCache.put(string,
									LocalCacheState.HAS_CONTENT_W);
					}
				} catch (Exception e) {
					ApiLogger.error(
							"update content w cache exception on key:" + string,
							e);
				}
			}

			// 遍历R缓存
			for (Long appkey : rStateCache.keySet()) {
				try {
					if (LocalCacheState.NONE
							.equals(rStateCache.get(appkey))) {
						count++;
						String rKey = KeyUtil.getResKey(appkey);
						// As with content, a missing or non-numeric value is logged by the catch
						// and the appkey stays NONE.
						long rValue = Long.valueOf(RedisUtil.getJedis(appkey)
								.get(rKey));
						if (rValue > 0)
							rStateCache.put(appkey,
									LocalCacheState.HAS_RESOURCE_W);
					}
				} catch (Exception e) {
					ApiLogger.error("update resource w cache exception on key:"
							+ appkey, e);
				}
			}
			long endTime = System.currentTimeMillis();
			ApiLogger.info("update keys:" + count + " in Time:"
					+ (endTime - beginTime) + "ms");
		}
	}
}

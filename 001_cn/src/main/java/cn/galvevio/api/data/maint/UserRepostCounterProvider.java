/*
 * Supplies each user's repost count, read from the status database or from the repost-by-me redis
 * counter, and writes a repaired value back to that counter.
 */
package cn.galvevio.api.data.maint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRepostCounterProvider extends CounterProvider {

	/**
	 * The ids here are uids. The method makes one database call per uid with no catch, so the
	 * first failure ends the call.
	 */
	@Override
	public Map<Long, Integer> getFromApiDb(long[] ids) {

		int count = 0;
		Map<Long, Integer> result = new HashMap<Long, Integer>();

		for (long uid : ids) {
			count = statusService.getUserRTCountFromDb(uid);
			result.put(uid, count);
		}
		return result;

	}

	/**
	 * Reads the repost-by-me counter uid by uid, so the result holds an entry for every distinct
	 * uid given.
	 */
	@Override
	public Map<Long, Integer> getFromApiRedis(long[] ids) {
		int count = 0;
		Map<Long, Integer> result = new HashMap<Long, Integer>();

		for (long uid : ids) {
			count = counterService.getRepostByMeCounter(uid);
			result.put(uid, count);
		}
		return result;
	}

	/**
	 * Writes value into the repost-by-me counter, the same counter that getFromApiRedis reads.
	 */
	@Override
	public void repairApiRedis(long id, int value) {

		counterService.setRepostByMeCounter(id, value);
	}

	@Override
	public Map<Long, Integer> getFromMainsite(long[] ids) {
		return null;
	}

	@Override
	public Map<Long, Integer> getFromApiRedisBackup(long[] ids) {
		return null;
	}
	@Override
	public Map<Long, List<Integer>> getFromApiDbMix(long[] ids) {
		return null;
	}

	@Override
	public Map<Long, List<Integer>> getFromApiRedisMix(long[] ids) {
		return null;
	}

	@Override
	public void repairApiRedisMix(long id, int value, int index) {
	}
}

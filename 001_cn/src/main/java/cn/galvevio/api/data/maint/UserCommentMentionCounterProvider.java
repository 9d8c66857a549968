/*
 * Supplies each user's comment mention count, read from the comment service or from the redis
 * counter, and writes a repaired value back to that counter.
 */
package cn.galvevio.api.data.maint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class UserCommentMentionCounterProvider extends CounterProvider {

	/**
	 * Makes one service call per uid with no catch, so the first failure ends the call. A uid that
	 * appears twice in uids just overwrites its own entry.
	 */
	@Override
	public Map<Long, Integer> getFromApiDb(long[] uids) {
		int count = 0;
		Map<Long, Integer> result = new HashMap<Long, Integer>();

		for (long uid : uids) {
			count = commentService.getUserCmtMentionsCount(uid);

			result.put(uid, count);

		}

		return result;
	}

	/**
	 * Reads the redis counter uid by uid rather than in bulk, so the result holds an entry for
	 * every distinct uid given.
	 */
	@Override
	public Map<Long, Integer> getFromApiRedis(long[] uids) {
		int count = 0;
		Map<Long, Integer> result = new HashMap<Long, Integer>();

		for (long uid : uids) {
			count = counterService.getCommentMentionsCounter(uid);

			result.put(uid, count);

		}
		return result;
	}

	/**
	 * Writes value into the mention redis counter for that uid.
	 */
	@Override
	public void repairApiRedis(long uid, int value) {
		counterService.setCommentMentionsCounter(uid, value);

	}

	@Override
	public Map<Long, Integer> getFromMainsite(long[] uids) {
		throw new NotImplementedException();
	}

	@Override
	public Map<Long, Integer> getFromApiRedisBackup(long[] uids) {
		throw new NotImplementedException();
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

/*
 * Supplies each user's status count from three places: the status database one uid at a time, the
 * API redis counters in bulk, and the aggregate counter service. It writes a repaired value back
 * to the API redis counter.
 */
package cn.galvevio.api.data.maint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class UserStatusCounterProvider extends CounterProvider {

	/**
	 * Makes one database call per uid with no catch, so the first failure ends the call. A uid
	 * that appears twice in uids just overwrites its own entry.
	 */
	@Override
	public Map<Long, Integer> getFromApiDb(long[] uids) {
		int count = 0;
		Map<Long, Integer> result = new HashMap<Long, Integer>();

		for (long uid: uids) {
			count =  statusService.getUserStatusCountFrmDb(uid);
			result.put(uid, count);
		}

		return result;
	}

	/**
	 * Reads all uids in one bulk call to the counter service.
	 */
	@Override
	public Map<Long, Integer> getFromApiRedis(long[] uids) {
		return counterService.getApiStatusCounters(uids);
	}

	@Override
	public void repairApiRedis(long uid, int value) {

		counterService.setApiStatusCounter(uid, value);

	}

	/**
	 * Uses the aggregate service's variant without a source limit, so its counts are not
	 * restricted by source.
	 */
	@Override
	public Map<Long, Integer> getFromMainsite(long[] uids) {
		return aggregateCounterService.getApiStatusCountersWithoutSourceLimit(uids);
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

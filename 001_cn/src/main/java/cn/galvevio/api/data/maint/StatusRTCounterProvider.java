/*
 * Supplies per-status repost counts from four places: the database one id at a time, the main and
 * backup redis counters in bulk, and the main site. It writes a repaired count back only to the
 * main redis counter.
 */
package cn.galvevio.api.data.maint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class StatusRTCounterProvider extends CounterProvider {
	private static Logger logger = Logger.getLogger(CounterMaint.class);
	/**
	 * An id whose lookup throws is logged and left out of the result, so the map can hold fewer
	 * entries than statusIds.
	 */
	@Override
	public Map<Long, Integer> getFromApiDb(long[] statusIds) {
		int count = 0;
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		for (long statusId : statusIds) {
			try {
				count = statusService.getRTCountFromDb(statusId);

				result.put(statusId, count);
			} catch (Exception e) {
				logger.error("get status rt error, uid:" + statusId);
			}
		}
		return result;
	}

	@Override
	public Map<Long, Integer> getFromApiRedis(long[] statusIds) {
		return counterService.getRTCountersFromRedis(statusIds);
	}

	@Override
	public Map<Long, Integer> getFromApiRedisBackup(long[] statusIds) {
		return counterBackupService.getRTCountersFromRedis(statusIds);
	}

	@Override
	public void repairApiRedis(long statusId, int value) {
		counterService.setRTCounter(statusId, value);
	}

	/**
	 * Keeps element 0 of each returned list, and only for lists with at least two elements; a null
	 * or empty reply gives an empty map. For example, {42: [5, 3]} becomes {42: 5}.
	 */
	@Override
	public Map<Long, Integer> getFromMainsite(long[] statusIds) {
		Map<Long, List<Integer>> temp = userExtInfoService.getRTCommentCounters(statusIds);
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		List<Integer> value = null;
		if (temp != null && temp.size() > 0) {
			for (Map.Entry<Long, List<Integer>> item : temp.entrySet()) {
				value = item.getValue();
				if (value != null && value.size() > 1) {
					result.put(item.getKey(), value.get(0));
				}
			}
		}
		return result;
	}
	
	@Override
	public Map<Long, List<Integer>> getFromApiDbMix(long[] statusIds) {
		return null;
	}

	@Override
	public Map<Long, List<Integer>> getFromApiRedisMix(long[] statusIds) {
		return null;
	}

	@Override
	public void repairApiRedisMix(long statusId, int value, int index) {
	}
}

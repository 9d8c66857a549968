/*
 * Supplies comment counts per status id from the API database, the primary and backup counter
 * Redis, and the main-site user-info service, and writes corrected values back to the primary
 * Redis. All of this goes through the CounterProvider base type, using the services that
 * ServiceContainer.init has already set.
 */
package cn.galvevio.api.data.maint;

import static cn.galvevio.api.data.maint.ServiceContainer.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class StatusCommentCounterProvider extends CounterProvider {

	private static Logger logger = Logger.getLogger(CounterMaint.class);

	@Override
	public Map<Long, Integer> getFromApiDb(long[] statusIds) {
		int count = 0;
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		// Ids are read one at a time. An id whose lookup throws is logged and left out of the map,
		// so the result can hold fewer entries than the input array.
		for (long statusId : statusIds) {
			try {
				count = commentService.getCmtCountFromDb(statusId);
				result.put(statusId, count);
			} catch (Exception e) {
				logger.error("get cmt count from db error,statusId:" + statusId);
			}
		}
		return result;
	}

	@Override
	public Map<Long, Integer> getFromApiRedis(long[] statusIds) {
		return counterService.getCommentCountersFromRedis(statusIds);
	}

	@Override
	public Map<Long, Integer> getFromApiRedisBackup(long[] statusIds) {
		return counterBackupService.getCommentCountersFromRedis(statusIds);
	}

	@Override
	public void repairApiRedis(long statusId, int value) {
		counterService.setCommentCounter(statusId, value);
	}

	@Override
	public Map<Long, Integer> getFromMainsite(long[] statusIds) {
		Map<Long, List<Integer>> temp = userExtInfoService
				.getRTCommentCounters(statusIds);
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		List<Integer> value = null;
		// Only the second element of each list is used, e.g. [7, 12] gives 12. A null or empty
		// map, a null list or a list shorter than two contributes nothing.
		if (temp != null && temp.size() > 0) {
			for (Map.Entry<Long, List<Integer>> item : temp.entrySet()) {
				value = item.getValue();
				if (value != null && value.size() > 1) {
					result.put(item.getKey(), value.get(1));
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

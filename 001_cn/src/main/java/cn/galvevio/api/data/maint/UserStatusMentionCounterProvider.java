/*
 * Reads and repairs each user's mention counter for counter maintenance. The database read asks
 * mentionService for each uid's count under the all_for_query mention type. The cache read takes
 * counterService's mention counter for each uid, and repairApiRedis writes a corrected value back
 * to that counter.
 */
package cn.galvevio.api.data.maint;

import cn.galvevio.api.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class UserStatusMentionCounterProvider extends CounterProvider {

	@Override
	public Map<Long, Integer> getFromApiDb(long[] uids) {
		int count = 0;
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		// Results are keyed by uid, so a repeated uid just overwrites its entry, and an empty
		// array gives an empty map.
		for (long uid : uids) {
			count = mentionService.getUserMentionCountFrmDb(uid, Status.MentionType.all_for_query);
			result.put(uid, count);
		}
		return result;
	}

	@Override
	public Map<Long, Integer> getFromApiRedis(long[] uids) {
		int count = 0;
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		for (long uid : uids) {
			count = counterService.getMentionsCounter(uid);
			result.put(uid, count);
		}
		return result;

	}

	@Override
	public void repairApiRedis(long uid, int value) {
		counterService.setMentionsCounter(uid, value);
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
	public void repairApiRedisMix(long id,int value,int index){
		
	}
}

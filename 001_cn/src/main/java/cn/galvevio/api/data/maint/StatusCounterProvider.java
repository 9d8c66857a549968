/*
 * Reads and repairs the repost and comment counts of statuses together. The mix methods return,
 * for each status id, a two-entry list that holds the repost count at index 0 and the comment
 * count at index 1, read either from the database or from the redis counters. repairApiRedisMix
 * uses the same index to choose which redis counter to set.
 */
package cn.galvevio.api.data.maint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatusCounterProvider extends CounterProvider {
	
	@Override
	public Map<Long, Integer> getFromApiDb(long[] ids) {
		return null;
	}

	@Override
	public Map<Long, Integer> getFromApiRedis(long[] ids) {
		return null;
	}

	@Override
	public void repairApiRedis(long id, int value) {
	}

	@Override
	public Map<Long, Integer> getFromMainsite(long[] ids) {
		return null;
	}

	@Override
	public Map<Long, Integer> getFromApiRedisBackup(long[] ids) {
		return null;
	}
	
	/**
	 * Makes two database calls per id. An exception from either call is not caught and ends the
	 * whole call.
	 */
	@Override
	public Map<Long, List<Integer>> getFromApiDbMix(long[] ids) {
		int rtCount = 0;
		int commentCount = 0;
		Map<Long, List<Integer>> result = new HashMap<Long, List<Integer>>();
		
		for (long id : ids) {

			rtCount = statusService.getRTCountFromDb(id);
			commentCount = commentService.getCmtCountFromDb(id);
			List<Integer> count = new ArrayList<Integer>(2);
			count.add(rtCount);
			count.add(commentCount);
			result.put(id, count);
		}
		return result;
	}

	/**
	 * Both redis lookups run in bulk first; an id missing from either map gets 0 in that slot.
	 */
	@Override
	public Map<Long, List<Integer>> getFromApiRedisMix(long[] ids) {
		Map<Long, List<Integer>> result = new HashMap<Long, List<Integer>>();
		Map<Long, Integer> rtCounts = counterService.getRTCountersFromRedis(ids);
		Map<Long, Integer> commentCounts = counterService.getCommentCountersFromRedis(ids);
		for (long id : ids) {
			List<Integer> count = new ArrayList<Integer>(2);

			count.add(rtCounts.get(id) == null ? 0 : rtCounts.get(id));
			count.add(commentCounts.get(id) == null ? 0 : commentCounts.get(id));
			result.put(id, count);
		}
		return result;
	}

	/**
	 * Index 0 sets the repost counter and index 1 the comment counter; any other index changes
	 * nothing.
	 */
	@Override
	public void repairApiRedisMix(long id, int value, int index) {
		if(index==0){
			counterService.setRTCounter(id, value);
		}else if(index==1){
			counterService.setCommentCounter(id, value);
		}
	}

}

package cn.galvevio.api.data.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.galvevio.api.data.dao.ListCounterDaoV3;

/**
 * list未读计数服务（list计数Server的后端）：每个用户的outbox计数器在发微博时自增；
 * 用户读过之后把所关注的人当时的outbox计数存成快照，未读数 = 当前outbox计数 - 快照中的计数。
 */
public class ListCounterServiceV3Impl {

	private ListCounterDaoV3 listCounterDao;

	/**
	 * userId的outbox计数器自增
	 */
	public void incr(long userId) {
		listCounterDao.incrOutboxCounter(userId);
	}

	/**
	 * userId快照中所有关注的未读数之和，没有快照时为0
	 */
	public int get(long userId) {
		Map<Long, Integer> snapshot = listCounterDao.getSnapshot(userId);
		if (snapshot == null || snapshot.isEmpty()) {
			return 0;
		}
		int count = 0;
		// Only people in the snapshot count, so someone followed after the last reset adds nothing
		// until reset covers them.
		for (Integer unread : unread(snapshot, new ArrayList<Long>(snapshot.keySet())).values()) {
			count += unread;
		}
		return count;
	}

	/**
	 * attentions中每个人相对userId快照的未读数；快照中没有的人为0
	 */
	public Map<Long, Integer> getOne(long userId, List<Long> attentions) {
		Map<Long, Integer> snapshot = listCounterDao.getSnapshot(userId);
		if (snapshot == null) {
			snapshot = new HashMap<Long, Integer>();
		}
		return unread(snapshot, attentions);
	}

	/**
	 * 把attentions当前的outbox计数存为userId的快照，即清除这些人的未读
	 */
	public void reset(long userId, List<Long> attentions) {
		// The new snapshot replaces the old one whole: people not in attentions drop out, and a
		// missing outbox counter is stored as 0.
		Map<Long, Integer> snapshot = new HashMap<Long, Integer>();
		Map<Long, Integer> outbox = listCounterDao.getOutboxCounter(attentions);
		if (attentions != null) {
			for (Long attention : attentions) {
				Integer counter = outbox == null ? null : outbox.get(attention);
				snapshot.put(attention, counter == null ? 0 : counter);
			}
		}
		listCounterDao.setSnapshot(userId, snapshot);
	}

	/**
	 * 只更新userId快照中attention一人的计数
	 */
	public void resetOne(long userId, long attention) {
		// Keeps everyone else's snapshot entry; only attention's count is overwritten.
		Map<Long, Integer> snapshot = listCounterDao.getSnapshot(userId);
		if (snapshot == null) {
			snapshot = new HashMap<Long, Integer>();
		}
		snapshot.put(attention, listCounterDao.getOutboxCounter(attention));
		listCounterDao.setSnapshot(userId, snapshot);
	}

	public String stats() {
		return listCounterDao.stats();
	}

	/**
	 * Unread is outbox minus snapshot, never negative: outbox 12, snapshot 9 gives 3; outbox 9,
	 * snapshot 12 gives 0. A person missing from either side gives 0.
	 */
	private Map<Long, Integer> unread(Map<Long, Integer> snapshot, List<Long> attentions) {
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		if (attentions == null || attentions.isEmpty()) {
			return result;
		}
		Map<Long, Integer> outbox = listCounterDao.getOutboxCounter(attentions);
		for (Long attention : attentions) {
			Integer seen = snapshot.get(attention);
			Integer counter = outbox == null ? null : outbox.get(attention);
			int unread = 0;
			if (seen != null && counter != null && counter > seen) {
				unread = counter - seen;
			}
			result.put(attention, unread);
		}
		return result;
	}

	public void setListCounterDao(ListCounterDaoV3 listCounterDao) {
		this.listCounterDao = listCounterDao;
	}
}

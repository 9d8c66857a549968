/*
 * Keeps per-group status timelines in two places: a sorted vector cache keyed by sgid and a
 * DAO-backed timeline store. Cache changes turn a Status into a vector item and add it to or
 * delete it from the sgroup_dlvector entry. Store changes save or delete a timeline row and, only
 * when that succeeds, move an index counter by +1 or -1 keyed by group and creation time. Reads go
 * through getSGroupStatusVector, which fills the cache from the store on a miss. The two update
 * methods choose add, delete or nothing from the status's apiState or from the change in its
 * counts.
 */
package com.weibo.api.data.status.service.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.collection.SortedObjectVector;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.model.BaseStatus;
import cn.galvevio.api.data.model.StatusFlagUtil;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.cache.SortedObjectVectorCache;

import com.weibo.api.data.status.dao.SGroupStatusDao;
import com.weibo.api.data.status.model.SGroupStatusVectorItem;
import com.weibo.api.data.status.service.SGroupStatusService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public class SGroupStatusServiceImpl implements SGroupStatusService {
	/**
	 * Shared by every cache method; each entry is keyed by sgid under type sgroup_dlvector and
	 * holds that group's sorted items.
	 */
	private SortedObjectVectorCache<SGroupStatusVectorItem> sgroupStatusCache;
	private SGroupStatusDao sgroupStatusDao;

	public SortedObjectVectorCache<SGroupStatusVectorItem> getSgroupStatusCache() {
		return sgroupStatusCache;
	}

	public void setSgroupStatusCache(SortedObjectVectorCache<SGroupStatusVectorItem> sgroupStatusCache) {
		this.sgroupStatusCache = sgroupStatusCache;
	}

	public SGroupStatusDao getSgroupStatusDao() {
		return sgroupStatusDao;
	}

	public void setSgroupStatusDao(SGroupStatusDao sgroupStatusDao) {
		this.sgroupStatusDao = sgroupStatusDao;
	}
	
	/**
	 * Copies only group id, status id, author id and flag, so status.author must be non-null here
	 * or the dereference throws NullPointerException.
	 */
	private SGroupStatusVectorItem convertStatusToVectorItem(Status status) {
		SGroupStatusVectorItem item = new SGroupStatusVectorItem();
		
		item.setSgid(status.sgid);
		item.setStatusId(status.id);
		item.setUid(status.author.id);
		item.setFlag(status.flag);
		
		return item;
	}

	@Override
	public boolean deleteStatusCache(Status status) {
		StatLog.inc("SGroupStatusService.deleteStatusCache");
		
		SGroupStatusVectorItem item = convertStatusToVectorItem(status);
		
		// The item passed is rebuilt from the status, so it carries the same four fields that
		// addStatusCache stored for it.
		boolean result = sgroupStatusCache.deleteFrom(status.sgid, StorageAble.Type.sgroup_dlvector, item);
		if (!result) {
			ApiLogger.error("SGroupStatusService deleteStatusCache failed, uid:" + status.author.id
					+ ", sgid:" + status.sgid + ", statusId:" + status.id);
		}
		
		return result;
	}

	@Override
	public boolean addStatusCache(Status status) {
		StatLog.inc("SGroupStatusService.addStatusCache");
		
		SGroupStatusVectorItem item = convertStatusToVectorItem(status);
		
		boolean result = sgroupStatusCache.addTo(status.sgid, StorageAble.Type.sgroup_dlvector, item);
		
		if (!result) {
			ApiLogger.error("SGroupStatusService addStatusCache failed, uid:" + status.author.id
					+ ", sgid:" + status.sgid + ", statusId:" + status.id);
		}
		
		return result;
	}

	@Override
	public boolean addStatus(Status status) {
		StatLog.inc("SGroupStatusService.addStatus");
		
		// The index counter is moved only after the row is saved, so a failed save leaves the
		// count alone; the counter call's own outcome does not change the returned result.
		boolean result = sgroupStatusDao.saveTimeline(status);
		if (result) {
			sgroupStatusDao.updateTimelineSI(status.sgid, status.created_at, 1);
		} else {
			ApiLogger.error("SGroupStatusService addStatus failed, uid:" + status.author.id
					+ ", sgid:" + status.sgid + ", statusId:" + status.id);
		}
		
		return result;
	}

	@Override
	public boolean deleteStatus(Status status) {
		StatLog.inc("SGroupStatusService.deleteStatus");
		
		// Mirrors addStatus with a -1 step, again only after the row delete succeeds.
		boolean result = sgroupStatusDao.deleteTimeline(status);
		if (result) {
			sgroupStatusDao.updateTimelineSI(status.sgid, status.created_at, -1);
		} else {
			ApiLogger.error("SGroupStatusService deleteStatus failed, uid:" + status.author.id
					+ ", sgid:" + status.sgid + ", statusId:" + status.id);
		}
		
		return result;
	}

	@Override
	public long[] getSGroupStatusIdsFromCache(long sgid) {
		// Goes through getSGroupStatusVector, so a cache miss loads the newest items from the
		// store and caches them before ids are taken.
		SortedObjectVector<SGroupStatusVectorItem> vector = getSGroupStatusVector(sgid);
		
		return getIdsFromVector(vector);
	}

	/**
	 * Keeps the vector's order and copies only the actual items, so unused capacity in the vector
	 * yields no ids.
	 */
	private long[] getIdsFromVector(SortedObjectVector<SGroupStatusVectorItem> vector) {
		SGroupStatusVectorItem[] items = vector.getActualItems();
		
		List<Long> result = new ArrayList<Long>();
		
		for (SGroupStatusVectorItem item : items) {
			result.add(item.getStatusId());
		}
		
		return ArrayUtil.toLongArr(result);
	}

	/**
	 * The vector starts with items.size() actual items and can grow to MAX_SGROUP_VECTOR_SIZE;
	 * sinceId, maxId and count are passed to the DAO unchanged.
	 */
	private SortedObjectVector<SGroupStatusVectorItem> getSGroupStatusVectorFromDB(long sgid, long sinceId, long maxId, int count) {
		List<SGroupStatusVectorItem> items = sgroupStatusDao.getTimeline(sgid, sinceId, maxId, count);
		
		SortedObjectVector<SGroupStatusVectorItem> vector = new SortedObjectVector<SGroupStatusVectorItem>(items.size(),
				Constants.MAX_SGROUP_VECTOR_SIZE, items.toArray(new SGroupStatusVectorItem[items.size()]));
		
		return vector;
	}
	
	@Override
	public long[] getSGroupStatusIdsFromDB(long sgid, long sinceId, long maxId, int count) {
		// Same DAO query as getSGroupStatusVectorFromDB, but returns only the ids and never reads
		// or writes the cache.
		List<SGroupStatusVectorItem> items = sgroupStatusDao.getTimeline(sgid, sinceId, maxId, count);
		
		List<Long> result = new ArrayList<Long>();
		
		for (SGroupStatusVectorItem item : items) {
			result.add(item.getStatusId());
		}
		
		return ArrayUtil.toLongArr(result);
	}

	@Override
	public SortedObjectVector<SGroupStatusVectorItem> getSGroupStatusVector(long sgid) {
		SortedObjectVector<SGroupStatusVectorItem> vector = sgroupStatusCache.get(sgid, StorageAble.Type.sgroup_dlvector);
		// On a miss the store is queried with sinceId 0, maxId 0 and count MAX_SGROUP_VECTOR_SIZE,
		// and the built vector is cached even when it holds no items, so the next call for that
		// group is served from cache.
		if (vector == null) {
			vector = getSGroupStatusVectorFromDB(sgid, 0, 0, Constants.MAX_SGROUP_VECTOR_SIZE);
			sgroupStatusCache.set(sgid, StorageAble.Type.sgroup_dlvector, vector);
		}
		
		return vector;
	}
	
	@Override
	public SGroupStatusVectorItem[] getSGroupStatusVectors(long[] sgids) {
		// Starts from an empty array so the result is never null; groups absent from the cache add
		// nothing and are not loaded from the store.
		SGroupStatusVectorItem[] items = new SGroupStatusVectorItem[0];

		Map<Long, SortedObjectVector<SGroupStatusVectorItem>> vectors = sgroupStatusCache.gets(sgids, StorageAble.Type.sgroup_dlvector);
		for (long sgid : vectors.keySet()) {
			SortedObjectVector<SGroupStatusVectorItem> vector = vectors.get(sgid);
			// Items are appended group by group in the map's key order, so the result is not
			// sorted across groups.
			items = (SGroupStatusVectorItem[]) ArrayUtils.addAll(items, vector.getActualItems());
		}
		
		return items;
	}

	@Override
	public boolean updateStatusCache(Status status) {
		StatLog.inc("SGroupStatusService.updateStatusCache");

		// apiState 1 removes the item; apiState 3 adds it unless the flag marks it foreign or
		// forbid-feed, which removes it instead; any other state leaves the cache alone and
		// reports true.
		if (1 == status.apiState) {
			return this.deleteStatusCache(status);
		} else if (3 == status.apiState) {
			if(StatusFlagUtil.isFromForeign(status.flag) || StatusFlagUtil.isForbidFeed(status
					.flag)) {
				return this.deleteStatusCache(status);
			} else {
				return this.addStatusCache(status);
			}
		} else {
			return true;
		}
	}

	@Override
	public boolean updateStatus(Status status, byte oldApiState) {
		StatLog.inc("SGroupStatusService.updateStatus");

		int selfInc = 0;
		int allInc = 0;
		
		// Only the sign of the summed deltas matters: for example selfInc 1 and allInc 0 give 1
		// and write the timeline row, while 1 and -1 give 0 and nothing is written.
		selfInc = BaseStatus.getSelfIncCount(oldApiState, status.apiState);
		allInc = BaseStatus.getAllIncCount(oldApiState, status.apiState);
		
		if (allInc + selfInc > 0) {
			return this.addStatus(status);
		} else if (allInc + selfInc < 0) {
			return this.deleteStatus(status);
		} else {
			return true;
		}
	}
}

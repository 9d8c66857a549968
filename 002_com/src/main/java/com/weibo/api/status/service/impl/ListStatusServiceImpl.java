/*
 * Serves a user's group status vector from a memcached entry that holds the vector object, loading
 * it from ListStatusDao on a miss. addStatus and deleteStatus update the database timeline and
 * then adjust a counter by +1 or -1 using the status creation time. The cache is changed
 * separately by compare-and-set loops in casAddStatusCache and casDelStatusCache. The updateDB and
 * updateMC flags switch off the write paths, and ListMetaStatusServiceImpl extends this class and
 * overrides the key and cache methods.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.collection.SortedObjectVector;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.dao.ListStatusDao;
import cn.galvevio.api.data.model.ListStatusVectorItem;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.status.service.ListStatusService;

import java.util.List;

public class ListStatusServiceImpl implements ListStatusService {
	/**
	 * Both flags default to true; when one is false, its write methods log and return without
	 * touching the store.
	 */
	private boolean updateDB = true;
	private boolean updateMC = true;
	/**
	 * A single zero-length vector shared by this class and its subclass, returned for an invalid
	 * uid or a failed load.
	 */
	protected final static SortedObjectVector<ListStatusVectorItem> EMPTY_VECTOR = new SortedObjectVector<ListStatusVectorItem>(new ListStatusVectorItem[0]);

	private MemCacheStorage<SortedObjectVector<ListStatusVectorItem>> listStatusCache;
	private ListStatusDao listStatusDao;

	public boolean isUpdateDB() {
		return updateDB;
	}

	public void setUpdateDB(boolean updateDB) {
		this.updateDB = updateDB;
	}

	public boolean isUpdateMC() {
		return updateMC;
	}

	public void setUpdateMC(boolean updateMC) {
		this.updateMC = updateMC;
	}

	public MemCacheStorage<SortedObjectVector<ListStatusVectorItem>> getListStatusCache() {
		return listStatusCache;
	}

	public void setListStatusCache(MemCacheStorage<SortedObjectVector<ListStatusVectorItem>> listStatusCache) {
		this.listStatusCache = listStatusCache;
	}

	public ListStatusDao getListStatusDao() {
		return listStatusDao;
	}

	public void setListStatusDao(ListStatusDao listStatusDao) {
		this.listStatusDao = listStatusDao;
	}

	/**
	 * Called through this, so a subclass override changes the key for every inherited method that
	 * uses it.
	 */
	protected String getCacheKey(long uid) {
		return StorageAble.getCacheKey(uid, StorageAble.Type.user_group_status_vector);
	}

	/**
	 * Passes sinceId 0, maxId 0, offset 0 and count 200 to the DAO and wraps whatever list comes
	 * back.
	 */
	public SortedObjectVector<ListStatusVectorItem> getListStatusVectorFromDB(long uid) {
		List<ListStatusVectorItem> items = listStatusDao.getListStatusTimelineFromDB(uid, 
				0, 0, 0, 200);
		SortedObjectVector<ListStatusVectorItem> vector = new SortedObjectVector<ListStatusVectorItem>(
				items.toArray(new ListStatusVectorItem[items.size()]));
		return vector;
	}

	@Override
	public SortedObjectVector<ListStatusVectorItem> getUserGroupStatusVector(long uid) {
		// A zero or negative uid returns at once without reaching the cache or the database.
		if(uid <=0) {
			return EMPTY_VECTOR;
		}
		String key = this.getCacheKey(uid);
		SortedObjectVector<ListStatusVectorItem> vector = this.listStatusCache.get(key);
		if(vector == null) {
			vector = this.getListStatusVectorFromDB(uid);
			if(vector!=null) {
				// The database result is cached even when it is empty, so the next read for this
				// user is served from the cache.
				this.listStatusCache.set(key, vector);
			} else {
				ApiLogger.warn("getUserGroupStatusVector(), vector is empty, uid:"+uid);
			}
		}
		return vector;
	}

	@Override
	public int getGroupStatusCount(long uid) {
		return this.listStatusDao.getTotalListStatusCount(uid);
	}


	@Override
	public void addStatus(long uid, Status status) {
		if(!updateDB) {
			ApiLogger.warn("ListStatusService.addStatus updateDb false, Status:"+status);
			return;
		} 
		// The counter is updated only after the timeline save succeeds; a failed save leaves both
		// unchanged.
		boolean success = this.listStatusDao.saveTimeline(uid, status);
		if(!success) {
			ApiLogger.warn("addStatus failed, uid:"+uid+", status:"+status);
			return;
		}
		this.listStatusDao.updateTimelineSI(uid, status.created_at, 1);
	}

	@Override
	public void deleteStatus(long uid, Status status) {
		if(!updateDB) {
			ApiLogger.warn("ListStatusService.addStatus updateDb false, Status:"+status);
			return;
		} 
		boolean success = this.listStatusDao.deleteTimeline(uid, status);
		if(!success) {
			ApiLogger.warn("deleteStatus failed, uid:"+uid+", status:"+status);
			return;
		}
		// The -1 undoes the +1 that addStatus applied for the same creation time.
		this.listStatusDao.updateTimelineSI(uid, status.created_at, -1);
	}

	/**
	 * Copies four fields into a cache item; it reads status.author.id, so a status without an
	 * author throws a NullPointerException.
	 */
	public ListStatusVectorItem toGroupStatusFlag(Status status) {
		ListStatusVectorItem item = new ListStatusVectorItem();
		item.list_id = status.list_id;
		item.s_uid = status.author.id; 
		item.flag = status.flag;
		item.status_id = status.id;
		return item;
	}

	@Override
	public void casAddStatusCache(long uid, Status status) {
		if(!updateMC) {
			ApiLogger.warn("ListStatusService.addStatusCache updateMc false, Status:"+status);
			return;
		} 
		int tryTime = 0;
		boolean success = false;
		String key = this.getCacheKey(uid);
		ListStatusVectorItem item = toGroupStatusFlag(status);
		SortedObjectVector<ListStatusVectorItem> vector = null;
		// The vector from value.getValue() is changed by add, and value is then passed to cas
		// without a setValue call.
		while (!success && tryTime++ < Constants.CAS_TIME) {
			CasValue<SortedObjectVector<ListStatusVectorItem>> value = this.listStatusCache.getCas(key);
			if (value != null) {
				vector = value.getValue();
				if (vector != null && vector.add(item)) {
					// A false cas means the entry changed after getCas; the loop re-reads it and
					// tries again until CAS_TIME attempts are used.
					success = this.listStatusCache.cas(key, value);
				} else {
					success = true;
				}
			} else {
				success = true;
			}
		}
		if(!success) {
			if(vector!=null) {
				// The fallback set writes the last patched vector without a version check.
				this.listStatusCache.set(key, vector);
			}	
			ApiLogger.warn("casAddStatusCache failed!");
		}
	}

	/**
	 * Same loop as casAddStatusCache, with delete in place of add.
	 */
	@Override
	public void casDelStatusCache(long uid, Status status) {
		if(!updateMC) {
			ApiLogger.warn("ListStatusService.addStatusCache updateMc false, Status:"+status);
			return;
		} 
		int tryTime = 0;
		boolean success = false;
		String key = this.getCacheKey(uid);
		ListStatusVectorItem item = toGroupStatusFlag(status);
		SortedObjectVector<ListStatusVectorItem> vector = null;
		while (!success && tryTime++ < Constants.CAS_TIME) {
			CasValue<SortedObjectVector<ListStatusVectorItem>> value = this.listStatusCache.getCas(key);
			if (value != null) {
				vector = value.getValue();
				if (vector != null && vector.delete(item)) {
					success = this.listStatusCache.cas(key, value);
				} else {
					success = true;
				}
			} else {
				success = true;
			}
		}
		if(!success) {
			if(vector!=null) {
				this.listStatusCache.set(key, vector);
			}	
			ApiLogger.warn("casDeleteStatusCache failed!");
		}
	}

	/**
	 * Plain pass-through to the DAO; the proxy reaches it through the meta service, which inherits
	 * it.
	 */
	@Override
	public List<ListStatusVectorItem> getListStatusTimelineFromDB(long uid,
			long sinceId, long maxId, int offset, int count) {
		return this.listStatusDao.getListStatusTimelineFromDB(uid, sinceId, maxId, offset, count);
	}

}

/*
 * Keeps each user's feed filters of two kinds, statuses (type 0) and apps (type 1), in three
 * stores: the DAO, an item cache holding a Date per app filter, and a vector cache holding one
 * long[][] per uid with status ids in slot 0 and app ids in slot 1. Writes with updateDb set call
 * the DAO first and update the caches only when that call does not return false. With updateDb
 * false, only the caches change. The two IsValid methods check a candidate id against the cached
 * vector and write nothing. Every read is served from the caches, none from the DAO.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.FeedFilterDao;
import cn.galvevio.api.data.dao.util.FeedFilterHelper;
import cn.galvevio.api.data.model.FeedFilter;
import cn.galvevio.api.data.service.FeedFilterService;
import cn.galvevio.api.data.storage.StorageProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public class FeedFilterServiceImpl implements FeedFilterService {
	
	private FeedFilterDao feedFilterDao;
	
	/**
	 * Holds one Date per filter under a key built from uid, type and object id. This class writes
	 * it only for app filters (type 1) and reads it in getAppFilters to fill each filter's ctime.
	 */
	private StorageProxy<Date> feedFilterItemStorageProxy;
	/**
	 * Holds one long[][] per uid, with status ids in slot 0 and app ids in slot 1; either slot may
	 * be null. The code here treats a vector of any length other than 2 as carrying only the
	 * status slot.
	 */
	private StorageProxy<long[][]> feedFilterVectorStorageProxy;
	
	public FeedFilterDao getFeedFilterDao() {
		return feedFilterDao;
	}

	public void setFeedFilterDao(FeedFilterDao feedFilterDao) {
		this.feedFilterDao = feedFilterDao;
	}

	/**
	 * Returns 0 when the vector cannot be read, -1 when the app slot already holds 100 ids, -2
	 * when appId is already there, and 1 otherwise.
	 */
	public int addAppFilterIsValid(long uid, long appId) {
		long[][] feedFilterVector = null;
		
		try {
			feedFilterVector = feedFilterVectorStorageProxy.get(FeedFilterHelper.getFeedFilterVectorKey(uid));
		} catch (Exception e) {
			ApiLogger.error("FeedFilter get vector error, uid:" + uid, e);
			return 0;
		}
		
		// A missing vector, or one without exactly two slots, has no app list, so the add is
		// allowed.
		if (feedFilterVector != null && feedFilterVector.length == 2) {
			long[] appIds = feedFilterVector[1];
			if (ArrayUtils.isNotEmpty(appIds)) {
				// app过滤数量已经达到一个上限(100)
				if (appIds.length >= 100) {
					return -1;
				}
				// 不能重复添加
				for (long id : appIds) {
					if (id == appId) {
						return -2;
					}
				}
			}			
		}
		
		return 1;
	}
	
	/**
	 * Returns 0 if the DAO insert or the item cache write throws, and 1 otherwise. The new id is
	 * added to a freshly read vector, so it joins whatever list is cached at that moment.
	 */
	public int addAppFilter(long uid, long appId, Date date, boolean updateDb) {
		boolean toDBSuccess = true;
		if (updateDb) {
  		try {
  			toDBSuccess = feedFilterDao.insertFeedFilter(uid, (short) 1, appId, date);
  		} catch (Exception e) {
  			ApiLogger.error("FeedFilter insert error, uid:" + uid + ",type=1,appId=" + appId, e);
  			return 0;
  		}
		}
		
		// With updateDb false, toDBSuccess stays true and only the caches are written. An insert
		// that returns false skips both caches.
		if (toDBSuccess) {
  		// add to item cache
  		try {
  			String key = FeedFilterHelper.getFeedFilterItemKey(uid, (short) 1, appId);
  			feedFilterItemStorageProxy.set(key, date);
  		} catch (Exception e) {
  			ApiLogger.error("FeedFilter set item error, uid:" + uid + ",type=1,appId=" + appId, e);
  			return 0;
  		}
  		
  		// add to vector cache
  		long[][] feedFilterVector = getFeedFilterVectorIds(uid);
  		
  		if (feedFilterVector == null) {
  			// With no vector yet, a new one is started with a null status slot and appId as the
  			// only app: {null, {appId}}.
  			feedFilterVector = new long[2][];
  			long[] appIds = new long[1];
  			appIds[0] = appId;
  			feedFilterVector[1] = appIds;
  		} else if (feedFilterVector.length == 2) {
  			// Only a two-slot vector gets the app added; a vector of another length is written
  			// back unchanged.
  			long[] appIds = feedFilterVector[1];
  			appIds = FeedFilterHelper.arrayInsertFirst(appIds, appId);
  			feedFilterVector[1] = appIds;
  		}
  		
  		try {
  			// A failed vector write is only logged, and the method still returns 1 with the item
  			// cache already set.
  			feedFilterVectorStorageProxy.set(FeedFilterHelper.getFeedFilterVectorKey(uid), feedFilterVector);
  		} catch (Exception e) {
  			ApiLogger.error("FeedFilter set vector error, uid:" + uid + ",type=1,appId=" + appId, e);
  		}
		}
		
  	return 1;
	}

	/**
	 * Trims the status slot before writing. When it already holds 500 or more ids, the last one is
	 * removed and, with updateDb set, its DAO row is deleted. Returns 0 only if the insert throws.
	 */
	public int addStatusFilter(long uid, long statusId, Date date, boolean updateDb) {
		long needDeleteStatusId = 0;
		long[][] feedFilterVector = getFeedFilterVectorIds(uid);
		if (ArrayUtils.isNotEmpty(feedFilterVector)) {
  		long[] statusIds = feedFilterVector[0];
  		if (ArrayUtils.isNotEmpty(statusIds)) {
  			// status过滤数量已经达到一个上限(500)
  			if (statusIds.length >= 500) {
  				// Example: with 500 ids, statusIds[499] is remembered here for the DAO delete
  				// before the array is shortened.
  				needDeleteStatusId = statusIds[statusIds.length-1];
  				statusIds = FeedFilterHelper.arrayDeleteLast(statusIds);
  				feedFilterVector[0] = statusIds;
  			}
  		}
		}
		
		boolean toDBSuccess = true;
		if (updateDb) {
  		// delete from db
  		if (needDeleteStatusId > 0) {
  			// Zero means nothing was trimmed, so no DAO delete is made. A failed delete is only
  			// logged, and the insert still runs.
  			try {
  				feedFilterDao.deleteFeedFilter(uid, (short) 0, needDeleteStatusId);
  			} catch (Exception e) {
  				ApiLogger.error("FeedFilter delete from DB error, uid:" + uid + ",type=0,statusId=" + statusId, e);
  			}
  		}
  		
  		try {
  			toDBSuccess = feedFilterDao.insertFeedFilter(uid, (short) 0, statusId, date);
  		} catch (Exception e) {
  			ApiLogger.error("FeedFilter insert error, uid:" + uid + ",type=0,statusId=" + statusId, e);
  			return 0;
  		}
		}
		
		// Status filters get no item cache entry here. Only the vector, with its possibly trimmed
		// slot 0, is written.
		if (toDBSuccess) {
  		// add to vector cache
  		if (ArrayUtils.isEmpty(feedFilterVector)) {
  			feedFilterVector = new long[2][];
  			long[] statusIds = new long[1];
  			statusIds[0] = statusId;
  			feedFilterVector[0] = statusIds;
  		} else {
  			long[] statusIds = feedFilterVector[0];
  			statusIds = FeedFilterHelper.arrayInsertFirst(statusIds, statusId);
  			feedFilterVector[0] = statusIds;
  		}
  		
  		try {
  			feedFilterVectorStorageProxy.set(FeedFilterHelper.getFeedFilterVectorKey(uid), feedFilterVector);
  		} catch (Exception e) {
  			ApiLogger.error("FeedFilter set vector error, uid:" + uid + ",type=0,statusId=" + statusId, e);
  		}
		}
		
  	return 1;
	}

	/**
	 * A DAO exception is logged but leaves toDBSuccess true, so the caches are still cleared. Only
	 * an item cache failure returns 0.
	 */
	public int deleteStatusFilter(long uid, long statusId, boolean updateDb) {
		boolean toDBSuccess = true;
		if (updateDb) {
			try {
				toDBSuccess = feedFilterDao.deleteFeedFilter(uid, (short) 0, statusId);
			} catch (Exception e) {
				ApiLogger.error("FeedFilter delete from DB error, uid:" + uid + ",type=0,statusId=" + statusId, e);
			}
		}
		
		if (toDBSuccess) {
  		// delete from item cache
  		try {
  			String key = FeedFilterHelper.getFeedFilterItemKey(uid, (short) 0, statusId);
  			feedFilterItemStorageProxy.delete(key);
  		} catch (Exception e) {
  			ApiLogger.error("FeedFilter delete item error, uid:" + uid + ",type=0,statusId:" + statusId, e);
  			return 0;
  		}
  		
  		// delete from vector cache
  		long[][] feedFilterVector = getFeedFilterVectorIds(uid);
  		if (ArrayUtils.isNotEmpty(feedFilterVector)) {
  			long[] statusIds = feedFilterVector[0];
  			if (ArrayUtils.isNotEmpty(statusIds)) {
  				statusIds = FeedFilterHelper.arrayDelete(statusIds, statusId);
  				feedFilterVector[0] = statusIds;
  				
  				try {
  					feedFilterVectorStorageProxy.set(FeedFilterHelper.getFeedFilterVectorKey(uid), feedFilterVector);
  				} catch (Exception e) {
  					ApiLogger.error("FeedFilter set vector error, uid:" + uid + ",type=0,statusId:" + statusId, e);
  				}
  			}
  		}
		}
		
  	return 1;
	}
	
	/**
	 * Clears only the status slot and keeps the app slot. A read that returns no vector leaves
	 * the vector cache as it is.
	 */
	public boolean deleteAllStatusFilters(long uid, boolean updateDb) {
		boolean toDBSuccess = true;
		if (updateDb) {
			try {
				toDBSuccess = feedFilterDao.deleteFeedFilter(uid, (short) 0);
			} catch (Exception e) {
				ApiLogger.error("FeedFilter batch delete from DB error, uid:" + uid, e);
				return false;
			}
		}
		
		// A false DAO result skips the cache step but still returns true; only a thrown DAO
		// exception returns false.
		if (toDBSuccess) {
  		long[][] feedFilterVector = getFeedFilterVectorIds(uid);
  		if (ArrayUtils.isEmpty(feedFilterVector)) {
  			return true;
  		}
  		// Nulling slot 0 rather than removing it keeps the app ids at index 1, where every app
  		// lookup here expects them.
  		feedFilterVector[0] = null;
  		try {
  			feedFilterVectorStorageProxy.set(FeedFilterHelper.getFeedFilterVectorKey(uid), feedFilterVector);
  		} catch (Exception e) {
  			ApiLogger.error("FeedFilter set vector error, uid:" + uid, e);
  		}
		}
  	
		return true;
	}

	/**
	 * Mirrors deleteStatusFilter for type 1 and slot 1. A DAO exception is only logged, an item
	 * cache failure returns 0, and the vector is rewritten only when its app slot had ids.
	 */
	public int deleteAppFilter(long uid, long appId, boolean updateDb) {
		boolean toDBSuccess = true;
		if (updateDb) {
			try {
				toDBSuccess = feedFilterDao.deleteFeedFilter(uid, (short) 1, appId);
			} catch (Exception e) {
				ApiLogger.error("FeedFilter delete from DB error, uid:" + uid + ",type=1,appId=" + appId, e);
			}
		}
		
		if (toDBSuccess) {
  		// delete from item cache
  		try {
  			String key = FeedFilterHelper.getFeedFilterItemKey(uid, (short) 1, appId);
  			feedFilterItemStorageProxy.delete(key);
  		} catch (Exception e) {
  			ApiLogger.error("FeedFilter delete item error, uid:" + uid + ",type=1,appId:" + appId, e);
  			return 0;
  		}
  		
  		// delete from vector cache
  		long[][] feedFilterVector = getFeedFilterVectorIds(uid);
  		if (ArrayUtils.isNotEmpty(feedFilterVector)) {
  			long[] appIds = feedFilterVector[1];
  			if (ArrayUtils.isNotEmpty(appIds)) {
  				appIds = FeedFilterHelper.arrayDelete(appIds, appId);
  				feedFilterVector[1] = appIds;
  				try {
  					feedFilterVectorStorageProxy.set(FeedFilterHelper.getFeedFilterVectorKey(uid), feedFilterVector);
  				} catch (Exception e) {
  					ApiLogger.error("FeedFilter set vector error, uid:" + uid + ",type=1,appId:" + appId, e);
  				}
  			}
  		}
		}
		
  	return 1;
	}

	/**
	 * Clears only the app slot. A missing vector, or one without an app slot, is left as it is.
	 */
	public boolean deleteAllAppFilters(long uid, boolean updateDb) {
		boolean toDBSuccess = true;
		if (updateDb) {
			try {
				toDBSuccess = feedFilterDao.deleteFeedFilter(uid, (short) 1);
			} catch (Exception e) {
				ApiLogger.error("FeedFilter batch delete from DB error, uid:" + uid, e);
				return false;
			}
		}
		
		if (toDBSuccess) {
  		long[][] feedFilterVector = getFeedFilterVectorIds(uid);
  		// A null vector and a one-slot vector both lack index 1, and writing slot 1 there would
  		// throw, so both return true untouched.
  		if (feedFilterVector == null || feedFilterVector.length < 2) {
  			return true;
  		}
  		feedFilterVector[1] = null;
  		try {
  			feedFilterVectorStorageProxy.set(FeedFilterHelper.getFeedFilterVectorKey(uid), feedFilterVector);
  		} catch (Exception e) {
  			ApiLogger.error("FeedFilter set vector error, uid:" + uid, e);
  		}
		}
		
		return true;
	}
	
	/**
	 * Never returns null; a failed read or a missing app slot gives an empty list. The filters
	 * keep the order of the app slot, each carrying its item cache Date as ctime.
	 */
	public List<FeedFilter> getAppFilters(long uid) {
		long[][] feedFilterVector = null;
		List<FeedFilter> apps = new ArrayList<FeedFilter>();
		
		try {
			feedFilterVector = feedFilterVectorStorageProxy.get(FeedFilterHelper.getFeedFilterVectorKey(uid));
		} catch (Exception e) {
			ApiLogger.error("FeedFilter get vector error, uid:" + uid, e);
		}
		
		if (ArrayUtils.isNotEmpty(feedFilterVector) && feedFilterVector.length == 2) {
			long[] appIds = feedFilterVector[1];
			if (ArrayUtils.isNotEmpty(appIds)) {
				String[] keys = new String[appIds.length];
				for (int i=0; i<appIds.length; i++) {
					String key = FeedFilterHelper.getFeedFilterItemKey(uid, (short) 1, appIds[i]);
					keys[i] = key;
				}
				
				Map<String, Date> items = feedFilterItemStorageProxy.getMulti(keys);
				// A null map is replaced by an empty one, which leaves ctime null for every app
				// instead of failing.
				if (items == null) {
					items = new HashMap<String, Date>();
				}
				
				FeedFilter ff = new FeedFilter();
				ff.setUid(uid);
				ff.setType((short) 1);
				for (int i=0; i<appIds.length; i++) {
					String key = keys[i];
					// Each entry is cloned from the template holding uid and type 1, then gets its
					// own id and time.
					FeedFilter cloned = ff.clone();
					cloned.setObjId(appIds[i]);
					cloned.setCtime(items.get(key));
					apps.add(cloned);
				}
			}			
		}
		
		return apps;
	}

	/**
	 * A failed read or a missing vector returns null. A vector whose slot 0 is null still reaches
	 * array2List with null.
	 */
	public List<Long> getStatusFilterIds(long uid) {
		long[][] feedFilterVector = null;
		
		try {
			feedFilterVector = feedFilterVectorStorageProxy.get(FeedFilterHelper.getFeedFilterVectorKey(uid));
		} catch (Exception e) {
			ApiLogger.error("FeedFilter get vector error, uid:" + uid, e);
		}
		
		if (ArrayUtils.isNotEmpty(feedFilterVector)) {
			long[] statusIds = feedFilterVector[0];
			return FeedFilterHelper.array2List(statusIds);
		}
		
		return null;
	}

	public boolean appHasFiltered(long uid, long appId) {
		long[][] feedFilterVector = null;
		try {
			feedFilterVector = feedFilterVectorStorageProxy.get(FeedFilterHelper.getFeedFilterVectorKey(uid));
			if (ArrayUtils.isNotEmpty(feedFilterVector) && feedFilterVector.length == 2) {
				long[] appIds = feedFilterVector[1];
				if (ArrayUtils.isNotEmpty(appIds)) {
					for (long id : appIds) {
						if (appId == id) return true;
					}
					return false;
				}
			}
		} catch (Exception e) {
			ApiLogger.error("FeedFilter get vector error, uid:" + uid, e);
		}
		return false;
	}
	
	public StorageProxy<Date> getFeedFilterItemStorageProxy() {
		return feedFilterItemStorageProxy;
	}

	public void setFeedFilterItemStorageProxy(StorageProxy<Date> feedFilterItemStorageProxy) {
		this.feedFilterItemStorageProxy = feedFilterItemStorageProxy;
	}

	public StorageProxy<long[][]> getFeedFilterVectorStorageProxy() {
		return feedFilterVectorStorageProxy;
	}

	public void setFeedFilterVectorStorageProxy(StorageProxy<long[][]> feedFilterVectorStorageProxy) {
		this.feedFilterVectorStorageProxy = feedFilterVectorStorageProxy;
	}

  /**
   * VECTOR：用户过滤心/应用id列表<br>是两维数组<br>
   * 第一维为过滤的微博ID的vector，n是long型的微博id
   * 第二维为过滤的来源的vector,n是long型的来源ID</br>
   * 全null的两维数组表示无过滤
   */
  @Override
  public long[][] getFeedFilterVectorIds(long uid) {
    // This read does not catch, so an exception from the vector proxy reaches the caller,
    // including the add and delete methods that call it outside their try blocks.
    String key = FeedFilterHelper.getFeedFilterVectorKey(uid);
    return feedFilterVectorStorageProxy.get(key);
  }

	/**
	 * Returns true when the status slot, or for a two-slot vector the app slot, holds an id. An
	 * empty vector, or one with both slots null, returns false.
	 */
	@Override
	public boolean hasFilters(long uid) {
		long[][] vector = this.getFeedFilterVectorIds(uid);
		if(ArrayUtils.isEmpty(vector)){
			return false;
		}
		long[] statusIds = null;
		long[] appIds = null;
		if(vector.length == 2){
			statusIds = vector[0];
			appIds = vector[1];
		}else{
			statusIds = vector[0];
		}
		
		return ArrayUtils.isNotEmpty(statusIds)||ArrayUtils.isNotEmpty(appIds);
	}

	/**
	 * There is no size cap here, unlike the app check, since addStatusFilter trims the slot
	 * itself. This returns 0 for a read error, -2 for a duplicate and 1 otherwise.
	 */
	@Override
	public int addStatusFilterIsValids(long uid, long statusId) {
		long[][] feedFilterVector = null;
		
		try {
			feedFilterVector = feedFilterVectorStorageProxy.get(FeedFilterHelper.getFeedFilterVectorKey(uid));
		} catch (Exception e) {
			ApiLogger.error("FeedFilter get vector error, uid:" + uid, e);
			return 0;
		}
		
		if (ArrayUtils.isNotEmpty(feedFilterVector)) {
			long[] statusIds = feedFilterVector[0];
			if (ArrayUtils.isNotEmpty(statusIds)) {
				// 不能重复添加
				for (Long id : statusIds) {
					// statusId is a primitive long, so the boxed id is unboxed and compared by
					// value.
					if (id == statusId) {
						return -2;
					}
				}
			}			
		}
		
		return 1;
	}
	/**
	 * 检查用户是否有应用来源过滤
	 * @param uid
	 * @return
	 */
	public boolean hasAppFilters(long uid){
		// The read is not wrapped in try, so proxy exceptions propagate. The result is true only
		// for a two-slot vector with a non-empty app slot.
		long[][] feedFilterVector = feedFilterVectorStorageProxy.get(FeedFilterHelper.getFeedFilterVectorKey(uid));
		if(ArrayUtils.isNotEmpty(feedFilterVector) && feedFilterVector.length==2 && ArrayUtils.isNotEmpty(feedFilterVector[1])){
			return true;
		}
		return false;
	}
}

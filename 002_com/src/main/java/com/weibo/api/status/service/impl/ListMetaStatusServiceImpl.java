/*
 * Keeps each user's group status vector in a memcached entry stored as serialized bytes, with each
 * item filled from status content fetched in one batch before it is written. On a cache miss,
 * reads fall back to the database loader inherited from the parent. They then enrich the rows
 * through convertMetaStatusList and write them through listMetaStatusCacheSet, which gives the
 * entry a separate expiry when some content was not found and a switch is open. Add and delete
 * patch the cached vector with a bounded compare-and-set loop. GroupMetaWrapper carries the
 * enriched list and the content-missing flag between these steps.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.collection.SortedObjectVector;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.Constants;
import cn.galvevio.api.data.model.ListStatusVectorItem;
import cn.galvevio.api.data.storage.StorageAble;
import cn.galvevio.api.data.storage.cache.MemCacheStorage;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.data.status.service.StatusContentService;
import com.weibo.api.data.status.util.GroupMetaItemPBUtil;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListMetaStatusServiceImpl extends ListStatusServiceImpl {

	protected StatusContentService statusContentService;

	protected MemCacheStorage<byte[]> listMetaStatusCache;

	public StatusContentService getStatusContentService() {
		return statusContentService;
	}

	public void setStatusContentService(StatusContentService statusContentService) {
		this.statusContentService = statusContentService;
	}

	public MemCacheStorage<byte[]> getListMetaStatusCache() {
		return listMetaStatusCache;
	}

	public void setListMetaStatusCache(MemCacheStorage<byte[]> listMetaStatusCache) {
		this.listMetaStatusCache = listMetaStatusCache;
	}

	@Override
	public String getCacheKey(long uid) {
		// Uses the user_metagroup_status_vector type instead of the parent's
		// user_group_status_vector, so the meta cache and the plain cache keep their entries under
		// separate keys.
		return StorageAble.getCacheKey(uid, StorageAble.Type.user_metagroup_status_vector);
	}

	@Override
	public SortedObjectVector<ListStatusVectorItem> getUserGroupStatusVector(long uid) {
		if(uid <=0) {
			return EMPTY_VECTOR;
		}
		String key = this.getCacheKey(uid);
		// A null result, however it arises, is treated as a miss and sends the read to the
		// database.
		SortedObjectVector<ListStatusVectorItem> vector = GroupMetaItemPBUtil.metaStatusVectorFromByteArray(this.listMetaStatusCache.get(key));
		if(vector == null) {
			vector = this.getListStatusVectorFromDB(uid);
			if(vector!=null) {
				GroupMetaWrapper groupMetaWrapper = convertMetaStatusList(vector);
 				// The enriched copy is cached even when some content was missing; the flag only
 				// decides which expiry listMetaStatusCacheSet uses.
 				this.listMetaStatusCacheSet(this.listMetaStatusCache, key, GroupMetaItemPBUtil.metaStatusVectorToByteArray(groupMetaWrapper), groupMetaWrapper.iscontentMissed);
				// When the database returned rows, the returned vector is rebuilt from the
				// enriched list, so the caller sees the same items that were cached; otherwise the
				// database vector is returned as is.
				if (vector.getLen() > 0
						&& groupMetaWrapper.getMetaList().size() > 0) {
					ListStatusVectorItem[] listStatusVectorItem = new ListStatusVectorItem[groupMetaWrapper.getMetaList().size()];
					vector = new SortedObjectVector<ListStatusVectorItem>(
							groupMetaWrapper.getMetaList().toArray(
									listStatusVectorItem));
				}
			} else {
				// A null from the loader becomes the shared EMPTY_VECTOR and nothing is cached, so
				// the next call goes to the database again.
				vector = EMPTY_VECTOR;
				ApiLogger.warn("getUserGroupStatusVector(), vector is empty, uid:"+uid);
			}
		}
		return vector;
	}

	@Override
	public void casAddStatusCache(long uid, Status status) {
		if(!this.isUpdateMC()) {
			ApiLogger.warn("ListStatusService.addStatusCache updateMc false, Status:"+status);
			return;
		} 
		int tryTime = 0;
		boolean success = false;
		String key = this.getCacheKey(uid);
		// The item is built by the meta util rather than the parent's toGroupStatusFlag, so it has
		// the same form as the items stored in this cache.
		ListStatusVectorItem item = GroupMetaItemPBUtil.statusToListMetaStatusVectorItem(status);
		SortedObjectVector<ListStatusVectorItem> vector = null;
		// Runs at most Constants.CAS_TIME attempts: because tryTime is post-incremented, a limit
		// of 3 allows attempts at tryTime 0, 1 and 2.
		while (!success && tryTime++ < Constants.CAS_TIME) {
			CasValue<byte[]> value = this.listMetaStatusCache.getCas(key);
			// A missing key, a value that does not parse, or an add that reports no change all end
			// the loop as done without writing anything.
			if (value != null) {
				vector = GroupMetaItemPBUtil.metaStatusVectorFromByteArray(value.getValue());
				if (vector != null && vector.add(item)) {
					value.setValue(GroupMetaItemPBUtil.metaStatusVectorToByteArray(vector));
					// The cas fails if another writer changed the entry after getCas; the loop
					// then re-reads the entry and applies the add again.
					success = this.listMetaStatusCache.cas(key, value);
				} else {
					success = true;
				}
			} else {
				success = true;
			}
		}
		// After every attempt has lost the race, the last patched vector is written with an
		// unconditional set so the change is still stored.
		if(!success) {
			if(vector!=null) {
				this.listMetaStatusCache.set(key, GroupMetaItemPBUtil.metaStatusVectorToByteArray(vector));
			}	
			ApiLogger.warn("casAddStatusCache failed!");
		}
	}

	/**
	 * Mirrors casAddStatusCache with delete in place of add. It has the same retry bound, treats a
	 * missing entry or a delete that changes nothing the same way, and uses the same fallback set.
	 */
	@Override
	public void casDelStatusCache(long uid, Status status) {
		if(!this.isUpdateMC()) {
			ApiLogger.warn("ListStatusService.addStatusCache updateMc false, Status:"+status);
			return;
		} 
		int tryTime = 0;
		boolean success = false;
		String key = this.getCacheKey(uid);
		ListStatusVectorItem item = GroupMetaItemPBUtil.statusToListMetaStatusVectorItem(status);
		SortedObjectVector<ListStatusVectorItem> vector = null;
		while (!success && tryTime++ < Constants.CAS_TIME) {
			CasValue<byte[]> value = this.listMetaStatusCache.getCas(key);
			if (value != null) {
				vector = GroupMetaItemPBUtil.metaStatusVectorFromByteArray(value.getValue());
				if (vector != null && vector.delete(item)) {
					value.setValue(GroupMetaItemPBUtil.metaStatusVectorToByteArray(vector));
					success = this.listMetaStatusCache.cas(key, value);
				} else {
					success = true;
				}
			} else {
				success = true;
			}
		}
		if(!success) {
			if(vector!=null) {
				this.listMetaStatusCache.set(key, GroupMetaItemPBUtil.metaStatusVectorToByteArray(vector));
			}	
			ApiLogger.warn("casDeleteStatusCache failed!");
		}
	}


	/**
	 * True only for a non-null, non-empty stored byte array; the proxy uses this to skip
	 * preloading users whose meta entry already exists.
	 */
	public boolean hasStatusCacheData(long uid) { 
		String key = this.getCacheKey(uid);
		byte[] data = this.listMetaStatusCache.get(key);
		return data != null && data.length > 0;
	}
	
	/**
	 * Overwrites the entry with an enriched copy of the given vector, skipping null items; a null
	 * vector writes nothing, while an empty one still writes the serialized empty wrapper.
	 */
	public void pushStatusCache(long uid, SortedObjectVector<ListStatusVectorItem> statuslist) {
		if(!this.isUpdateMC()) {
			ApiLogger.warn("ListStatusService.pushStatusCache updateMc false");
			return;
		} 
		if(statuslist == null) { 
			ApiLogger.warn("ListStatusService.pushStatusCache statuslist is empty");
			return;
		}
		List<ListStatusVectorItem> list = new ArrayList<ListStatusVectorItem>();
		for(ListStatusVectorItem item:statuslist.getItems()) {
			if(item!=null) {
				list.add(item);
			}
		}
 
		GroupMetaWrapper groupMetaWrapper = convertMetaStatusList(list);
		Boolean isContentMissing = groupMetaWrapper.iscontentMissed;

		String key = this.getCacheKey(uid);
		this.listMetaStatusCacheSet(this.listMetaStatusCache, key, GroupMetaItemPBUtil.metaStatusVectorToByteArray(groupMetaWrapper), isContentMissing);
	}

	/**
	 * Drops null slots from getItems so the list overload only sees real items.
	 */
	protected GroupMetaWrapper convertMetaStatusList(SortedObjectVector<ListStatusVectorItem> vector) {
		List<ListStatusVectorItem> list = new ArrayList<ListStatusVectorItem>();
		for (ListStatusVectorItem item : vector.getItems()) {
			if (item != null) {
				list.add(item);
			}
		}
		return convertMetaStatusList(list);
	}
 
	/**
	 * Fetches content for all ids in one statusContentService.gets call, then keeps list order.
	 * Example: for ids 11, 12 and 13, with the map holding 11 and 13, items 11 and 13 are rebuilt
	 * from content, 12 is kept raw, and the flag becomes true.
	 */
	protected GroupMetaWrapper convertMetaStatusList(List<ListStatusVectorItem> list) {
		if (list != null && list.size() > 0) {
			List<ListStatusVectorItem> metaList = new ArrayList<ListStatusVectorItem>(list.size());
			long[] ids = new long[list.size()];
			for (int i = 0; i < list.size(); i++) {
				ids[i] = list.get(i).status_id;
			}
			Map<Long, Status> statusMap = statusContentService.gets(ids);
			Boolean isContentMissing = false;
			List<Long> statusIds = new ArrayList<Long>();
			if (statusMap != null) {
				for (int i = 0; i < list.size(); i++) {
					if (statusMap.containsKey(list.get(i).status_id)) {
						metaList.add(GroupMetaItemPBUtil.buildListMetaStatusVectorItem(statusMap.get(list.get(i).status_id), list.get(i)));
					} else {
						isContentMissing = true;
						metaList.add(list.get(i));
					}
				}
				if (isContentMissing) {
					ApiLogger.warn("getUserGroupStatusVector() get statusContent error from statuscontentservice");
				}
			} else {
				// If the whole batch returns null, every item is kept as it is and the result is
				// marked as content-missing.
				isContentMissing = true;
				metaList.addAll(list);
				ApiLogger.warn("getUserGroupStatusVector() get empty statusContent from statuscontentservice ");
			}
			return new GroupMetaWrapper(metaList, isContentMissing);
		} else {
			// For a null or empty list, metaList is null rather than an empty list, and the flag
			// is false.
			return new GroupMetaWrapper(null, false);
		}
	}

	/**
	 * The switch is looked up on each call, so flipping it takes effect at runtime. With missing
	 * content and the switch open, the entry gets EXPTIME_META_VECTOR_CONTENT_MISSED; otherwise
	 * set is called without an expiry argument.
	 */
	public void listMetaStatusCacheSet(MemCacheStorage<byte[]> listMetaStatusCache, String key, byte[] value, Boolean isContentMissed) {
		Switcher dirtyCacheSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().getSwitcher("feature.status.cache.dirty");
		if (isContentMissed && dirtyCacheSwitcher.isOpen()) {
			listMetaStatusCache.set(key, value, Constants.EXPTIME_META_VECTOR_CONTENT_MISSED);
			ApiLogger.warn("listMetaStatusCache  set dirty value. key:" + key + ", expire: + " + Constants.EXPTIME_META_VECTOR_CONTENT_MISSED.getTime());
		} else {
			listMetaStatusCache.set(key, value);
		}
	}

	/**
	 * iscontentMissed is package-private and is read directly by getUserGroupStatusVector and
	 * pushStatusCache.
	 */
	public static class GroupMetaWrapper {
		boolean iscontentMissed;
		List<ListStatusVectorItem> metaList;

		public GroupMetaWrapper(List<ListStatusVectorItem> metaList,
								boolean iscontentMissed) {
			this.iscontentMissed = iscontentMissed;
			this.metaList = metaList;
		}

		public boolean isIscontentMissed() {
			return iscontentMissed;
		}

		public void setIscontentMissed(boolean iscontentMissed) {
			this.iscontentMissed = iscontentMissed;
		}

		public List<ListStatusVectorItem> getMetaList() {
			return metaList;
		}

		public void setMetaList(List<ListStatusVectorItem> metaList) {
			this.metaList = metaList;
		}
	}

}

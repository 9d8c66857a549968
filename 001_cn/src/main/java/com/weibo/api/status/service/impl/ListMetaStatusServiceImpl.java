/*
 * Serves a user's group timeline from a memcached entry holding items already merged with status
 * content, stored as byte arrays produced and read by GroupMetaItemPBUtil. On a read miss it loads
 * the raw items through the parent's DB query, enriches them with convertMetaStatusList, writes
 * the bytes through listMetaStatusCacheSet and returns the enriched items. The CAS add and delete
 * overrides edit the cached bytes by deserializing, changing and reserializing the vector, and
 * pushStatusCache rebuilds the entry from a supplied vector. Writes that go through
 * listMetaStatusCacheSet give an entry with missing content the content-missed expiry when the
 * dirty-cache switch is open.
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

/**
 * 接口ListStatusService的缓存和DB的实现
 *
 * 缓存中存放的是组装了微博正文的分组微博信息（以字节数组存储）。
 */
public class ListMetaStatusServiceImpl extends ListStatusServiceImpl {

	/**
	 * 获取微博正文
	 */
	protected StatusContentService statusContentService;

	/**
	 * 分组微博信息的缓存，以字节数组存储
	 */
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
	public void setListMetaStatusCache(
			MemCacheStorage<byte[]> listMetaStatusCache) {
		this.listMetaStatusCache = listMetaStatusCache;
	}
	/**
	 * Every cache method in this class builds its key here, so they all address
	 * user_metagroup_status_vector entries rather than the parent's user_group_status_vector key
	 * type.
	 */
	@Override
	public String getCacheKey(long uid) {
		return StorageAble.getCacheKey(uid, StorageAble.Type.user_metagroup_status_vector);
	}

	/**
	 * 从MC，DB获取ListStatusVector的公共方法
	 */
	@Override
	public SortedObjectVector<ListStatusVectorItem> getUserGroupStatusVector(long uid) {
		// A non-positive uid skips both cache and DB and gets the shared empty vector.
		if (uid <= 0) {
			return EMPTY_VECTOR;
		}

		String key = getCacheKey(uid);

		/**
		 * 首先从MC中读取分组的信息
		 */
		SortedObjectVector<ListStatusVectorItem> vector = GroupMetaItemPBUtil.metaStatusVectorFromByteArray(listMetaStatusCache.get(key));

		// 只有MC中没有时，才读取DB。
		if (vector == null) {

			// vector是原始数据，即DB中微博的分组信息
			vector = getListStatusVectorFromDB(uid);

			// On a miss with a DB result, the raw vector is enriched and cached. It is replaced by
			// the enriched items only when both the raw vector and the enriched list are
			// non-empty. The getLen test runs first, so an empty DB result, whose wrapper has a
			// null metaList, is returned as the raw empty vector without touching that null list.
			if (null != vector) {

				// 写入缓存的对象是：组装后的分组微博信息（包括微博正文）
				GroupMetaWrapper groupMetaWrapper = convertMetaStatusList(vector);

				// The wrapper's flag picks the expiry: if any content was missing and the switch
				// is open, the entry gets the content-missed expiry instead of the default.
				listMetaStatusCacheSet(listMetaStatusCache, key, GroupMetaItemPBUtil.metaStatusVectorToByteArray(groupMetaWrapper), groupMetaWrapper.iscontentMissed);

				// 有分组微博时，返回组装后的数据
				if(vector.getLen() > 0 && groupMetaWrapper.getMetaList().size() > 0)
				{
					// 将list转换为数组
					ListStatusVectorItem[] listStatusVectorItem = new ListStatusVectorItem[groupMetaWrapper.getMetaList().size()];

					// 返回组装了的的数据
					vector = new SortedObjectVector<ListStatusVectorItem>(groupMetaWrapper.getMetaList().toArray(listStatusVectorItem));
				}

			} else {
				// 至少返回一个空的 vector
				vector = EMPTY_VECTOR;
				// Reached only when getListStatusVectorFromDB yields null; nothing is cached, so
				// the next call queries the DB again.
				ApiLogger.warn("getUserGroupStatusVector(), vector is empty, uid:" + uid );
			}
		}

		// A cache hit returns the deserialized bytes as stored, which can include items kept
		// without content when they were cached.
		return vector;
	}

	/**
	 * The loop body runs at most Constants.CAS_TIME times because tryTime is compared before it is
	 * incremented. The item is built by GroupMetaItemPBUtil, not by the parent's
	 * toGroupStatusFlag.
	 */
	@Override
	public void casAddStatusCache(long uid, Status status) {
		if (!this.isUpdateMC()) {
			ApiLogger.warn("ListStatusService.addStatusCache updateMc false, Status:" + status);
			return;
		}

		int tryTime = 0;
		boolean success = false;

		String key = getCacheKey(uid);
		ListStatusVectorItem item = GroupMetaItemPBUtil.statusToListMetaStatusVectorItem(status);

		SortedObjectVector<ListStatusVectorItem> vector = null;
		while (!success && tryTime++ < Constants.CAS_TIME) {
			CasValue<byte[]> value = listMetaStatusCache.getCas(key);
			// A missing entry, bytes that deserialize to null, or an add returning false all end
			// the loop as success without writing; only a failed cas leads to another round with a
			// fresh getCas.
			if (value != null) {

				vector = GroupMetaItemPBUtil.metaStatusVectorFromByteArray(value.getValue());

				if (vector != null && vector.add(item)) {
					// The CasValue holds bytes, so the changed vector must be reserialized into it
					// before cas; changing the vector alone would leave the stored value
					// untouched.
					value.setValue(GroupMetaItemPBUtil.metaStatusVectorToByteArray(vector));
					success = listMetaStatusCache.cas(key, value);
				} else {
					success = true;
				}

			} else {
				success = true;
			}
		}

		// When every round fails, the last modified vector is written with a plain set, replacing
		// whatever value won the race; this write does not go through listMetaStatusCacheSet and
		// its expiry rule.
		if (!success) {
			if (vector != null) {
				listMetaStatusCache.set(key, GroupMetaItemPBUtil.metaStatusVectorToByteArray(vector));
			}
			ApiLogger.warn("casAddStatusCache failed!");
		}
	}

	/**
	 * Same bounded CAS loop as casAddStatusCache, but removing the item; a false return from
	 * delete ends the loop without a write.
	 */
	@Override
	public void casDelStatusCache(long uid, Status status) {
		if (!this.isUpdateMC()) {
			ApiLogger.warn("ListStatusService.addStatusCache updateMc false, Status:" + status);
			return;
		}

		int tryTime = 0;
		boolean success = false;

		String key = getCacheKey(uid);
		ListStatusVectorItem item = GroupMetaItemPBUtil.statusToListMetaStatusVectorItem(status);

		SortedObjectVector<ListStatusVectorItem> vector = null;
		while (!success && tryTime++ < Constants.CAS_TIME) {
			CasValue<byte[]> value = listMetaStatusCache.getCas(key);
			if (value != null) {

				vector = GroupMetaItemPBUtil.metaStatusVectorFromByteArray(value.getValue());

				if (vector != null && vector.delete(item)) {
					value.setValue(GroupMetaItemPBUtil.metaStatusVectorToByteArray(vector));
					success = listMetaStatusCache.cas(key, value);
				} else {
					success = true;
				}

			} else {
				success = true;
			}
		}

		if (!success) {
			if (vector != null) {
				listMetaStatusCache.set(key, GroupMetaItemPBUtil.metaStatusVectorToByteArray(vector));
			}
			ApiLogger.warn("casDeleteStatusCache failed!");
		}
	}

	/**
	 * True only for a non-null, non-empty byte array; the bytes are not deserialized, so
	 * unreadable data still counts as present.
	 */
	public boolean hasStatusCacheData(long uid) {
		String key = getCacheKey(uid);
		byte[] data = listMetaStatusCache.get(key);
		return ((data != null) && (data.length > 0));
	}

	/**
	 * Overwrites the cached entry from the given vector after dropping null slots and enriching
	 * with status content; unlike the CAS methods it does not read the current entry first.
	 */
	public void pushStatusCache(long uid, SortedObjectVector<ListStatusVectorItem> vector) {
		if (!this.isUpdateMC()) {
			ApiLogger.warn("ListStatusService.pushStatusCache updateMc false");
			return;
		}

		if (vector == null) {
			ApiLogger.warn("ListStatusService.pushStatusCache statuslist is empty");
			return;
		}

		List<ListStatusVectorItem> list = new ArrayList<ListStatusVectorItem>();
		for (ListStatusVectorItem item : vector.getItems()) {
			if (item != null) {
				list.add(item);
			}
		}

		GroupMetaWrapper groupMetaWrapper = convertMetaStatusList(list);
		Boolean isContentMissing = groupMetaWrapper.iscontentMissed;


		String key = getCacheKey(uid);

		listMetaStatusCacheSet(listMetaStatusCache, key, GroupMetaItemPBUtil.metaStatusVectorToByteArray(groupMetaWrapper), isContentMissing);
	}

	/**
	 * 获取微博正文里 的数据，组装完整的分组微博信息，
	 * 当无分组数据时，则返回metaList为null的结果
	 */
	protected GroupMetaWrapper convertMetaStatusList(SortedObjectVector<ListStatusVectorItem> vector) {

	    // Null slots are dropped here because the List overload reads status_id from every element
	    // without a null check.
	    List<ListStatusVectorItem> list = new ArrayList<ListStatusVectorItem>();
	    for (ListStatusVectorItem item : vector.getItems()) {
	        if (item != null) {
	            list.add(item);
	        }
	    }
	    return convertMetaStatusList(list);
	}

	/**
	 * 获取微博正文里 的数据，组装完整的分组微博信息，
	 * 当无分组数据时，则返回metaList为null的结果
	 */
	protected GroupMetaWrapper convertMetaStatusList(List<ListStatusVectorItem> vector) {

		if(null != vector && vector.size()>0)
		{
			List<ListStatusVectorItem> metaList = new ArrayList<ListStatusVectorItem>(vector.size());
			// Ids are collected in item order so a single batch gets call fetches all contents.
			long[] statusIds = new long[vector.size()];

			for(int i = 0; i < vector.size(); i++) {

				statusIds[i] = vector.get(i).status_id;
			}

			Map<Long, Status> statuses = statusContentService.gets(statusIds);
			Boolean isContentMissing = false;
			List<Long> missList = new ArrayList<Long>();
			// If the lookup returns null, every item is kept as it is and the result is marked as
			// content-missing.
			if(null != statuses) {

				for(int i = 0; i < vector.size(); i++)
				{
					// Order and length are kept. For example, items 10, 11, 12 with contents found
					// only for 10 and 12 give [enriched 10, original 11, enriched 12] and
					// isContentMissing true. Duplicate ids each get their own enriched copy.
					if(statuses.containsKey(vector.get(i).status_id))
					{
						metaList.add(GroupMetaItemPBUtil.buildListMetaStatusVectorItem(statuses.get(vector.get(i).status_id), vector.get(i)));
					}
					else
					{ // 获取微博正文信息失败
						isContentMissing = true;
						// 没有正文的微博按原数据放入
						metaList.add(vector.get(i));
					}
				}

				if(isContentMissing) {

					ApiLogger.warn("getUserGroupStatusVector() get statusContent error from statuscontentservice");
				}
			} else {

				isContentMissing = true;
				metaList.addAll(vector);
				ApiLogger.warn("getUserGroupStatusVector() get empty statusContent from statuscontentservice ");
			}

			return new GroupMetaWrapper(metaList, isContentMissing);
		}
		else
		{ // 无分组数据时返回空结果
			return new GroupMetaWrapper(null, false);
		}
	}

	/**
	 * The feature.status.cache.dirty switch is looked up on every call, so a change to it applies
	 * from the next write. isContentMissed is unboxed, so a null argument would throw.
	 */
	public void listMetaStatusCacheSet(MemCacheStorage<byte[]> listMetaStatusCache, String key, byte[] value, Boolean isContentMissed) {

		Switcher dirtyCacheSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
		.getSwitcherManager().getSwitcher("feature.status.cache.dirty");

		if(isContentMissed && dirtyCacheSwitcher.isOpen()){
			listMetaStatusCache.set(key, value, Constants.EXPTIME_META_VECTOR_CONTENT_MISSED);
			ApiLogger.warn("listMetaStatusCache  set dirty value. key:" + key + ", expire: + " + Constants.EXPTIME_META_VECTOR_CONTENT_MISSED.getTime());
		} else{
			listMetaStatusCache.set(key, value);
		}
	}

	/**
	 * Result of convertMetaStatusList. metaList is null when there were no input items, otherwise
	 * it has the input's length. iscontentMissed is read directly as a field by this class to
	 * choose the cache expiry.
	 */
	public static class GroupMetaWrapper
	{
		boolean iscontentMissed;
		List<ListStatusVectorItem> metaList;

		public GroupMetaWrapper(List<ListStatusVectorItem> metaList, boolean iscontentMissed) {
			super();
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

/*
 * Caches two per-user values in separate memcache stores: the last read id under uid + ".frc", and
 * a list of unread IdObj entries under uid + ".furc". Unread lists are capped at MAX_UNREAD_SIZE
 * both when written and when read. A missing entry comes back as an empty list or as -1.
 */
package com.weibo.api.data.status.service.impl;

import cn.galvevio.api.data.storage.cache.MemCacheStorage;

import com.weibo.api.data.status.model.IdObj;
import com.weibo.api.data.status.service.FeedReadService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class FeedReadServiceImpl implements FeedReadService {
	
	//后端保留未读数据最大条数
	private static final int MAX_UNREAD_SIZE = 30;
	
	private MemCacheStorage<Long> feedReadCache;
	
	private MemCacheStorage<List<IdObj>> feedUnreadCache;
	
	private static final String FEED_READ_CACHE_KEY_SUFFIX  = ".frc";
	
	private static final String FEED_UNREAD_CACHE_KEY_SUFFIX = ".furc";

	/**
	 * 已读缓存key
	 */
	public String getFeedReadCacheKey(long uid) {
		return uid + FEED_READ_CACHE_KEY_SUFFIX;
	}
	
	/**
	 * 获取未读缓存Key
	 * 
	 * @param uid 用户ID
	 */
	public String getFeedUnreadCacheKey(long uid) {
		return uid + FEED_UNREAD_CACHE_KEY_SUFFIX;
	}

	@Override
	public List<IdObj> getFeedUnreadIds(long uid) {
		String key = getFeedUnreadCacheKey(uid);
		List<IdObj> ids = feedUnreadCache.get(key);
		if (ids == null) {
			// A cache miss yields a new empty list, so callers never get null.
			return new ArrayList<IdObj>(0);
		}
		
		if(ids.size() > MAX_UNREAD_SIZE) {
			// Returns a subList view of the fetched list, not a copy, holding its first 30
			// entries.
			return ids.subList(0, MAX_UNREAD_SIZE);
		}
		
		return ids;
	}

	@Override
	public void setFeedUnreadIds(long uid, List<IdObj> unreadIds) {
		String key = getFeedUnreadCacheKey(uid);
		List<IdObj> temp = unreadIds;
		// A list of 45 ids is stored as a new list of its first 30. A null, empty or shorter list
		// is stored as given.
		if(CollectionUtils.isNotEmpty(temp) && temp.size() > MAX_UNREAD_SIZE) {
			temp = new ArrayList<IdObj>(MAX_UNREAD_SIZE);
			temp.addAll(unreadIds.subList(0, MAX_UNREAD_SIZE));
		}
		feedUnreadCache.set(key, temp);
	}
	

	@Override
	public long getLastReadId(long uid) {
		String key = getFeedReadCacheKey(uid);
		Long value = feedReadCache.get(key);
		// -1 means no id is cached for this user.
		if(value == null) return -1L;
		return value;
	}

	@Override
	public void setLastReadId(long uid, long id) {
		String key = getFeedReadCacheKey(uid);
		feedReadCache.set(key, id);
	}

	

	public MemCacheStorage<Long> getFeedReadCache() {
		return feedReadCache;
	}

	public void setFeedReadCache(MemCacheStorage<Long> feedReadCache) {
		this.feedReadCache = feedReadCache;
	}

	public MemCacheStorage<List<IdObj>> getFeedUnreadCache() {
		return feedUnreadCache;
	}

	public void setFeedUnreadCache(MemCacheStorage<List<IdObj>> feedUnreadCache) {
		this.feedUnreadCache = feedUnreadCache;
	}
	

}

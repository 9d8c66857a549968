/*
 * Supplies the two hooks of AbstractFeedCacheService. The ATT sort mode uses attCache with a uid +
 * ".ack" key, and every other mode, null included, uses feedCache with a uid + ".fck" key.
 */
package com.weibo.api.data.status.service.impl;

import cn.galvevio.api.data.storage.cache.MemCacheStorage;

import com.weibo.api.data.status.model.SortMode;
import com.weibo.api.data.status.service.AbstractFeedCacheService;

public class FeedCacheServiceImpl extends AbstractFeedCacheService {
	
	private MemCacheStorage<byte[]> feedCache;
	
	private MemCacheStorage<byte[]> attCache;
	
	private static final String FEED_CACHE_KEY = ".fck";
	
	private static final String ATT_CACHE_KEY = ".ack";
	
	@Override
	protected String getCacheKey(long uid, SortMode mode) {
		// For uid 123, ATT mode gives "123.ack" and FEED mode gives "123.fck".
		return mode == SortMode.ATT ? uid + ATT_CACHE_KEY : uid + FEED_CACHE_KEY;
	}

	@Override
	protected MemCacheStorage<byte[]> getCacheClient(SortMode mode) {
		return mode == SortMode.ATT ? attCache : feedCache;
	}

	public MemCacheStorage<byte[]> getFeedCache() {
		return feedCache;
	}

	public void setFeedCache(MemCacheStorage<byte[]> feedCache) {
		this.feedCache = feedCache;
	}

	public MemCacheStorage<byte[]> getAttCache() {
		return attCache;
	}

	public void setAttCache(MemCacheStorage<byte[]> attCache) {
		this.attCache = attCache;
	}

}

/*
 * String page cache with key get and set with expiry, plus clearing by uid timeline, by a list of
 * mention ids, or by uid and storage type.
 */
package com.weibo.api.status.service;

import cn.galvevio.api.data.storage.StorageAble;

import java.util.Date;
import java.util.List;

public interface PageCacheService {
	public void clearPageCacheForUserTimeline(long uid);

	public void clearPageCacheForStatusMentions(List<Long> st);

	public void deletePageCache(long uid, StorageAble.Type type);

	public String get(String key);

	public void set(String key, String value, Date expiration);

}

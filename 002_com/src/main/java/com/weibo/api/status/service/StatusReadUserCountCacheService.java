/*
 * Read marks per uid: record reads, query them, or record and get the result in one call.
 */
package com.weibo.api.status.service;

import java.util.Map;

public interface StatusReadUserCountCacheService {
	
	void reads(long uid, long[] statusIds);
	
	Map<Long, Integer> isReaded(long uid, long[] statusIds);

	Map<Long, Integer> readsWithGet(long uid, long[] statusIds);
}

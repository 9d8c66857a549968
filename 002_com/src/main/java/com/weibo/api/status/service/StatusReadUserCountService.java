/*
 * Records and queries reads of statuses by uid, both returning an Integer per status id.
 */
package com.weibo.api.status.service;

import java.util.Map;

public interface StatusReadUserCountService {
	
	Map<Long, Integer> reads(long uid, long[] statusIds);
	
	Map<Long, Integer> isReaded(long uid, long[] statusIds);
	
}

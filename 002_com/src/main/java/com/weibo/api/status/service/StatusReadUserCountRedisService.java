package com.weibo.api.status.service;

import java.util.Map;

/**
 * Redis backed read counts; reads returns a flag per status id.
 */
public interface StatusReadUserCountRedisService {
	
	Map<Long, Integer> reads(long uid, long[] statusIds);
	
	Map<Long, Integer> isReaded(long uid, long[] statusIds);
	
	void writeUserCountRecordResource(long uid, long[] statusIds);
}

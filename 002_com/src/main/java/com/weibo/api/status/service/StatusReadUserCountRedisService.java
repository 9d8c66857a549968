package com.weibo.api.status.service;

import java.util.Map;

/**
 * Redis backed read counts; reads returns per status id how many times the reader had read it (up to 3).
 */
public interface StatusReadUserCountRedisService {
	
	Map<Long, Integer> reads(long uid, long[] statusIds);
	
	Map<Long, Integer> isReaded(long uid, long[] statusIds);
	
	void writeUserCountRecordResource(long uid, long[] statusIds);
}

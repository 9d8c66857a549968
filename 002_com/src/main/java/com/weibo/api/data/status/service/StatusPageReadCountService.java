/*
 * Declares per-status page read counts: single and batch gets, a setter, and owner-aware batch
 * reads.
 */
package com.weibo.api.data.status.service;

import java.util.Map;

public interface StatusPageReadCountService {
	
	public Map<Long, Integer> reads(long[] sids, long[] owner_uids);
	
	public int get(long sid);
	
	public Map<Long, Integer> gets(long[] sids);
	
	public boolean set(long sid, int value);

}

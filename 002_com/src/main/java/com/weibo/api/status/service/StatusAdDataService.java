/*
 * Ad status data keyed by uid and status id: add, delete, per-user count and id list, existence
 * checks returning a Set of ids with or without a uid, and batch reads as objects or JSON.
 */
package com.weibo.api.status.service;

import com.weibo.api.data.status.model.AdStatusData;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface StatusAdDataService {
	
	boolean addAdStatus(AdStatusData data, long uid);
	
	Set<Long> exists(long uid, long[] ids);
	
	Set<Long> exists(long[] ids);
	
	long getUserAdStatusCount(long uid);
	
	boolean deleteAdStatus(long uid, long id);
	
	List<Long> getUserAdStatusList(long uid);
	
	Map<Long, AdStatusData> getStatusesAdData(long[] ids);
	
	String getStatusesAdDataJson(long uid, long[] ids);
}

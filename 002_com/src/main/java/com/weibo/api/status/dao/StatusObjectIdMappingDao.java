/*
 * Stores and returns a list of strings kept under a mid and user id pair.
 */
package com.weibo.api.status.dao;

import java.util.List;

public interface StatusObjectIdMappingDao {

	public boolean add(long mid,String userId,List<String> objectId);
	public List<String> get(long mid, String userId);
	
}

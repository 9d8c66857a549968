/*
 * Maps an object id to a list of status id strings, written and read whole.
 */
package com.weibo.api.status.service;

import java.util.List;

public interface StatusObjectIdMappingService {
	
	boolean addObjectIdList(long objectId, List<String> statusIds);
	
	List<String> getObjectIdList(long objectId);
}

/*
 * Keeps the id and mid mapping in both directions, plus a source and a flag per id. updateMid and
 * updateId write one direction each. saveMid and deleteMid take both keys.
 */
package com.weibo.api.status.service;

import cn.galvevio.api.Status;

import java.util.Map;

/*
 * id与mid映射、status基础信息存储、服务层接口
 *
 */
public interface IdMappingService {
	
	void updateMid(long id, String mid);
	
	void updateId(String mid, long id);
	
	void updateSource(long id, int source);
	
	void updateFlag(long id, long flag);
		
	boolean saveStatusBase(Status status);

	boolean saveMid(String mid, long id);

	boolean deleteBase(long id);

	boolean deleteMid(String mid, long id);

	int getSourceIdById(long id);

	long getFlag(long id);

	/**
	 * Batch lookup keyed by String, returning String values.
	 */
	Map<String, String> getMulti(String[] oidArray);
	
}

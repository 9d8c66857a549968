package com.weibo.api.data.status.service;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.collection.SortedObjectVector;

import com.weibo.api.data.status.model.SGroupStatusVectorItem;

/**
 * 
 * 超级群组微博服务，只处理微博更新逻辑（添加，删除，更新），只处理超级群组相关部分。
 * 1，群组微博向量管理，群组微博向量和群下数据的并发处理(添加、更新、删除）
 * 2，更新群组微博向量
 * 
 */
public interface SGroupStatusService {
	
	/**
	 * 添加微博缓存，同时刷新群组微博向量。
	 */
	boolean addStatusCache(Status status);
	
	/**
	 * 添加超级群组微博，微博正文、微博向量同时保存。
	 */
	boolean addStatus(Status status);
		
	/**
	 * 更新微博缓存
	 */
	boolean updateStatusCache(Status status);
	
	
	/**
	 * 更新微博，包括更新微博内容，数据库，微博向量。
	 * f = 0 只更新微博正文，不更新微博向量。
	 * f = 1 更新微博正文及微博向量。
	 */
	boolean updateStatus(Status status, byte f);
	
	
	/**
	 * 删除微博缓存
	 */
	boolean deleteStatusCache(Status status);
	
	/**
	 *  删除微博，只删除微博缓存，和向量，具体删除是异步进行
	 *  如果同步删除，调用修改微博向量。
	 */
	boolean deleteStatus(Status status);
	
	/**
	 * 从缓存中获取群组下微博id数组
	 */
	long[] getSGroupStatusIdsFromCache(long gid);
	
	/**
	 * 从数据库中获取群组下微博id数组
	 */
	long[] getSGroupStatusIdsFromDB(long gid, long sinceId, long maxId, int count);
	
	/**
	 * 获取包含群组微博id、时间和根微博id的内存向量
	 */
	SortedObjectVector<SGroupStatusVectorItem> getSGroupStatusVector(long gid);
	
	/**
	 * 获取所有群的微博向量（已经进行排序，排序规则按照最新微博时间）
	 */
	SGroupStatusVectorItem[] getSGroupStatusVectors(long[] group_ids);
}

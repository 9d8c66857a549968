package com.weibo.api.data.status.service;

import com.weibo.api.data.status.model.IdVector;
import com.weibo.api.data.status.model.SortMode;

/**
 * 
 * 用户feed数据基础服务
 * 
 * 内部主要使用以下键
 * 
 * .fck feed缓存键
 * .ack 关注列表缓存键
 * 那么userid对应的feed和关注的键分别为：userid.fck 和 userid.ack
 */
public interface FeedCacheService {
	
	/**
	 * The result is whatever IdVectorPBUtil.parseFromPB makes of the cached bytes, including a
	 * cache miss.
	 */
	IdVector get(long uid, SortMode mode);
	
	void set(long uid, SortMode mode, IdVector vector);
	
	void delete(long uid, SortMode mode);
	
	void deleteAll(long uid);
	
}

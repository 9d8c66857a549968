package com.weibo.api.status.service;

/**
 * Read marking over a batch of object ids for a single reader.
 */
public interface ObjectReadCountService {
	
	/**
	 * 标记用户读了多个对象
	 * @param uid list读者
	 * @param objs	一批obj id
	 */
	void reads(long uid, long[] objs);
}

/*
 * Declares the key-list store used for each business. Writes address an entry by key and id. Reads
 * page through a key's entries with offset and count and can be narrowed by a Filter. Each call
 * names its bizType.
 */
package com.weibo.api.andes.service;

import com.weibo.api.andes.filter.Filter;
import com.weibo.api.andes.filter.ResultFilter;
import com.weibo.api.andes.model.IDValues;
import com.weibo.api.andes.model.Value;
import com.weibo.api.andes.util.StorageStatus;

import java.util.List;

/**
 * key-list存储：每个key(如uid)下一列按id倒序排列的条目，每条带若干字段值，按业务类型(bizType)配置。
 */
public interface KeyListService {

	/**
	 * value按参数顺序(第三个参数起)给出
	 */
	StorageStatus add(String bizType, Object k, Object id, Object... value);

	/**
	 * Takes values addressed by name or position through Value, instead of in parameter order.
	 */
	StorageStatus add(String bizType, Object k, Object id, Value... value);

	StorageStatus update(String bizType, Object k, Object id, Value... value);

	StorageStatus update(String bizType, Object k, Object id, Filter filter, Value... value);

	StorageStatus delete(String bizType, Object k, Object id);

	/**
	 * Plain paging, without a ResultFilter.
	 */
	List<IDValues> list(String bizType, Object k, int offset, int count, Filter f);

	/**
	 * rf不接受的条目不计入count，不足时继续向后补取
	 */
	List<IDValues> list(String bizType, Object k, int offset, int count, Filter f, ResultFilter rf);

	/**
	 * Counts the entries of key k that match filter.
	 */
	int count(String bizType, Object k, Filter filter);

	/**
	 * 每个filter一个结果：是否有满足该filter的条目
	 */
	boolean[] exists(String bizType, Object k, Filter... filters);

	/**
	 * 新key：清除当前range以前的位，以后的查询只看当前range
	 */
	void initKey(String bizType, Object k);
}

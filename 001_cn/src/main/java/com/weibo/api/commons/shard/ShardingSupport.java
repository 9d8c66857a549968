/*
 * Maps an id or a string key to a database index and that database's client. getDbSharding groups
 * a batch by database, so a caller can send one request per database.
 */
package com.weibo.api.commons.shard;

import java.util.List;
import java.util.Map;

/**
 * 分库：按id或字符串key找到所在的库(db下标)和该库的客户端。
 *
 * @param <T> 客户端类型
 */
public interface ShardingSupport<T> {

	T getClient(long id);

	T getClient(String key);

	T getClientByDb(int db);

	/**
	 * 按所在的库把id分组，组内保持原来的顺序。
	 */
	Map<Integer, List<Long>> getDbSharding(long[] ids);

	Map<Integer, List<String>> getDbSharding(String[] keys);

}

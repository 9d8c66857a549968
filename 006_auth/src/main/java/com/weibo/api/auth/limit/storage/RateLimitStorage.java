package com.weibo.api.auth.limit.storage;

/**
 * 限流的数据存储<br/>
 */
public interface RateLimitStorage {

	/**
	 * 设置限流，value + incrValue
	 * @param key 限流的键
	 * @param value  限流初始值
	 * @param time 过期时间
	 * @param incrValue 每次递增多少
	 */
	int setLimit(String key, int value, long time, int incrValue);

	/**
	 * Returns the current count for key.
	 */
	int getLimit(String key);
	
	/**
	 * Removes the counter so the next setLimit starts over.
	 */
	void clearLimit(String key);
}

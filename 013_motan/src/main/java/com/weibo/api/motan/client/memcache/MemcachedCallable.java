/*
 * Runs one memcache operation against a client chosen by DegradableCacheClient.
 */
package com.weibo.api.motan.client.memcache;

import cn.galvevio.api.commons.cache.MemcacheClient;

public interface MemcachedCallable<T, V> {
	public T callable(MemcacheClient client, V... objs);
}

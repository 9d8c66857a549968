/*
 * Hands a cache operation one target: a primary client or a backup storage.
 */
package cn.galvevio.api.data.storage.cache;

import cn.galvevio.api.commons.cache.MemcacheClient;

interface Callable<V> {
	V callable(MemcacheClient memcachedClient, MemCacheStorage backupCache);
}

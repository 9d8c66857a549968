/*
 * Write callback run under MemCacheStorage2's lock; a non-null result gets copied to the slave.
 */
package cn.galvevio.api.data.storage.cache;

import cn.galvevio.api.commons.cache.MemcacheClient;

public interface VectorWriteMethod<T> {

	public abstract T action(MemcacheClient cache, String key);
	
}

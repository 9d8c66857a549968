package com.weibo.api.commons.memcache;

import cn.galvevio.api.commons.cache.MemcacheClient;

/** Cache
 * Cas invoke callable interface 
 * */
interface Callable<V> {

	/**
	 * Receives the client and the cache object so one CAS step can read and write through them;
	 * the returned value is the caller's result.
	 */
	V callable(MemcacheClient cache, CacheAble cacheAble) ;

}

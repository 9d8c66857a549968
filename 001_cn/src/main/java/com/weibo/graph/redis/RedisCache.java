/*
 * Cache contract for Redis-backed caches that redeclares the isAlive check from Cache.
 */
package com.weibo.graph.redis;

import com.weibo.graph.cache.Cache;

public interface RedisCache extends Cache {

    @Override
    boolean isAlive();

}

/*
 * Marks the Cache contract as one served by memcached, restating its liveness check.
 */
package com.weibo.graph.memcache;

import com.weibo.graph.cache.Cache;

public interface Memcached extends Cache {

    /**
     * 检查缓存是否存活
     *
     * @return true存活，false不存活
     */
    @Override
    boolean isAlive();

}

/*
 * Base class for Redis-backed caches. It holds the Redis instances, spreads user ids over them by
 * hash, and carries the default expiry that subclasses read. setRedisCaches must run before
 * lookups, or pickUpRedis returns null.
 */
package com.weibo.graph.redis;

import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.util.Util;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Longs;

import java.util.Collections;
import java.util.List;

public abstract class RedisCacheSupporter implements RedisCache {

    /**
     * In seconds; 1296000 seconds is fifteen days.
     */
    private final static int DEFAULT_EXPIRATION = 1296000;

    private List<JedisPort> redisCaches;
    private int redisCachesSize;

    private int defaultSecondsToExpire = DEFAULT_EXPIRATION;


    protected JedisPort pickUpRedis(Long clue) {
        if (this.redisCaches == null || redisCachesSize == 0) {
            return null;
        }

        // Takes Util.crc32 of the id's eight big-endian bytes modulo the instance count, so an id
        // keeps mapping to the same instance while the list is unchanged.
        return this.redisCaches.get(Util.crc32(Longs.toByteArray(clue)) % redisCachesSize);
    }

    @Override
    public boolean isAlive() {
        for (JedisPort redis : this.redisCaches) {
            if (! redis.isAlive()) {
                return false;
            }
        }

        return true;
    }

    protected int defaultSecondsToExpire() {
        return this.defaultSecondsToExpire;
    }


    protected List<JedisPort> getRedisCaches() {
        return Collections.unmodifiableList(this.redisCaches);
    }

    public void setRedisCaches(List<JedisPort> redisCaches) {
        this.redisCaches = Preconditions.checkNotNull(redisCaches, "redis caches");
        // The size is cached here and is not refreshed if the list is changed later.
        this.redisCachesSize = this.redisCaches.size();
    }

    public void setDefaultSecondsToExpire(int defaultSecondsToExpire) {
        // Accepts only values above zero.
        Preconditions.checkArgument(defaultSecondsToExpire > 0,
                "default seconds to expire must exceed 1 second, now setting to %s", defaultSecondsToExpire);
        this.defaultSecondsToExpire = defaultSecondsToExpire;
    }


}

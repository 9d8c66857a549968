/*
 * Holds one typed memcached client and wraps its get, getCas, set, cas and delete calls behind two
 * guards. The client must have been injected, and any expiry must lie between 1 second and 30
 * days. Subclasses build on these protected helpers. Calls to set and cas without an explicit
 * expiry fall back to a default that starts at 15 days and can be changed through a setter with
 * the same bounds.
 */
package com.weibo.graph.memcache;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import cn.norvanor.memcached.CasValue;

import com.google.common.base.Preconditions;
import com.weibo.api.commons.memcache.CacheAble;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * 抽象Memcached支持，包括基本的set、get、cas操作
 *
 * @param <T> 底层强类型
 */
public abstract class MemcachedSupporter<T> implements Memcached {

    /**
     * 15 days is 1,296,000 seconds; the 30-day cap below is 2,592,000 seconds.
     */
    private final static int DEFAULT_EXPIRATION = 60 * 60 * 24 * 15; // 15d
    private final static int MAXIMUM_EXPIRATION = 60 * 60 * 24 * 30; // 30d

    private CacheAble<T> memcached;
    private int defaultSecondsToExpire = DEFAULT_EXPIRATION;

    @Override
    public boolean isAlive() {
        // Always reports alive; no connection is checked here.
        return true;
    }

    /**
     * Throws IllegalStateException when setMemcached has not run, so each helper calling it fails
     * with a clear message rather than a NullPointerException.
     */
    protected void checkState() {
        Preconditions.checkState(memcached != null, "memcached must be not null during service time");
    }

    protected @Nullable T get(@Nonnull String key) {
        checkState();
        return memcached.get(key);
    }

    protected @Nullable CasValue<T> getCas(@Nonnull String key) {
        checkState();
        return memcached.getCas(key);
    }

    protected boolean set(@Nonnull String key, @Nonnull T value) {
        return set(key, value, defaultSecondsToExpire);
    }

    protected boolean set(@Nonnull String key, @Nonnull T value, int secondsToExpire) {
        checkState();
        checkArgument(secondsToExpire > 0 && secondsToExpire <= MAXIMUM_EXPIRATION,
                "seconds to expire must exceed 1 but be less than or equal to %s, now setting to %s",
                MAXIMUM_EXPIRATION, secondsToExpire);
        // The 1000L literal keeps the multiplication in long. At the 30-day cap, 2,592,000 × 1000
        // = 2,592,000,000 ms, which is beyond int range.
        return memcached.set(key, value, new Date(secondsToExpire * 1000L));
    }

    protected boolean cas(@Nonnull String key, @Nonnull CasValue<T> casValue) {
        return cas(key, casValue, defaultSecondsToExpire);
    }

    protected boolean cas(@Nonnull String key, @Nonnull CasValue<T> casValue, int secondsToExpire) {
        checkArgument(secondsToExpire > 0 && secondsToExpire <= MAXIMUM_EXPIRATION,
                "seconds to expire must exceed 1 but be less than or equal to %s, now setting to %s",
                MAXIMUM_EXPIRATION, secondsToExpire);
        checkState();
        // Under memcached CAS rules, the write succeeds only if the entry still carries the token
        // read with getCas. A false result tells the caller to reread and retry.
        return memcached.cas(key, casValue, new Date(secondsToExpire * 1000L));
    }

    protected boolean delete(@Nonnull String key) {
        checkState();
        return memcached.delete(key);
    }

    protected @Nonnull CacheAble<T> getMemcached() {
        return memcached;
    }

    public void setMemcached(@Nonnull CacheAble<T> memcached) {
        this.memcached = checkNotNull(memcached, "memcached");
    }

    protected int defaultSecondsToExpire() {
        return defaultSecondsToExpire;
    }

    public void setDefaultSecondsToExpire(int defaultSecondsToExpire) {
        // Uses the same bounds as set and cas, so the default can never fail their range check.
        checkArgument(defaultSecondsToExpire > 0 && defaultSecondsToExpire <= MAXIMUM_EXPIRATION,
                "default seconds to expire must exceed 1 but be less than or equal to %s, now setting to %s",
                MAXIMUM_EXPIRATION, defaultSecondsToExpire);
        this.defaultSecondsToExpire = defaultSecondsToExpire;
    }
}

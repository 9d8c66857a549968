/*
 * Wraps each remark cache operation of RemarkRedisCache in a Codahale timer named after this
 * class, the compounding key type and the operation, and leaves the real work to the superclass.
 * The three reads also feed one shared HitsRatio: a non-null result counts as a hit, null as a
 * miss, and any throwable as exceptioned before it is rethrown. Writes are only timed. The metrics
 * are created in the constructor when the default registry exists. The two-argument write
 * overloads inherited from the superclass reach the timed three-argument versions through ordinary
 * overriding.
 */
package com.weibo.graph.redis;

import cn.galvevio.api.data.storage.StorageAble;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.google.common.base.Throwables;
import com.weibo.graph.metrics.HitsRatio;
import com.weibo.graph.metrics.InternalMetricsFactory;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class RemarkMetricsRedisCache extends RemarkRedisCache {

    /**
     * Shared by all instances, and timer() returns the existing timer for a name it already holds,
     * so instances for the same key type share their timings.
     */
    private final static MetricRegistry registry = InternalMetricsFactory.getDefaultMetricsRegistry();

    /**
     * One timer per overridden operation; each context is stopped in a finally block, so failed
     * calls are timed too.
     */
    private Timer timerForSpecifiedRemarks;
    private Timer timerForRemark;
    private Timer timerForRemarks;
    private Timer timerForUpdatingRemarks;
    private Timer timerForUpdatingRemarksIfExists;
    private Timer timerForDeletingRemarks;
    private Timer timerForResettingRemarks;
    /**
     * Counts hits, misses and exceptions across all three read methods together, not per method.
     */
    private HitsRatio hitsRatioForRemarks;

    public RemarkMetricsRedisCache(StorageAble.Type compoundingKey) {
        super(compoundingKey);
        if (registry != null) {
            timerForSpecifiedRemarks = registry.timer(MetricRegistry.name(RemarkMetricsRedisCache.class, compoundingKey.name(), "specifiedRemarks"));
            timerForRemark = registry.timer(MetricRegistry.name(RemarkMetricsRedisCache.class, compoundingKey.name(), "remark"));
            timerForRemarks = registry.timer(MetricRegistry.name(RemarkMetricsRedisCache.class, compoundingKey.name(), "remarks"));
            timerForUpdatingRemarks = registry.timer(MetricRegistry.name(RemarkMetricsRedisCache.class, compoundingKey.name(), "updatingRemarks"));
            timerForUpdatingRemarksIfExists = registry.timer(MetricRegistry.name(RemarkMetricsRedisCache.class, compoundingKey.name(), "updatingRemarksIfExists"));
            timerForDeletingRemarks = registry.timer(MetricRegistry.name(RemarkMetricsRedisCache.class, compoundingKey.name(), "deletingRemarks"));
            timerForResettingRemarks = registry.timer(MetricRegistry.name(RemarkMetricsRedisCache.class, compoundingKey.name(), "resettingRemarks"));
            hitsRatioForRemarks = HitsRatio.of();
            // MetricRegistry.register rejects a name that is already registered, so a second
            // instance for the same key type in this registry fails here, even though the timer()
            // calls above just reuse existing timers.
            registry.register(MetricRegistry.name(RemarkMetricsRedisCache.class, compoundingKey.name(), "hitsRatio"), hitsRatioForRemarks);
        }
    }

    @Override
    public Map<Long, String> getSpecifiedRemarks(@Nonnull Long user, @Nonnull List<Long> targets) {
        final Timer.Context context = timerForSpecifiedRemarks.time();
        try {
            Map<Long, String> t = super.getSpecifiedRemarks(user, targets);
            // A null map from the superclass means the user's hash key was absent, so it is a
            // miss; an empty or partial map still counts as a hit.
            if (t != null)
                hitsRatioForRemarks.hit();
            else
                hitsRatioForRemarks.miss();
            return t;
        } catch (Throwable throwable) {
            hitsRatioForRemarks.exceptioned();
            // Throwables.propagate rethrows unchecked exceptions and errors unchanged and wraps
            // checked ones in a RuntimeException; the throw statement satisfies the compiler,
            // since propagate never returns normally.
            throw Throwables.propagate(throwable);
        } finally {
            context.stop();
        }
    }

    @Override
    public String getRemark(@Nonnull Long user, @Nonnull Long target) {
        final Timer.Context context = timerForRemark.time();
        try {
            String t = super.getRemark(user, target);
            // The superclass returns the empty string for a cached user without this target, which
            // counts as a hit; only an uncached user gives null.
            if (t != null)
                hitsRatioForRemarks.hit();
            else
                hitsRatioForRemarks.miss();
            return t;
        } catch (Throwable throwable) {
            hitsRatioForRemarks.exceptioned();
            throw Throwables.propagate(throwable);
        } finally {
            context.stop();
        }
    }

    @Override
    public Map<Long, String> getRemarks(@Nonnull Long user) {
        final Timer.Context context = timerForRemarks.time();
        try {
            Map<Long, String> t = super.getRemarks(user);
            // Same hit rule as the other reads: an existing key that holds only the placeholder
            // field yields an empty map and counts as a hit.
            if (t != null)
                hitsRatioForRemarks.hit();
            else
                hitsRatioForRemarks.miss();
            return t;
        } catch (Throwable throwable) {
            hitsRatioForRemarks.exceptioned();
            throw Throwables.propagate(throwable);
        } finally {
            context.stop();
        }
    }

    @Override
    public boolean setRemarks(@Nonnull Long user, @Nonnull Map<Long, String> newRemarks, int secondsToExpire) {
        // Times the full-replace write; writes record no hit or miss, and a failure is rethrown
        // without touching the hits ratio.
        final Timer.Context context = timerForResettingRemarks.time();
        boolean ret;
        try {
            ret = super.setRemarks(user, newRemarks, secondsToExpire);
        } catch (Throwable throwable) {
            throw Throwables.propagate(throwable);
        } finally {
            context.stop();
        }
        return ret;
    }

    @Override
    public boolean updateRemarks(@Nonnull Long user, @Nonnull Map<Long, String> newRemarks, int secondsToExpire) {
        // Times the merge write, including the early false return when no remark is non-null.
        final Timer.Context context = timerForUpdatingRemarks.time();
        boolean ret;
        try {
            ret = super.updateRemarks(user, newRemarks, secondsToExpire);
        } catch (Throwable throwable) {
            throw Throwables.propagate(throwable);
        } finally {
            context.stop();
        }
        return ret;
    }

    @Override
    public boolean updateRemarksIfExists(@Nonnull Long user, @Nonnull Map<Long, String> newRemarks, int secondsToExpire) {
        // Also timed when the superclass returns early without writing because the user's hash is
        // not cached.
        final Timer.Context context = timerForUpdatingRemarksIfExists.time();
        boolean ret;
        try {
            ret = super.updateRemarksIfExists(user, newRemarks, secondsToExpire);
        } catch (Throwable throwable) {
            throw Throwables.propagate(throwable);
        } finally {
            context.stop();
        }
        return ret;
    }

    @Override
    public boolean deleteRemarks(@Nonnull Long user, @Nonnull List<Long> existingFollowers, int secondsToExpire) {
        // Times field removal together with the expiry reset that follows it in the superclass.
        final Timer.Context context = timerForDeletingRemarks.time();
        boolean ret;
        try {
            ret = super.deleteRemarks(user, existingFollowers, secondsToExpire);
        } catch (Throwable throwable) {
            throw Throwables.propagate(throwable);
        } finally {
            context.stop();
        }
        return ret;
    }

}

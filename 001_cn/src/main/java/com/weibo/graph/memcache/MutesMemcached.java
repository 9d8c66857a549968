/*
 * Times and counts cache calls for one mute scope's featured list, with the scope name inside
 * every metric name so scopes are reported apart. The constructor builds a scope-bound converter.
 * When the default metrics registry exists, it also creates the timers and registers a hit ratio.
 * Each public operation either runs untimed through the superclass when its timer is absent, or
 * times the superclass call. For the value-returning calls, non-null counts as a hit and null as a
 * miss.
 */
package com.weibo.graph.memcache;

import static com.codahale.metrics.MetricRegistry.name;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Throwables.propagate;

import cn.galvevio.api.data.storage.StorageAble;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.codahale.metrics.Timer.Context;
import com.weibo.graph.metrics.HitsRatio;
import com.weibo.graph.metrics.InternalMetricsFactory;
import com.weibo.graph.model.Mute;
import com.weibo.graph.model.Mutes;
import com.weibo.graph.service.unit.MutesConverter;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MutesMemcached extends FeaturedListMemcached<Mute, Mutes> {

    /**
     * May be null. In that case every timer and the hit ratio stay null, and the overrides skip
     * metrics.
     */
    private static final MetricRegistry registry = InternalMetricsFactory.getDefaultMetricsRegistry();

    private Timer timerForMutes;
    private Timer timerForMutesCount;
    private Timer timerForExistenceInMutes;
    private Timer timerForAddingMutes;
    private Timer timerForRemovingMutes;
    private Timer timerForResettingMutes;
    private Timer timerForDeletingMutes;
    private HitsRatio hitsRatioForMutes;

    /**
     * The scope sets both the converter's behaviour and the metric names, and cannot change after
     * construction.
     */
    private final Mute.Scope scope;
    private final MutesConverter converter;

    public MutesMemcached(@Nonnull Mute.Scope scope, @Nonnull StorageAble.Type scopeKey) {
        super(scopeKey);

        this.scope = checkNotNull(scope, "scope");
        // Built here rather than injected, so fromBytes and toBytes work as soon as the
        // constructor returns.
        this.converter = new MutesConverter(scope);

        if (registry != null) {
            // registry.timer returns the existing timer for a name already in use, so two
            // instances with the same scope would share timers.
            timerForMutes = registry.timer(name(MutesMemcached.class, scope.name(), "mutes"));
            timerForMutesCount = registry.timer(name(MutesMemcached.class, scope.name(), "mutesCount"));
            timerForExistenceInMutes = registry.timer(name(MutesMemcached.class, scope.name(), "existsInMutes"));
            timerForAddingMutes = registry.timer(name(MutesMemcached.class, scope.name(), "addToMutes"));
            timerForRemovingMutes = registry.timer(name(MutesMemcached.class, scope.name(), "removeFromMutes"));
            timerForResettingMutes = registry.timer(name(MutesMemcached.class, scope.name(), "resetMutes"));
            timerForDeletingMutes = registry.timer(name(MutesMemcached.class, scope.name(), "deleteMutes"));

            hitsRatioForMutes = HitsRatio.of();
            // register throws IllegalArgumentException for a name already taken, so only one
            // instance per scope can be built against this registry.
            registry.register(name(MutesMemcached.class, scope.name(), "hitsRatio"), hitsRatioForMutes);
        }
    }

    @Override
    public @Nullable Mutes featuredList(@Nonnull Long user) {
        // The timers and the hit ratio are all set together or not at all, so one null check
        // stands for the whole metrics set.
        if (timerForMutes == null) return super.featuredList(user);

        final Context context = timerForMutes.time();

        try {
            final Mutes list = super.featuredList(user);

            // Any non-null list counts as a hit, even an empty one; null, meaning nothing cached,
            // counts as a miss.
            if (list != null) {
                hitsRatioForMutes.hit();
            } else {
                hitsRatioForMutes.miss();
            }

            return list;
        } catch (Throwable throwable) {
            hitsRatioForMutes.exceptioned();
            // Counts the failure before propagate rethrows it. Unchecked exceptions pass through
            // unchanged, and checked ones are wrapped in RuntimeException.
            throw propagate(throwable);
        } finally {
            context.stop();
        }
    }

    @Override
    public @Nullable Integer featuredListCount(@Nonnull Long user) {
        if (timerForMutesCount == null) return super.featuredListCount(user);

        final Context context = timerForMutesCount.time();

        try {
            final Integer count = super.featuredListCount(user);

            // A cached count of 0 is non-null and therefore a hit.
            if (count != null) {
                hitsRatioForMutes.hit();
            } else {
                hitsRatioForMutes.miss();
            }

            return count;
        } catch (Throwable throwable) {
            hitsRatioForMutes.exceptioned();
            throw propagate(throwable);
        } finally {
            context.stop();
        }
    }

    @Override
    public @Nullable Boolean existsInFeaturedList(@Nonnull Long user, @Nonnull Long uncertain) {
        if (timerForExistenceInMutes == null) return super.existsInFeaturedList(user, uncertain);

        final Context context = timerForExistenceInMutes.time();

        try {
            final Boolean exists = super.existsInFeaturedList(user, uncertain);

            // null means the answer is not cached, which is distinct from a cached false saying
            // the id is absent.
            if (exists != null) {
                hitsRatioForMutes.hit();
            } else {
                hitsRatioForMutes.miss();
            }

            return exists;
        } catch (Throwable throwable) {
            hitsRatioForMutes.exceptioned();
            throw propagate(throwable);
        } finally {
            context.stop();
        }
    }

    @Override
    public @Nullable Boolean addToFeaturedList(@Nonnull Long user, @Nonnull Mutes targets, int secondsToExpire) {
        if (timerForAddingMutes == null) return super.addToFeaturedList(user, targets, secondsToExpire);

        final Timer.Context context = timerForAddingMutes.time();

        try {
            final Boolean added = super.addToFeaturedList(user, targets, secondsToExpire);

            if (added != null) {
                hitsRatioForMutes.hit();
            } else {
                hitsRatioForMutes.miss();
            }

            return added;
        } catch (Throwable throwable) {
            // Write failures are rethrown without being counted as exceptioned; only the three
            // read paths count them.
            throw propagate(throwable);
        } finally {
            context.stop();
        }
    }

    @Override
    public @Nullable Boolean removeFromFeaturedList(@Nonnull Long user, @Nonnull List<Long> targets, int secondsToExpire) {
        // Unlike FollowersMemcached, removal here uses the superclass implementation unchanged and
        // only adds timing and hit/miss counting.
        if (timerForRemovingMutes == null) return super.removeFromFeaturedList(user, targets, secondsToExpire);

        final Context context = timerForRemovingMutes.time();

        try {
            final Boolean removed = super.removeFromFeaturedList(user, targets, secondsToExpire);

            if (removed != null) {
                hitsRatioForMutes.hit();
            } else {
                hitsRatioForMutes.miss();
            }

            return removed;
        } catch (Throwable throwable) {
            throw propagate(throwable);
        } finally {
            context.stop();
        }
    }

    @Override
    public boolean resetFeaturedList(@Nonnull Long user, @Nonnull Mutes featuredList, int secondsToExpire) {
        if (timerForResettingMutes == null) return super.resetFeaturedList(user, featuredList, secondsToExpire);

        final Context context = timerForResettingMutes.time();

        try {
            // Reset and delete return primitive booleans, so they are only timed and never touch
            // the hit ratio.
            return super.resetFeaturedList(user, featuredList, secondsToExpire);
        } catch (Throwable throwable) {
            throw propagate(throwable);
        } finally {
            context.stop();
        }
    }

    @Override
    public boolean deleteFeaturedList(@Nonnull Long user) {
        if (timerForDeletingMutes == null) return super.deleteFeaturedList(user);

        final Context context = timerForDeletingMutes.time();

        try {
            return super.deleteFeaturedList(user);
        } catch (Throwable throwable) {
            throw propagate(throwable);
        } finally {
            context.stop();
        }
    }

    /**
     * Lets callers tell which mute scope this instance serves.
     */
    public @Nonnull Mute.Scope scope() {
        return scope;
    }

    @Override
    protected @Nullable Mutes fromBytes(@Nullable byte[] cachedData) {
        // Null bytes stay null so an absent entry reads as a miss.
        return cachedData != null ? converter.from(cachedData) : null;
    }

    @Override
    protected @Nullable byte[] toBytes(@Nonnull Mutes value) {
        return converter.to(value);
    }
}

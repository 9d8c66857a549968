/*
 * Caches one user's mutes of a single scope and wraps each inherited Redis hash operation with a
 * timer and, for adds, removes and reads, a hit ratio. Each mute is stored as its target user id
 * mapped to its timestamp. Reads rebuild a Mutes list ordered by timestamp, newest first, and pass
 * the constructor's scope to Mute.maskFor for every entry. When a registry is present, the scope
 * name is part of every metric name, so instances for different scopes report separately.
 */
package com.weibo.graph.redis;

import static com.codahale.metrics.MetricRegistry.name;

import cn.galvevio.api.data.storage.StorageAble;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.google.common.base.Functions;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Ordering;
import com.weibo.graph.metrics.HitsRatio;
import com.weibo.graph.metrics.InternalMetricsFactory;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.model.Mute;
import com.weibo.graph.model.Mutes;
import com.weibo.graph.stream.events.local.MillisecondsTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MutesRedisCache extends FeaturedListRedisCache<Mutes> {

    /**
     * Default registry shared by all instances; when it is null no timers or ratio are created.
     */
    private static final MetricRegistry registry = InternalMetricsFactory.getDefaultMetricsRegistry();

    /**
     * Per-instance timers, one per operation, named from the class, the scope name and the
     * operation.
     */
    private Timer timerForMutes;
    private Timer timerForMutesCount;
    private Timer timerForExistenceInMutes;
    private Timer timerForAddingMutes;
    private Timer timerForRemovingMutes;
    private Timer timerForResettingMutes;
    private Timer timerForDeletingMutes;
    /**
     * Counts hits, misses and failures for reads, and only hits or misses for adds and removes.
     */
    private HitsRatio hitsRatioForMutes;

    private final Mute.Scope scope;


    public MutesRedisCache(@Nonnull Mute.Scope scope, @Nonnull StorageAble.Type scopeKey) {
        super(scopeKey);
        this.scope = Preconditions.checkNotNull(scope, "scope");

        // timer() returns the existing timer for a repeated name, but register throws if the name
        // is already taken. A second instance with the same scope therefore fails here.
        if (registry != null) {
            this.timerForMutes = registry.timer(name(MutesRedisCache.class, scope.name(), "mutes"));
            this.timerForMutesCount = registry.timer(name(MutesRedisCache.class, scope.name(), "mutesCount"));
            this.timerForExistenceInMutes = registry.timer(name(MutesRedisCache.class, scope.name(), "existsInMutes"));
            this.timerForAddingMutes = registry.timer(name(MutesRedisCache.class, scope.name(), "addToMutes"));
            this.timerForRemovingMutes = registry.timer(name(MutesRedisCache.class, scope.name(), "removeFromMutes"));
            this.timerForResettingMutes = registry.timer(name(MutesRedisCache.class, scope.name(), "resetMutes"));
            this.timerForDeletingMutes = registry.timer(name(MutesRedisCache.class, scope.name(), "deleteMutes"));
            this.hitsRatioForMutes = HitsRatio.of();
            registry.register(name(MutesRedisCache.class, scope.name(), "hitsRatio"), this.hitsRatioForMutes);
        }
    }


    @Nullable
    @Override
    public Mutes featuredList(@Nonnull Long user) {
        // The timer stops in finally, so failed calls are timed too. A non-null list, even an
        // empty one, is a hit and null is a miss. Any throwable is marked exceptioned and rethrown
        // through Throwables.propagate, which passes unchecked throwables through and wraps
        // checked ones in a RuntimeException.
        final Timer.Context context = this.timerForMutes.time();
        try {
            Mutes list = super.featuredList(user);
            if (list != null) {
                this.hitsRatioForMutes.hit();
            } else {
                this.hitsRatioForMutes.miss();
            }
            return list;
        } catch (Throwable t) {
            this.hitsRatioForMutes.exceptioned();
            throw Throwables.propagate(t);
        } finally {
            context.stop();
        }
    }

    @Nullable
    @Override
    public Integer featuredListCount(@Nonnull Long user) {
        final Timer.Context context = this.timerForMutesCount.time();
        try {
            // A cached empty list comes back as 0 and counts as a hit.
            Integer count = super.featuredListCount(user);
            if (count != null) {
                this.hitsRatioForMutes.hit();
            } else {
                this.hitsRatioForMutes.miss();
            }
            return count;
        } catch (Throwable t) {
            this.hitsRatioForMutes.exceptioned();
            throw Throwables.propagate(t);
        } finally {
            context.stop();
        }
    }

    @Nullable
    @Override
    public Boolean existsInFeaturedList(@Nonnull Long user, @Nonnull Long uncertain) {
        final Timer.Context context = this.timerForExistenceInMutes.time();
        try {
            // False still counts as a hit, since only null means the user's key was missing.
            Boolean exists = super.existsInFeaturedList(user, uncertain);
            if (exists != null) {
                this.hitsRatioForMutes.hit();
            } else {
                this.hitsRatioForMutes.miss();
            }
            return exists;
        } catch (Throwable t) {
            this.hitsRatioForMutes.exceptioned();
            throw Throwables.propagate(t);
        } finally {
            context.stop();
        }
    }

    @Nullable
    @Override
    public Boolean addToFeaturedList(@Nonnull Long user, @Nonnull Mutes targets, int secondsToExpire) {
        final Timer.Context context = this.timerForAddingMutes.time();
        try {
            // Null means the key was absent, so it counts as a miss. Empty input returns true and
            // counts as a hit. Failures are rethrown without being marked in the ratio.
            Boolean added = super.addToFeaturedList(user, targets, secondsToExpire);
            if (added != null) {
                this.hitsRatioForMutes.hit();
            } else {
                this.hitsRatioForMutes.miss();
            }
            return added;
        } catch (Throwable t) {
            throw Throwables.propagate(t);
        } finally {
            context.stop();
        }
    }

    @Nullable
    @Override
    public Boolean removeFromFeaturedList(@Nonnull Long user, @Nonnull List<Long> targets, int secondsToExpire) {
        final Timer.Context context = this.timerForRemovingMutes.time();
        try {
            Boolean removed = super.removeFromFeaturedList(user, targets, secondsToExpire);
            if (removed != null) {
                this.hitsRatioForMutes.hit();
            } else {
                this.hitsRatioForMutes.miss();
            }
            return removed;
        } catch (Throwable t) {
            throw Throwables.propagate(t);
        } finally {
            context.stop();
        }
    }

    @Override
    public boolean resetFeaturedList(@Nonnull Long user, @Nonnull Mutes featuredList, int secondsToExpire) {
        // Reset and delete are only timed and leave the hit ratio untouched.
        final Timer.Context context = this.timerForResettingMutes.time();
        try {
            return super.resetFeaturedList(user, featuredList, secondsToExpire);
        } catch (Throwable t) {
            throw Throwables.propagate(t);
        } finally {
            context.stop();
        }
    }

    @Override
    public boolean deleteFeaturedList(@Nonnull Long user) {
        final Timer.Context context = this.timerForDeletingMutes.time();
        try {
            return super.deleteFeaturedList(user);
        } catch (Throwable t) {
            throw Throwables.propagate(t);
        } finally {
            context.stop();
        }
    }

    @Override
    Mutes constructFeaturedList(@Nonnull Long source, @Nonnull Map<Long, Long> values) {
        IdUser user = new IdUser(source);
        Mutes featuredList = Mutes.forSource(user, values.size());

        // sort the input values with their values firstly and
        // with user's id secondly.
        for (Map.Entry<Long, Long> entry : ImmutableSortedMap.copyOf(values,
                Ordering.natural()
                        // first: sort with values
                        .reverse().onResultOf(Functions.forMap(values))
                        // second: sort with the id of users
                        .compound(Ordering.natural())).entrySet()) {
            featuredList.add(Mute.maskFor(user, new IdUser(entry.getKey()), scope, MillisecondsTime.time(entry.getValue().longValue())));
        }

        return featuredList;
    }

    @Override
    Map<Long, Long> constructMapValues(@Nonnull Mutes featureList) {
        Map<Long, Long> values = new HashMap<>(featureList.size());

        for (Mute featureItem : featureList) {
            values.put(featureItem.target().userId(), featureItem.time().timestamp());
        }

        return values;
    }

    /**
     * The scope fixed at construction.
     */
    public Mute.Scope scope() {
        return this.scope;
    }


}

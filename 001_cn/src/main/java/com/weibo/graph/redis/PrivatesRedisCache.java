/*
 * Caches each user's privates list in Redis under the fixed attention_uid_secret storage type,
 * with timing and hit-ratio metrics wrapped around the inherited hash operations. Entries are
 * stored as target user id mapped to timestamp and rebuilt into a Privates list ordered by
 * timestamp, newest first. The metrics are static, so every instance in the JVM feeds the same
 * timers and ratio.
 */
package com.weibo.graph.redis;

import static com.codahale.metrics.MetricRegistry.name;

import cn.galvevio.api.data.storage.StorageAble;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.google.common.base.Functions;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Ordering;
import com.weibo.graph.metrics.HitsRatio;
import com.weibo.graph.metrics.InternalMetricsFactory;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.model.Private;
import com.weibo.graph.model.Privates;
import com.weibo.graph.stream.events.local.MillisecondsTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PrivatesRedisCache extends FeaturedListRedisCache<Privates> {

    /**
     * Timers are created at class load, one per operation; timer() returns an existing timer if
     * the name is already registered.
     */
    private static final MetricRegistry registry = InternalMetricsFactory.getDefaultMetricsRegistry();
    private static final Timer timerForPrivates = registry.timer(name(PrivatesRedisCache.class, "privates"));
    private static final Timer timerForPrivatesCount = registry.timer(name(PrivatesRedisCache.class, "privatesCount"));
    private static final Timer timerForExistenceInPrivates = registry.timer(name(PrivatesRedisCache.class, "existsInPrivates"));
    private static final Timer timerForAddingPrivates = registry.timer(name(PrivatesRedisCache.class, "addToPrivates"));
    private static final Timer timerForRemovingPrivates = registry.timer(name(PrivatesRedisCache.class, "removeFromPrivates"));
    private static final Timer timerForResettingPrivates = registry.timer(name(PrivatesRedisCache.class, "resetPrivates"));
    private static final Timer timerForDeletingPrivates = registry.timer(name(PrivatesRedisCache.class, "deletePrivates"));
    /**
     * Registered once, in the static block below. register throws on a duplicate name, so class
     * loading fails if the name is already in use.
     */
    private static final HitsRatio hitsRatioForPrivates = HitsRatio.of();

    static {
        registry.register(name(PrivatesRedisCache.class, "hitsRatio"), hitsRatioForPrivates);
    }


    /**
     * Takes no argument because the storage type that shapes the key is fixed.
     */
    public PrivatesRedisCache() {
        super(StorageAble.Type.attention_uid_secret);
    }


    @Nullable
    @Override
    public Privates featuredList(@Nonnull Long user) {
        // Timed across the whole call. A list, even an empty one, is a hit and null is a miss. A
        // throwable is marked exceptioned and rethrown, wrapped in a RuntimeException if it is
        // checked.
        final Timer.Context context = timerForPrivates.time();
        try {
            Privates list = super.featuredList(user);
            if (list != null) {
                hitsRatioForPrivates.hit();
            } else {
                hitsRatioForPrivates.miss();
            }
            return list;
        } catch (Throwable t) {
            hitsRatioForPrivates.exceptioned();
            throw Throwables.propagate(t);
        } finally {
            context.stop();
        }
    }

    @Nullable
    @Override
    public Integer featuredListCount(@Nonnull Long user) {
        final Timer.Context context = timerForPrivatesCount.time();
        try {
            // A flag-only hash yields 0 here and counts as a hit.
            Integer count = super.featuredListCount(user);
            if (count != null) {
                hitsRatioForPrivates.hit();
            } else {
                hitsRatioForPrivates.miss();
            }
            return count;
        } catch (Throwable t) {
            hitsRatioForPrivates.exceptioned();
            throw Throwables.propagate(t);
        } finally {
            context.stop();
        }
    }

    @Nullable
    @Override
    public Boolean existsInFeaturedList(@Nonnull Long user, @Nonnull Long uncertain) {
        final Timer.Context context = timerForExistenceInPrivates.time();
        try {
            // False means the user is cached and the target is absent, which is still a hit.
            Boolean exists = super.existsInFeaturedList(user, uncertain);
            if (exists != null) {
                hitsRatioForPrivates.hit();
            } else {
                hitsRatioForPrivates.miss();
            }
            return exists;
        } catch (Throwable t) {
            hitsRatioForPrivates.exceptioned();
            throw Throwables.propagate(t);
        } finally {
            context.stop();
        }
    }

    @Nullable
    @Override
    public Boolean addToFeaturedList(@Nonnull Long user, @Nonnull Privates targets, int secondsToExpire) {
        final Timer.Context context = timerForAddingPrivates.time();
        try {
            // Adds and removes record hit or miss by whether the key existed, but exceptions are
            // not recorded.
            Boolean added = super.addToFeaturedList(user, targets, secondsToExpire);
            if (added != null) {
                hitsRatioForPrivates.hit();
            } else {
                hitsRatioForPrivates.miss();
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
        final Timer.Context context = timerForRemovingPrivates.time();
        try {
            Boolean removed = super.removeFromFeaturedList(user, targets, secondsToExpire);
            if (removed != null) {
                hitsRatioForPrivates.hit();
            } else {
                hitsRatioForPrivates.miss();
            }
            return removed;
        } catch (Throwable t) {
            throw Throwables.propagate(t);
        } finally {
            context.stop();
        }
    }

    @Override
    public boolean resetFeaturedList(@Nonnull Long user, @Nonnull Privates featuredList, int secondsToExpire) {
        // Only timed, because a full reset or delete says nothing about whether the list was
        // cached.
        final Timer.Context context = timerForResettingPrivates.time();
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
        final Timer.Context context = timerForDeletingPrivates.time();
        try {
            return super.deleteFeaturedList(user);
        } catch (Throwable t) {
            throw Throwables.propagate(t);
        } finally {
            context.stop();
        }
    }

    @Override
    Privates constructFeaturedList(@Nonnull Long source, @Nonnull Map<Long, Long> values) {
        IdUser sourceUser = new IdUser(source);
        Privates featuredList = Privates.forSource(sourceUser, values.size());

        // sort the input values with their values firstly and
        // with user's id secondly.
        for (Map.Entry<Long, Long> entry : ImmutableSortedMap.copyOf(values,
                Ordering.natural()
                        // first: sort with values
                        .reverse().onResultOf(Functions.forMap(values))
                        // second: sort with the id of users
                        .compound(Ordering.natural())).entrySet()) {
            featuredList.add(Private.privateFor(sourceUser, new IdUser(entry.getKey()), MillisecondsTime.time(entry.getValue().longValue())));
        }

        return featuredList;
    }

    @Override
    Map<Long, Long> constructMapValues(@Nonnull Privates featureList) {
        Map<Long, Long> values = new HashMap<>(featureList.size());

        for (Private featureItem : featureList) {
            values.put(featureItem.target().userId(), featureItem.time().timestamp());
        }

        return values;
    }


}

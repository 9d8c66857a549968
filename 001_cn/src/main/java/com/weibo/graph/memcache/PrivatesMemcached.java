/*
 * Adds timing and hit-ratio metrics around the inherited featured-list cache for the storage type
 * chosen in the constructor. Timers and the hit ratio are static and registered at class
 * initialization, so every instance reports into the same metrics. Each public call times the
 * superclass operation. Value-returning calls count non-null as a hit and null as a miss, and the
 * reads also count exceptions. Serialization goes through a PrivatesConverter, which must be
 * injected with setConverter before use.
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
import com.weibo.graph.model.Private;
import com.weibo.graph.model.Privates;
import com.weibo.graph.service.unit.PrivatesConverter;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PrivatesMemcached extends FeaturedListMemcached<Private, Privates> {

    /**
     * Used during class initialization to create every timer below. Each name is the class name
     * joined with a suffix.
     */
    private static final MetricRegistry registry = InternalMetricsFactory.getDefaultMetricsRegistry();

    private static final Timer timerForPrivates = registry.timer(name(PrivatesMemcached.class, "privates"));
    private static final Timer timerForPrivatesCount = registry.timer(name(PrivatesMemcached.class, "privatesCount"));
    private static final Timer timerForExistenceInPrivates = registry.timer(name(PrivatesMemcached.class, "existsInPrivates"));
    private static final Timer timerForAddingPrivates = registry.timer(name(PrivatesMemcached.class, "addToPrivates"));
    private static final Timer timerForRemovingPrivates = registry.timer(name(PrivatesMemcached.class, "removeFromPrivates"));
    private static final Timer timerForResettingPrivates = registry.timer(name(PrivatesMemcached.class, "resetPrivates"));
    private static final Timer timerForDeletingPrivates = registry.timer(name(PrivatesMemcached.class, "deletePrivates"));
    private static final HitsRatio hitsRatioForPrivates = HitsRatio.of();

    static {
        // A static block runs once per class load, so creating several instances never registers
        // this name twice; MetricRegistry.register throws IllegalArgumentException on a duplicate
        // name.
        registry.register(name(PrivatesMemcached.class, "hitsRatio"), hitsRatioForPrivates);
    }

    private PrivatesConverter converter;

    public PrivatesMemcached() {
        // Passes the storage type to the superclass. The converter is not set here, so
        // setConverter must run before any list is converted.
        super(StorageAble.Type.attention_uid_secret);
    }

    @Override
    public @Nullable Privates featuredList(@Nonnull Long user) {
        // Started before the try so the finally block stops it on every path, including a thrown
        // exception.
        final Context context = timerForPrivates.time();

        try {
            final Privates list = super.featuredList(user);

            // Any non-null list counts as a hit, even an empty one; null, meaning nothing cached,
            // counts as a miss.
            if (list != null) {
                hitsRatioForPrivates.hit();
            } else {
                hitsRatioForPrivates.miss();
            }

            return list;
        } catch (Throwable throwable) {
            hitsRatioForPrivates.exceptioned();
            // propagate rethrows unchecked exceptions and errors as they are and wraps checked
            // ones in RuntimeException.
            throw propagate(throwable);
        } finally {
            context.stop();
        }
    }

    @Override
    public @Nullable Integer featuredListCount(@Nonnull Long user) {
        final Context context = timerForPrivatesCount.time();

        try {
            final Integer count = super.featuredListCount(user);

            // A cached count of 0 is non-null and therefore a hit.
            if (count != null) {
                hitsRatioForPrivates.hit();
            } else {
                hitsRatioForPrivates.miss();
            }

            return count;
        } catch (Throwable throwable) {
            hitsRatioForPrivates.exceptioned();
            throw propagate(throwable);
        } finally {
            context.stop();
        }
    }

    @Override
    public @Nullable Boolean existsInFeaturedList(@Nonnull Long user, @Nonnull Long uncertain) {
        final Context context = timerForExistenceInPrivates.time();

        try {
            final Boolean exists = super.existsInFeaturedList(user, uncertain);

            // null means the answer is not cached, which is distinct from a cached false saying
            // the id is absent.
            if (exists != null) {
                hitsRatioForPrivates.hit();
            } else {
                hitsRatioForPrivates.miss();
            }

            return exists;
        } catch (Throwable throwable) {
            hitsRatioForPrivates.exceptioned();
            throw propagate(throwable);
        } finally {
            context.stop();
        }
    }

    @Override
    public @Nullable Boolean addToFeaturedList(@Nonnull Long user, @Nonnull Privates targets, int secondsToExpire) {
        final Context context = timerForAddingPrivates.time();

        try {
            final Boolean added = super.addToFeaturedList(user, targets, secondsToExpire);

            if (added != null) {
                hitsRatioForPrivates.hit();
            } else {
                hitsRatioForPrivates.miss();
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
    public @Nullable Boolean removeFromFeaturedList(
            @Nonnull Long user, @Nonnull List<Long> targets, int secondsToExpire) {
        final Context context = timerForRemovingPrivates.time();

        try {
            // Removal reuses the superclass logic unchanged. A null result, counted as a miss,
            // comes straight from there.
            final Boolean removed = super.removeFromFeaturedList(user, targets, secondsToExpire);

            if (removed != null) {
                hitsRatioForPrivates.hit();
            } else {
                hitsRatioForPrivates.miss();
            }

            return removed;
        } catch (Throwable throwable) {
            throw propagate(throwable);
        } finally {
            context.stop();
        }
    }

    @Override
    public boolean resetFeaturedList(@Nonnull Long user, @Nonnull Privates featuredList, int secondsToExpire) {
        final Context context = timerForResettingPrivates.time();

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
        final Context context = timerForDeletingPrivates.time();

        try {
            return super.deleteFeaturedList(user);
        } catch (Throwable throwable) {
            throw propagate(throwable);
        } finally {
            context.stop();
        }
    }

    @Override
    protected @Nullable Privates fromBytes(@Nullable byte[] cachedData) {
        // Null bytes stay null so an absent entry reads as a miss. Non-null bytes need the
        // converter, or this throws NullPointerException.
        return cachedData != null ? converter.from(cachedData) : null;
    }

    @Override
    protected @Nullable byte[] toBytes(@Nonnull Privates value) {
        return converter.to(value);
    }

    public void setConverter(PrivatesConverter converter) {
        // Rejects null, so once set the converter can always be called.
        this.converter = checkNotNull(converter, "converter");
    }
}

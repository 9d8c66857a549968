/*
 * Wraps the inherited featured-list cache for a user's follower list with Dropwizard timers and
 * one class-wide hit ratio. Each public operation starts its own timer, delegates to the
 * superclass, and stops the timer in a finally block. For the value-returning calls, a non-null
 * result counts as a hit and null as a miss. Removal is reimplemented here as a compare-and-set
 * loop over the serialized list. That list is decoded and re-encoded through the injected
 * FollowersConverter, which must be set before any bytes are converted.
 */
package com.weibo.graph.memcache;

import static com.codahale.metrics.MetricRegistry.name;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Throwables.propagate;

import cn.galvevio.api.data.service.AggregateCounterService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.codahale.metrics.Timer.Context;
import com.weibo.graph.metrics.HitsRatio;
import com.weibo.graph.metrics.InternalMetricsFactory;
import com.weibo.graph.model.Follower;
import com.weibo.graph.model.Followers;
import com.weibo.graph.service.unit.FollowersConverter;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FollowersMemcached extends FeaturedListMemcached<Follower, Followers> {

    /**
     * Timers and the hit ratio are static, so every instance of this class reports into the same
     * metrics. Each name is the class name joined with a suffix, e.g. the featuredList timer ends
     * in "followers".
     */
    private static final MetricRegistry registry = InternalMetricsFactory.getDefaultMetricsRegistry();

    private static final Timer timerForFollowers = registry.timer(name(FollowersMemcached.class, "followers"));
    private static final Timer timerForFollowersCount = registry.timer(name(FollowersMemcached.class, "followersCount"));
    private static final Timer timerForExistenceInFollowers = registry.timer(name(FollowersMemcached.class, "existsInFollowers"));
    private static final Timer timerForAddingFollowers = registry.timer(name(FollowersMemcached.class, "addToFollowers"));
    private static final Timer timerForRemovingFollowers = registry.timer(name(FollowersMemcached.class, "removeFromFollowers"));
    private static final Timer timerForResettingFollowers = registry.timer(name(FollowersMemcached.class, "resetFollowers"));
    private static final Timer timerForDeletingFollowers = registry.timer(name(FollowersMemcached.class, "deleteFollowers"));
    private static final HitsRatio hitsRatioForFollowers = HitsRatio.of();

    static {
        // A static block runs once per class load, so creating several instances never registers
        // this name twice; MetricRegistry.register throws IllegalArgumentException on a duplicate
        // name.
        registry.register(name(FollowersMemcached.class, "hitsRatio"), hitsRatioForFollowers);
    }

    private FollowersConverter converter;
    private AggregateCounterService counterService;

    public FollowersMemcached() {
        // Passes the storage type to the superclass. The converter is not set here, so
        // setConverter must run before any list is read or written.
        super(StorageAble.Type.friendlist_fans_new);
    }

    @Override
    public @Nullable Followers featuredList(@Nonnull Long user) {
        // Started before the try so the finally block stops it on every path, including a thrown
        // exception.
        final Context context = timerForFollowers.time();

        try {
            final Followers list = super.featuredList(user);

            // Any non-null list is a hit, even an empty one; only null, meaning nothing cached, is
            // a miss.
            if (list != null) {
                hitsRatioForFollowers.hit();
            } else {
                hitsRatioForFollowers.miss();
            }

            return list;
        } catch (Throwable throwable) {
            hitsRatioForFollowers.exceptioned();
            // propagate rethrows unchecked exceptions and errors as they are and wraps checked
            // ones in a RuntimeException.
            throw propagate(throwable);
        } finally {
            context.stop();
        }
    }

    @Override
    public @Nullable Integer featuredListCount(@Nonnull Long user) {
        final Context context = timerForFollowersCount.time();

        try {
            final Integer count = super.featuredListCount(user);

            // A cached count of 0 is non-null and so still counts as a hit.
            if (count != null) {
                hitsRatioForFollowers.hit();
            } else {
                hitsRatioForFollowers.miss();
            }

            return count;
        } catch (Throwable throwable) {
            hitsRatioForFollowers.exceptioned();
            throw propagate(throwable);
        } finally {
            context.stop();
        }
    }

    @Override
    public @Nullable Boolean existsInFeaturedList(@Nonnull Long user, @Nonnull Long uncertain) {
        final Context context = timerForExistenceInFollowers.time();

        try {
            final Boolean exists = super.existsInFeaturedList(user, uncertain);

            // The three-state Boolean keeps null, a miss, apart from a cached false that says the
            // id is not in the list.
            if (exists != null) {
                hitsRatioForFollowers.hit();
            } else {
                hitsRatioForFollowers.miss();
            }

            return exists;
        } catch (Throwable throwable) {
            hitsRatioForFollowers.exceptioned();
            throw propagate(throwable);
        } finally {
            context.stop();
        }
    }

    @Override
    public @Nullable Boolean addToFeaturedList(@Nonnull Long user, @Nonnull Followers targets, int secondsToExpire) {
        final Timer.Context context = timerForAddingFollowers.time();

        try {
            final Boolean added = super.addToFeaturedList(user, targets, secondsToExpire);

            // Add results feed the same ratio as the reads. Unlike the reads, an exception here is
            // rethrown without being counted as exceptioned.
            if (added != null) {
                hitsRatioForFollowers.hit();
            } else {
                hitsRatioForFollowers.miss();
            }

            return added;
        } catch (Throwable throwable) {
            throw propagate(throwable);
        } finally {
            context.stop();
        }
    }

    @Override
    public @Nullable Boolean removeFromFeaturedList(@Nonnull Long user, @Nonnull List<Long> targets, int secondsToExpire) {
        final Context context = timerForRemovingFollowers.time();

        try {
            // Removal bypasses the superclass and edits the raw bytes stored under the single key
            // resolved for this user.
            final String key = compoundingKeyResolver.resolveSingleStringKey(user);

            // Allows at most three CAS attempts. Each pass rereads the entry and its CAS token, so
            // a write made elsewhere since the last read is not overwritten.
            int tryCount = 0;
            boolean cased;
            do {
                final CasValue<byte[]> cachedList = getMemcached().getCas(key);

                final Followers list = cachedList != null ? fromBytes(cachedList.getValue()) : null;

                // No cached list means nothing to edit, so the method returns null, a miss,
                // without writing anything.
                if (list == null) return null;

                // chd records whether any target was actually present. Absent ids, or a repeated
                // id after its first removal, leave it false.
                boolean chd = false;
                final int originalSize = list.size();
                for (Long target : targets) {
                    if (list.remove(target)) chd = true;
                }

                if (chd) {
                    final int currentFollowersSize = list.size();

                    //刷新一个即将变小5000的粉丝列表，删除重查
                    if (originalSize >= 5000 && currentFollowersSize < 5000) {
                        delete(key);
                        cased = true;
                    } else {
                        cachedList.setValue(toBytes(list));

                        // cas returns false when the entry changed after getCas, which sends the
                        // loop round to reread. secondsToExpire must lie in 1..2,592,000 or cas
                        // throws IllegalArgumentException.
                        cased = cas(key, cachedList, secondsToExpire);
                    }
                } else {
                    // nothing removed, no need to write back
                    cased = true;
                    // break leaves the loop without counting a try. The method returns true
                    // although nothing was written.
                    break;
                }

                ++tryCount;

            } while (tryCount < 3 && !cased);

            // After three lost CAS races, the entry is deleted so later reads miss instead of
            // seeing a list that still holds the removed ids. The method still returns false.
            if (!cased) {
                delete(key);
            }

            return cased;
        } catch (Throwable throwable) {
            throw propagate(throwable);
        } finally {
            context.stop();
        }
    }

    @Override
    public boolean resetFeaturedList(@Nonnull Long user, @Nonnull Followers featuredList, int secondsToExpire) {
        final Context context = timerForResettingFollowers.time();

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
        final Context context = timerForDeletingFollowers.time();

        try {
            return super.deleteFeaturedList(user);
        } catch (Throwable throwable) {
            throw propagate(throwable);
        } finally {
            context.stop();
        }
    }

    @Override
    protected @Nullable Followers fromBytes(@Nullable byte[] cachedData) {
        // Null bytes stay null so an absent entry reads as a miss. Non-null bytes need the
        // converter, or this throws NullPointerException.
        return cachedData != null ? converter.from(cachedData) : null;
    }

    @Override
    protected @Nullable byte[] toBytes(@Nonnull Followers value) {
        return converter.to(value);
    }

    /**
     * Rejects null, so once set the converter can always be called.
     */
    public void setConverter(FollowersConverter converter) {
        this.converter = checkNotNull(converter, "converter");
    }

    public void setCounterService(AggregateCounterService counterService) {
        this.counterService = checkNotNull(counterService, "counter service");
    }
}

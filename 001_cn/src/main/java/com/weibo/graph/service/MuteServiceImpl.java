/*
 * Serves a user's mutes, grouped by Mute.Scope, by reading a per-scope Redis cache first and
 * falling back to the mutes DAO, then refilling the cache from the database on a miss. Every
 * single-scope read follows the same path: a cache lookup where null means a miss and a
 * JedisException marks Redis as down, then a DAO load, then a cache reset that is skipped if Redis
 * had thrown. Writes go to the database first and to the caches after that. For scopes where
 * isBiDirectional is true, writes also store the reverse target-to-source entry under
 * scope.biDirectional(). Multi-scope reads fan out through ConcurrentService when one is set, and
 * otherwise run in sequence; the caches, DAO and executor are all injected through setters.
 */
package com.weibo.graph.service;

import cn.galvevio.api.data.dao.MutesDao;
import cn.galvevio.api.data.logging.InternalLogger;
import cn.galvevio.api.data.logging.InternalLoggerFactory;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.model.Mute;
import com.weibo.graph.model.Mutes;
import com.weibo.graph.redis.MutesRedisCache;
import com.weibo.graph.util.concurrent.ConcurrentExecutionException;
import com.weibo.graph.util.concurrent.ConcurrentService;
import com.weibo.graph.util.concurrent.TaskResults;
import com.weibo.graph.util.concurrent.TaskResultsMerger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.dao.DataAccessException;

import redis.clients.jedis.exceptions.JedisException;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Inherits serviceDegraded(), which makes the read methods return empty results without any
 * lookup; the write and cache-only methods never consult it.
 */
public class MuteServiceImpl extends DegradableService implements MuteService {

    private static final InternalLogger WARN_LOG = InternalLoggerFactory.getInstance("warn");
    private static final InternalLogger ERROR_LOG = InternalLoggerFactory.getInstance("error");

    /**
     * Optional executor. While it is null, accumulatedMutes and retainExistingMutes query their
     * scopes one after another on the calling thread.
     */
    private ConcurrentService concurrentService;

    /**
     * One cache per scope, keyed by the scope the cache itself reports, so a setter's name does
     * not decide the key. The map is sized to the number of Scope constants. Every scope read or
     * written needs a registered cache here, because get returns null for an absent key.
     */
    private Map<Mute.Scope, MutesRedisCache> redisCaches = new HashMap<Mute.Scope, MutesRedisCache>(Mute.Scope.values().length);

    private MutesDao mutesDao;

    @Override
    @Nonnull
    public Mutes mutes(@Nonnull final IdUser user, @Nonnull final Mute.Scope scope) {
        checkNotNull(user, "user");
        checkNotNull(scope, "scope");

        // In degraded mode this answers with an empty Mutes for the user and touches neither Redis
        // nor the database.
        if (serviceDegraded()) {
            return Mutes.emptyMasksForSource(user);
        }

        Mutes mutes;

        // Set when Redis throws, so the refill after the database load is skipped and a failing
        // Redis is not called a second time within the same request.
        boolean redisCacheCrashed = false;

        try {
            // A null result means the user's list for this scope is not cached. Any non-null list,
            // even an empty one, is returned as it is.
            mutes = redisCaches.get(scope).featuredList(user.userId());
            if (mutes != null) {
                return mutes;
            }
        } catch (JedisException e) {
            redisCacheCrashed = true;
            ERROR_LOG.error("Unexpected Exception={} Caught in mutes redis cache", e.getClass().getName(), e);
        }


        try {
            // Reached only after a cache miss or a Redis failure; loads the user's whole list for
            // this scope from the database.
            mutes = mutesDao.mutes(user, scope);

            if (!redisCacheCrashed) {
                try {
                    // Replaces the cached list with the database copy. A false reply is only
                    // logged, and the database result is still returned.
                    if (!redisCaches.get(scope).resetFeaturedList(user.userId(), mutes)) {
                        WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in mutes redis cache", user.userId());
                    }
                } catch (JedisException e) {
                    ERROR_LOG.error("Unexpected Exception={} Caught in mutes redis cache", e.getClass().getName(), e);
                }
            }

            return mutes;
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in mutes dao", e.getClass().getName(), e);
            // A database failure is fatal here because the cache could not answer either, so
            // callers receive an unchecked IllegalStateException.
            throw new IllegalStateException("currently all backed resources(redis cache and database) of Mute Service are dead");
        }
    }

    @Override
    public int mutesCount(@Nonnull IdUser user, @Nonnull Mute.Scope scope) {
        checkNotNull(user, "user");
        checkNotNull(scope, "scope");

        // In degraded mode this reports zero without any lookup.
        if (serviceDegraded()) {
            return 0;
        }

        boolean redisCacheCrashed = false;

        try {
            // When the list is cached, the count comes straight from Redis without loading any
            // entries.
            Integer countFromRedisList = redisCaches.get(scope).featuredListCount(user.userId());
            if (countFromRedisList != null) {
                return countFromRedisList;
            }
        } catch (JedisException e) {
            redisCacheCrashed = true;
            ERROR_LOG.error("Unexpected Exception={} Caught in mutes redis cache", e.getClass().getName(), e);
        }

        try {
            // On a miss the whole list is loaded so that the cache can be refilled, and its size
            // is returned. For example, 12 stored mutes yield 12 and leave a refilled cache.
            Mutes mutes = mutesDao.mutes(user, scope);

            if (!redisCacheCrashed) {
                try {
                    if (!redisCaches.get(scope).resetFeaturedList(user.userId(), mutes)) {
                        WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in mutes redis cache", user.userId());
                    }
                } catch (JedisException e) {
                    ERROR_LOG.error("Unexpected Exception={} Caught in mutes redis cache", e.getClass().getName(), e);
                }
            }

            return mutes.size();
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in mutes dao", e.getClass().getName(), e);
            throw new IllegalStateException("currently all backed resources(redis cache and database) of Mute Service are dead");
        }
    }

    @Override
    @Nonnull
    public Mutes accumulatedMutes(@Nonnull final IdUser user, @Nonnull final Mute.Scope scope) {
        checkNotNull(user, "user");
        checkNotNull(scope, "scope");

        if (serviceDegraded()) {
            return Mutes.emptyMasksForSource(user);
        }

        // These scopes are combined into one result. Each is read through mutes(), so each goes
        // through its own cache-then-database path.
        List<Mute.Scope> scopes = scope.accumulativeScopes();

        if (concurrentService != null) {

            List<Callable<Mutes>> jobs = new ArrayList<Callable<Mutes>>(scopes.size());
            for (final Mute.Scope s : scopes) {
                jobs.add(new Callable<Mutes>() {
                    @Override
                    public Mutes call() throws Exception {
                        return mutes(user, s);
                    }
                });
            }

            // Runs one job per scope with a 100 ms limit. The merger appends every non-null result
            // to a fresh list for the user, so a null result adds nothing; for example, scopes
            // holding 3 and 5 mutes give 8 entries.
            return concurrentService.submit(jobs, new TaskResultsMerger<Mutes, Mutes>() {
                @Override
                public Mutes merge(TaskResults<Mutes> results) throws ConcurrentExecutionException {
                    Mutes list = Mutes.forSource(user);
                    while (results.next()) {
                        Mutes m = results.getAsObject();
                        if (m != null) {
                            list.addAll(m);
                        }
                    }
                    return list;
                }
            }, 100, TimeUnit.MILLISECONDS);

        } else {
            // Sequential path: scopes are read in list order and appended. An
            // IllegalStateException from mutes() propagates out of this method.
            Mutes list = Mutes.forSource(user);
            for (Mute.Scope s : scopes) {
                list.addAll(mutes(user, s));
            }

            return list;
        }
    }

    @Override
    public boolean isExistingMute(@Nonnull final Mute uncertainMute) {
        checkNotNull(uncertainMute, "uncertain mute");

        if (serviceDegraded()) {
            // In degraded mode every mute is reported as absent.
            return false;
        }

        boolean redisCacheCrashed = false;

        try {
            // Asks the source user's cached list whether it holds the target id. Null means the
            // list is not cached, while a non-null Boolean is returned as the answer.
            Boolean exists = redisCaches.get(uncertainMute.scope()).existsInFeaturedList(uncertainMute.source().userId(), uncertainMute.target().userId());
            if (exists != null) {
                return exists;
            }
        } catch (JedisException e) {
            redisCacheCrashed = true;
            ERROR_LOG.error("Unexpected Exception={} Caught in mutes redis cache", e.getClass().getName(), e);
        }

        try {
            // On a miss the source's whole list for this scope is loaded, used to refill the
            // cache, and then searched with contains.
            Mutes mutes = mutesDao.mutes(uncertainMute.source(), uncertainMute.scope());

            if (!redisCacheCrashed) {
                try {
                    if (!redisCaches.get(uncertainMute.scope()).resetFeaturedList(uncertainMute.source().userId(), mutes)) {
                        WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in mutes redis cache", uncertainMute.source().userId());
                    }
                } catch (JedisException e) {
                    ERROR_LOG.error("Unexpected Exception={} Caught in mutes redis cache", e.getClass().getName(), e);
                }
            }

            return mutes.contains(uncertainMute);
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in mutes dao", e.getClass().getName(), e);
            throw new IllegalStateException("currently all backed resources(redis cache and database) of Mute Service are dead");
        }
    }

    @Override
    @Nonnull
    public Mutes retainExistingMutes(@Nonnull final Mutes uncertainMutes) {
        checkNotNull(uncertainMutes, "uncertain mutes");

        if (serviceDegraded()) {
            return Mutes.emptyMasksForSource(uncertainMutes.source());
        }

        // An empty input needs no lookups and yields an empty result.
        if (uncertainMutes.isEmpty()) {
            return Mutes.emptyMasksForSource(uncertainMutes.source());
        }

        // The input split by scope; only the scopes present in the input are fetched.
        Map<Mute.Scope, Mutes> excludes = uncertainMutes.excludes();

        if (concurrentService != null) {

            final Mutes existingMutes = Mutes.forSource(uncertainMutes.source());

            List<Callable<Mutes>> jobs = new ArrayList<Callable<Mutes>>(excludes.size());
            for (final Mute.Scope s : excludes.keySet()) {
                jobs.add(new Callable<Mutes>() {
                    @Override
                    public Mutes call() throws Exception {
                        return mutes(uncertainMutes.source(), s);
                    }
                });
            }

            // Merges the full stored lists of all the involved scopes into one collection, with
            // the same 100 ms limit and null skipping as accumulatedMutes.
            Mutes existings = concurrentService.submit(jobs, new TaskResultsMerger<Mutes, Mutes>() {
                @Override
                public Mutes merge(TaskResults<Mutes> results) throws ConcurrentExecutionException {
                    Mutes list = Mutes.forSource(uncertainMutes.source());
                    while (results.next()) {
                        Mutes m = results.getAsObject();
                        if (m != null) {
                            list.addAll(m);
                        }
                    }
                    return list;
                }
            }, 100, TimeUnit.MILLISECONDS);

            // Keeps each input mute that is found in the merged lists, in input order. For
            // example, inputs A in scope X and B in scope Y, where only A is stored, return just
            // A.
            for (Mute uncertain : uncertainMutes) {
                if (existings.contains(uncertain)) {
                    existingMutes.add(uncertain);
                }
            }

            return existingMutes;
        } else {
            Mutes list = Mutes.forSource(uncertainMutes.source());

            // Sequential path: every input mute is checked against each scope's list in turn, so
            // the output is built scope by scope.
            for (Mute.Scope scope : excludes.keySet()) {
                Mutes existing = mutes(uncertainMutes.source(), scope);
                for (Mute uncertain : uncertainMutes) {
                    if (existing.contains(uncertain)) {
                        list.add(uncertain);
                    }
                }
            }

            return list;
        }
    }

    @Override
    public boolean addMute(@Nonnull Mute newMute) {
        checkNotNull(newMute, "new mute");
        // A time is required because it is copied onto the reverse record written for
        // bi-directional scopes.
        checkArgument(newMute.time() != null, "new mute must have a specified time");

        // Wraps the mute in a one-element Mutes so that the single and batch adds share addMutes.
        Mutes single = Mutes.forSource(newMute.source(), 1);
        single.add(newMute);

        return addMutes(single);
    }

    @Override
    public boolean addMutes(@Nonnull final Mutes newMutes) {
        checkNotNull(newMutes, "new mutes");
        // Every mute is validated before any write, so one entry without a time rejects the whole
        // batch with IllegalArgumentException and nothing is stored.
        for (Mute nm : newMutes) {
            checkArgument(nm.time() != null, "new mute must have a specified time");
        }

        Map<Mute.Scope, Mutes> excludes = newMutes.excludes();

        int daoAdded;

        try {
            // The database write comes first, and caches are touched only after it returns a
            // non-zero count.
            daoAdded = mutesDao.addMutes(newMutes);

            // if necessary, store the special target->source cases as well.
            for (Mute.Scope scope : excludes.keySet()) {
                if (scope.isBiDirectional()) {
                    for (Mute opposite : excludes.get(scope)) {
                        // For a bi-directional scope, each mute from S to T also stores a T-to-S
                        // mute in scope.biDirectional() with the same time; for example, 1 muting
                        // 2 adds 2 muting 1. These single adds do not count toward daoAdded.
                        mutesDao.addMute(Mute.maskFor(opposite.target(), opposite.source(), scope.biDirectional(), opposite.time()));
                    }
                }
            }

            // Zero rows added is treated as duplicates: it is logged, reported as success, and the
            // caches are left unchanged.
            if (daoAdded == 0) {
                WARN_LOG.warn("Unexpected Duplicate Record Resulted from add Operation for User={} on New Mutes={} in mutes dao", newMutes.source().userId(), newMutes);
                return true;
            }
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in mutes dao", e.getClass().getName(), e);
            // A database failure returns false before any cache update.
            return false;
        }

        for (Map.Entry<Mute.Scope, Mutes> entry : excludes.entrySet()) {
            try {
                // Appends the new mutes to the source's cached list for each scope. A null reply
                // is not treated as a failure, and Redis errors are only logged, so the database
                // outcome decides the result.
                Boolean cacheAdded = redisCaches.get(entry.getKey()).addToFeaturedList(newMutes.source().userId(), entry.getValue());
                if (cacheAdded != null && !cacheAdded) {
                    WARN_LOG.warn("Unexpected Failure Resulted from add Operation for User={} on New {} Mutes={} in mutes redis cache", newMutes.source().userId(), entry.getKey(), entry.getValue());
                }
            } catch (JedisException e) {
                ERROR_LOG.error("Unexpected Exception={} Caught in mutes redis cache", e.getClass().getName(), e);
            }

            if (entry.getKey().isBiDirectional()) {
                for (Mute opposite : entry.getValue()) {
                    // Mirrors the reverse database record in the paired scope's cache, keyed by
                    // the target user.
                    Mutes addingOne = Mutes.forSource(opposite.target(), 1);
                    addingOne.add(Mute.maskFor(opposite.target(), opposite.source(), entry.getKey().biDirectional(), opposite.time()));
                    try {
                        Boolean cacheAdded = redisCaches.get(entry.getKey().biDirectional()).addToFeaturedList(opposite.target().userId(), addingOne);
                        if (cacheAdded != null && !cacheAdded) {
                            WARN_LOG.warn("Unexpected Failure Resulted from add Operation for User={} on New {} Mutes={} in mutes redis cache", opposite.target().userId(), entry.getKey().biDirectional(), addingOne);
                        }
                    } catch (JedisException e) {
                        ERROR_LOG.error("Unexpected Exception={} Caught in mutes redis cache", e.getClass().getName(), e);
                    }
                }
            }
        }

        // Reached only with a non-zero count: a positive count gives true and a negative one gives
        // false.
        return daoAdded >= 0 ? true : false;
    }

    @Override
    public boolean removeMute(@Nonnull final Mute existingMute) {
        checkNotNull(existingMute, "existing mute");

        // Same one-element wrapper as addMute, so single and batch removals share removeMutes.
        Mutes single = Mutes.forSource(existingMute.source(), 1);
        single.add(existingMute);

        return removeMutes(single);
    }

    @Override
    public boolean removeMutes(@Nonnull final Mutes existingMutes) {
        checkNotNull(existingMutes, "existing mutes");

        Map<Mute.Scope, Mutes> excludes = existingMutes.excludes();

        int daoRemoved;

        try {
            // Deletes from the database first, then deletes the reverse records for bi-directional
            // scopes, which are matched by Mute.maskItem without a time.
            daoRemoved = mutesDao.removeMutes(existingMutes);

            // if necessary, delete the special target->source cases as well.
            for (Mute.Scope scope : excludes.keySet()) {
                if (scope.isBiDirectional()) {
                    for (Mute opposite : excludes.get(scope)) {
                        mutesDao.removeMute(Mute.maskItem(opposite.target(), opposite.source(), scope.biDirectional()));
                    }
                }
            }

            // When nothing is removed, the call is logged and counted as success, and the caches
            // are left untouched.
            if (daoRemoved == 0) {
                WARN_LOG.warn("Unexpected Missing Records Resulted from remove Operation for User={} on Existing Mutes={} in mutes dao", existingMutes.source().userId(), existingMutes);
                return true;
            }
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in mutes dao", e.getClass().getName(), e);
            return false;
        }

        for (Map.Entry<Mute.Scope, Mutes> entry : excludes.entrySet()) {
            // A lazy view that maps each mute to its target id, which is the form the cache
            // removal takes.
            List<Long> targets = Lists.transform(entry.getValue(), new Function<Mute, Long>() {
                @Nullable
                @Override
                public Long apply(@Nullable Mute input) {
                    return input.target().userId();
                }
            });
            try {
                Boolean removed = redisCaches.get(entry.getKey()).removeFromFeaturedList(existingMutes.source().userId(), targets);
                if (removed != null && !removed) {
                    WARN_LOG.warn("Unexpected Failure Resulted from remove Operation for User={} on Existing {} Mutes={} in mutes redis cache", existingMutes.source().userId(), entry.getKey(), entry.getValue());
                }
            } catch (JedisException e) {
                ERROR_LOG.error("Unexpected Exception={} Caught in mutes redis cache", e.getClass().getName(), e);
            }

            if (entry.getKey().isBiDirectional()) {
                for (Mute opposite : entry.getValue()) {
                    // The reverse entry sits in the target's list under the paired scope, so the
                    // id to remove is the original source.
                    List<Long> removingOne = Arrays.asList(opposite.source().userId());
                    try {
                        Boolean cacheAdded = redisCaches.get(entry.getKey().biDirectional()).removeFromFeaturedList(opposite.target().userId(), removingOne);
                        if (cacheAdded != null && !cacheAdded) {
                            WARN_LOG.warn("Unexpected Failure Resulted from remove Operation for User={} on Existing {} Mutes={} in mutes redis cache", opposite.target().userId(), entry.getKey().biDirectional(), removingOne);
                        }
                    } catch (JedisException e) {
                        ERROR_LOG.error("Unexpected Exception={} Caught in mutes redis cache", e.getClass().getName(), e);
                    }
                }
            }
        }

        // Same outcome rule as addMutes: a positive count gives true and a negative one gives
        // false.
        return daoRemoved >= 0 ? true : false;
    }

    @Override
    public void addMutesCache(@Nonnull final Mutes newMutes) {
        checkNotNull(newMutes, "new mutes");
        for (Mute nm : newMutes) {
            checkArgument(nm.time() != null, "new mute must have a specified time");
        }

        Map<Mute.Scope, Mutes> excludes = newMutes.excludes();

        for (Map.Entry<Mute.Scope, Mutes> entry : excludes.entrySet()) {
            try {
                Boolean cacheAdded = redisCaches.get(entry.getKey()).addToFeaturedList(newMutes.source().userId(), entry.getValue());
                if (cacheAdded != null && !cacheAdded) {
                    WARN_LOG.warn("Unexpected Failure Resulted from add Operation for User={} on New {} Mutes={} in mutes redis cache", newMutes.source().userId(), entry.getKey(), entry.getValue());
                }
            } catch (JedisException e) {
                ERROR_LOG.error("Unexpected Exception={} Caught in mutes redis cache", e.getClass().getName(), e);
            }

            if (entry.getKey().isBiDirectional()) {
                for (Mute opposite : entry.getValue()) {
                    Mutes addingOne = Mutes.forSource(opposite.target(), 1);
                    addingOne.add(Mute.maskFor(opposite.target(), opposite.source(), entry.getKey().biDirectional(), opposite.time()));
                    try {
                        Boolean cacheAdded = redisCaches.get(entry.getKey().biDirectional()).addToFeaturedList(opposite.target().userId(), addingOne);
                        if (cacheAdded != null && !cacheAdded) {
                            WARN_LOG.warn("Unexpected Failure Resulted from add Operation for User={} on New {} Mutes={} in mutes redis cache", opposite.target().userId(), entry.getKey().biDirectional(), addingOne);
                        }
                    } catch (JedisException e) {
                        ERROR_LOG.error("Unexpected Exception={} Caught in mutes redis cache", e.getClass().getName(), e);
                    }
                }
            }
        }
    }

    @Override
    public void removeMutesCache(@Nonnull final Mutes existingMutes) {
        checkNotNull(existingMutes, "existing mutes");

        Map<Mute.Scope, Mutes> excludes = existingMutes.excludes();

        for (Map.Entry<Mute.Scope, Mutes> entry : excludes.entrySet()) {
            List<Long> targets = Lists.transform(entry.getValue(), new Function<Mute, Long>() {
                @Nullable
                @Override
                public Long apply(@Nullable Mute input) {
                    return input.target().userId();
                }
            });
            try {
                Boolean removed = redisCaches.get(entry.getKey()).removeFromFeaturedList(existingMutes.source().userId(), targets);
                if (removed != null && !removed) {
                    WARN_LOG.warn("Unexpected Failure Resulted from remove Operation for User={} on Existing {} Mutes={} in mutes redis cache", existingMutes.source().userId(), entry.getKey(), entry.getValue());
                }
            } catch (JedisException e) {
                ERROR_LOG.error("Unexpected Exception={} Caught in mutes redis cache", e.getClass().getName(), e);
            }

            if (entry.getKey().isBiDirectional()) {
                for (Mute opposite : entry.getValue()) {
                    List<Long> removingOne = Arrays.asList(opposite.source().userId());
                    try {
                        Boolean cacheAdded = redisCaches.get(entry.getKey().biDirectional()).removeFromFeaturedList(opposite.target().userId(), removingOne);
                        if (cacheAdded != null && !cacheAdded) {
                            WARN_LOG.warn("Unexpected Failure Resulted from remove Operation for User={} on Existing {} Mutes={} in mutes redis cache", opposite.target().userId(), entry.getKey().biDirectional(), removingOne);
                        }
                    } catch (JedisException e) {
                        ERROR_LOG.error("Unexpected Exception={} Caught in mutes redis cache", e.getClass().getName(), e);
                    }
                }
            }
        }
    }

    public void setMutesForFollowingsRedisCache(@Nonnull MutesRedisCache mutesForFollowingsRedisCache) {
        // Registers the cache under its own scope(), so a second cache that reports the same scope
        // replaces the first.
        redisCaches.put(checkNotNull(mutesForFollowingsRedisCache, "following redis cache").scope(), mutesForFollowingsRedisCache);
    }

    public void setMutesForBiFollowingsRedisCache(@Nonnull MutesRedisCache mutesForBiFollowingsRedisCache) {
        redisCaches.put(checkNotNull(mutesForBiFollowingsRedisCache, "bi following redis cache").scope(), mutesForBiFollowingsRedisCache);
    }

    public void setMutesForBiDirectionalBiFollowingsRedisCache(@Nonnull MutesRedisCache mutesForBiDirectionalBiFollowingsRedisCache) {
        redisCaches.put(checkNotNull(mutesForBiDirectionalBiFollowingsRedisCache, "bidirectional bi following redis cache").scope(), mutesForBiDirectionalBiFollowingsRedisCache);
    }

    public void setMutesDao(@Nonnull MutesDao mutesDao) {
        // checkNotNull returns its argument, so the null check and the assignment happen in one
        // step.
        this.mutesDao = checkNotNull(mutesDao, "mutes dao");
    }

    public void setConcurrentService(@Nonnull ConcurrentService concurrentService) {
        // Setting this switches accumulatedMutes and retainExistingMutes to parallel execution
        // with a 100 ms limit.
        this.concurrentService = checkNotNull(concurrentService, "concurrent service");
    }
}

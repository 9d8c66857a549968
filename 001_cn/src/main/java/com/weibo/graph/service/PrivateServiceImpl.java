/*
 * Serves a source user's Privates list through a read-through chain: an optional memcached layer,
 * a redis cache and the dao as the store of record. Reads fall through the caches on a miss (null)
 * or a caught failure, load from the dao, and write the loaded list back into each cache that did
 * not fail on the read. Writes go to the dao first, then adjust the user counter by the number of
 * rows the dao reports, then update both caches. When `serviceDegraded()` is true, reads return an
 * empty list, 0 or false without touching any backend. The setters must be called before use;
 * leaving memcached unset turns that layer off.
 */
package com.weibo.graph.service;

import cn.galvevio.api.data.dao.PrivateDao;
import cn.galvevio.api.data.logging.InternalLogger;
import cn.galvevio.api.data.logging.InternalLoggerFactory;
import cn.galvevio.api.data.storage.StorageAble;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.weibo.api.usercount.service.UserExtCountService;
import com.weibo.graph.memcache.PrivatesMemcached;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.model.Private;
import com.weibo.graph.model.Privates;
import com.weibo.graph.redis.PrivatesRedisCache;
import com.weibo.graph.service.unit.DefaultCompoundingKeyResolver;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.dao.DataAccessException;

import redis.clients.jedis.exceptions.JedisException;

@SuppressWarnings("UnusedDeclaration")
public class PrivateServiceImpl extends DegradableService implements PrivateService {

    private static final InternalLogger WARN_LOG = InternalLoggerFactory.getInstance("warn");
    private static final InternalLogger ERROR_LOG = InternalLoggerFactory.getInstance("error");
    /**
     * Used both as the size given to single-entry batches and as the memcached write-back
     * threshold: a list is written back to memcached only with more than one entry, so a one-entry
     * list is stored in redis alone.
     */
    private static final int SET_CACHE_SMALLEST_SIZE = 1;

    /**
     * Supplies the key type under which `addPrivates` and `removePrivates` move the user's count,
     * so both must use this same resolver.
     */
    private static final DefaultCompoundingKeyResolver keyResolver = new DefaultCompoundingKeyResolver(StorageAble.Type.attention_uid_secret);

    /**
     * Optional; a null value makes `enabledMemcached()` false and every memcached step is skipped.
     */
    private PrivatesMemcached memcached;
    private PrivatesRedisCache redisCache;
    private PrivateDao dao;
    private UserExtCountService counter;

    @Override
    @Nonnull
    public Privates privates(final @Nonnull IdUser source) {
        Preconditions.checkNotNull(source, "source");
        // Degraded mode returns an empty list for the source without contacting memcached, redis
        // or the dao.
        if(serviceDegraded()) {
            return Privates.emptyPrivatesForSource(source);
        }
        boolean memcachedCrashed = false;
        Privates privates;
        // This method asks memcached before redis, while `privatesCount` and `isExistingPrivate`
        // ask redis first.
        if(enabledMemcached()) {
            try {
                privates = memcached.featuredList(source.userId());
                if(privates != null) {
                    return privates;
                }
            } catch (Exception e){
                memcachedCrashed = true;
                ERROR_LOG.error("Unexpected Exception={} Caught in privates memcached", e.getClass().getName(), e);
            }
        }
        boolean redisCacheCrashed = false;
        try {
            privates = redisCache.featuredList(source.userId());
            if(privates != null) {
                return privates;
            }
        } catch(JedisException e) {
            redisCacheCrashed = true;
            ERROR_LOG.error("Unexpected Exception={} Caught in privates redis cache", e.getClass().getName(), e);
        }
        try {
            privates = dao.privates(source);
            if(privates != null) {
                try {
                    // The crash flag is tested first, so a redis layer that failed on read is not
                    // written to again in the same call.
                    if(!redisCacheCrashed && !redisCache.resetFeaturedList(source.userId(), privates)) {
                        WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in privates redis cache", source.userId());
                    }
                } catch (JedisException e){
                    ERROR_LOG.error("Unexpected Exception={} Caught in privates redis cache", e.getClass().getName(), e);
                }
                // Lists of one entry or none are not written back to memcached; with two or more
                // entries they are.
                if(enabledMemcached() && !memcachedCrashed && privates.size() > SET_CACHE_SMALLEST_SIZE) {
                    try {
                        if(!memcached.resetFeaturedList(source.userId(), privates)) {
                            WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in privates memcached", source.userId());
                        }
                    } catch (Exception e){
                        ERROR_LOG.error("Unexpected Exception={} Caught in privates memcached", e.getClass().getName(), e);
                    }
                }
                return privates;
            }
        } catch(DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in privates dao", e.getClass().getName(), e);
        }
        // Reached when the dao throws DataAccessException or returns null after both caches missed
        // or failed.
        throw new IllegalStateException("currently all backed resources(memcached, redis cache and database) of Private Service are dead");
    }

    @Override
    public int privatesCount(final @Nonnull IdUser user) {
        Preconditions.checkNotNull(user, "user");
        if(serviceDegraded()) {
            // Degraded mode reports zero without contacting any backend.
            return 0;
        }
        boolean redisCacheCrashed = false;
        try {
            // A null count means the list is not in redis, so the call falls through to memcached
            // and then the dao.
            Integer countFromRedisList = redisCache.featuredListCount(user.userId());
            if(countFromRedisList != null) {
                return countFromRedisList;
            }
        } catch (JedisException e) {
            redisCacheCrashed = true;
            ERROR_LOG.error("Unexpected Exception={} Caught in privates redis cache", e.getClass().getName(), e);
        }
        boolean memcachedCrashed = false;
        if(enabledMemcached()) {
            try {
                Integer countFromMemcachedList = memcached.featuredListCount(user.userId());
                if(countFromMemcachedList != null) {
                    return countFromMemcachedList;
                }
            } catch (Exception e){
                memcachedCrashed = true;
                ERROR_LOG.error("Unexpected Exception={} Caught in privates memcached", e.getClass().getName(), e);
            }
        }
        try {
            Privates privates = dao.privates(user);
            // The dao result is written back as a whole list even though only its size is
            // returned.
            if(!redisCacheCrashed) {
                try {
                    if(!redisCache.resetFeaturedList(user.userId(), privates)) {
                        WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in privates redis cache", user.userId());
                    }
                } catch(JedisException e) {
                    ERROR_LOG.error("Unexpected Exception={} Caught in privates redis cache", e.getClass().getName(), e);
                }
            }
            if(enabledMemcached() && !memcachedCrashed && privates.size() > SET_CACHE_SMALLEST_SIZE) {
                try {
                    if(!memcached.resetFeaturedList(user.userId(), privates)) {
                        WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in privates memcached", user.userId());
                    }
                } catch (Exception e){
                    ERROR_LOG.error("Unexpected Exception={} Caught in privates memcached", e.getClass().getName(), e);
                }
            }
            // The count comes from the freshly loaded list, so it matches what was just cached.
            return privates.size();
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in privates dao", e.getClass().getName(), e);
        }
        throw new IllegalStateException("currently all backed resources(memcached, redis cache and database) of Private Service are dead");
    }

    @Override
    @Nonnull
    public Privates retainExistingPrivates(final @Nonnull Privates uncertainPrivates) {
        Preconditions.checkNotNull(uncertainPrivates, "uncertain privates");
        if(serviceDegraded()) {
            return Privates.emptyPrivatesForSource(uncertainPrivates.source());
        }
        // An empty request returns at once, so the full list is never loaded for it.
        if(uncertainPrivates.isEmpty()) {
            return Privates.emptyPrivatesForSource(uncertainPrivates.source());
        }
        Privates existingPrivates = Privates.forSource(uncertainPrivates.source());
        // Loads the whole stored list through `privates`, which throws IllegalStateException when
        // every backend fails. Example: requested {A, B, C} against stored {B, D} gives {B}.
        Privates privates = privates(uncertainPrivates.source());
        // Requested entries are kept in their given order, tested with `Privates.contains`.
        for(Private uncertain : uncertainPrivates) {
            if(privates.contains(uncertain)) {
                existingPrivates.add(uncertain);
            }
        }
        return existingPrivates;
    }

    @Override
    public boolean isExistingPrivate(final @Nonnull Private uncertainPrivate) {
        Preconditions.checkNotNull(uncertainPrivate, "uncertain private");
        if(serviceDegraded()) {
            return false;
        }
        boolean redisCacheCrashed = false;
        try {
            // The caches are asked by source and target user ids, while the dao fallback below
            // tests the whole Private with `contains`.
            Boolean exists = redisCache.existsInFeaturedList(uncertainPrivate.source().userId(), uncertainPrivate.target().userId());
            // A null answer means the cache has no list for this source and the next layer is
            // tried.
            if(exists != null) {
                return exists;
            }
        } catch (JedisException e) {
            redisCacheCrashed = true;
            ERROR_LOG.error("Unexpected Exception={} Caught in privates redis cache", e.getClass().getName(), e);
        }
        boolean memcachedCrashed = false;
        if(enabledMemcached()) {
            try {
                Boolean exists = memcached.existsInFeaturedList(uncertainPrivate.source().userId(), uncertainPrivate.target().userId());
                if(exists != null) {
                    return exists;
                }
            } catch (Exception e){
                memcachedCrashed = true;
                ERROR_LOG.error("Unexpected Exception={} Caught in privates memcached", e.getClass().getName(), e);
            }
        }
        try {
            Privates privates = dao.privates(uncertainPrivate.source());
            if(!redisCacheCrashed) {
                try {
                    if(!redisCache.resetFeaturedList(uncertainPrivate.source().userId(), privates)) {
                        WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in privates redis cache", uncertainPrivate.source().userId());
                    }
                } catch (JedisException e) {
                    ERROR_LOG.error("Unexpected Exception={} Caught in privates redis cache", e.getClass().getName(), e);
                }
            }
            if(enabledMemcached() && !memcachedCrashed && privates.size() > SET_CACHE_SMALLEST_SIZE) {
                try {
                    if(!memcached.resetFeaturedList(uncertainPrivate.source().userId(), privates)) {
                        WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in privates memcached", uncertainPrivate.source().userId());
                    }
                } catch (Exception e){
                    ERROR_LOG.error("Unexpected Exception={} Caught in privates memcached", e.getClass().getName(), e);
                }
            }
            // The full list is loaded and cached, and membership is then tested on it.
            return privates.contains(uncertainPrivate);
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in privates dao", e.getClass().getName(), e);
        }
        throw new IllegalStateException("currently all backed resources(memcached, redis cache and database) of Private Service are dead");
    }

    @Override
    public boolean addPrivate(final @Nonnull Private newPrivate) {
        Preconditions.checkNotNull(newPrivate, "new private");
        // The time is checked here and again in `addPrivates`, so a Private without one never
        // reaches the dao.
        Preconditions.checkArgument(newPrivate.time() != null, "new private must have a specified time");
        // Wraps the single entry in a Privates for the same source so it takes the batch path with
        // its counting and cache updates.
        Privates newPrivates = Privates.forSource(newPrivate.source(), SET_CACHE_SMALLEST_SIZE);
        newPrivates.add(newPrivate);
        return addPrivates(newPrivates);
    }

    @Override
    public boolean addPrivates(final @Nonnull Privates newPrivates) {
        Preconditions.checkNotNull(newPrivates, "new privates");
        // Every entry is checked before any write, so one entry without a time rejects the whole
        // batch before the dao is touched.
        for(Private np : newPrivates) {
            Preconditions.checkArgument(np.time() != null, "new private must have a specified time");
        }
        try {
            int daoAdded = dao.addPrivates(newPrivates);
            // Zero rows added is logged as a duplicate but still reported as success, and the
            // counter and caches are left unchanged.
            if(daoAdded == 0) {
                WARN_LOG.warn("Unexpected Duplicate Record Resulted from add Operation for User={} on New Privates={} in privates dao", newPrivates.source().userId(), newPrivates);
                return true;
            }
            // The counter moves by the rows the dao reports, not by the batch size: three
            // submitted with two new adds 2.
            counter.incr(newPrivates.source().userId(), keyResolver.boundingKeyType(), daoAdded);
            // All submitted entries go to the caches, including any the dao found to be
            // duplicates.
            addPrivatesCache(newPrivates);
            // After the zero case, a positive count gives true and a negative one gives false.
            return daoAdded >= 0;
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in privates dao", e.getClass().getName(), e);
        }
        // A dao failure returns false before the counter or the caches are changed.
        return false;
    }

    @Override
    public boolean removePrivate(final @Nonnull Private existingPrivate) {
        Preconditions.checkNotNull(existingPrivate, "existing private");
        // Builds a one-entry batch for the same source so single removals share the counting and
        // cache path.
        Privates existingPrivates = Privates.forSource(existingPrivate.source(), SET_CACHE_SMALLEST_SIZE);
        existingPrivates.add(existingPrivate);
        return removePrivates(existingPrivates);
    }

    @Override
    public boolean removePrivates(final @Nonnull Privates existingPrivates) {
        Preconditions.checkNotNull(existingPrivates, "existing privates");
        for(Private ep : existingPrivates) {
            Preconditions.checkNotNull(ep, "existing private");
        }
        try {
            int daoRmvd = dao.removePrivates(existingPrivates);
            // Zero rows removed is logged and reported as success, leaving the counter and caches
            // as they were.
            if(daoRmvd == 0) {
                WARN_LOG.warn("Unexpected Missing Records Resulted from remove Operation for User={} on Existing Privates={} in privates dao", existingPrivates.source().userId(), existingPrivates);
                return true;
            }
            // The counter drops by the rows actually removed; removing three entries of which one
            // existed subtracts 1.
            counter.decr(existingPrivates.source().userId(), keyResolver.boundingKeyType(), daoRmvd);
            removePrivatesCache(existingPrivates);
            return daoRmvd >= 0;
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in privates dao", e.getClass().getName(), e);
        }
        return false;
    }

    @Override
    public void addPrivatesCache(final @Nonnull Privates newPrivates) {
        Preconditions.checkNotNull(newPrivates, "new privates");
        for(Private np : newPrivates) {
            Preconditions.checkArgument(np.time() != null, "new private must have a specified time");
        }
        try {
            // A null result is taken as no answer and is not warned about; only an explicit false
            // is logged.
            Boolean cacheAdded = redisCache.addToFeaturedList(newPrivates.source().userId(), newPrivates);
            if(cacheAdded != null && !cacheAdded) {
                WARN_LOG.warn("Unexpected Failure Resulted from add Operation for User={} on New Privates={} in privates redis cache", newPrivates.source().userId(), newPrivates);
            }
        } catch (JedisException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in privates redis cache", e.getClass().getName(), e);
        }
        if(enabledMemcached()) {
            try {
                Boolean cacheAdded = memcached.addToFeaturedList(newPrivates.source().userId(), newPrivates);
                if(cacheAdded != null && !cacheAdded) {
                    WARN_LOG.warn("Unexpected Failure Resulted from add Operation for User={} on New Privates={} in privates memcached", newPrivates.source().userId(), newPrivates);
                }
            } catch (Exception e){
                ERROR_LOG.error("Unexpected Exception={} Caught in privates memcached", e.getClass().getName(), e);
            }
        }
    }

    @Override
    public void removePrivatesCache(final @Nonnull Privates existingPrivates) {
        Preconditions.checkNotNull(existingPrivates, "existing privates");
        for(Private ep : existingPrivates) {
            Preconditions.checkNotNull(ep, "existing private");
        }
        // `Lists.transform` returns a lazy view, so the target ids are read again from the entries
        // each time a cache reads the list.
        List<Long> targets = Lists.transform(existingPrivates, new Function<Private, Long>() {
            @Override
            @Nullable
            public Long apply(final @Nullable Private input) {
                return input.target().userId();
            }
        });
        try {
            // Redis removal goes by target user id only, so any entry for the same source and
            // target is removed whatever its time.
            Boolean removed = redisCache.removeFromFeaturedList(existingPrivates.source().userId(), targets);
            if(removed != null && !removed) {
                WARN_LOG.warn("Unexpected Failure Resulted from remove Operation for User={} on Existing Privates={} in privates redis cache", existingPrivates.source().userId(), existingPrivates);
            }
        } catch (JedisException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in privates redis cache", e.getClass().getName(), e);
        }
        // Memcached is updated even when the redis step failed; each layer's failure is only
        // logged.
        if(enabledMemcached()) {
            try {
                Boolean removed = memcached.removeFromFeaturedList(existingPrivates.source().userId(), targets);
                if(removed != null && !removed) {
                    WARN_LOG.warn("Unexpected Failure Resulted from remove Operation for User={} on Existing Privates={} in privates memcached", existingPrivates.source().userId(), existingPrivates);
                }
            } catch (Exception e){
                ERROR_LOG.error("Unexpected Exception={} Caught in privates memcached", e.getClass().getName(), e);
            }
        }
    }

    /**
     * True once a memcached client has been set; nothing in this class clears it afterwards.
     */
    public boolean enabledMemcached() {
        return memcached != null;
    }

    public void setMemcached(final @Nonnull PrivatesMemcached memcached) {
        this.memcached = Preconditions.checkNotNull(memcached, "memcached");
    }

    public void setRedisCache(final @Nonnull PrivatesRedisCache redisCache) {
        this.redisCache = Preconditions.checkNotNull(redisCache, "redis cache");
    }

    public void setDao(final @Nonnull PrivateDao dao) {
        this.dao = Preconditions.checkNotNull(dao, "dao");
    }

    public void setCounter(final @Nonnull UserExtCountService counter) {
        this.counter = Preconditions.checkNotNull(counter, "counter");
    }
}

/*
 * Stores the follow lists of tourist ids in a DAO with a byte-array cache in front of it. Each
 * backend is optional and is enabled only once its setter has been given a non-null value. Reads
 * try the cache, then the DAO, writing a DAO result back to the cache with
 * GraphConstans.FIFTEEN_DAYS as expiry; when neither backend yields a list, an
 * IllegalStateException is thrown. Add and remove write the DAO first and stop on failure, then
 * merge the change into the cached list with up to three compare-and-set rounds, deleting the
 * entry when the merge cannot be stored. Every cache key comes from the shared single-key
 * resolver.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.data.dao.TouristFollowingDao;
import cn.galvevio.api.data.logging.InternalLogger;
import cn.galvevio.api.data.logging.InternalLoggerFactory;
import cn.galvevio.api.data.service.TouristGraphService;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import com.google.common.base.Preconditions;
import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.model.TouristFollowing;
import com.weibo.graph.model.TouristFollowings;
import com.weibo.graph.service.unit.DefaultSingleKeyResolver;
import com.weibo.graph.service.unit.TouristFollowingsConverter;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.util.GraphConstans;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.springframework.dao.DataAccessException;

public class TouristGraphServiceImpl implements TouristGraphService {
    private static final InternalLogger ERROR_LOG = InternalLoggerFactory.getInstance("error");
    private CacheAble<byte[]> memcached;
    private TouristFollowingDao dao;
    /**
     * Maps a tourist id to the one string key used by every read, write and delete in this class,
     * for the tourist_followings_list storage type.
     */
    private final DefaultSingleKeyResolver singleKeyResolver = new DefaultSingleKeyResolver(StorageAble.Type.tourist_followings_list);
    /**
     * Converts between TouristFollowings and the cached bytes; a null from from() is treated as a
     * cache miss by both read methods.
     */
    private final TouristFollowingsConverter touristFollowingsConverter = new TouristFollowingsConverter();

    @Override
    public List<Long> getTouristAttentions(@Nonnull Long tourist) {
        // A null tourist fails here with a NullPointerException before any backend is touched.
        String key = singleKeyResolver.resolveSingleStringKey(Preconditions.checkNotNull(tourist, "tourist"));
        if (enabledTouristFollowingsMemcached()) {
            // A cache hit that converts to null falls through to the DAO instead of returning.
            byte[] value = memcached.get(key);
            TouristFollowings touristFollowings;
            if (value != null) {
                touristFollowings = touristFollowingsConverter.from(value);
                if (touristFollowings != null) {
                    return convertTouristFollowingsToAttentions(touristFollowings);
                }
            }
        }
        if (enabledTouristFollowingsDao()) {
            try {
                // After a DAO read the result is also written to the cache; a set that is refused
                // or throws is only logged, and the DAO result is still returned.
                TouristFollowings touristFollowings = dao.touristFollowings(new IdUser(tourist));
                if (enabledTouristFollowingsMemcached()) {
                    try {
                        if (!memcached.set(key, touristFollowingsConverter.to(touristFollowings), GraphConstans.FIFTEEN_DAYS)) {
                            ERROR_LOG.error("Unexpected Failure Resulted from set Operation for User={} in memcached tourist graph", tourist);
                        }
                    } catch (Exception e) {
                        ERROR_LOG.error("Unexpected Exception={} Caught in memcached tourist graph", e.getClass().getName(), e);
                    }
                }
                return convertTouristFollowingsToAttentions(touristFollowings);
            } catch (DataAccessException e) {
                // A DAO failure is logged and falls through to the exception below, as does a
                // cache miss when no DAO is set.
                ERROR_LOG.error("Unexpected Exception={} Caught in dao tourist graph", e.getClass().getName(), e);
            }
        }
        throw new IllegalStateException("currently all backed resources(memcached and database) of Tourist Graph Service are dead");
    }

    /**
     * Same lookup order, null guard and write-back as getTouristAttentions, but returns the
     * followings object itself instead of a list of target user ids.
     */
    @Override
    public TouristFollowings getDetailedTouristAttentions(@Nonnull Long tourist) {
        String key = singleKeyResolver.resolveSingleStringKey(Preconditions.checkNotNull(tourist, "tourist"));
        if (enabledTouristFollowingsMemcached()) {
            byte[] value = memcached.get(key);
            TouristFollowings touristFollowings;
            if (value != null) {
                touristFollowings = touristFollowingsConverter.from(value);
                if (touristFollowings != null) {
                    return touristFollowings;
                }
            }
        }
        if (enabledTouristFollowingsDao()) {
            try {
                TouristFollowings touristFollowings = dao.touristFollowings(new IdUser(tourist));
                if (enabledTouristFollowingsMemcached()) {
                    try {
                        if (!memcached.set(key, touristFollowingsConverter.to(touristFollowings), GraphConstans.FIFTEEN_DAYS)) {
                            ERROR_LOG.error("Unexpected Failure Resulted from set Operation for User={} in memcached tourist graph", tourist);
                        }
                    } catch (Exception e) {
                        ERROR_LOG.error("Unexpected Exception={} Caught in memcached tourist graph", e.getClass().getName(), e);
                    }
                }
                return touristFollowings;
            } catch (DataAccessException e) {
                ERROR_LOG.error("Unexpected Exception={} Caught in dao tourist graph", e.getClass().getName(), e);
            }
        }
        throw new IllegalStateException("currently all backed resources(memcached and database) of Tourist Graph Service are dead");
    }

    @Override
    public boolean addTouristAttentions(@Nonnull Long tourist, @Nonnull List<Long> newAttentions, @Nonnull Long milliseconds) {
        String key = singleKeyResolver.resolveSingleStringKey(Preconditions.checkNotNull(tourist, "tourist"));
        // Null ids in the list are dropped and each kept id is stamped with the given time; a list
        // holding only nulls gives an empty graph, and false is returned with no backend call.
        TouristFollowings graph = convertAttentionsToTouristFollowings(tourist, Preconditions.checkNotNull(newAttentions, "new tourist attentions"), Preconditions.checkNotNull(milliseconds, "milliseconds"));
        if (graph.isEmpty()) {
            return false;
        }

        boolean daoAdded = false;
        if (enabledTouristFollowingsDao()) {
            try {
                // A zero count from the DAO means nothing was added, so the cache is left alone
                // and false is returned.
                if (dao.addFollowings(graph) == 0) {
                    return false;
                }
                daoAdded = true;
            } catch (DataAccessException e) {
                ERROR_LOG.error("Unexpected Exception={} Caught in dao tourist graph", e.getClass().getName(), e);
                return false;
            }
        }

        // With a cache set, the return value reflects the cache step rather than daoAdded; it is
        // also true when the DAO is unset and the key is absent or already holds every target.
        if (enabledTouristFollowingsMemcached()) {
            try {
                int tryCount = 0;
                boolean cased;
                do {
                    CasValue<byte[]> value = memcached.getCas(key);
                    // No cached entry means there is nothing to merge; the next read loads the
                    // full list from the DAO.
                    if (value == null) {
                        cased = true;
                        break;
                    }
                    boolean changed = false;
                    TouristFollowings existings = touristFollowingsConverter.from(value.getValue());
                    for (TouristFollowing t : graph) {
                        // Targets already present are skipped, so repeating an add changes
                        // nothing; new entries are added at index 0.
                        if (!existings.contains(t.target())) {
                            existings.add(0, t);
                            changed = true;
                        }
                    }
                    if (!changed) {
                        cased = true;
                        break;
                    }
                    value.setValue(touristFollowingsConverter.to(existings));
                    // The merged list is stored with GraphConstans.TEN_MINUTES as expiry, not the
                    // FIFTEEN_DAYS used on reads. A false result, such as when the entry changed
                    // since getCas, sends the loop back to re-read it.
                    cased = memcached.cas(key, value, GraphConstans.TEN_MINUTES);
                } while (++tryCount < 3 && !cased);
                if (!cased) {
                    // Deleting a list that could not be updated keeps the cache from serving it
                    // without this change; false is still returned even though the DAO write
                    // succeeded.
                    memcached.delete(key);
                }
                return cased;
            } catch (Exception e) {
                ERROR_LOG.error("Unexpected Exception={} Caught in memcached tourist graph", e.getClass().getName(), e);
                // A cache exception returns the DAO outcome, and the entry is left as it was.
                return daoAdded;
            }
        }

        return daoAdded;
    }

    @Override
    public boolean removeTouristAttentions(@Nonnull Long tourist, @Nonnull List<Long> existingAttentions) {
        String key = singleKeyResolver.resolveSingleStringKey(Preconditions.checkNotNull(tourist, "tourist"));
        // No time is passed, so each item is built with touristFollowingItem rather than
        // touristFollowingFor.
        TouristFollowings graph = convertAttentionsToTouristFollowings(tourist, Preconditions.checkNotNull(existingAttentions, "existing tourist attentions"), null);
        if (graph.isEmpty()) {
            return false;
        }

        boolean daoRemoved = false;
        if (enabledTouristFollowingsDao()) {
            try {
                if (dao.removeFollowings(graph) == 0) {
                    return false;
                }
                daoRemoved = true;
            } catch (DataAccessException e) {
                ERROR_LOG.error("Unexpected Exception={} Caught in dao tourist graph", e.getClass().getName(), e);
                return false;
            }
        }

        if (enabledTouristFollowingsMemcached()) {
            try {
                int tryCount = 0;
                boolean cased;
                do {
                    CasValue<byte[]> value = memcached.getCas(key);
                    if (value == null) {
                        cased = true;
                        break;
                    }
                    boolean changed = false;
                    TouristFollowings existings = touristFollowingsConverter.from(value.getValue());
                    for (TouristFollowing t : graph) {
                        // Each built item that remove finds in the cached list marks the list as
                        // changed; if none is found, the entry is left as it is and true is
                        // returned.
                        if (existings.remove(t)) {
                            changed = true;
                        }
                    }
                    if (!changed) {
                        cased = true;
                        break;
                    }
                    value.setValue(touristFollowingsConverter.to(existings));
                    cased = memcached.cas(key, value, GraphConstans.TEN_MINUTES);
                } while (++tryCount < 3 && !cased);
                // Same three-round limit and delete-on-failure as in addTouristAttentions.
                if (!cased) {
                    memcached.delete(key);
                }
                return cased;
            } catch (Exception e) {
                ERROR_LOG.error("Unexpected Exception={} Caught in memcached tourist graph", e.getClass().getName(), e);
                return daoRemoved;
            }
        }

        return daoRemoved;
    }

    @Override
    public boolean clearTouristAttentions(@Nonnull Long tourist) {
        String key = singleKeyResolver.resolveSingleStringKey(Preconditions.checkNotNull(tourist, "tourist"));
        boolean daoCleared = false;
        if (enabledTouristFollowingsDao()) {
            try {
                // A false from the DAO returns false before the cache is touched, so any cached
                // list stays until it expires or is deleted elsewhere.
                if (!dao.clearFollowings(new IdUser(tourist))) {
                    return false;
                }
                daoCleared = true;
            } catch (DataAccessException e) {
                ERROR_LOG.error("Unexpected Exception={} Caught in dao tourist graph", e.getClass().getName(), e);
                return false;
            }
        }

        if (enabledTouristFollowingsMemcached()) {
            try {
                // Deletion failures are only logged; the result depends on the DAO step alone, so
                // with no DAO this returns false even after the entry is deleted.
                memcached.delete(key);
            } catch (Exception e) {
                ERROR_LOG.error("Unexpected Exception={} Caught in memcached tourist graph", e.getClass().getName(), e);
            }
        }

        return daoCleared;
    }

    @Override
    public void updateTouristAttentionsCache(@Nonnull Long tourist) {
        // Only drops the cached entry so the next read reloads it from the DAO; exceptions from
        // delete are not caught here.
        if (enabledTouristFollowingsMemcached()) {
            memcached.delete(singleKeyResolver.resolveSingleStringKey(Preconditions.checkNotNull(tourist, "tourist")));
        }
    }

    public void setMemcached(CacheAble<byte[]> memcached) {
        // Rejects null, so a backend can be left disabled only by never calling its setter.
        this.memcached = Preconditions.checkNotNull(memcached, "tourist followings memcached");
    }

    public boolean enabledTouristFollowingsMemcached() {
        return memcached != null;
    }

    public void setDao(TouristFollowingDao dao) {
        this.dao = Preconditions.checkNotNull(dao, "tourist followings dao");
    }

    public boolean enabledTouristFollowingsDao() {
        return dao != null;
    }

    private List<Long> convertTouristFollowingsToAttentions(@Nonnull TouristFollowings touristFollowings) {
        // Keeps the stored order, skips null entries and takes each target's user id.
        List<Long> attentions = new ArrayList<Long>(touristFollowings.size());
        for (TouristFollowing touristFollowing : touristFollowings) {
            if (touristFollowing != null) {
                attentions.add(touristFollowing.target().userId());
            }
        }
        return attentions;
    }

    private TouristFollowings convertAttentionsToTouristFollowings(@Nonnull Long tourist, @Nonnull List<Long> attentions, @Nonnull Long time) {
        IdUser source = new IdUser(tourist);
        // A null time selects touristFollowingItem, as used by removeTouristAttentions; otherwise
        // every item shares the one MillisecondsTime.
        MillisecondsTime millisecondsTime = time != null ? MillisecondsTime.time(time) : null;
        // Sized for the full list, although null ids are skipped below.
        TouristFollowings touristFollowings = TouristFollowings.forTourist(source, attentions.size());
        for (Long l : attentions) {
            if (l == null) {
                continue;
            }
            if (millisecondsTime == null) {
                touristFollowings.add(TouristFollowing.touristFollowingItem(source, new IdUser(l)));
            } else {
                touristFollowings.add(TouristFollowing.touristFollowingFor(source, new IdUser(l), millisecondsTime));
            }
        }
        return touristFollowings;
    }
}

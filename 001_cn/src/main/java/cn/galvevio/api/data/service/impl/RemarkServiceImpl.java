/*
 * Serves per-user remarks (aliases one user keeps for other users) for three separate relationship
 * categories: attentions, fans and nones. Each category has its own Redis cache and its own DAO,
 * and its methods touch only that pair. Reads try the cache first. On a miss they load the user's
 * full alias list from the DAO, turn it into a map from target id to alias, and write the whole
 * map back to the cache, unless the cache already threw in the same call; they then return the
 * requested entries. Writes go to the DAO first and patch the cache only after the DAO succeeds.
 * Cache failures are logged but never change the result.
 */
package cn.galvevio.api.data.service.impl;

import cn.galvevio.api.commons.util.SecondTimer;
import cn.galvevio.api.data.dao.AliasDao;
import cn.galvevio.api.data.logging.InternalLogger;
import cn.galvevio.api.data.logging.InternalLoggerFactory;
import cn.galvevio.api.data.service.RemarkService;

import com.google.common.base.Preconditions;
import com.weibo.graph.model.Alias;
import com.weibo.graph.model.Aliases;
import com.weibo.graph.model.IdUser;
import com.weibo.graph.redis.RemarkRedisCache;
import com.weibo.graph.service.unit.ObjectToObjectConvertable;
import com.weibo.graph.stream.events.local.MillisecondsTime;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.dao.DataAccessException;

import redis.clients.jedis.exceptions.JedisException;

/**
 * Implements RemarkService with the same read, write and cache-only logic repeated once per
 * category. Each copy is bound to one cache field and one DAO field, and the matching setters must
 * have been called before that category's methods are used.
 */
public class RemarkServiceImpl implements RemarkService {
    /**
     * Cache set or delete calls that return false go to WARN_LOG; thrown exceptions and failed DAO
     * writes go to ERROR_LOG.
     */
    private static final InternalLogger WARN_LOG = InternalLoggerFactory.getInstance("warn");
    private static final InternalLogger ERROR_LOG = InternalLoggerFactory.getInstance("error");

    /**
     * One-way converter from the DAO's Aliases result to a map from target user id to alias text.
     * Every read path uses it before caching or filtering.
     */
    private ObjectToObjectConvertable<Aliases, Map<Long, String>> aliasesMapConverter = new ObjectToObjectConvertable<Aliases, Map<Long, String>>() {
        @Override
        @Nonnull
        public Map<Long, String> from(@Nonnull Aliases value) throws ClassCastException {
            // Sized to the alias count, so a full load usually fills the map without rehashing.
            Map<Long, String> result = new HashMap<>(value.size());
            for (Alias alias : value) {
                // Null entries in the DAO result are skipped rather than failing the whole load.
                // If two aliases name the same target, HashMap.put keeps whichever comes later in
                // iteration.
                if (alias != null) {
                    result.put(alias.target().userId(), alias.alias());
                }
            }

            return result;
        }

        @Override
        public Aliases to(@Nonnull Map<Long, String> value) throws ClassCastException {
            // Only the from direction is used in this class. This direction always throws
            // UnsupportedOperationException.
            throw new UnsupportedOperationException("from Map to Aliases is not supported");
        }
    };

    /**
     * One cache and DAO pair per category; the setters below are the only place these are
     * assigned.
     */
    private RemarkRedisCache attentionRemarksRedisCache;
    private RemarkRedisCache fanRemarksRedisCache;
    private RemarkRedisCache noneRemarksRedisCache;
    private AliasDao attentionRemarksAliasDao;
    private AliasDao fanRemarksAliasDao;
    private AliasDao noneRemarksAliasDao;

    /**
     * Returns remarks only for the requested attention ids. A non-null cache result is returned
     * exactly as the cache built it. Only a null result, or a JedisException, counts as a miss and
     * falls through to the DAO.
     */
    @Override
    public Map<Long, String> getSpecifiedAttentionRemarks(@Nonnull Long user, @Nonnull List<Long> attentions) {
        Preconditions.checkNotNull(user, "user");
        Preconditions.checkNotNull(attentions, "attentions");

        // Records that the cache threw, so the repopulate step below skips a second call to a
        // cache that just failed in this request.
        boolean attentionRemarksRedisCacheCrashed = false;
        Map<Long, String> remarks;
        try {
            remarks = attentionRemarksRedisCache.getSpecifiedRemarks(user, attentions);
            if (remarks != null) {
                return remarks;
            }
        } catch (JedisException e) {
            attentionRemarksRedisCacheCrashed = true;

            ERROR_LOG.error("Unexpected Exception={} Caught in attentions remarks redis cache", e.getClass().getName(), e);
        }

        try {
            // Loads every alias the user has, not just the requested ones, so the cache can be
            // filled with the complete map. The requested ids are picked out afterwards.
            Map<Long, String> allRemarks = aliasesMapConverter.from(attentionRemarksAliasDao.aliases(new IdUser(user)));

            if (!attentionRemarksRedisCacheCrashed) {
                try {
                    // A false return is only logged; the caller still receives the DAO data.
                    if (!attentionRemarksRedisCache.setRemarks(user, allRemarks)) {
                        WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in attentions remarks redis cache", user);
                    }
                } catch (JedisException e) {
                    ERROR_LOG.error("Unexpected Exception={} Caught in attentions remarks redis cache", e.getClass().getName(), e);
                }
            }

            // Initial capacity is capped at 10: a request for 3 ids gets 3, a request for 500 gets
            // 10 and the map grows as needed. Example: DAO map {7:"Ann", 9:"Bo"} and request [9,
            // 12] give {9:"Bo"}. Ids with no remark are left out, not mapped to null, and
            // duplicate ids collapse to one key.
            remarks = new HashMap<>(Math.min(10, attentions.size()));
            for (Long attention : attentions) {
                if (allRemarks.containsKey(attention)) {
                    remarks.put(attention, allRemarks.get(attention));
                }
            }
            return remarks;
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in dao attentions remarks", e.getClass().getName(), e);
            throw new IllegalStateException("currently all backed resources(redis cache and database) of Attentions Remark Service are dead");
        }
    }

    /**
     * Single-pair read with the same cache-then-DAO fallback as the batch read. A null from the
     * cache means a miss, while an empty string from the cache is returned to the caller as null.
     */
    @Override
    public String getAttentionRemark(@Nonnull Long user, @Nonnull Long attention) {
        Preconditions.checkNotNull(user, "user");
        Preconditions.checkNotNull(attention, "attention");

        boolean attentionRemarksRedisCacheCrashed = false;
        try {
            String remark = attentionRemarksRedisCache.getRemark(user, attention);
            if (remark != null) {
                // Example: cache value "" gives null with no DAO call; cache value "Ann" gives
                // "Ann"; a cache value of null goes on to the DAO.
                return (!remark.equals("")) ? remark : null;
            }
        } catch (JedisException e) {
            attentionRemarksRedisCacheCrashed = true;

            ERROR_LOG.error("Unexpected Exception={} Caught in attentions remarks redis cache", e.getClass().getName(), e);
        }

        try {
            // The whole user map is loaded even though one entry is wanted, so the cache write
            // below stores all of the user's attention remarks at once.
            Map<Long, String> remarks = aliasesMapConverter.from(attentionRemarksAliasDao.aliases(new IdUser(user)));

            if (!attentionRemarksRedisCacheCrashed) {
                try {
                    if (!attentionRemarksRedisCache.setRemarks(user, remarks)) {
                        WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in attentions remarks redis cache", user);
                    }
                } catch (JedisException e) {
                    ERROR_LOG.error("Unexpected Exception={} Caught in attentions remarks redis cache", e.getClass().getName(), e);
                }
            }

            // Returns null when the user has no remark for this attention, after the full map has
            // already been offered to the cache.
            return remarks.get(attention);
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in dao attentions remarks", e.getClass().getName(), e);
            throw new IllegalStateException("currently all backed resources(redis cache and database) of Attentions Remark Service are dead");
        }
    }

    /**
     * Writes a remark to the DAO, then patches the cache. Returns false only when the DAO refuses
     * or throws. A blank or whitespace-only remark fails the checkArgument with
     * IllegalArgumentException before anything is written.
     */
    @Override
    public boolean updateAttentionRemark(@Nonnull Long user, @Nonnull Long attention, @Nonnull String newRemark, @Nullable Long timestamp) {
        Preconditions.checkNotNull(user, "user");
        Preconditions.checkNotNull(attention, "attention");
        Preconditions.checkNotNull(newRemark, "new remark");
        Preconditions.checkArgument(!newRemark.trim().isEmpty(), "new remark must not be empty");

        // A null timestamp falls back to SecondTimer's current milliseconds. The value is wrapped
        // as MillisecondsTime for the alias record.
        Long updateTimestamp = (timestamp != null) ? timestamp : SecondTimer.currentTimeMillis();

        // The DAO runs first. On false or DataAccessException the method returns early and never
        // touches the cache, so the cache is not given a value the DAO did not accept.
        try {
            if (!attentionRemarksAliasDao.addAlias(Alias.aliasForWithTime(new IdUser(user),
                    new IdUser(attention), newRemark, MillisecondsTime.time(updateTimestamp)))) {
                ERROR_LOG.error("Unexpected Failure Resulted from add Operation for User={} on New Alias={} for ATTENTION={} in dao attentions remarks", user, newRemark, attention);
                return false;
            }
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in dao attentions remarks", e.getClass().getName(), e);
            return false;
        }

        try {
            // A one-entry map, because updateRemarksIfExists takes a map like the bulk setRemarks
            // call does.
            Map<Long, String> single = new HashMap<>(1);
            single.put(attention, newRemark);

            // Its false return and any JedisException are only logged. Once the DAO write succeeds
            // the method returns true even if the cache stays stale. The 600 argument is the same
            // one every cache write in this class passes.
            if (!attentionRemarksRedisCache.updateRemarksIfExists(user, single, 600)) {
                WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in attentions remarks redis cache", user);
            }
        } catch (JedisException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in attentions remarks redis cache", e.getClass().getName(), e);
        }

        return true;
    }

    /**
     * Removes the (user, attention) alias from the DAO and then drops that one id from the cache.
     * Returns false only when the DAO reports failure or throws.
     */
    @Override
    public boolean deleteAttentionRemark(@Nonnull Long user, @Nonnull Long attention, @Nullable Long timestamp) {
        Preconditions.checkNotNull(user, "user");
        Preconditions.checkNotNull(attention, "attention");

        try {
            // Alias.aliasItem builds the user and target pair that removeAlias uses to find the
            // row; no remark text is needed.
            if (!attentionRemarksAliasDao.removeAlias(Alias.aliasItem(new IdUser(user), new IdUser(attention)))) {
                ERROR_LOG.error("Unexpected Failure Resulted from add Operation for User={} and ATTENTION={} in dao attentions remarks", user, attention);
                return false;
            }
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in dao attentions remarks", e.getClass().getName(), e);
            return false;
        }

        try {
            // Arrays.asList wraps the single id because deleteRemarks works on a list of targets.
            // A cache failure is logged and the method still returns true.
            if (!attentionRemarksRedisCache.deleteRemarks(user, Arrays.asList(attention), 600)) {
                WARN_LOG.warn("Unexpected Failure Resulted from del Operation for User={} in attentions remarks redis cache", user);
            }
        } catch (JedisException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in attentions remarks redis cache", e.getClass().getName(), e);
        }

        return true;
    }

    /**
     * Changes only the attention cache and never the DAO. A null remark deletes the cached entry;
     * any other value patches it through updateRemarksIfExists.
     */
    @Override
    public void updateAttentionRemarksCache(@Nonnull Long user, @Nonnull Long attention, @Nullable String newRemark, @Nullable Long timestamp) {
        Preconditions.checkNotNull(user, "user");
        Preconditions.checkNotNull(attention, "attention");

        try {
            // Unlike updateAttentionRemark, no blank check is made here, so an empty or whitespace
            // string is passed to the cache as the new remark.
            if (newRemark == null) {
                attentionRemarksRedisCache.deleteRemarks(user, Arrays.asList(attention), 600);
            } else {
                Map<Long, String> single = new HashMap<>(1);
                single.put(attention, newRemark);

                // Return values of both cache calls are ignored here, not logged. A JedisException
                // is logged and swallowed, so callers cannot tell whether the cache changed.
                attentionRemarksRedisCache.updateRemarksIfExists(user, single, 600);
            }
        } catch (JedisException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in attentions remarks redis cache", e.getClass().getName(), e);
        }
    }

    /**
     * Batch read of fan remarks, using fanRemarksRedisCache and fanRemarksAliasDao in the same
     * cache-then-DAO order as the attention batch read.
     */
    @Override
    public Map<Long, String> getSpecifiedFanRemarks(@Nonnull Long user, @Nonnull List<Long> followers) {
        Preconditions.checkNotNull(user, "user");
        Preconditions.checkNotNull(followers, "followers");

        boolean fanRemarksRedisCacheCrashed = false;
        Map<Long, String> remarks;
        try {
            remarks = fanRemarksRedisCache.getSpecifiedRemarks(user, followers);
            if (remarks != null) {
                return remarks;
            }
        } catch (JedisException e) {
            // After a cache exception the DAO is still consulted, but the repopulate step is
            // skipped for this call.
            fanRemarksRedisCacheCrashed = true;

            ERROR_LOG.error("Unexpected Exception={} Caught in fans remarks redis cache", e.getClass().getName(), e);
        }

        try {
            Map<Long, String> allRemarks = aliasesMapConverter.from(fanRemarksAliasDao.aliases(new IdUser(user)));

            if (!fanRemarksRedisCacheCrashed) {
                try {
                    if (!fanRemarksRedisCache.setRemarks(user, allRemarks)) {
                        WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in fans remarks redis cache", user);
                    }
                } catch (JedisException e) {
                    ERROR_LOG.error("Unexpected Exception={} Caught in fans remarks redis cache", e.getClass().getName(), e);
                }
            }

            // Same capped sizing and filtering as the other batch reads: only followers that have
            // a remark appear in the result.
            remarks = new HashMap<>(Math.min(10, followers.size()));
            for (Long follower : followers) {
                if (allRemarks.containsKey(follower)) {
                    remarks.put(follower, allRemarks.get(follower));
                }
            }
            return remarks;
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in dao fans remarks", e.getClass().getName(), e);
            // Thrown whenever the DAO fails, whether the cache missed or threw earlier in this
            // call.
            throw new IllegalStateException("currently all backed resources(redis cache and database) of Fans Remark Service are dead");
        }
    }

    /**
     * Single follower read. An empty string from the cache is returned as null, and null from the
     * cache falls through to the DAO.
     */
    @Override
    public String getFanRemark(@Nonnull Long user, @Nonnull Long follower) {
        Preconditions.checkNotNull(user, "user");
        Preconditions.checkNotNull(follower, "follower");

        boolean fanRemarksRedisCacheCrashed = false;
        try {
            String remark = fanRemarksRedisCache.getRemark(user, follower);
            if (remark != null) {
                return (!remark.equals("")) ? remark : null;
            }
        } catch (JedisException e) {
            fanRemarksRedisCacheCrashed = true;

            ERROR_LOG.error("Unexpected Exception={} Caught in fans remarks redis cache", e.getClass().getName(), e);
        }

        try {
            // Full fan alias list for the user, loaded so the cache can be refilled in one
            // setRemarks call.
            Map<Long, String> remarks = aliasesMapConverter.from(fanRemarksAliasDao.aliases(new IdUser(user)));

            if (!fanRemarksRedisCacheCrashed) {
                try {
                    if (!fanRemarksRedisCache.setRemarks(user, remarks)) {
                        WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in fans remarks redis cache", user);
                    }
                } catch (JedisException e) {
                    ERROR_LOG.error("Unexpected Exception={} Caught in fans remarks redis cache", e.getClass().getName(), e);
                }
            }

            // Returns null when the user has no remark for this follower.
            return remarks.get(follower);
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in dao fans remarks", e.getClass().getName(), e);
            throw new IllegalStateException("currently all backed resources(redis cache and database) of Fans Remark Service are dead");
        }
    }

    /**
     * Passes a null timestamp, so the four-argument overload stamps the alias with the current
     * time.
     */
    @Override
    public boolean updateFanRemark(@Nonnull Long user, @Nonnull Long follower, @Nonnull String newRemark) {
        return updateFanRemark(user, follower, newRemark, null);
    }

    /**
     * Same write order as the attention update: the fan DAO first, then a one-entry cache patch
     * whose failures are only logged.
     */
    @Override
    public boolean updateFanRemark(@Nonnull Long user, @Nonnull Long follower, @Nonnull String newRemark, @Nullable Long timestamp) {
        Preconditions.checkNotNull(user, "user");
        Preconditions.checkNotNull(follower, "follower");
        Preconditions.checkNotNull(newRemark, "new remark");
        // Whitespace-only remarks such as "  " trim to empty and are rejected here with
        // IllegalArgumentException.
        Preconditions.checkArgument(!newRemark.trim().isEmpty(), "new remark must not be empty");

        Long updateTimestamp = (timestamp != null) ? timestamp : SecondTimer.currentTimeMillis();

        try {
            // The alias links user to follower and carries the millisecond timestamp chosen just
            // above.
            if (!fanRemarksAliasDao.addAlias(Alias.aliasForWithTime(new IdUser(user),
                    new IdUser(follower), newRemark, MillisecondsTime.time(updateTimestamp)))) {
                ERROR_LOG.error("Unexpected Failure Resulted from add Operation for User={} on New Alias={} for FOLLOWER={} in dao fans remarks", user, newRemark, follower);
                return false;
            }
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in dao fans remarks", e.getClass().getName(), e);
            return false;
        }

        try {
            final Map<Long, String> single = new HashMap<>(1);

            single.put(follower, newRemark);
            if (!fanRemarksRedisCache.updateRemarksIfExists(user, single, 600)) {
                WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in fans remarks redis cache", user);
            }
        } catch (JedisException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in fans remarks redis cache", e.getClass().getName(), e);
        }

        return true;
    }

    /**
     * Passes a null timestamp to the three-argument overload.
     */
    @Override
    public boolean deleteFanRemark(@Nonnull Long user, @Nonnull Long follower) {
        return deleteFanRemark(user, follower, null);
    }

    /**
     * Deletes the fan alias from the DAO, then drops the follower from the fan cache. A failed
     * cache delete leaves the result true.
     */
    @Override
    public boolean deleteFanRemark(@Nonnull Long user, @Nonnull Long follower, @Nullable Long timestamp) {
        Preconditions.checkNotNull(user, "user");
        Preconditions.checkNotNull(follower, "follower");

        try {
            if (!fanRemarksAliasDao.removeAlias(Alias.aliasItem(new IdUser(user), new IdUser(follower)))) {
                ERROR_LOG.error("Unexpected Failure Resulted from add Operation for User={} and FOLLOWER={} in dao fans remarks", user, follower);
                return false;
            }
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in dao fans remarks", e.getClass().getName(), e);
            return false;
        }

        try {
            // Runs only after the DAO removal returned true; a JedisException here is logged and
            // not rethrown.
            if (!fanRemarksRedisCache.deleteRemarks(user, Arrays.asList(follower), 600)) {
                WARN_LOG.warn("Unexpected Failure Resulted from del Operation for User={} in fans remarks redis cache", user);
            }
        } catch (JedisException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in fans remarks redis cache", e.getClass().getName(), e);
        }

        return true;
    }

    /**
     * Passes a null timestamp to the four-argument overload.
     */
    @Override
    public void updateFanRemarksCache(@Nonnull Long user, @Nonnull Long follower, @Nullable String newRemark) {
        updateFanRemarksCache(user, follower, newRemark, null);
    }

    /**
     * Cache-only change for fans. A null remark deletes the cached entry and any other value
     * patches it; the DAO is never touched.
     */
    @Override
    public void updateFanRemarksCache(@Nonnull Long user, @Nonnull Long follower, @Nullable String newRemark, @Nullable Long timestamp) {
        Preconditions.checkNotNull(user, "user");
        Preconditions.checkNotNull(follower, "follower");

        try {
            if (newRemark == null) {
                fanRemarksRedisCache.deleteRemarks(user, Arrays.asList(follower), 600);
            } else {
                Map<Long, String> single = new HashMap<>(1);
                single.put(follower, newRemark);

                // The boolean result is discarded, so a failed patch is neither logged nor
                // reported.
                fanRemarksRedisCache.updateRemarksIfExists(user, single, 600);
            }
        } catch (JedisException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in fans remarks redis cache", e.getClass().getName(), e);
        }
    }

    /**
     * Batch read of none remarks, using noneRemarksRedisCache and noneRemarksAliasDao in the same
     * order as the other two categories.
     */
    @Override
    public Map<Long, String> getSpecifiedNoneRemarks(@Nonnull Long user, @Nonnull List<Long> nones) {
        Preconditions.checkNotNull(user, "user");
        Preconditions.checkNotNull(nones, "nones");

        boolean noneRemarksRedisCacheCrashed = false;
        Map<Long, String> remarks;
        try {
            remarks = noneRemarksRedisCache.getSpecifiedRemarks(user, nones);
            if (remarks != null) {
                return remarks;
            }
        } catch (JedisException e) {
            // Stops the later setRemarks call against a cache that already threw in this request.
            noneRemarksRedisCacheCrashed = true;

            ERROR_LOG.error("Unexpected Exception={} Caught in nones remarks redis cache", e.getClass().getName(), e);
        }

        try {
            // Converts the DAO result through the shared converter, so null aliases are dropped
            // before caching.
            Map<Long, String> allRemarks = aliasesMapConverter.from(noneRemarksAliasDao.aliases(new IdUser(user)));

            if (!noneRemarksRedisCacheCrashed) {
                try {
                    if (!noneRemarksRedisCache.setRemarks(user, allRemarks)) {
                        WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in nones remarks redis cache", user);
                    }
                } catch (JedisException e) {
                    ERROR_LOG.error("Unexpected Exception={} Caught in nones remarks redis cache", e.getClass().getName(), e);
                }
            }

            // Example: DAO map {4:"X"} and request [4, 4, 5] give {4:"X"}; the duplicate collapses
            // and 5 is absent.
            remarks = new HashMap<>(Math.min(10, nones.size()));
            for (Long none : nones) {
                if (allRemarks.containsKey(none)) {
                    remarks.put(none, allRemarks.get(none));
                }
            }
            return remarks;
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in dao nones remarks", e.getClass().getName(), e);
            // DAO failure becomes IllegalStateException rather than a partial or empty result.
            throw new IllegalStateException("currently all backed resources(redis cache and database) of Nones Remark Service are dead");
        }
    }

    /**
     * Single none read. The empty-string cache value maps to null, while null from the cache
     * triggers the DAO load.
     */
    @Override
    public String getNoneRemark(@Nonnull Long user, @Nonnull Long none) {
        Preconditions.checkNotNull(user, "user");
        Preconditions.checkNotNull(none, "none");

        boolean noneRemarksRedisCacheCrashed = false;
        try {
            String remark = noneRemarksRedisCache.getRemark(user, none);
            if (remark != null) {
                return (!remark.equals("")) ? remark : null;
            }
        } catch (JedisException e) {
            noneRemarksRedisCacheCrashed = true;

            ERROR_LOG.error("Unexpected Exception={} Caught in nones remarks redis cache", e.getClass().getName(), e);
        }

        try {
            Map<Long, String> remarks = aliasesMapConverter.from(noneRemarksAliasDao.aliases(new IdUser(user)));

            if (!noneRemarksRedisCacheCrashed) {
                try {
                    if (!noneRemarksRedisCache.setRemarks(user, remarks)) {
                        WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in nones remarks redis cache", user);
                    }
                } catch (JedisException e) {
                    ERROR_LOG.error("Unexpected Exception={} Caught in nones remarks redis cache", e.getClass().getName(), e);
                }
            }

            // Null here means the user has no remark for this id in the DAO either.
            return remarks.get(none);
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in dao nones remarks", e.getClass().getName(), e);
            throw new IllegalStateException("currently all backed resources(redis cache and database) of Nones Remark Service are dead");
        }
    }

    /**
     * Write-through for none remarks: the DAO must accept the alias before the cache is patched,
     * and only DAO problems yield false.
     */
    @Override
    public boolean updateNoneRemark(@Nonnull Long user, @Nonnull Long none, @Nonnull String newRemark, @Nullable Long timestamp) {
        Preconditions.checkNotNull(user, "user");
        Preconditions.checkNotNull(none, "none");
        Preconditions.checkNotNull(newRemark, "new remark");
        Preconditions.checkArgument(!newRemark.trim().isEmpty(), "new remark must not be empty");

        // A null timestamp falls back to SecondTimer's current milliseconds.
        final Long updateTimestamp = (timestamp != null) ? timestamp : SecondTimer.currentTimeMillis();
        try {
            if (!noneRemarksAliasDao.addAlias(Alias.aliasForWithTime(new IdUser(user),
                    new IdUser(none), newRemark, MillisecondsTime.time(updateTimestamp)))) {
                ERROR_LOG.error("Unexpected Failure Resulted from add Operation for User={} on New Alias={} for NONE={} in dao nones remarks", user, newRemark, none);
                return false;
            }
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in dao nones remarks", e.getClass().getName(), e);
            return false;
        }

        try {
            final Map<Long, String> single = new HashMap<>(1);
            single.put(none, newRemark);

            // Cache patch failures are logged only; the DAO write already succeeded, so the method
            // returns true.
            if (!noneRemarksRedisCache.updateRemarksIfExists(user, single, 600)) {
                WARN_LOG.warn("Unexpected Failure Resulted from set Operation for User={} in nones remarks redis cache", user);
            }
        } catch (JedisException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in nones remarks redis cache", e.getClass().getName(), e);
        }

        return true;
    }

    /**
     * Removes the none alias from the DAO first. Only on success does it drop the id from the none
     * cache.
     */
    @Override
    public boolean deleteNoneRemark(@Nonnull Long user, @Nonnull Long none, @Nullable Long timestamp) {
        Preconditions.checkNotNull(user, "user");
        Preconditions.checkNotNull(none, "none");

        try {
            if (!noneRemarksAliasDao.removeAlias(Alias.aliasItem(new IdUser(user), new IdUser(none)))) {
                ERROR_LOG.error("Unexpected Failure Resulted from add Operation for User={} and NONE={} in dao nones remarks", user, none);
                return false;
            }
        } catch (DataAccessException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in dao nones remarks", e.getClass().getName(), e);
            return false;
        }

        try {
            // A false return or exception from the cache is logged, and true is still returned.
            if (!noneRemarksRedisCache.deleteRemarks(user, Arrays.asList(none), 600)) {
                WARN_LOG.warn("Unexpected Failure Resulted from del Operation for User={} in nones remarks redis cache", user);
            }
        } catch (JedisException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in nones remarks redis cache", e.getClass().getName(), e);
        }

        return true;
    }

    /**
     * Cache-only change for nones, with the same delete-on-null, patch-otherwise behavior and
     * ignored return values as the other cache-only methods.
     */
    @Override
    public void updateNoneRemarksCache(@Nonnull Long user, @Nonnull Long none, @Nullable String newRemark, @Nullable Long timestamp) {
        Preconditions.checkNotNull(user, "user");
        Preconditions.checkNotNull(none, "none");

        try {
            if (newRemark == null) {
                noneRemarksRedisCache.deleteRemarks(user, Arrays.asList(none), 600);
            } else {
                final Map<Long, String> single = new HashMap<>(1);
                single.put(none, newRemark);

                noneRemarksRedisCache.updateRemarksIfExists(user, single, 600);
            }
        } catch (JedisException e) {
            ERROR_LOG.error("Unexpected Exception={} Caught in nones remarks redis cache", e.getClass().getName(), e);
        }
    }

    /**
     * Each setter rejects null with NullPointerException. checkNotNull returns its argument, so
     * the check and the assignment happen in one statement.
     */
    public void setAttentionRemarksRedisCache(RemarkRedisCache attentionRemarksRedisCache) {
        this.attentionRemarksRedisCache = Preconditions.checkNotNull(attentionRemarksRedisCache, "attention remarks redis cache");
    }

    public void setFanRemarksRedisCache(RemarkRedisCache fanRemarksRedisCache) {
        this.fanRemarksRedisCache = Preconditions.checkNotNull(fanRemarksRedisCache, "fan remarks redis cache");
    }

    public void setNoneRemarksRedisCache(RemarkRedisCache noneRemarksRedisCache) {
        this.noneRemarksRedisCache = Preconditions.checkNotNull(noneRemarksRedisCache, "none remarks redis cache");
    }

    /**
     * Wires the DAO the attention methods read from and write to; it is paired with the attention
     * cache set above.
     */
    public void setAttentionRemarksAliasDao(AliasDao attentionRemarksAliasDao) {
        this.attentionRemarksAliasDao = Preconditions.checkNotNull(attentionRemarksAliasDao, "attention remarks dao");
    }

    public void setFanRemarksAliasDao(AliasDao fanRemarksAliasDao) {
        this.fanRemarksAliasDao = Preconditions.checkNotNull(fanRemarksAliasDao, "fan remarks dao");
    }

    public void setNoneRemarksAliasDao(AliasDao noneRemarksAliasDao) {
        this.noneRemarksAliasDao = Preconditions.checkNotNull(noneRemarksAliasDao, "none remarks dao");
    }
}

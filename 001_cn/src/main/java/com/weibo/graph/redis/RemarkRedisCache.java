/*
 * Caches each user's remarks as one Redis hash whose fields are target ids and whose values are
 * remark strings. The hash key comes from the compounding key resolver, and the connection comes
 * from pickUpRedis for the user. Reads pipeline an EXISTS with the hash read, so one round trip
 * separates a missing key, returned as null and meaning not cached, from a cached hash. setRemarks
 * replaces the whole hash and writes a placeholder field when there is nothing to store, so an
 * empty remark set is still a cached entry. The update and delete methods change single fields,
 * and each method that writes to the hash also resets its expiry.
 */
package com.weibo.graph.redis;

import cn.galvevio.api.commons.redis.jedis.CodecHandler;
import cn.galvevio.api.commons.redis.jedis.JedisPipelineReadCallback;
import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.redis.jedis.JedisReadPipeline;
import cn.galvevio.api.data.storage.StorageAble;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Longs;
import com.weibo.graph.service.unit.DefaultCompoundingKeyResolver;
import com.weibo.graph.util.CharsetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class RemarkRedisCache extends RedisCacheSupporter {

    /**
     * Returned by getRemark when the user's hash is cached but has no field for the target, and
     * stored as the placeholder's value.
     */
    public static final String EMPTY_REMARK = "";
    // Field stored in an otherwise empty hash so that the cached "no remarks" state still exists as a key
    private static final String EMPTY_HASHSET_PLACEHOLDER = "-1";

    /**
     * Turns a user id into the Redis key of that user's hash, for the key type given to the
     * constructor.
     */
    private final DefaultCompoundingKeyResolver compoundingKeyResolver;

    public RemarkRedisCache(StorageAble.Type compoundingKey) {
        super();
        this.compoundingKeyResolver = new DefaultCompoundingKeyResolver(
            Preconditions.checkNotNull(compoundingKey, "compounding key")
        );
    }

    public Map<Long, String> getSpecifiedRemarks(@Nonnull Long user, @Nonnull List<Long> targets) {
        final JedisPort redis = pickUpRedis(Preconditions.checkNotNull(user, "user"));
        final String key = compoundingKeyResolver.resolveSingleStringKey(user);
        // Null targets are dropped here, so index i of the HMGET reply lines up with fieldKeys,
        // not with targets.
        final List<String> fieldKeys = new ArrayList<String>(Preconditions.checkNotNull(targets, "targets").size());
        for (Long target : targets) {
            if (target != null) {
                fieldKeys.add(String.valueOf(target));
            }
        }
        List<Object> answers = redis.pipeline(new JedisPipelineReadCallback() {
            @Override
            public void call(JedisReadPipeline pipeline) {
                pipeline.exists(key);
                pipeline.hmget(key, fieldKeys.toArray(new String[fieldKeys.size()]));
            }
        });
        // A missing EXISTS reply is treated like a missing key.
        Boolean exists = answers.get(0) != null ? (Boolean) answers.get(0) : null;
        if (exists != null && exists) {
            List<String> remarks = (List<String>) answers.get(1);
            Map<Long, String> results = new HashMap<Long, String>(remarks.size());
            // Example: targets [5, null, 7] against the hash {5: "a", -1: ""} give fieldKeys ["5",
            // "7"] and the HMGET reply ["a", null], so the result is {5: "a", 7: null}; a target
            // absent from the hash still appears, mapped to null.
            for (int i = 0; i < fieldKeys.size(); i++) {
                final String fieldKey = fieldKeys.get(i);
                if (!fieldKey.equals(EMPTY_HASHSET_PLACEHOLDER)) {
                    // Longs.tryParse always succeeds here, because every field key came from
                    // String.valueOf of a Long.
                    results.put(Longs.tryParse(fieldKey), remarks.get(i));
                }
            }
            return results;
        } else {
            // Null rather than an empty map, so callers can tell an uncached user from one with no
            // remarks.
            return null;
        }
    }

    public String getRemark(@Nonnull Long user, @Nonnull Long target) {
        final JedisPort redis = pickUpRedis(Preconditions.checkNotNull(user, "user"));
        final String key = compoundingKeyResolver.resolveSingleStringKey(user);
        final String fieldKey = String.valueOf(Preconditions.checkNotNull(target, "target"));
        List<Object> answers = redis.pipeline(new JedisPipelineReadCallback() {
            @Override
            public void call(JedisReadPipeline pipeline) {
                pipeline.exists(key);
                pipeline.hget(key, fieldKey);
            }
        });
        Boolean exists = answers.get(0) != null ? (Boolean) answers.get(0) : null;
        if (exists != null && exists) {
            // Key missing gives null, key present without the field gives the empty string, and
            // otherwise the stored remark is returned.
            return answers.get(1) != null ? (String) answers.get(1) : EMPTY_REMARK;
        } else {
            return null;
        }
    }

    public Map<Long, String> getRemarks(@Nonnull Long user) {
        final JedisPort redis = pickUpRedis(Preconditions.checkNotNull(user, "user"));
        final String key = compoundingKeyResolver.resolveSingleStringKey(user);
        List<Object> answers = redis.pipeline(new JedisPipelineReadCallback() {
            @Override
            public void call(JedisReadPipeline pipeline) {
                pipeline.exists(key);
                pipeline.hgetAll(key);
            }
        });
        Boolean exists = answers.get(0) != null ? (Boolean) answers.get(0) : null;
        if (exists != null && exists) {
            Map<String, String> remarks = (Map<String, String>) answers.get(1);
            Map<Long, String> results = new HashMap<Long, String>(remarks.size());
            for (Map.Entry<String, String> entry : remarks.entrySet()) {
                // Skips the placeholder and any field that does not parse as a long, so a hash
                // holding only the placeholder yields an empty map.
                if (!entry.getKey().equals(EMPTY_HASHSET_PLACEHOLDER)) {
                    final Long hashKey = Longs.tryParse(entry.getKey());
                    if (hashKey != null) {
                        results.put(hashKey, entry.getValue());
                    }
                }
            }
            return results;
        } else {
            return null;
        }
    }

    /**
     * Uses the supporter's default expiry; in the metrics subclass this call dispatches to its
     * timed three-argument override.
     */
    public boolean setRemarks(@Nonnull Long user, @Nonnull Map<Long, String> newRemarks) {
        return setRemarks(user, newRemarks, defaultSecondsToExpire());
    }

    public boolean setRemarks(@Nonnull Long user, @Nonnull Map<Long, String> newRemarks, int secondsToExpire) {
        final JedisPort redis = pickUpRedis(Preconditions.checkNotNull(user, "user"));
        final String key = compoundingKeyResolver.resolveSingleStringKey(user);
        final Map<byte[], byte[]> fieldsWithValues = new HashMap<byte[], byte[]>(
            Preconditions.checkNotNull(newRemarks, "new remarks").size());
        for (Map.Entry<Long, String> entry : newRemarks.entrySet()) {
            Long field = entry.getKey();
            String value = entry.getValue();
            // Entries with null remarks are not written, so they are absent from the rebuilt hash.
            if (value != null) {
                fieldsWithValues.put(CodecHandler.encode(field), value.getBytes(CharsetUtil.UTF_8));
            }
        }
        // Deleting first makes this a full replacement: fields that are not in newRemarks
        // disappear.
        redis.del(key);
        boolean ret;
        if (fieldsWithValues.isEmpty()) {
            // With no non-null remarks, the placeholder keeps the key in place, so reads return an
            // empty map rather than null; success here means HSET gave any reply.
            ret = redis.hset(key, EMPTY_HASHSET_PLACEHOLDER, EMPTY_REMARK) != null;
            redis.expire(key, secondsToExpire);
        } else {
            ret = redis.hmset(key, fieldsWithValues);
            redis.expire(key, secondsToExpire);
        }
        return ret;
    }

    public boolean updateRemarks(@Nonnull Long user, @Nonnull Map<Long, String> newRemarks) {
        return updateRemarks(user, newRemarks, defaultSecondsToExpire());
    }

    public boolean updateRemarks(@Nonnull Long user, @Nonnull Map<Long, String> newRemarks, int secondsToExpire) {
        final JedisPort redis = pickUpRedis(Preconditions.checkNotNull(user, "user"));
        final String key = compoundingKeyResolver.resolveSingleStringKey(user);
        final Map<byte[], byte[]> fieldsWithValues = new HashMap<byte[], byte[]>(
            Preconditions.checkNotNull(newRemarks, "new remarks").size());
        for (Map.Entry<Long, String> entry : newRemarks.entrySet()) {
            Long field = entry.getKey();
            String value = entry.getValue();
            if (value != null) {
                fieldsWithValues.put(CodecHandler.encode(field), value.getBytes(CharsetUtil.UTF_8));
            }
        }
        // Merges fields into the hash and keeps the others. If the key was absent, HMSET creates
        // it with only these fields, and later reads treat them as the user's complete cached set.
        // With no non-null remarks there is no Redis call and no expiry change, and the result is
        // false.
        if (!fieldsWithValues.isEmpty()) {
            boolean ret = redis.hmset(key, fieldsWithValues);
            redis.expire(key, secondsToExpire);
            return ret;
        } else {
            return false;
        }
    }

    public boolean updateRemarksIfExists(@Nonnull Long user, @Nonnull Map<Long, String> newRemarks) {
        return updateRemarksIfExists(user, newRemarks, defaultSecondsToExpire());
    }

    public boolean updateRemarksIfExists(@Nonnull Long user, @Nonnull Map<Long, String> newRemarks,
            int secondsToExpire) {
        final JedisPort redis = pickUpRedis(Preconditions.checkNotNull(user, "user"));
        final String key = compoundingKeyResolver.resolveSingleStringKey(user);
        final Map<byte[], byte[]> fieldsWithValues = new HashMap<byte[], byte[]>(
            Preconditions.checkNotNull(newRemarks, "new remarks").size());
        for (Map.Entry<Long, String> entry : newRemarks.entrySet()) {
            Long field = entry.getKey();
            String value = entry.getValue();
            if (value != null) {
                fieldsWithValues.put(CodecHandler.encode(field), value.getBytes(CharsetUtil.UTF_8));
            }
        }
        if (!fieldsWithValues.isEmpty()) {
            // Only an already cached hash is updated, so no partial set is created for an uncached
            // user; the missing-key case returns true because there is nothing to bring up to
            // date. EXISTS and HMSET are separate calls.
            if (redis.exists(key)) {
                boolean ret = redis.hmset(key, fieldsWithValues);
                redis.expire(key, secondsToExpire);
                return ret;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public boolean deleteRemarks(@Nonnull Long user, @Nonnull List<Long> existingFollowers) {
        return deleteRemarks(user, existingFollowers, defaultSecondsToExpire());
    }

    public boolean deleteRemarks(@Nonnull Long user, @Nonnull List<Long> existingFollowers, int secondsToExpire) {
        final JedisPort redis = pickUpRedis(Preconditions.checkNotNull(user, "user"));
        final String key = compoundingKeyResolver.resolveSingleStringKey(user);
        final List<String> fieldKeys = new ArrayList<String>(
            Preconditions.checkNotNull(existingFollowers, "existing followers").size());
        for (Long existingFollower : existingFollowers) {
            if (existingFollower != null) {
                fieldKeys.add(String.valueOf(existingFollower));
            }
        }
        // Null followers were skipped above; the result is true when hmdelete gives any non-null
        // reply, and the expiry is reset afterwards either way.
        boolean ret = redis.hmdelete(key, fieldKeys) != null;
        redis.expire(key, secondsToExpire);
        return ret;
    }

}

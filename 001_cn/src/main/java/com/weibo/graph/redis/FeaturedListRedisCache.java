/*
 * Caches each user's featured list in Redis as one hash that maps target ids to long values.
 * Subclasses supply two hooks: constructMapValues flattens a list into id-to-long pairs for
 * writes, and constructFeaturedList rebuilds a list from parsed pairs on reads. Every operation
 * picks the Redis instance by user id and builds the hash key from the user with the
 * compounding-key resolver, so one user's reads and writes reach the same key. A missing key is a
 * miss and yields null. An empty list is stored as a hash holding only the flag field, so the key
 * still exists.
 */
package com.weibo.graph.redis;

import cn.galvevio.api.commons.redis.jedis.CodecHandler;
import cn.galvevio.api.commons.redis.jedis.JedisPipelineReadCallback;
import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.redis.jedis.JedisReadPipeline;
import cn.galvevio.api.data.storage.StorageAble;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Longs;
import com.weibo.graph.cache.FeaturedListCache;
import com.weibo.graph.service.unit.DefaultCompoundingKeyResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class FeaturedListRedisCache<T> extends RedisCacheSupporter implements FeaturedListCache<T> {

    /**
     * Placeholder field that resetFeaturedList writes for an empty list, so the hash exists and
     * reads give an empty list instead of a miss; parsing skips it and a successful add deletes
     * it.
     */
    private final static String EMPTY_HASH_FLAG = "-1";
    /** value stored under the empty-hash flag field */
    private final static String EMPTY_HASH_VALUE = "0";

    /**
     * Turns a user id into the Redis key for the storage type given to the constructor.
     */
    private final DefaultCompoundingKeyResolver compoundingKeyResolver;


    public FeaturedListRedisCache(StorageAble.Type compoundingKey) {
        this.compoundingKeyResolver = new DefaultCompoundingKeyResolver(Preconditions.checkNotNull(compoundingKey, "compounding key"));
    }


    /**
     * Drops the flag field and any field or value that does not parse as a long. For example
     * {"-1":"0", "12":"300", "x":"5"} gives {12=300}, and a flag-only hash gives an empty map.
     */
    private Map<Long, Long> parseStringValueMap(Map<String, String> stringMap) {
        Map<Long, Long> longMap = new HashMap<>(stringMap.size());
        for (Map.Entry<String, String> entry : stringMap.entrySet()) {
            if (! entry.getKey().equals(EMPTY_HASH_FLAG)) {
                Long key = Longs.tryParse(entry.getKey());
                Long value = Longs.tryParse(entry.getValue());
                if (key != null && value != null) {
                    longMap.put(key, value);
                }
            }
        }
        return longMap;
    }


    /**
     * Called only after EXISTS confirmed the key, so the map may be empty but is never absent.
     */
    abstract T constructFeaturedList(@Nonnull Long source, @Nonnull Map<Long, Long> values);


    @Nullable
    @Override
    public T featuredList(@Nonnull final Long user) {
        final JedisPort redis = pickUpRedis(user);
        final String key = compoundingKeyResolver.resolveSingleStringKey(user);

        // EXISTS and HGETALL share one pipeline round trip, and their replies come back in that
        // order. EXISTS is needed because HGETALL on a missing key returns an empty hash, which
        // could not be told apart from a cached empty list.
        List<Object> answers = redis.pipeline(new JedisPipelineReadCallback() {
            @Override
            public void call(JedisReadPipeline pipeline) {
                pipeline.exists(key);
                pipeline.hgetAll(key);
            }
        });

        // A null or false EXISTS reply means a miss.
        Boolean exists = answers.get(0) != null ? (Boolean) answers.get(0) : null;
        if (exists != null && exists) {
            return constructFeaturedList(user, parseStringValueMap((Map<String, String>) answers.get(1)));
        }

        return null;
    }

    @Nullable
    @Override
    public Integer featuredListCount(@Nonnull final Long user) {
        final JedisPort redis = pickUpRedis(user);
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
            // Counts parsed pairs, so neither the flag field nor unparsable fields are counted,
            // and a cached empty list counts 0.
            return parseStringValueMap((Map<String, String>) answers.get(1)).size();
        }

        return null;
    }

    @Nullable
    @Override
    public Boolean existsInFeaturedList(@Nonnull final Long user, @Nonnull final Long uncertain) {
        final JedisPort redis = pickUpRedis(user);
        final String key = compoundingKeyResolver.resolveSingleStringKey(user);

        // HEXISTS checks one field without fetching the hash, and EXISTS still separates a miss
        // (null) from a real false.
        List<Object> answers = redis.pipeline(new JedisPipelineReadCallback() {
            @Override
            public void call(JedisReadPipeline pipeline) {
                pipeline.exists(key);
                pipeline.hexists(key, String.valueOf(uncertain));
            }
        });

        Boolean exists = answers.get(0) != null ? (Boolean) answers.get(0) : null;
        if (exists != null && exists) {
            return (Boolean) answers.get(1);
        }

        return null;
    }


    /**
     * Feeds writes; callers leave out any pair whose value is null.
     */
    abstract Map<Long, Long> constructMapValues(@Nonnull T featureList);


    @Nullable
    public Boolean addToFeaturedList(@Nonnull Long user, @Nonnull T targets) {
        return addToFeaturedList(user, targets, defaultSecondsToExpire());
    }

    @Nullable
    @Override
    public Boolean addToFeaturedList(@Nonnull Long user, @Nonnull T targets, int secondsToExpire) {
        JedisPort redis = pickUpRedis(user);
        String key = compoundingKeyResolver.resolveSingleStringKey(user);

        Map<Long, Long> mapValues = constructMapValues(targets);
        Map<byte[], byte[]> fieldsWithValues = new HashMap<>(mapValues.size());
        for (Map.Entry<Long, Long> entry : mapValues.entrySet()) {
            Long field = entry.getKey();
            Long value = entry.getValue();
            if (value != null) {
                fieldsWithValues.put(CodecHandler.encode(field), CodecHandler.encode(value));
            }
        }
        // With nothing to write, the call returns true without contacting Redis, so the expiry is
        // not renewed either.
        if (! fieldsWithValues.isEmpty()) {
            // only update a cached list; a missing key is reported as null
            if (redis.exists(key)) {
                boolean ret = redis.hmset(key, fieldsWithValues);
                if (ret) {
                    // remove the empty-hash flag field
                    redis.hdel(key, EMPTY_HASH_FLAG);
                }
                // always reset the expiration time
                redis.expire(key, secondsToExpire);
                return ret;
            } else {
                return null;
            }
        } else {
            return true;
        }
    }


    @Nullable
    public Boolean removeFromFeaturedList(@Nonnull Long user, @Nonnull List<Long> targets) {
        return removeFromFeaturedList(user, targets, defaultSecondsToExpire());
    }

    @Nullable
    @Override
    public Boolean removeFromFeaturedList(@Nonnull Long user, @Nonnull List<Long> targets, int secondsToExpire) {
        JedisPort redis = pickUpRedis(user);
        String key = compoundingKeyResolver.resolveSingleStringKey(user);

        // Null ids are skipped; if none remain, the call returns true without touching Redis.
        List<String> fieldKeys = new ArrayList<>(targets.size());
        for (Long target : targets) {
            if (target != null) {
                fieldKeys.add(String.valueOf(target));
            }
        }
        if (! fieldKeys.isEmpty()) {
            if (redis.exists(key)) {
                // Any non-null reply from hmdelete counts as success, and the expiry is renewed
                // either way.
                boolean ret = redis.hmdelete(key, fieldKeys) != null;
                redis.expire(key, secondsToExpire);
                return ret;
            } else {
                return null;
            }
        } else {
            return true;
        }
    }


    public boolean resetFeaturedList(@Nonnull Long user, @Nonnull T featuredList) {
        return resetFeaturedList(user, featuredList, defaultSecondsToExpire());
    }

    @Override
    public boolean resetFeaturedList(@Nonnull Long user, @Nonnull T featuredList, int secondsToExpire) {
        JedisPort redis = pickUpRedis(user);
        String key = compoundingKeyResolver.resolveSingleStringKey(user);

        {
            Map<Long, Long> mapValues = constructMapValues(featuredList);
            Map<byte[], byte[]> fieldsWithValues = new HashMap<>(mapValues.size());
            for (Map.Entry<Long, Long> entry : mapValues.entrySet()) {
                Long field = entry.getKey();
                Long value = entry.getValue();
                if (value != null) {
                    fieldsWithValues.put(CodecHandler.encode(field), CodecHandler.encode(value));
                }
            }
            boolean ret;
            // Deleting first stops fields absent from the new list from lingering. It also clears
            // any expiry, so expire must run after the write.
            redis.del(key);
            if (! fieldsWithValues.isEmpty()) {
                ret = redis.hmset(key, fieldsWithValues);
            } else {
                // An empty list becomes the flag field alone, so later reads see an empty list
                // rather than null.
                ret = redis.hset(key, EMPTY_HASH_FLAG, EMPTY_HASH_VALUE) != null;
            }
            redis.expire(key, secondsToExpire);
            return ret;
        }
    }

    @Override
    public boolean deleteFeaturedList(@Nonnull Long user) {
        JedisPort redis = pickUpRedis(user);
        // Drops the whole hash, so the next read is a miss.
        return redis.del(compoundingKeyResolver.resolveSingleStringKey(user));
    }


}

/*
 * Keeps a per-microblog floor counter in sharded Redis under the key mid_fn; mid 12345, for
 * example, gives 12345_fn. Both operations get their Redis client from floorNumShardingSupport
 * with the same mid and build the same key, so they address one counter. The sharding support must
 * be injected through its setter before either is called.
 */
package com.weibo.api.data.comment.dao.impl;

import cn.galvevio.api.commons.redis.JedisClient;

import com.weibo.api.commons.shard.ShardingSupport;
import com.weibo.api.data.comment.dao.CommentFloorNumDao;

/**
 * @see com.weibo.api.data.comment.dao.CommentFloorNumDao
 */
public class CommentFlooorNumDaoImpl implements CommentFloorNumDao {

    private ShardingSupport<JedisClient> floorNumShardingSupport;

    private static final String COMMENT_REDIS_KEY_SUFFIX = "fn";

    @Override
    public Long incrAndGetFloorNum(long mid) {

        JedisClient shardingRedis = floorNumShardingSupport.getClient(mid);
        return shardingRedis.incr(getkey(mid));
    }

    private String getkey(long mid) {
        StringBuilder sb = new StringBuilder();
        sb.append(mid).append("_").append(COMMENT_REDIS_KEY_SUFFIX);
        String keyName = sb.toString();
        return keyName;
    }

    @Override
    public void incrByFloorNum(long mid, int num) {

        JedisClient shardingRedis = floorNumShardingSupport.getClient(mid);
        // The resulting value is discarded; incrAndGetFloorNum is the call that returns it.
        shardingRedis.incrBy(getkey(mid), num);
    }

    public ShardingSupport<JedisClient> getFloorNumShardingSupport() {
        return floorNumShardingSupport;
    }

    public void setFloorNumShardingSupport(ShardingSupport<JedisClient> floorNumShardingSupport) {
        this.floorNumShardingSupport = floorNumShardingSupport;
    }
}

/*
 * Sends every call of the RedisClient contract to one of two wrapped clients, master or slave.
 * Data changes, transactions and write pipelines go to master. Most reads check the shared
 * queryMaster flag on each call and go to master when it is set, otherwise to slave. Hash-id setup
 * and destroy are passed to both clients so they stay in step. Both clients must be injected
 * through setMaster and setSlave before any other call, because no method checks them for null.
 */
package com.weibo.api.materialconfig.storage;

import cn.galvevio.api.commons.redis.jedis.JedisPipelineReadCallback;
import cn.galvevio.api.commons.redis.jedis.JedisPipelineWriteCallback;
import cn.galvevio.api.commons.redis.jedis.JedisPort;
import cn.galvevio.api.commons.redis.jedis.JedisTransactionCallback;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import redis.clients.jedis.Tuple;

/**
 * 主从读写分离: 写操作走master, 读操作默认走slave, 开启queryMaster后读也走master
 */
public class RedisMSClient extends RedisClient {

    /**
     * Receives every write, and also reads while queryMaster is true; it stays null until
     * setMaster runs, so a call before injection throws NullPointerException.
     */
    private RedisClient master;
    /**
     * Serves reads while queryMaster is false; it is injected through setSlave and, like master,
     * is never null-checked.
     */
    private RedisClient slave;
    /**
     * Routing switch read on every routed read; AtomicBoolean lets a change made on one thread be
     * seen by reads on other threads without locking. It starts false, so reads go to slave by
     * default.
     */
    private final AtomicBoolean queryMaster = new AtomicBoolean(false);

    /**
     * compareAndSet(!x, x) swaps only when the flag holds the opposite value, so the flag always
     * ends equal to the argument. With the flag false, setQueryMaster(true) runs
     * compareAndSet(false, true) and sets it. A second setQueryMaster(true) fails its
     * compareAndSet because the flag is already true, and the flag stays true.
     */
    public void setQueryMaster(boolean isQueryMaster) {
        queryMaster.compareAndSet(!isQueryMaster, isQueryMaster);
    }

    private boolean isQueryMaster() {
        return queryMaster.get();
    }

    @Override
    public void destroy() {
        master.destroy();
        slave.destroy();
    }

    @Override
    public void setHashId(long id) {
        master.setHashId(id);
        slave.setHashId(id);
    }

    @Override
    public void removeHashId() {
        master.removeHashId();
        slave.removeHashId();
    }

    @Override
    public void set(byte[] key, byte[] value) {
        master.set(key, value);
    }

    @Override
    public void set(String key, String value) {
        master.set(key, value);
    }

    @Override
    public Long setnx(String key, String value) {
        return master.setnx(key, value);
    }

    @Override
    public long del(byte[] key) {
        return master.del(key);
    }

    @Override
    public long del(String... keys) {
        return master.del(keys);
    }

    @Override
    public Long hset(String key, String field, String value) {
        return master.hset(key, field, value);
    }

    @Override
    public Long hset(byte[] key, byte[] field, byte[] value) {
        return master.hset(key, field, value);
    }

    @Override
    public Long hlen(String key) {
        // Read pattern used throughout: the flag is checked on every call, so a setQueryMaster
        // change takes effect on the next read without rebuilding the client.
        if (isQueryMaster()) {
            return master.hlen(key);
        } else {
            return slave.hlen(key);
        }
    }

    @Override
    public Long hlen(byte[] key) {
        if (isQueryMaster()) {
            return master.hlen(key);
        } else {
            return slave.hlen(key);
        }
    }

    @Override
    public String hget(String key, String field) {
        if (isQueryMaster()) {
            return master.hget(key, field);
        } else {
            return slave.hget(key, field);
        }
    }

    @Override
    public byte[] hget(byte[] key, byte[] field) {
        if (isQueryMaster()) {
            return master.hget(key, field);
        } else {
            return slave.hget(key, field);
        }
    }

    @Override
    public Map<String, String> hgetAll(String key) {
        if (isQueryMaster()) {
            return master.hgetAll(key);
        } else {
            return slave.hgetAll(key);
        }
    }

    @Override
    public Map<byte[], byte[]> hgetAll(byte[] key) {
        if (isQueryMaster()) {
            return master.hgetAll(key);
        } else {
            return slave.hgetAll(key);
        }
    }

    @Override
    public Long hdel(String key, String field) {
        return master.hdel(key, field);
    }

    @Override
    public Long hdel(byte[] key, byte[] field) {
        return master.hdel(key, field);
    }

    @Override
    public Long hincrBy(String key, String field, long value) {
        return master.hincrBy(key, field, value);
    }

    @Override
    public List<String> hmget(String key, String... fields) {
        if (isQueryMaster()) {
            return master.hmget(key, fields);
        } else {
            return slave.hmget(key, fields);
        }
    }

    @Override
    public byte[] get(byte[] key) {
        if (isQueryMaster()) {
            return master.get(key);
        } else {
            return slave.get(key);
        }
    }

    @Override
    public String get(String key) {
        if (isQueryMaster()) {
            return master.get(key);
        } else {
            return slave.get(key);
        }
    }

    @Override
    public List<String> mget(String... keys) {
        if (isQueryMaster()) {
            return master.mget(keys);
        } else {
            return slave.mget(keys);
        }
    }

    @Override
    public Long incrBy(String key, long value) {
        return master.incrBy(key, value);
    }

    @Override
    public Long incr(String key) {
        return master.incr(key);
    }

    @Override
    public double zincrby(String key, double score, String member) {
        return master.zincrby(key, score, member);
    }

    @Override
    public List<String> lrange(String key, long start, long end) {
        if (isQueryMaster()) {
            return master.lrange(key, start, end);
        } else {
            return slave.lrange(key, start, end);
        }

    }

    @Override
    public long lpush(String key, String... strings) {
        return master.lpush(key, strings);
    }

    @Override
    public long rpush(String key, String... strings) {
        return master.rpush(key, strings);
    }

    @Override
    public Long expire(String key, int seconds) {
        return master.expire(key, seconds);
    }

    @Override
    public Long expire(byte[] key, int seconds) {
        return master.expire(key, seconds);
    }

    @Override
    public boolean exists(String key) {
        // Existence is checked on master whatever the flag says.
        return master.exists(key);
    }

    @Override
    public long llen(String key) {
        if (isQueryMaster()) {
            return master.llen(key);
        } else {
            return slave.llen(key);
        }
    }

    @Override
    public String lpop(String key) {
        return master.lpop(key);
    }

    @Override
    public long lrem(String key, long count, String value) {
        return master.lrem(key, count, value);
    }

    @Override
    public long sadd(String key, String... element) {
        return master.sadd(key, element);
    }

    @Override
    public long srem(String key, String element) {
        return master.srem(key, element);
    }

    @Override
    public boolean sismember(String key, String element) {
        if (isQueryMaster()) {
            return master.sismember(key, element);
        } else {
            return slave.sismember(key, element);
        }
    }

    @Override
    public Set<String> smembers(String key) {
        if (isQueryMaster()) {
            return master.smembers(key);
        } else {
            return slave.smembers(key);
        }
    }

    @Override
    public long zadd(String key, double score, String member) {
        return master.zadd(key, score, member);
    }

    @Override
    public long zadd(byte[] key, double score, byte[] member) {
        return master.zadd(key, score, member);
    }

    @Override
    public long zrem(String key, String... members) {
        return master.zrem(key, members);
    }

    @Override
    public long zcard(byte[] key) {
        if (isQueryMaster()) {
            return master.zcard(key);
        } else {
            return slave.zcard(key);
        }
    }

    @Override
    public long zcard(String key) {
        if (isQueryMaster()) {
            return master.zcard(key);
        } else {
            return slave.zcard(key);
        }
    }

    @Override
    public double zscore(String key, String member) {
        if (isQueryMaster()) {
            return master.zscore(key, member);
        } else {
            return slave.zscore(key, member);
        }
    }

    @Override
    public long zremrangeByRank(byte[] key, int start, int end) {
        // Removing by rank changes data, so both branches send it to master and queryMaster has no
        // effect here.
        if (isQueryMaster()) {
            return master.zremrangeByRank(key, start, end);
        } else {
            return master.zremrangeByRank(key, start, end);
        }
    }

    @Override
    public long zremrangeByRank(String key, int start, int end) {
        if (isQueryMaster()) {
            return master.zremrangeByRank(key, start, end);
        } else {
            return master.zremrangeByRank(key, start, end);
        }
    }

    @Override
    public Set<byte[]> zrange(byte[] key, int start, int end) {
        if (isQueryMaster()) {
            return master.zrange(key, start, end);
        } else {
            return slave.zrange(key, start, end);
        }
    }

    @Override
    public Set<String> zrange(String key, int start, int end) {
        if (isQueryMaster()) {
            return master.zrange(key, start, end);
        } else {
            return slave.zrange(key, start, end);
        }
    }

    @Override
    public Set<Tuple> zrangeWithScores(String key, int start, int end) {
        if (isQueryMaster()) {
            return master.zrangeWithScores(key, start, end);
        } else {
            return slave.zrangeWithScores(key, start, end);
        }
    }

    @Override
    public Set<Tuple> zrevrangeWithScores(String key, int start, int end) {
        if (isQueryMaster()) {
            return master.zrevrangeWithScores(key, start, end);
        } else {
            return slave.zrevrangeWithScores(key, start, end);
        }
    }

    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(String key, double max, double min, int offset, int count) {
        if (isQueryMaster()) {
            return master.zrevrangeByScoreWithScores(key, max, min, offset, count);
        } else {
            return slave.zrevrangeByScoreWithScores(key, max, min, offset, count);
        }
    }

    @Override
    public Set<String> zrevrangeByScore(String key, double max, double min, int offset, int count) {
        if (isQueryMaster()) {
            return master.zrevrangeByScore(key, max, min, offset, count);
        } else {
            return slave.zrevrangeByScore(key, max, min, offset, count);
        }
    }

    @Override
    public Set<String> zrevrangeByScore(String key, String max, String min, int offset, int count) {
        if (isQueryMaster()) {
            return master.zrevrangeByScore(key, max, min, offset, count);
        } else {
            return slave.zrevrangeByScore(key, max, min, offset, count);
        }
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] key, byte[] max, byte[] min, int offset, int count) {
        if (isQueryMaster()) {
            return master.zrevrangeByScore(key, max, min, offset, count);
        } else {
            return slave.zrevrangeByScore(key, max, min, offset, count);
        }
    }

    @Override
    public Set<String> zrangeByScore(String key, double min, double max) {
        if (isQueryMaster()) {
            return master.zrangeByScore(key, min, max);
        } else {
            return slave.zrangeByScore(key, min, max);
        }
    }

    /**
     * The min and max arguments are passed on in the order min, max.
     */
    @Override
    public Set<byte[]> zrangeByScore(byte[] key, double min, double max, int offset, int count) {
        if (isQueryMaster()) {
            return master.zrangeByScore(key, min, max, offset, count);
        } else {
            return slave.zrangeByScore(key, min, max, offset, count);
        }
    }

    /**
     * Reads from master when queryMaster is on, otherwise slave, and passes min before max.
     */
    @Override
    public Set<byte[]> zrangeByScore(byte[] key, byte[] min, byte[] max, int offset, int count) {
        if (isQueryMaster()) {
            return master.zrangeByScore(key, min, max, offset, count);
        } else {
            return slave.zrangeByScore(key, min, max, offset, count);
        }
    }

    @Override
    public long zcount(byte[] key, double min, double max) {
        if (isQueryMaster()) {
            return master.zcount(key, min, max);
        } else {
            return slave.zcount(key, min, max);
        }
    }

    @Override
    public long zcount(byte[] key, byte[] min, byte[] max) {
        if (isQueryMaster()) {
            return master.zcount(key, min, max);
        } else {
            return slave.zcount(key, min, max);
        }
    }

    @Override
    public void setHashIdx(List<Integer> hashIdx) {
        master.setHashIdx(hashIdx);
    }

    @Override
    public List<Object> pipelinedRead(List<PipelineReadCommand> commands) {
        if (isQueryMaster()) {
            return master.pipelinedRead(commands);
        } else {
            return slave.pipelinedRead(commands);
        }
    }

    @Override
    public List<Object> pipelinedWrite(List<PipelineWriteCommand> commands) {
        // Write batches always go to master.
        return master.pipelinedWrite(commands);
    }

    @Override
    public List<Object> pipeline(String key, JedisPipelineReadCallback callback) {
        if (isQueryMaster()) {
            return master.pipeline(key, callback);
        } else {
            return slave.pipeline(key, callback);
        }
    }

    @Override
    public List<Object> pipeline(String key, JedisPipelineWriteCallback callback) {
        return master.pipeline(key, callback);
    }

    @Override
    public List<Object> pipeline(byte[] key, JedisPipelineReadCallback callback) {
        if (isQueryMaster()) {
            return master.pipeline(key, callback);
        } else {
            return slave.pipeline(key, callback);
        }
    }

    @Override
    public List<Object> pipeline(byte[] key, JedisPipelineWriteCallback callback) {
        return master.pipeline(key, callback);
    }

    @Override
    public List<Object> multi(String key, JedisTransactionCallback callback) {
        return master.multi(key, callback);
    }

    @Override
    public void setConsistNum(int consistNum) {
        master.setConsistNum(consistNum);
    }

    /**
     * Injection point for master; there is no default.
     */
    public void setMaster(RedisClient master) {
        this.master = master;
    }

    public void setSlave(RedisClient slave) {
        this.slave = slave;
    }

    @Override
    public Long ttl(String key) {
        return slave.ttl(key);
    }

    @Override
    public JedisPort getMasterPort(String key) {
        return master.getPort(key);
    }

    @Override
    public JedisPort getSlavePort(String key) {
        return slave.getPort(key);
    }

}

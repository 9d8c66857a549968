/*
 * Maps a uid to a shard index and an index to a Jedis pool; releaseClient returns a client to its
 * pool, flagged broken or not.
 */
package cn.galvevio.api.data.dao;

import redis.clients.jedis.Jedis;

public interface ShardingSupport {

    public int getIndex(long uid);

    public JedisConnectionManager getWorkingPoolByIndex(int index);

    public JedisConnectionManager getWorkingPool(long uid);

    public void releaseClient(JedisConnectionManager factory, Jedis client,
                              boolean broken);

}

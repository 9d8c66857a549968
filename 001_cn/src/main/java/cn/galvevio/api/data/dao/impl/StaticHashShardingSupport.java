package cn.galvevio.api.data.dao.impl;

import cn.galvevio.api.data.dao.JedisConnectionManager;
import cn.galvevio.api.data.dao.ShardingSupport;

import java.util.ArrayList;
import java.util.List;

import redis.clients.jedis.Jedis;

/**
 * Cluster support using static hash sharding.
 */
public class StaticHashShardingSupport implements ShardingSupport {
	/**
	 * The list size is the shard count, so the key to shard mapping holds only while this list
	 * stays unchanged.
	 */
	private List<JedisConnectionManager> shardingInfo = new ArrayList<JedisConnectionManager>();
	/**
	 * {@inheritDoc}
	 *
	 * @see ShardingSupport#getIndex(long)
	 */
	@Override
	public int getIndex(long key){
		// Java's remainder keeps the sign of key, so a negative key gives a negative index and get
		// fails; an empty list divides by zero.
		return (int)(key % shardingInfo.size());
	}

	@Override
	public JedisConnectionManager getWorkingPoolByIndex(int index) {
		return shardingInfo.get(index);
	}
	/**
	 * {@inheritDoc}
	 *
	 * @see ShardingSupport#getWorkingPool(long)
	 */
	@Override
	public JedisConnectionManager getWorkingPool(long key) {
		int index = getIndex(key);
		return shardingInfo.get(index);
	}
	/**
	 * {@inheritDoc}
	 *
	 * @see ShardingSupport#releaseClient(
	 *          JedisConnectionManager,
	 *          redis.clients.jedis.Jedis,
	 *          boolean)
	 */
	@Override
	public void releaseClient(JedisConnectionManager pool,
			Jedis client,
			boolean isBroken) {
		// Broken clients go back through the broken path so the pool does not hand out a bad
		// connection again.
		if (isBroken)
			pool.returnBrokenResource(client);
		else
			pool.returnResource(client);
	}
	/**
	 * Set sharding information.
	 * <p>
	 * Note: <b>Sharding information should not change in runtime.</b>
	 * </p>
	 *
	 * @param shardingInfo list of sharding info
	 */
	public void setShardingInfo(List<JedisConnectionManager> shardingInfo) {
		this.shardingInfo = shardingInfo;
	}

	public List<JedisConnectionManager> getShardingInfo(){
		return this.shardingInfo;
	}

}

package cn.galvevio.api.members.storage.redis.sharding;

import cn.galvevio.api.commons.redis.JedisClient;

import java.util.List;
import java.util.Random;

/**
 * Slaves are picked at random for reads, masters by index modulo the list size. Both lists must be
 * set and non-empty, or every getter fails.
 */
public class MasterSlaveShardingSupport {

	private List<JedisClient> masters;
	private List<JedisClient> slaves;

	public JedisClient getMaster(int index) {
		return this.masters.get(index % this.masters.size());
	}

	public List<JedisClient> getMasters() {
		return masters;
	}

	public void setMasters(List<JedisClient> masters) {
		this.masters = masters;
	}

	public List<JedisClient> getSlaves() {
		return slaves;
	}

	/**
	 * Retries only once, on the next slave. A dead last slave falls back to the first slave.
	 */
	public JedisClient getSlave() {
		Random randomInt = new Random();
		int count = randomInt.nextInt(this.slaves.size());
		JedisClient jedis = this.slaves.get(count);
		// fall back to the next slave when the chosen one is down
		if (!jedis.isAlive()) {
			int index = 0;
			if (count + 1 >= this.slaves.size())
				index = 0;
			else
				index = ++count;
			jedis = this.slaves.get(index);
		}
		return jedis;
	}

	public JedisClient getSlave(int index) {
		// A negative index gives a negative remainder and get throws, so callers must pass
		// non-negative values.
		return this.slaves.get(index % this.slaves.size());
	}

	public void setSlaves(List<JedisClient> slaves) {
		this.slaves = slaves;
	}

}

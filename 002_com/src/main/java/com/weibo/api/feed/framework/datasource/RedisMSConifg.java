/*
 * Holds the master and slave Redis configs for one shard. During init the data source builds a
 * master-slave client when both are set and a single-server client from whichever one is set
 * otherwise.
 */
package com.weibo.api.feed.framework.datasource;

import cn.galvevio.api.commons.redis.balancer.RedisConfig;

public class RedisMSConifg {

	private RedisConfig MasterConfig;

	private RedisConfig slaveConfig;

	public RedisConfig getMasterConfig() {
		return MasterConfig;
	}

	public void setMasterConfig(RedisConfig masterConfig) {
		MasterConfig = masterConfig;
	}

	public RedisConfig getSlaveConfig() {
		return slaveConfig;
	}

	public void setSlaveConfig(RedisConfig slaveConfig) {
		this.slaveConfig = slaveConfig;
	}

	@Override
	public int hashCode() {
		// Equality and hash both compare the two configs, with two nulls counting as equal, so
		// equal objects share a hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((MasterConfig == null) ? 0 : MasterConfig.hashCode());
		result = prime * result + ((slaveConfig == null) ? 0 : slaveConfig.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RedisMSConifg other = (RedisMSConifg) obj;
		if (MasterConfig == null) {
			if (other.MasterConfig != null)
				return false;
		} else if (!MasterConfig.equals(other.MasterConfig))
			return false;
		if (slaveConfig == null) {
			if (other.slaveConfig != null)
				return false;
		} else if (!slaveConfig.equals(other.slaveConfig))
			return false;
		return true;
	}

}

/*
 * Holds the optional master and slave Redis settings for one shard entry.
 * AbstractRedisFeedControlDataSource.init pairs them into one master/slave client when both are
 * set, uses whichever one exists otherwise, and skips the entry when both are null.
 */
package com.weibo.api.feed.framework.datasource;

import cn.galvevio.api.commons.redis.balancer.RedisConfig;

public class RedisMSConifg {

	private RedisConfig MasterConfig;

	private RedisConfig slaveConfig;

	/**
	 * @return the masterConfig
	 */
	public RedisConfig getMasterConfig() {
		return MasterConfig;
	}

	/**
	 * @param masterConfig
	 *            the masterConfig to set
	 */
	public void setMasterConfig(RedisConfig masterConfig) {
		MasterConfig = masterConfig;
	}

	/**
	 * @return the slaveConfig
	 */
	public RedisConfig getSlaveConfig() {
		return slaveConfig;
	}

	/**
	 * @param slaveConfig
	 *            the slaveConfig to set
	 */
	public void setSlaveConfig(RedisConfig slaveConfig) {
		this.slaveConfig = slaveConfig;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality both cover the two configs, with null treated as its own value, so
		// entries holding equal configs are equal.
		result = prime * result + ((MasterConfig == null) ? 0 : MasterConfig.hashCode());
		result = prime * result + ((slaveConfig == null) ? 0 : slaveConfig.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a plain instance.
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

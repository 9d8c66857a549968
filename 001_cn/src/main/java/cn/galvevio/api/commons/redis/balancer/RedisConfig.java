/*
 * Holds one server's address, its inclusive consistent-hash range and its pool parameters. equals,
 * hashCode and toString use only the address and the range.
 */
package cn.galvevio.api.commons.redis.balancer;

import cn.galvevio.api.commons.redis.jedis.CustomJedisConfig;

/**
 * 一台redis的配置：地址"host:port"、负责的一致性hash区间(默认全部)和连接池参数。
 */
public class RedisConfig extends CustomJedisConfig {

	private String server;

	private long hashMin = 0;

	private long hashMax = Long.MAX_VALUE;

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public long getHashMin() {
		return hashMin;
	}

	public void setHashMin(long hashMin) {
		this.hashMin = hashMin;
	}

	public long getHashMax() {
		return hashMax;
	}

	public void setHashMax(long hashMax) {
		this.hashMax = hashMax;
	}

	@Override
	public int hashCode() {
		int result = server == null ? 0 : server.hashCode();
		// Folds each 64-bit bound into an int by XOR-ing its high and low halves, as Long.hashCode
		// does, so configs that are equal also hash equally.
		result = 31 * result + (int) (hashMin ^ (hashMin >>> 32));
		result = 31 * result + (int) (hashMax ^ (hashMax >>> 32));
		return result;
	}

	/**
	 * 地址和hash区间相同即为同一个配置。
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		RedisConfig other = (RedisConfig) obj;
		// Pool parameters are not compared, so two configs with the same address and range but
		// different timeouts are equal.
		return (server == null ? other.server == null : server.equals(other.server)) && hashMin == other.hashMin
				&& hashMax == other.hashMax;
	}

	public String toString() {
		return "RedisConfig[" + server + ", " + hashMin + "-" + hashMax + "]";
	}

}

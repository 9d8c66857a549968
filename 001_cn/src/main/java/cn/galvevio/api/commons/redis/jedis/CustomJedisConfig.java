/*
 * Adds two settings to the Jedis pool config: the socket timeout that CustomJedisFactory gives
 * each new connection, and how long CustomJedisPool keeps a failed server marked invalid. It also
 * exposes the inherited lifo field through a setter.
 */
package cn.galvevio.api.commons.redis.jedis;

import redis.clients.jedis.JedisPoolConfig;

/**
 * 连接池配置：在JedisPoolConfig之上加了socket超时和失效服务器的重连间隔。
 */
public class CustomJedisConfig extends JedisPoolConfig {

	/** 一台服务器连不上后，多久(毫秒)之内不再去连它 */
	private int timeBetweenInvalidateConnect = 3000;

	/** 读写超时(毫秒) */
	private int soTimeout = 2000;

	public void setLifo(boolean lifo) {
		this.lifo = lifo;
	}

	public int getTimeBetweenInvalidateConnect() {
		return timeBetweenInvalidateConnect;
	}

	public void setTimeBetweenInvalidateConnect(int timeBetweenInvalidateConnect) {
		this.timeBetweenInvalidateConnect = timeBetweenInvalidateConnect;
	}

	public int getSoTimeout() {
		return soTimeout;
	}

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

}

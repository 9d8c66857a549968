/*
 * Pools connections to one Redis server and tracks whether that server is usable. A failed borrow,
 * or a connection error reported through invalidate(), sets invalidUntil to the current time plus
 * the reconnect interval. isAlive() is false until that time passes, and also after destroy().
 * With checkStatus on, getResource refuses at once during that window. The closed flag lets
 * clients that share this pool notice a destroy and fetch a new pool.
 */
package cn.galvevio.api.commons.redis.jedis;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.pool.impl.GenericObjectPool;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.jedis.exceptions.JedisException;
import redis.clients.util.Pool;

/**
 * 一台redis的连接池。连接失败时把服务器记为失效，在timeBetweenInvalidateConnect毫秒内
 * isAlive()为false；打开checkStatus后，这段时间内取连接直接失败，不再等超时。
 */
public class CustomJedisPool extends Pool<Jedis> {

	/** destroy()之后为true，JedisPoolFactory会为这台服务器重新建池 */
	volatile boolean closed = false;

	private final GenericObjectPool.Config config;

	private final CustomJedisFactory factory;

	private final String name;

	private volatile boolean checkStatus = false;

	/** 失效到何时(毫秒)，0表示可用 */
	private volatile long invalidUntil = 0;

	/**
	 * 调用initPool()后才能取连接。
	 */
	public CustomJedisPool(GenericObjectPool.Config config, CustomJedisFactory factory) {
		super();
		this.config = config;
		this.factory = factory;
		this.name = factory.toString();
	}

	public CustomJedisPool(String host, int port, String password, int database, int maxIdle, int maxActive) {
		this(newConfig(maxIdle, maxActive), new CustomJedisFactory(host, port, 2000, password, database));
	}

	private static GenericObjectPool.Config newConfig(int maxIdle, int maxActive) {
		CustomJedisConfig config = new CustomJedisConfig();
		config.setMaxIdle(maxIdle);
		config.setMaxActive(maxActive);
		return config;
	}

	/**
	 * 建连接池，并预先建好minIdle个连接(至少一个)；连不上只记日志，服务器记为失效。
	 */
	public void initPool() {
		initPool(config, factory);
		closed = false;
		// Warms up max(minIdle, 1) connections by holding them all at once, so the pool must
		// create each one. Example: with minIdle 0, one connection is still borrowed, which tests
		// the server.
		int count = Math.max(config.minIdle, 1);
		List<Jedis> conns = new ArrayList<Jedis>(count);
		try {
			for (int i = 0; i < count; i++) {
				conns.add(getResource());
			}
		} catch (JedisException e) {
			ApiLogger.warn("CustomJedisPool init " + name + " failed: " + e.getMessage());
		} finally {
			for (Jedis jedis : conns) {
				returnResource(jedis);
			}
		}
	}

	public void setCheckStatus(boolean checkStatus) {
		this.checkStatus = checkStatus;
	}

	@Override
	public Jedis getResource() {
		// internalPool stays null until initPool runs, so the pool cannot be used before then.
		if (closed || internalPool == null) {
			throw new JedisConnectionException("redis pool closed: " + name);
		}
		if (checkStatus && !isAlive()) {
			throw new JedisConnectionException("redis server invalid: " + name);
		}
		try {
			return super.getResource();
		} catch (JedisConnectionException e) {
			invalidate();
			throw e;
		}
	}

	@Override
	public void returnResource(Jedis jedis) {
		// Null is ignored, so callers can hand back a connection they never got without causing an
		// error.
		if (jedis != null) {
			super.returnResource(jedis);
		}
	}

	@Override
	public void returnBrokenResource(Jedis jedis) {
		if (jedis != null) {
			super.returnBrokenResource(jedis);
		}
	}

	/**
	 * 连接出错后调用：服务器在重连间隔内记为失效。
	 */
	void invalidate() {
		int interval = config instanceof CustomJedisConfig ? ((CustomJedisConfig) config).getTimeBetweenInvalidateConnect() : 3000;
		// Logs only while the server still counts as alive, so repeated failures in one window log
		// once. Each call still moves invalidUntil forward. Example: interval 3000 and a failure
		// at t=10000 keep isAlive false until t=13000.
		if (isAlive()) {
			ApiLogger.warn("redis server " + name + " invalid for " + interval + "ms");
		}
		invalidUntil = System.currentTimeMillis() + interval;
	}

	boolean isAlive() {
		return !closed && System.currentTimeMillis() >= invalidUntil;
	}

	@Override
	public void destroy() {
		// closed is set before the inner pool is destroyed, so concurrent getResource calls and
		// clients sharing this pool see it first.
		closed = true;
		if (internalPool != null) {
			super.destroy();
		}
	}

	public String toString() {
		return "CustomJedisPool[" + name + "]";
	}

}

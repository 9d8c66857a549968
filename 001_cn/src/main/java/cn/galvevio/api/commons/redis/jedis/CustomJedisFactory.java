/*
 * Creates, checks and closes Jedis connections for one commons-pool pool. The address is split
 * into host and port once, in the constructor. Every connection then gets the same timeout,
 * optional password and database.
 */
package cn.galvevio.api.commons.redis.jedis;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

import redis.clients.jedis.Jedis;

/**
 * 为连接池创建到一台redis("host:port")的连接。
 */
public class CustomJedisFactory extends BasePoolableObjectFactory {

	private final String host;
	private final int port;
	private final int timeout;
	private final String password;
	private final int database;

	public CustomJedisFactory(String server, GenericObjectPool.Config config) {
		// The timeout is the config's soTimeout when the config is a CustomJedisConfig, otherwise
		// 2000 ms. This constructor never sets a password and always uses database 0.
		this(hostOf(server), portOf(server), config instanceof CustomJedisConfig ? ((CustomJedisConfig) config).getSoTimeout() : 2000, null, 0);
	}

	CustomJedisFactory(String host, int port, int timeout, String password, int database) {
		this.host = host;
		this.port = port;
		this.timeout = timeout;
		this.password = password;
		this.database = database;
	}

	static String hostOf(String server) {
		int i = server.lastIndexOf(':');
		return i < 0 ? server.trim() : server.substring(0, i).trim();
	}

	static int portOf(String server) {
		int i = server.lastIndexOf(':');
		return i < 0 ? 6379 : Integer.parseInt(server.substring(i + 1).trim());
	}

	@Override
	public Object makeObject() throws Exception {
		Jedis jedis = new Jedis(host, port, timeout);
		// Connecting here makes an unreachable server fail when the pool creates the object, not
		// on the first command.
		jedis.connect();
		if (password != null) {
			jedis.auth(password);
		}
		if (database != 0) {
			jedis.select(database);
		}
		return jedis;
	}

	@Override
	public void destroyObject(Object obj) throws Exception {
		if (obj instanceof Jedis) {
			Jedis jedis = (Jedis) obj;
			if (jedis.isConnected()) {
				try {
					// Errors from quit are swallowed so that disconnect still runs, and the outer
					// catch stops a failing close from reaching the pool.
					try {
						jedis.quit();
					} catch (Exception e) {
					}
					jedis.disconnect();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public boolean validateObject(Object obj) {
		if (obj instanceof Jedis) {
			Jedis jedis = (Jedis) obj;
			try {
				return jedis.isConnected() && "PONG".equals(jedis.ping());
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	public String toString() {
		return host + ":" + port;
	}

}

/*
 * Spreads one JedisPort over several servers from a comma-separated list: setServer builds a child
 * JedisPort per entry, write runs each command on every child, and readPort rotates reads among
 * the live children using the shared counter next.
 */
package cn.galvevio.api.commons.redis.jedis;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.pool.impl.GenericObjectPool;

import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.jedis.exceptions.JedisDataException;
import redis.clients.jedis.exceptions.JedisException;

/**
 * 多副本：server配成"host1:port1,host2:port2"，写命令发到每一台(返回第一台成功的结果)，
 * 读命令在可用的服务器间轮流发。
 */
public class JedisRollingServer extends JedisPort {

	private final List<JedisPort> ports = new ArrayList<JedisPort>();

	private final AtomicInteger next = new AtomicInteger(0);

	public JedisRollingServer(GenericObjectPool.Config config, long hashMin, long hashMax) {
		super(config, hashMin, hashMax);
	}

	@Override
	public void setServer(String servers) {
		ports.clear();
		for (String server : servers.split(",")) {
			if (server.trim().length() > 0) {
				JedisPort port = new JedisPort(config, hashMin, hashMax);
				port.setServer(server);
				ports.add(port);
			}
		}
	}

	@Override
	protected JedisPort readPort() {
		int size = ports.size();
		if (size == 0) {
			return this;
		}
		// Masking the sign bit keeps the index non-negative after the counter wraps past
		// Integer.MAX_VALUE; with 3 ports and a counter of 5, the scan starts at port 2.
		int start = (next.getAndIncrement() & Integer.MAX_VALUE) % size;
		for (int i = 0; i < size; i++) {
			JedisPort port = ports.get((start + i) % size);
			if (port.isAlive()) {
				return port;
			}
		}
		// When no port is alive, the starting port is still returned, so the read is attempted
		// rather than skipped.
		return ports.get(start);
	}

	@Override
	protected <T> T write(String command, JedisCall<T> call) {
		T result = null;
		boolean done = false;
		JedisException error = null;
		for (JedisPort port : ports) {
			try {
				// Every port gets the write even after one has succeeded; only the first
				// successful reply is kept.
				T reply = port.execute(call);
				if (!done) {
					result = reply;
					done = true;
				}
			} catch (JedisDataException e) {
				// A data error comes from the command itself, so it is rethrown at once and the
				// later ports are not tried.
				throw e;
			} catch (JedisException e) {
				error = e;
				ApiLogger.warn("redis " + command + " error, server:" + port.getServer() + ", " + e.getMessage());
			}
		}
		if (!done) {
			return fail(command, this, error != null ? error : new JedisConnectionException("no redis server in " + this));
		}
		return result;
	}

	@Override
	public String getServer() {
		return ports.isEmpty() ? null : ports.get(0).getServer();
	}

	@Override
	public int getPort() {
		return ports.isEmpty() ? 0 : ports.get(0).getPort();
	}

	@Override
	public boolean isAlive() {
		for (JedisPort port : ports) {
			if (port.isAlive()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void destroy() {
		for (JedisPort port : ports) {
			port.destroy();
		}
	}

}

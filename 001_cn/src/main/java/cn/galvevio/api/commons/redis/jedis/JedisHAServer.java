/*
 * Fails over across an ordered list of servers. setServer builds one JedisPort per comma-separated
 * address. Every read and write then goes to current(), the first port whose pool is alive, so
 * traffic returns to an earlier server as soon as its invalid window ends.
 */
package cn.galvevio.api.commons.redis.jedis;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * 高可用：server配成"host1:port1,host2:port2"，读写都走第一台可用的服务器，
 * 前面的失效了就切到后面的，恢复后切回。
 */
public class JedisHAServer extends JedisPort {

	private final List<JedisPort> ports = new ArrayList<JedisPort>();

	public JedisHAServer(GenericObjectPool.Config config, long hashMin, long hashMax) {
		super(config, hashMin, hashMax);
	}

	@Override
	public void setServer(String servers) {
		ports.clear();
		// Blank entries are skipped: "a:1, ,b:2" gives two ports that share this config and hash
		// range. This object's own pool is never set.
		for (String server : servers.split(",")) {
			if (server.trim().length() > 0) {
				JedisPort port = new JedisPort(config, hashMin, hashMax);
				port.setServer(server);
				ports.add(port);
			}
		}
	}

	public String getFirstServer() {
		return ports.isEmpty() ? null : ports.get(0).getServer();
	}

	private JedisPort current() {
		for (JedisPort port : ports) {
			if (port.isAlive()) {
				return port;
			}
		}
		// When no port is alive, the first port is still tried. With no ports at all, this object
		// is used, and its unset pool makes execute throw.
		return ports.isEmpty() ? this : ports.get(0);
	}

	@Override
	protected JedisPort readPort() {
		return current();
	}

	@Override
	protected JedisPort writePort() {
		return current();
	}

	@Override
	public String getServer() {
		JedisPort port = current();
		return port == this ? null : port.getServer();
	}

	@Override
	public int getPort() {
		JedisPort port = current();
		return port == this ? 0 : port.getPort();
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

/*
 * Splits traffic between a master and an optional slave, each a JedisPort built from this object's
 * config and hash range. readPort and writePort choose which one gets each command. Error handling
 * still follows this object's throwJedisException setting, not the chosen port's.
 */
package cn.galvevio.api.commons.redis.jedis;

/**
 * 一主一从：写和evalsha走主库，读走从库，从库失效时读也走主库。
 * 没配从库时全部走主库。
 */
public class JedisMSServer extends JedisPort {

	protected JedisPort master;

	protected JedisPort slave;

	protected JedisMSServer() {
		super();
	}

	public JedisMSServer(CustomJedisConfig config, long hashMin, long hashMax) {
		super(config, hashMin, hashMax);
	}

	public void setMasterServer(String server) {
		this.master = newPort(server);
	}

	public void setSlaveServer(String server) {
		this.slave = newPort(server);
	}

	/**
	 * Copies config, hashMin and hashMax at call time, so they must be in place before
	 * setMasterServer or setSlaveServer is called.
	 */
	private JedisPort newPort(String server) {
		JedisPort port = new JedisPort(config, hashMin, hashMax);
		port.setServer(server);
		return port;
	}

	/**
	 * 检查主库已配置；没配从库时由主库兼任。
	 */
	public void init() {
		if (master == null) {
			throw new IllegalStateException("master server of " + this + " not set");
		}
		if (slave == null) {
			slave = master;
		}
	}

	public JedisPort getMaster() {
		return master;
	}

	/**
	 * 从主库读，用于刚写完就要读到的场合。
	 */
	public String getFromMaster(final String key) {
		return run(master, "get", j -> j.get(key));
	}

	@Override
	protected JedisPort readPort() {
		// Before init(), a null slave also sends reads to the master.
		return slave != null && slave.isAlive() ? slave : master;
	}

	@Override
	protected JedisPort writePort() {
		return master;
	}

	@Override
	public boolean isAlive() {
		// Reports only the master's state, so a dead slave does not make this server count as
		// unavailable.
		return master != null && master.isAlive();
	}

	@Override
	public String getServer() {
		return master == null ? null : master.getServer();
	}

	@Override
	public int getPort() {
		return master == null ? 0 : master.getPort();
	}

	@Override
	public void destroy() {
		// The identity check skips a slave that is the master object itself, because the next step
		// destroys the master.
		if (slave != null && slave != master) {
			slave.destroy();
		}
		if (master != null) {
			master.destroy();
		}
	}

	public String toString() {
		return getClass().getSimpleName() + "[master=" + getServer() + ", slave=" + (slave == null ? null : slave.getServer()) + ", "
				+ hashMin + "-" + hashMax + "]";
	}

}

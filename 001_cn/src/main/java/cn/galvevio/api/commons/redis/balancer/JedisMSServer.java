/*
 * Builds a master-slave client from RedisConfig objects instead of address strings. The master
 * config also becomes this object's pool settings and hash range. init() turns each config into a
 * ready balancer JedisPort, then lets the base class stand the master in for a missing slave. Call
 * setMasterConfig, optionally setSlaveConfig, then init().
 */
package cn.galvevio.api.commons.redis.balancer;

/**
 * 按RedisConfig配置的一主一从：setMasterConfig、setSlaveConfig后调用init()。
 * 写和脚本走主库，读走从库。
 */
public class JedisMSServer extends cn.galvevio.api.commons.redis.jedis.JedisMSServer implements JedisClient {

	private RedisConfig masterConfig;

	private RedisConfig slaveConfig;

	public JedisMSServer() {
		super();
	}

	public void setMasterConfig(RedisConfig masterConfig) {
		this.masterConfig = masterConfig;
		this.config = masterConfig;
		this.hashMin = masterConfig.getHashMin();
		this.hashMax = masterConfig.getHashMax();
	}

	public void setSlaveConfig(RedisConfig slaveConfig) {
		this.slaveConfig = slaveConfig;
	}

	@Override
	public void init() {
		if (masterConfig == null) {
			throw new IllegalStateException("master config of " + this + " not set");
		}
		// Each port takes pool settings and hash range from its own config. super.init() must run
		// after both ports exist, or a missing slave would not be replaced by the master.
		master = newPort(masterConfig);
		if (slaveConfig != null) {
			slave = newPort(slaveConfig);
		}
		super.init();
	}

	private static JedisPort newPort(RedisConfig config) {
		JedisPort port = new JedisPort();
		port.setRedisConfig(config);
		port.init();
		return port;
	}

	/**
	 * 在主库上执行已加载的脚本；脚本不在时抛出NOSCRIPT的JedisDataException。
	 */
	public Object evalshaAtMaster(final String sha1, final int keyCount, final String... params) {
		// Runs directly on the master through run(), so connection errors follow this object's
		// throwJedisException setting and a NOSCRIPT reply is always rethrown.
		return run(master, "evalsha", j -> evalsha(j, sha1, keyCount, params));
	}

}

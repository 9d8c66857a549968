/*
 * Holds one cache server's settings: its server and port string, the distribution and hash names,
 * whether primitives are stored as strings, and the connection pool bounds. The constructor sets
 * every field and each setter replaces one afterwards with no checks, so a minimum above the
 * maximum or a null server string is kept as given. toString renders all six values on one line
 * for logging.
 */
package com.weibo.api.motan.client.memcache;

public class CacheServerConf {

	private String serverPort;
	private String distribution;
	private String hash;
	/**
	 * This default of false lasts only until the constructor runs, because the sole constructor
	 * always overwrites it.
	 */
	private boolean primitiveAsString = false;
	private int minConnections;
	private int maxConnections;
	
	public CacheServerConf(final String serverPort, final String distribution, final String hash, final boolean primitiveAsString,
			final int minConnections, final int maxConnections) {
		this.serverPort = serverPort;
		this.distribution = distribution;
		this.hash = hash;
		this.primitiveAsString = primitiveAsString;
		this.minConnections = minConnections;
		this.maxConnections = maxConnections;
	}
	
	public String getServerPort() {
		return serverPort;
	}
	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}
	public String getDistribution() {
		return distribution;
	}
	public void setDistribution(String distribution) {
		this.distribution = distribution;
	}
	public String getHash() {
		return hash;
	}
	public void setHash(String hash) {
		this.hash = hash;
	}
	public boolean isPrimitiveAsString() {
		return primitiveAsString;
	}
	public void setPrimitiveAsString(boolean primitiveAsString) {
		this.primitiveAsString = primitiveAsString;
	}
	public int getMinConnections() {
		return minConnections;
	}
	public void setMinConnections(int minConnections) {
		this.minConnections = minConnections;
	}
	public int getMaxConnections() {
		return maxConnections;
	}
	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Prints hash before distribution, which is not the field order, so anyone reading these
		// log lines should expect that order.
		builder.append("[CacheServerConf] serverPort: ").append(serverPort)
		.append(" hash: ").append(hash)
		.append(" distribution: ").append(distribution)
		.append(" primitiveAsString: ").append(primitiveAsString)
		.append(" minConnections: ").append(minConnections)
		.append(" maxConnections: ").append(maxConnections);
		return builder.toString();
	}
	
}

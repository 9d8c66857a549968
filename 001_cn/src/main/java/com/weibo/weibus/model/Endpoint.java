/*
 * Immutable host and port pair with value equality, so two instances for the same address compare
 * equal.
 */
package com.weibo.weibus.model;

/**
 * 一个队列服务器的地址：host:port
 */
public class Endpoint {

	private final String host;

	private final int port;

	public Endpoint(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public int hashCode() {
		// A null host hashes as 0, matching equals, which treats two null hosts as equal.
		return 31 * (host == null ? 0 : host.hashCode()) + port;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Endpoint)) {
			return false;
		}
		Endpoint other = (Endpoint) obj;
		return port == other.port && (host == null ? other.host == null : host.equals(other.host));
	}

	@Override
	public String toString() {
		// This host:port text is also the cache client's server address in QueueClient and the
		// seed of the hash ring points in QueueWriteStrategy.
		return host + ":" + port;
	}
}

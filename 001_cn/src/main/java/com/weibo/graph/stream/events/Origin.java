package com.weibo.graph.stream.events;

import java.net.SocketAddress;

/**
 * Origin adds a hashing position and the local address to the data that Matrix carries.
 */
public interface Origin extends Matrix, Comparable<Origin> {

	/**
	 * position in consistent hashing ring
	 */
	Integer  id();
	
	/**
	 * source's id.
	 */
	@Override
	Integer source();
	
	/**
	 * Indicate the source's address.
	 */
	SocketAddress localAddress();
	
	/**
	 * Indicate the socketAddress of the packet.
	 */
	@Override
	SocketAddress remoteAddress();
	
}

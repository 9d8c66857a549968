package com.weibo.graph.stream.events;

import java.net.SocketAddress;

public interface Matrix {

	/**
	 * Stands for frontend engine's direct location's id, and it's boxed integer type here.
	 */
	Integer source();
	
	/**
	 * Address the packet came from, as opposed to the local source address in Origin.
	 */
	SocketAddress remoteAddress();
	
}

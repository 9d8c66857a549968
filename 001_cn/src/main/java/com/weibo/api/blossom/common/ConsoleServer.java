/*
 * Holds the console address and the switch source, and hands out a new SocketHandle on each
 * getHandle call; no connection is opened until that handle's stats runs. The host defaults to the
 * loopback address and the port to 0.
 */
package com.weibo.api.blossom.common;

import com.weibo.api.harmonia.switcher.SwitcherAccessor;

/**
 * 开关控制台（host:port）与其开关的入口，getHandle 返回到控制台的连接
 */
public class ConsoleServer {

	private String host = "127.0.0.1";
	private int port;
	private SwitcherAccessor accessor;

	/**
	 * The handle is returned as Object, so callers cast it to SocketHandle.
	 */
	public Object getHandle() {
		return new SocketHandle(host, port, accessor);
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setAccessor(SwitcherAccessor accessor) {
		this.accessor = accessor;
	}
}

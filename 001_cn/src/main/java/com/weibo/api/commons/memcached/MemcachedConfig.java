/*
 * Holds the server list and client settings as plain mutable fields. setServerPort parses one
 * delimited string into a fresh array. clone gives a copy with its own array, so one template can
 * be copied and adjusted per server. Setters store values unchecked; keeping minimum spare
 * connections at or below maximum is up to the caller.
 */
package com.weibo.api.commons.memcached;

import java.util.ArrayList;
import java.util.List;

/**
 * memcache（含memcacheq）连接配置模板：服务器列表和VikaCacheClient的各项连接参数。
 * 队列客户端按它为每个服务器建立VikaCacheClient，clone()得到可以单独修改的副本。
 * 时间单位都是毫秒，默认值与VikaCacheClient的默认值相同。
 */
public class MemcachedConfig implements Cloneable {

	/**
	 * 服务器列表，每项为"host:port"
	 */
	private String[] serverPort = new String[0];

	private boolean compressEnable = true;
	private int compressThreshold = 512;
	private boolean consistentHashEnable = false;
	private boolean enableSwitcher = true;
	private boolean failover = true;
	private int maxBusyTime = 15000;
	private int minSpareConnections = 1;
	private int maxSpareConnections = 10;
	private boolean primitiveAsString = false;
	private int socketConnectTimeOut = 5000;
	private int socketTimeOut = 5000;

	/**
	 * Returns the internal array itself, so writing to its elements changes this config. A clone
	 * is not affected, because it holds its own array.
	 */
	public String[] getServerPort() {
		return serverPort;
	}

	/**
	 * 一个或多个"host:port"，以逗号、分号或空白分隔
	 */
	public void setServerPort(String serverPort) {
		// Builds the list anew on each call, so each call replaces the whole server list rather
		// than adding to it. A null string leaves an empty list.
		List<String> list = new ArrayList<String>();
		if (serverPort != null) {
			// The pattern splits on runs of commas, semicolons and whitespace. So "a:1, b:2;;c:3"
			// gives "a:1", "b:2" and "c:3". A leading delimiter yields an empty first piece, which
			// the length check below drops.
			for (String s : serverPort.split("[,;\\s]+")) {
				if (s.length() > 0) {
					list.add(s);
				}
			}
		}
		this.serverPort = list.toArray(new String[list.size()]);
	}

	public boolean isCompressEnable() {
		return compressEnable;
	}

	public void setCompressEnable(boolean compressEnable) {
		this.compressEnable = compressEnable;
	}

	public int getCompressThreshold() {
		return compressThreshold;
	}

	public void setCompressThreshold(int compressThreshold) {
		this.compressThreshold = compressThreshold;
	}

	public boolean isConsistentHashEnable() {
		return consistentHashEnable;
	}

	public void setConsistentHashEnable(boolean consistentHashEnable) {
		this.consistentHashEnable = consistentHashEnable;
	}

	public boolean isEnableSwitcher() {
		return enableSwitcher;
	}

	public void setEnableSwitcher(boolean enableSwitcher) {
		this.enableSwitcher = enableSwitcher;
	}

	public boolean isFailover() {
		return failover;
	}

	public void setFailover(boolean failover) {
		this.failover = failover;
	}

	public int getMaxBusyTime() {
		return maxBusyTime;
	}

	public void setMaxBusyTime(int maxBusyTime) {
		this.maxBusyTime = maxBusyTime;
	}

	public int getMinSpareConnections() {
		return minSpareConnections;
	}

	public void setMinSpareConnections(int minSpareConnections) {
		this.minSpareConnections = minSpareConnections;
	}

	public int getMaxSpareConnections() {
		return maxSpareConnections;
	}

	public void setMaxSpareConnections(int maxSpareConnections) {
		this.maxSpareConnections = maxSpareConnections;
	}

	public boolean isPrimitiveAsString() {
		return primitiveAsString;
	}

	public void setPrimitiveAsString(boolean primitiveAsString) {
		this.primitiveAsString = primitiveAsString;
	}

	public int getSocketConnectTimeOut() {
		return socketConnectTimeOut;
	}

	public void setSocketConnectTimeOut(int socketConnectTimeOut) {
		this.socketConnectTimeOut = socketConnectTimeOut;
	}

	public int getSocketTimeOut() {
		return socketTimeOut;
	}

	public void setSocketTimeOut(int socketTimeOut) {
		this.socketTimeOut = socketTimeOut;
	}

	/**
	 * 副本的服务器列表是新数组，修改副本不影响模板
	 */
	@Override
	public MemcachedConfig clone() {
		try {
			// super.clone copies every primitive field. The array is then replaced by its own
			// copy, so the template and the copy share no mutable state.
			MemcachedConfig copy = (MemcachedConfig) super.clone();
			copy.serverPort = serverPort.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			// This cannot occur, since the class implements Cloneable. It is rethrown unchecked so
			// that clone declares no checked exception.
			throw new IllegalStateException(e);
		}
	}
}

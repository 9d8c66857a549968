// Stand-in for the RPC framework's ProtocolConfig: a small working replacement written from the project's callers.
package com.weibo.api.motan.config;

/**
 * The protocol of a referer: its name is the name the protocol plug-in is loaded by ("memcache",
 * "injvm"); its requestTimeout (ms) applies where the referer sets none.
 */
public class ProtocolConfig {

	private String id;
	private String name;
	private Integer requestTimeout;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Each referer here names its protocol, so no protocol is anyone's default and the flag
	 * changes nothing.
	 */
	public void setDefault(boolean isDefault) {
	}

	Integer getRequestTimeout() {
		return requestTimeout;
	}

	public void setRequestTimeout(int requestTimeout) {
		this.requestTimeout = requestTimeout;
	}

	@Override
	public String toString() {
		return "ProtocolConfig[" + (id != null ? id + ":" : "") + name + "]";
	}
}

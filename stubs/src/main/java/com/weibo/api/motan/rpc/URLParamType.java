// Stand-in for the RPC framework's URLParamType: a small working replacement written from the project's callers.
package com.weibo.api.motan.rpc;

/**
 * The URL parameters the framework and the plug-ins read, each with its default value.
 */
public enum URLParamType {

	application("application", ""),
	module("module", ""),
	/** services of one group form one cluster */
	group("group", "default"),
	version("version", "1.0"),
	/** ms */
	requestTimeout("requestTimeout", 200),
	/** further tries on another node after a failed call */
	retries("retries", 0),
	/** false: a failed call returns null (0, false) instead of throwing */
	throwException("throwException", true),
	/** service or referer: which kind of node a URL names in a registry */
	nodeType("nodeType", "service"),
	/** how a registry drops unreachable nodes: dynamic, static or a percentage */
	excise("excise", "dynamic"),
	/** ms */
	registrySessionTimeout("registrySessionTimeout", 10000);

	private final String name;
	private final String value;
	private final int intValue;

	URLParamType(String name, String value) {
		this.name = name;
		this.value = value;
		this.intValue = 0;
	}

	URLParamType(String name, int intValue) {
		this.name = name;
		this.value = String.valueOf(intValue);
		this.intValue = intValue;
	}

	URLParamType(String name, boolean boolValue) {
		this.name = name;
		this.value = String.valueOf(boolValue);
		this.intValue = 0;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public int getIntValue() {
		return intValue;
	}
}

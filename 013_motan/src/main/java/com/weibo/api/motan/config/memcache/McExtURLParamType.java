/*
 * Lists the memcache URL parameter keys, each with a default value. Every constant keeps its
 * default as a string, and also as an int or boolean depending on which constructor it used. The
 * name string always equals the constant's own name.
 */
package com.weibo.api.motan.config.memcache;

public enum McExtURLParamType {

	minSpareConnections("minSpareConnections", 25),
	maxSpareConnections("maxSpareConnections", 35),
	primitiveAsString("primitiveAsString", false),

	compressThreshold("compressThreshold", 512),
	compressEnable("compressEnable", true),

	consistentHashEnable("consistentHashEnable", false),
	failover("failover", true),

	maxBusyTime("maxBusyTime", 15000),
	socketTimeOut("socketTimeOut", 5000),
	socketConnectTimeOut("socketConnectTimeOut", 5000),
	enableSwitcher("enableSwitcher", true);

	private String name;
	private String value;

	private int intValue;
	private boolean boolValue;

	/**
	 * This constructor sets neither intValue nor boolValue, so they stay 0 and false.
	 */
	McExtURLParamType(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * boolValue stays false here, and intValue stays 0 in the boolean constructor.
	 */
	McExtURLParamType(String name, int intValue) {
		this.name = name;
		this.value = String.valueOf(intValue);
		this.intValue = intValue;
	}

	McExtURLParamType(String name, boolean boolValue) {
		this.name = name;
		this.value = String.valueOf(boolValue);
		this.boolValue = boolValue;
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

	public boolean getBoolValue() {
		return boolValue;
	}
}

/*
 * Holds the memcache client options set through Spring's extMc element, as a subclass of
 * ExtConfig. Every option is a boxed Integer or Boolean, so an option that was never set stays
 * null rather than taking a primitive default. The property names match the McExtURLParamType
 * constant names used as URL parameter keys by MemcacheClientFactory.
 */
package com.weibo.api.motan.config.memcache;

import com.weibo.api.motan.config.ExtConfig;

public class McExtConfig extends ExtConfig {
	private static final long serialVersionUID = -8968946000847996120L;
	/**
	 * Minimum and maximum spare connections of the client's pool; they match the
	 * minSpareConnections and maxSpareConnections keys.
	 */
	private Integer minSpareConnections;
	private Integer maxSpareConnections;
	private Boolean primitiveAsString;
	/**
	 * Compression options: a size threshold and an on or off switch.
	 */
	private Integer compressThreshold;
	private Boolean compressEnable;
	/**
	 * Choice between consistent hashing and the client's default key distribution.
	 */
	private Boolean consistentHashEnable;
	private Boolean failover;
	private Integer maxBusyTime;
	/**
	 * These pair with the factory's socketTimeOut and socketConnectTimeOut keys; the read timeout
	 * there is merged with requestTimeout.
	 */
	private Integer socketTimeOut;
	private Integer socketConnectTimeOut;
	private Boolean enableSwitcher;

	
	
	public Integer getMinSpareConnections() {
		return minSpareConnections;
	}

	public void setMinSpareConnections(Integer minSpareConnections) {
		this.minSpareConnections = minSpareConnections;
	}

	public Integer getMaxSpareConnections() {
		return maxSpareConnections;
	}

	public void setMaxSpareConnections(Integer maxSpareConnections) {
		this.maxSpareConnections = maxSpareConnections;
	}

	public Integer getCompressThreshold() {
		return compressThreshold;
	}

	public void setCompressThreshold(Integer compressThreshold) {
		this.compressThreshold = compressThreshold;
	}

	public Boolean getCompressEnable() {
		return compressEnable;
	}

	public void setCompressEnable(Boolean compressEnable) {
		this.compressEnable = compressEnable;
	}

	public Boolean getConsistentHashEnable() {
		return consistentHashEnable;
	}

	public void setConsistentHashEnable(Boolean consistentHashEnable) {
		this.consistentHashEnable = consistentHashEnable;
	}

	public Boolean getFailover() {
		return failover;
	}

	public void setFailover(Boolean failover) {
		this.failover = failover;
	}

	public Integer getMaxBusyTime() {
		return maxBusyTime;
	}

	public void setMaxBusyTime(Integer maxBusyTime) {
		this.maxBusyTime = maxBusyTime;
	}

	public Integer getSocketTimeOut() {
		return socketTimeOut;
	}

	public void setSocketTimeOut(Integer socketTimeOut) {
		this.socketTimeOut = socketTimeOut;
	}

	public Integer getSocketConnectTimeOut() {
		return socketConnectTimeOut;
	}

	public void setSocketConnectTimeOut(Integer socketConnectTimeOut) {
		this.socketConnectTimeOut = socketConnectTimeOut;
	}

	public Boolean getEnableSwitcher() {
		return enableSwitcher;
	}

	public void setEnableSwitcher(Boolean enableSwitcher) {
		this.enableSwitcher = enableSwitcher;
	}

	public Boolean getPrimitiveAsString() {
		return primitiveAsString;
	}

	public void setPrimitiveAsString(Boolean primitiveAsString) {
		this.primitiveAsString = primitiveAsString;
	}
	
	/**
	 * Prints whether McExtConfig can be assigned to ExtConfig; since it extends ExtConfig, this
	 * prints true.
	 */
	public static void main(String[] args) {
		System.out.println(ExtConfig.class.isAssignableFrom(McExtConfig.class));
	}
}

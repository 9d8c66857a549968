/*
 * Factory bean for one VikaCacheClient. Each setter records a BeanProperty that both feeds the
 * cache key and, through apply, sets the value on the client after creation. Beans with the same
 * settings share one client, which is destroyed when the last of them is destroyed.
 */
package com.weibo.platform.commons.spring;

import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.galvevio.api.commons.cache.driver.VikaCacheClient;

import org.apache.commons.lang.StringUtils;

/**
 * &lt;weibo:mc&gt;：一组memcache服务器的客户端（VikaCacheClient），serverPort为"host:port"，多台以逗号分隔。
 * 其他属性见VikaCacheClient；不设时取它的默认值。客户端在第一次读写时建立连接。
 */
public class MCClientFactoryBean extends CacheableObjectFactoryBean<MemcacheClient> {

	private static final String KEY_PREFIX = "MC_CLIENT_";

	/**
	 * Kept only for the blank check in doCreateInstance; the client gets its address through the
	 * recorded property.
	 */
	private String serverPort;

	@Override
	protected String getKeyPrefix() {
		return KEY_PREFIX;
	}

	@Override
	protected MemcacheClient doCreateInstance() throws Exception {
		// Fails before building anything when serverPort was never set or is blank; other settings
		// are optional.
		if (StringUtils.isBlank(serverPort)) {
			throw new IllegalArgumentException("MCClientFactoryBean create instance error: serverPort is null");
		}
		// Created bare; CacheableObjectFactoryBean applies the recorded properties afterwards.
		return new VikaCacheClient();
	}

	@Override
	protected void doDestroyInstance(MemcacheClient instance) throws Exception {
		((VikaCacheClient) instance).destroy();
	}

	@Override
	public Class<?> getObjectType() {
		// Reports the interface type, while the object built is a VikaCacheClient.
		return MemcacheClient.class;
	}

	public void setServerPort(final String serverPort) {
		this.serverPort = serverPort;
		// The anonymous class captures the final parameter, so apply sets the value from this call
		// even if the setter runs again.
		this.properties.add(new BeanProperty<String>("serverPort", serverPort) {
			@Override
			public void apply(Object target) {
				((VikaCacheClient) target).setServerPort(serverPort);
			}
		});
	}

	/**
	 * Repeated calls add more entries; the key keeps the last value, and apply runs in order, so
	 * the last value also wins on the client.
	 */
	public void setCompressEnable(final boolean compressEnable) {
		this.properties.add(new BeanProperty<Boolean>("compressEnable", compressEnable) {
			@Override
			public void apply(Object target) {
				((VikaCacheClient) target).setCompressEnable(compressEnable);
			}
		});
	}

	public void setConsistentHashEnable(final boolean consistentHashEnable) {
		this.properties.add(new BeanProperty<Boolean>("consistentHashEnable", consistentHashEnable) {
			@Override
			public void apply(Object target) {
				((VikaCacheClient) target).setConsistentHashEnable(consistentHashEnable);
			}
		});
	}

	public void setPrimitiveAsString(final boolean primitiveAsString) {
		this.properties.add(new BeanProperty<Boolean>("primitiveAsString", primitiveAsString) {
			@Override
			public void apply(Object target) {
				((VikaCacheClient) target).setPrimitiveAsString(primitiveAsString);
			}
		});
	}

	public void setMinSpareConnections(final int minSpareConnections) {
		this.properties.add(new BeanProperty<Integer>("minSpareConnections", minSpareConnections) {
			@Override
			public void apply(Object target) {
				((VikaCacheClient) target).setMinSpareConnections(minSpareConnections);
			}
		});
	}

	public void setMaxSpareConnections(final int maxSpareConnections) {
		this.properties.add(new BeanProperty<Integer>("maxSpareConnections", maxSpareConnections) {
			@Override
			public void apply(Object target) {
				((VikaCacheClient) target).setMaxSpareConnections(maxSpareConnections);
			}
		});
	}

	/**
	 * Each numeric setter adds one property per call and passes its value unchanged to the client.
	 */
	public void setSocketTimeOut(final int socketTimeOut) {
		this.properties.add(new BeanProperty<Integer>("socketTimeOut", socketTimeOut) {
			@Override
			public void apply(Object target) {
				((VikaCacheClient) target).setSocketTimeOut(socketTimeOut);
			}
		});
	}

	public void setSocketConnectTimeOut(final int socketConnectTimeOut) {
		this.properties.add(new BeanProperty<Integer>("socketConnectTimeOut", socketConnectTimeOut) {
			@Override
			public void apply(Object target) {
				((VikaCacheClient) target).setSocketConnectTimeOut(socketConnectTimeOut);
			}
		});
	}
}

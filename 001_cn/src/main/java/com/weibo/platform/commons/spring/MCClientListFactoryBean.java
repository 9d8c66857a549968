/*
 * Factory bean for a list of VikaCacheClients, one per semicolon-separated group in serverPorts.
 * Settings are stored in fields and used directly when the list is built; their BeanProperty
 * entries only shape the shared cache key.
 */
package com.weibo.platform.commons.spring;

import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.galvevio.api.commons.cache.driver.VikaCacheClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * &lt;weibo:mclist&gt;：多组memcache服务器的客户端列表，serverPorts中各组以分号分隔，
 * 一组内多台服务器以逗号分隔，如"127.0.0.1:11211;127.0.0.1:11212,127.0.0.1:11213"。
 */
public class MCClientListFactoryBean extends CacheableObjectFactoryBean<List<MemcacheClient>> {

	private static final String KEY_PREFIX = "MC_CLIENT_LIST_";

	private String serverPorts;

	/**
	 * Defaults to false; this default reaches the clients when the setter is never called.
	 */
	private boolean primitiveAsString = false;

	@Override
	protected String getKeyPrefix() {
		return KEY_PREFIX;
	}

	@Override
	protected List<MemcacheClient> doCreateInstance() throws Exception {
		if (StringUtils.isBlank(serverPorts)) {
			throw new IllegalArgumentException("MCClientListFactoryBean create instance error: serverPorts is null");
		}
		List<MemcacheClient> clients = new ArrayList<MemcacheClient>();
		// Blank groups are skipped and each group is trimmed, e.g. "a:1; ;b:2,c:3" yields two
		// clients, the second for "b:2,c:3".
		for (String serverPort : serverPorts.split(";")) {
			if (StringUtils.isNotBlank(serverPort)) {
				VikaCacheClient client = new VikaCacheClient();
				client.setServerPort(serverPort.trim());
				client.setPrimitiveAsString(primitiveAsString);
				clients.add(client);
			}
		}
		// The list is empty when no group is non-blank, e.g. serverPorts ";;".
		return clients;
	}

	@Override
	protected void doDestroyInstance(List<MemcacheClient> instance) throws Exception {
		for (MemcacheClient client : instance) {
			((VikaCacheClient) client).destroy();
		}
	}

	@Override
	public Class<?> getObjectType() {
		return List.class;
	}

	public void setServerPorts(String serverPorts) {
		// apply does nothing because the list reads the field directly; the entry exists only for
		// the key.
		this.properties.add(new BeanProperty<String>("serverPorts", serverPorts) {
			@Override
			public void apply(Object target) {
				//do nothing
			}
		});
		this.serverPorts = serverPorts;
	}

	public void setPrimitiveAsString(boolean primitiveAsString) {
		this.properties.add(new BeanProperty<Boolean>("primitiveAsString", primitiveAsString) {
			@Override
			public void apply(Object target) {
				//do nothing
			}
		});
		this.primitiveAsString = primitiveAsString;
	}
}

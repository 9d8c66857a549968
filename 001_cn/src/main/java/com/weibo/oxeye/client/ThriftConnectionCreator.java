/*
 * Creates ThriftConnections for one interface and tries to open each right away.
 */
package com.weibo.oxeye.client;

import com.weibo.oxeye.ServiceAddress;

/**
 * 创建连接工厂类
 * @param <T>
 */
public class ThriftConnectionCreator<T> implements ConnectionCreator<T>{
	private Class<T> ifaceClass;
	
	public ThriftConnectionCreator(Class<T> ifaceClass){
		this.ifaceClass = ifaceClass;
	}
	
	//创建1个连接
	@Override
	public Connection<T> newConnectoin(ServiceAddress serviceAddr, int timeout) {
		
		ThriftConnection<T> connection = new ThriftConnection<T>(ifaceClass, serviceAddr, timeout);
		// An open failure does not throw here; check isHealthy.
		connection.ensureOpen();
		return connection;
	}
	
}

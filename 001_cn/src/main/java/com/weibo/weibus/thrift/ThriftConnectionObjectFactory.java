/*
 * Supplies connections to the pool: makeObject builds one for the stored endpoint and timeout and
 * opens it, and destroyObject closes its transport.
 */
package com.weibo.weibus.thrift;

import com.weibo.weibus.model.Endpoint;

import org.apache.commons.pool.BasePoolableObjectFactory;

public class ThriftConnectionObjectFactory<T> extends BasePoolableObjectFactory {
	private Class<T> thriftClass;
	private Endpoint endpoint;
	private int timeount;

	public ThriftConnectionObjectFactory(Class<T> thriftClass, Endpoint endpoint,int timeout) {
		this.thriftClass = thriftClass;
		this.endpoint = endpoint;
		this.timeount=timeout;
	}

	@Override
	public Object makeObject() throws Exception {
		ThriftConnection<T> connection = new ThriftConnection<T>(thriftClass, this.endpoint,timeount);
		// open logs rather than throws on failure, so an unopened connection can still enter the
		// pool.
		connection.open();
		return connection;
	}

	@Override
	public void destroyObject(Object obj) throws Exception {
		((ThriftConnection<?>) obj).close();
	}

}

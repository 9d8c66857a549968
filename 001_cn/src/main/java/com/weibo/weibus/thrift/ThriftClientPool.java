/*
 * Pools Thrift connections to one endpoint and exposes them through a dynamic proxy of the service
 * interface. Each proxied call borrows a connection and invokes the same method on its client. It
 * then returns the connection in a finally block. get and put can also be called directly, and
 * close discards idle connections and shuts the pool.
 */
package com.weibo.weibus.thrift;

import com.weibo.weibus.model.Endpoint;
import com.weibo.weibus.utils.WeibusLogger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.commons.pool.impl.GenericObjectPool;

public class ThriftClientPool<T> {
	public static final int DEFAULT_POOLCONFIG_MAXACTIVE = 50;
	public static final int DEFAULT_POOLCONFIG_MAXIDLE = 10;
	public static final int DEFAULT_POOLCONFIG_MINIDLE = 1;
	public static final int DEFAULT_POOLCONFIG_MAXWAIT = 3000;// ms
	private GenericObjectPool pool;
	
	public static final int DEFAUTL_THRIFT_CONNECT_TIMEOUT = 2000;
	private Class<T> thriftClass;

	public ThriftClientPool(Class<T> thriftClass, Endpoint endpoint) {
		GenericObjectPool.Config poolConfig = new GenericObjectPool.Config();
		poolConfig.maxActive = DEFAULT_POOLCONFIG_MAXACTIVE;
		poolConfig.maxIdle = DEFAULT_POOLCONFIG_MAXIDLE;
		poolConfig.minIdle = DEFAULT_POOLCONFIG_MINIDLE;
		poolConfig.maxWait = DEFAULT_POOLCONFIG_MAXWAIT;
		poolConfig.testOnBorrow = false;
		poolConfig.testOnReturn = true;
		// With lifo false the pool hands out the longest-idle connection first, rotating through
		// idle connections.
		poolConfig.lifo = false;
		// When all 50 connections are out, borrowers wait up to 3000 ms before borrowObject
		// throws.
		poolConfig.whenExhaustedAction = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;
		this.thriftClass = thriftClass;
		this.pool = new GenericObjectPool(new ThriftConnectionObjectFactory<T>(thriftClass, endpoint,
				DEFAUTL_THRIFT_CONNECT_TIMEOUT), poolConfig);
	}
	
	@SuppressWarnings("unchecked")
	public ThriftConnection<T> get() throws Exception {
		ThriftConnection<T> client = null;
		try {
			client = (ThriftConnection<T>) pool.borrowObject();
		} catch (Exception e) {
			WeibusLogger.error("borrow connection from thrift client pool failed,",e);
			throw e;
		}
		return client;
	}
	
	/**
	 * Failures to return are logged and swallowed, so the caller sees no error.
	 */
	public void put(ThriftConnection<T> connection) {
		try {
			pool.returnObject(connection);
		} catch (Exception e) {
			WeibusLogger.error("put connection to thrift client pool failed,",e);
		}
	}
	
	public void close() {
		try {
			pool.clear();
			pool.close();
		} catch (Exception e) {
			WeibusLogger.warn("thrift client pool error when close,",e);
		}
	}

	@SuppressWarnings("unchecked")
	public T getProxyInstance() {
		return (T) Proxy.newProxyInstance(ThriftClientPool.class.getClassLoader(), new Class[] { thriftClass },
				new InvokeHandler());
	}

	public class InvokeHandler implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			ThriftConnection<T> conn = null;
			try {
				conn = get();
				return method.invoke(conn.getClient(), args);
			} catch (Exception e) {
				WeibusLogger.error("invoke failed", e);
				if (e instanceof InvocationTargetException && e.getCause() != null) {
					throw e.getCause();
				}
				throw e;
			} finally {
				if (conn != null) {
					put(conn);
				}
			}
		}

	}

	public static void main(String[] args) {
	}

}

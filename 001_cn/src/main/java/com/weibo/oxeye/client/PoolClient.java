/*
 * Gives callers a dynamic proxy of a service interface in which each method call borrows a
 * connection from a commons-pool GenericObjectPool for one ServiceAddress, invokes the same method
 * on that connection's client, and returns the connection afterwards. The constructor fixes the
 * pool settings and has a ConnectionObjectFactory make connections from the given
 * ConnectionCreator with a 2000 ms timeout. get and put wrap borrowing and returning, and
 * PoolInvokeHandler runs them around every call.
 */
package com.weibo.oxeye.client;

import com.weibo.oxeye.ServiceAddress;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.NoSuchElementException;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PoolClient <T> extends AbstractClient<T>{
	
	public static final int DEFAULT_POOLCONFIG_MAXACTIVE = 50;
	public static final int DEFAULT_POOLCONFIG_MAXIDLE = 10;
	public static final int DEFAULT_POOLCONFIG_MINIDLE = 1;
	public static final int DEFAULT_POOLCONFIG_MAXWAIT = 3000; //毫秒
	public static final int DEFAUTL_THRIFT_CONNECT_TIMEOUT = 2000; //毫秒

	
	
	private static final Logger log = LoggerFactory.getLogger(PoolClient.class);
	
    private GenericObjectPool pool;
    private ServiceAddress address;
    private Class<T> interfaceClass;

    public PoolClient(Class<T> interfaceClass, ServiceAddress serviceAddress, ConnectionCreator<T> connCreator){
        this(interfaceClass, serviceAddress, connCreator, 0, 0);
    }
    
    public PoolClient(Class<T> interfaceClass, ServiceAddress serviceAddress, ConnectionCreator<T> connCreator, int maxAllowableFailures, int checkInterval) {
    	this.address = serviceAddress;
    	this.interfaceClass = interfaceClass;
		// At most 50 connections are out at once, and a returned connection beyond 10 idle ones is
		// destroyed rather than kept.
		GenericObjectPool.Config poolConfig = new GenericObjectPool.Config();
		poolConfig.maxActive = DEFAULT_POOLCONFIG_MAXACTIVE;
		poolConfig.maxIdle = DEFAULT_POOLCONFIG_MAXIDLE;
		poolConfig.minIdle = DEFAULT_POOLCONFIG_MINIDLE;
		poolConfig.maxWait = DEFAULT_POOLCONFIG_MAXWAIT;
		//借出时不校验，归还时校验连接
		poolConfig.testOnBorrow = false;
		// The pool asks the factory to validate each connection as it comes back and destroys it
		// if validation fails, instead of checking on borrow.
		poolConfig.testOnReturn = true;
		poolConfig.lifo = false; //使用队列保存连接，FIFO
		// With all 50 out, the 51st borrow waits up to 3000 ms, then fails with
		// NoSuchElementException.
		poolConfig.whenExhaustedAction = GenericObjectPool.WHEN_EXHAUSTED_BLOCK; //当达到最大连接数时，阻塞
		this.pool = new GenericObjectPool(new ConnectionObjectFactory(connCreator, serviceAddress, DEFAUTL_THRIFT_CONNECT_TIMEOUT), poolConfig);
    }

	@SuppressWarnings("unchecked")
	@Override
	public T getProxy(){
	
	    return (T) Proxy.newProxyInstance(PoolClient.class.getClassLoader(), new Class[] { interfaceClass },
	        new PoolInvokeHandler());
	}	
	
	/**
	 * 从连接池借出一个连接
	 */
	@SuppressWarnings("unchecked")
	private Connection<T> get() {
		long start = System.currentTimeMillis();
		
		// Every borrow failure, a pool timeout or a failed creation, reaches the caller as
		// ClientUnavailableException for this address; a borrow over 50 ms is logged even on
		// success.
		try {
			return (Connection<T>) pool.borrowObject();
		} catch (NoSuchElementException ne){
			log.warn("oxeye borrow from pool no element error, connection idle = "+pool.getNumIdle(), ne);
			throw new ClientUnavailableException(address);
		} catch (Exception e) {
			log.warn("oxeye borrow from pool error, connection idle = "+pool.getNumIdle());
			log.warn(e.getMessage());
			throw new ClientUnavailableException(address);
		} finally {
			long end = System.currentTimeMillis();
			long duration = end-start;
			if (duration>50) {
				log.warn("oxeye get connection latency = "+duration+" connection idle = "+pool.getNumIdle());
			}
		}
	}

	/**
	 * 将连接归还连接池
	 */
	private void put(Connection<T> conn) {
		try {
			pool.returnObject(conn);
		} catch (Exception e) {
            log.error(e.getMessage(), e);
		}
	}

	public class PoolInvokeHandler implements InvocationHandler {

		@SuppressWarnings("unchecked")
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			
			long start = System.currentTimeMillis();
			Connection<T> conn = null;
			
			try {
				conn = get();
				// The method comes from the proxied interface, so the connection's client must
				// implement that same interface for this reflective call to work.
				return method.invoke(conn.getClient(), args);
			} catch (InvocationTargetException e) {
				// Reflection wraps what the service threw; only a Thrift transport error marks the
				// connection failed, and the unwrapped cause is rethrown so callers see the
				// service's own exception.
				if (e.getCause() instanceof TTransportException) {
					conn.markField();
				}
				throw e.getCause();
			} catch(UndeclaredThrowableException e) {
				throw e.getCause();
			} catch (OxeyeClientException e) {
				throw e;
			} catch (Exception e) {
				log.error("Invoke Unexpect Error:" + e.getMessage(), e);
				throw e;
			} finally {
				long end = System.currentTimeMillis();
				long duration = end - start;
				if (duration>50) {
					log.warn("oxeye invoke method latency = "+duration+" connection idle = "+pool.getNumIdle());
				}
				
				// conn is null only when get threw; otherwise the connection goes back even after
				// an error, else each failed call would keep a pool slot until all 50 were taken.
				if (conn != null) {
					put(conn);
				}
			}
		}
    }

	@Override
	public void close() {
		try {
			pool.clear();
			pool.close();
		} catch (Exception e) {
			log.warn("PoolClient-close-error:"+ e.getMessage(), e);
		}
	}

	@Override
	public ServiceAddress getServiceAddress() {
		return this.address;
	}
}

/*
 * Wraps one Thrift client that speaks the binary protocol over a framed socket to the endpoint.
 * The constructor builds the transport before the client because createClient binds the protocol
 * to that transport. The socket connects only when open is called.
 */
package com.weibo.weibus.thrift;

import com.weibo.weibus.model.Endpoint;
import com.weibo.weibus.utils.WeibusLogger;

import java.lang.reflect.Constructor;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class ThriftConnection<T> {
	private TTransport transport;
	private T client;

	public ThriftConnection(Class<T> ifaceClass, Endpoint endPoint,int timeout) throws Exception {
		TSocket socket = new TSocket(endPoint.getHost(), endPoint.getPort(),timeout);
		transport = new TFramedTransport(socket);
		client = createClient(ifaceClass);
	}

	/**
	 * A failed open is only logged and never reported to the caller; the transport stays closed.
	 */
	public void open() {
		if (transport.isOpen()) {
			return;
		} else {
			try {
				transport.open();
			} catch (TTransportException e) {
				WeibusLogger.error("open thrift connection failed,",e);
				
			}
		}
	}
	
	public void close() {
		transport.close();
	}

	public T getClient(){
		return client;
	}
	
	@SuppressWarnings("unchecked")
	private final Class<T> findClass(Class<T> ifaceClass) throws Exception {
		String className = null;
		try {
			String name = ifaceClass.getName();
			int index = name.indexOf('$');
			className = name.substring(0, index + 1) + "Client";
			ifaceClass = (Class<T>) Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new Exception("can not find class by name:" + className);
		}
		return ifaceClass;
	}
	
	private T createClient(Class<T> clientClass) throws Exception {
		try {
			TProtocol protocol = new TBinaryProtocol(transport);
			clientClass = findClass(clientClass);
			Constructor<T> constructor = clientClass.getConstructor(TProtocol.class);
			return constructor.newInstance(protocol);
		} catch (Exception e) {
			WeibusLogger.error("create thrift client failed,",e);
			throw e;
		}
	}
	
}

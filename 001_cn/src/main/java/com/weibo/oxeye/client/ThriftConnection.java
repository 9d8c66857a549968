/*
 * Wraps one Thrift client over a TSocket with binary protocol, built by reflection from the
 * service's generated Iface interface. The socket starts closed; ensureOpen opens it, and an open
 * failure or a transport error flagged through markField sets failed, which isHealthy reports
 * together with the socket state.
 */
package com.weibo.oxeye.client;

import com.googlecode.gentyref.GenericTypeReflector;
import com.weibo.oxeye.OxeyeException;
import com.weibo.oxeye.ServiceAddress;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class  ThriftConnection <T> implements Connection<T> {
	
	private static final Logger log = LoggerFactory.getLogger(ThriftConnection.class);

	private TTransport transport;
	/**
	 * Set by a failed open or by markField and never cleared, so once unhealthy a connection stays
	 * so for its lifetime.
	 */
	private boolean failed ;
	private T client;
	
	public ThriftConnection(Class<T> ifaceClass, ServiceAddress serviceAddr, int timeout){
		Class<T> clientClass = findClass(ifaceClass);
		// The timeout is the TSocket timeout in milliseconds; no connection is made until
		// ensureOpen.
		transport = new TSocket(serviceAddr.getHost(), serviceAddr.getPort(), timeout);

		client = newClientInstance( clientClass, transport);
	}
	
	@Override
	public void ensureOpen() {
		if (transport.isOpen()){
			return ;
		}
		
		try {
			transport.open();
		} catch (TTransportException e) {
			// An open failure is logged and recorded rather than thrown, so a connection built
			// through ConnectionCreator is still returned, with isHealthy reporting it as
			// unhealthy.
			log.warn(e.getMessage());
			failed = true;
		}
	}

	@Override
	public void close() {
		try {
			transport.close();
		} catch (Exception e) {
			log.warn(e.getMessage());
		}
	}

	@Override
	public boolean isHealthy() {
		return !failed && transport.isOpen();
	}

	@Override
	public void markField() {
		failed = true;
	}

	@Override
	public T getClient() {
		return client;
	}
	
	//由 Thrift 生成的 Xxx$Iface 得到同一外部类下的 Xxx$Client
	@SuppressWarnings("unchecked")
	private static final <T> Class<T> findClass(Class<T> ifaceClass) {
		String className = null;
		try {
			String name = ifaceClass.getName();
			// For com.x.Foo$Iface the index is the first '$', giving com.x.Foo$Client; a name with
			// no '$' gives -1 and so just Client.
			int index = name.indexOf('$');
			className = name.substring(0, index+1) + "Client";
			return (Class<T>) Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new OxeyeException("can not find class by name:" + className);
		}
	}
	
	private Class<T> getIfaceClass() {
		
		Type myType = super.getClass();
		Type baseType = GenericTypeReflector.getExactSuperType(myType, BaseInterface.class);
		ParameterizedType pBaseType = (ParameterizedType) baseType;

		assert pBaseType.getRawType() == BaseInterface.class;
		Type typeParameterForBaseInterface = pBaseType.getActualTypeArguments()[0];
		log.debug("Use thrift interface: " + typeParameterForBaseInterface);
		return (Class<T>)typeParameterForBaseInterface; 
	}
	
	private static <T> T newClientInstance(Class<T> clientClass, TTransport tsocket){
		
		 try {    
			 TProtocol protocol = new TBinaryProtocol(tsocket);
			 // Thrift generated clients have a constructor taking a TProtocol; its absence is
			 // reported as not a generated client.
			 Constructor<T> constructor = clientClass.getConstructor(TProtocol.class);
			 try {
				return constructor.newInstance(protocol);
			 } catch (Exception e) {
				throw new OxeyeException(e);
			 }
		 } catch (SecurityException ex) {
			 throw new OxeyeException(ex);
		 } catch (NoSuchMethodException ex) {
			 throw new OxeyeException(clientClass.getName() + " not a thrift generated clent.");
		 }
	}
}

/*
 * Spring factory bean that hands out a JDK dynamic proxy for one interface and sends each call
 * either to a local or an RPC implementation, chosen by a named switcher. Spring sets the
 * properties, then afterPropertiesSet checks the four required ones and registers the switcher.
 * Only after that may the proxy be called, since invoke reads the registered switcher on every
 * call. Each call is timed, and failures are logged with their arguments. One access-log line per
 * call records the method, cost, route and outcome.
 */
package com.weibo.api.status.rpc.service;

import com.google.common.base.Preconditions;
import com.weibo.api.motan.util.LoggerUtil;
import com.weibo.api.motan.util.ReflectUtil;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class ServiceSwitcherProxy<T> implements FactoryBean<T>, InvocationHandler, InitializingBean {

	
	/**
	 * Starting state handed to registerSwitcher; the default false starts calls on localService.
	 */
	private	boolean	initSwitchValue	= false;
	private Class<T> interfaceClass;
	private	T localService; 
	private	T rpcService; 
	private	String switchName;
	/**
	 * Stays null until afterPropertiesSet, so invoke must not run before that.
	 */
	private	Switcher	sw		= null;
	@Override
	public void afterPropertiesSet() throws Exception {		
		Preconditions.checkNotNull(interfaceClass, "interfaceClass can't not be null");
		Preconditions.checkNotNull(localService, "localServcie can't not be null");
		Preconditions.checkNotNull(rpcService, "rpcService can't not be null");
		Preconditions.checkNotNull(switchName, "switchName can't not be null");
		sw = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher(switchName, initSwitchValue);
	}


	@Override
	public Object invoke(Object obj, Method method, Object[] args) throws Throwable {
		long	start	= System.currentTimeMillis();
		boolean	success	= true;
		try {
			// The switch is read per call, so flipping it reroutes later calls without rebuilding
			// the proxy; open means rpcService.
			if (sw.isOpen()) {
				// Reflection wraps anything the target throws in InvocationTargetException; the
				// wrapper is logged and its cause is rethrown.
				return method.invoke(rpcService, args);
			} 
			return method.invoke(localService, args);
		}catch(Exception e) {
			success = false;
			logError(method, args, sw.isOpen(), e);
			throw e instanceof InvocationTargetException ? ((InvocationTargetException) e).getTargetException() : e;
		}finally {
			// Runs on success and failure alike; cost is wall-clock milliseconds since start.
			logAccess(method, System.currentTimeMillis() - start, sw.isOpen(), success);
		}
	}
	
	/**
	 * Error line format is method|args|route, where route true means the RPC side.
	 */
	private void logError(Method method, Object[] args, boolean rpc, Exception e) {
		StringBuilder builder	= new StringBuilder(256);
		builder.append(ReflectUtil.getMethodDesc(method)).append("|");
		builder.append(ArrayUtils.toString(args)).append("|");
		builder.append(rpc);
		LoggerUtil.error(builder.toString(), e);
	}
	
	/**
	 * Access line format is method|cost|route|success.
	 */
	private void logAccess(Method method, long cost, boolean rpc, boolean success) {
		StringBuilder builder	= new StringBuilder(256);
		builder.append(ReflectUtil.getMethodDesc(method)).append("|");
		builder.append(cost).append("|");
		builder.append(rpc).append("|");
		builder.append(success);
		LoggerUtil.accessLog(builder.toString());
	}

	@Override
	public T getObject() throws Exception {
		// Builds a new proxy on each call, with this object as handler; isSingleton returning true
		// lets Spring reuse the first one.
		return (T) Proxy.newProxyInstance(this.getClass().getClassLoader(), new Class<?>[]{interfaceClass}, this);
	}

	@Override
	public Class<T> getObjectType() {
		return interfaceClass;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}


	public void setInterfaceClass(Class<T> interfaceClass) {
		this.interfaceClass = interfaceClass;
	}


	public void setLocalService(T localService) {
		this.localService = localService;
	}


	public void setRpcService(T rpcService) {
		this.rpcService = rpcService;
	}

	public void setSwitchName(String switchName) {
		this.switchName = switchName;
	}

	public void setInitSwitchValue(boolean initSwitchValue) {
		this.initSwitchValue = initSwitchValue;
	}

}

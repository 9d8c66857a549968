/*
 * Hands Jersey a component provider from a static map keyed by class, filled beforehand through
 * put. The component context is ignored, and a class never registered yields null.
 */
package com.weibo.api.servlet;

import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ioc.IoCComponentProvider;
import com.sun.jersey.core.spi.component.ioc.IoCComponentProviderFactory;

import java.util.HashMap;
import java.util.Map;

public class CustomeComponentProviderFactory implements IoCComponentProviderFactory{

	/**
	 * Static, so every instance and the static put share one registry.
	 */
	private static Map<Class, IoCComponentProvider> cache = new HashMap<Class, IoCComponentProvider>();
	private static CustomeComponentProviderFactory instance = new CustomeComponentProviderFactory();
	
	public static CustomeComponentProviderFactory getInstance(){
		return instance;
	}
	
	public IoCComponentProvider getComponentProvider(Class<?> c){
		return cache.get(c);
	}
	
	public static void put(Class c, IoCComponentProvider provider){
		cache.put(c, provider);
	}
	
	@Override
	public IoCComponentProvider getComponentProvider(ComponentContext cc, Class<?> c) {
		return getComponentProvider(c);
	}

	
}

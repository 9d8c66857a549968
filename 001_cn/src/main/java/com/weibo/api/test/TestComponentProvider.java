/*
 * Hands Jersey one prebuilt object from both getInstance and proxy, so the resource under test is
 * used as it is.
 */
package com.weibo.api.test;

import com.sun.jersey.core.spi.component.ioc.IoCProxiedComponentProvider;

public class TestComponentProvider implements IoCProxiedComponentProvider{
	private Object param;
	public TestComponentProvider(Object param){
		this.param=param;
	}
	public Object getInstance() {
		return param;
	}

	public Object proxy(Object o) {
		return param;
	}

}

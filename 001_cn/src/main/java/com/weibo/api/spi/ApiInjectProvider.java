/*
 * Base for Jersey providers that supply a per-request value for @Context parameters of one exact
 * type. A subclass gives the class and getInstance, and the injectable returned here calls
 * getInstance each time Jersey asks for the value.
 */
package com.weibo.api.spi;

import java.lang.reflect.Type;

import javax.ws.rs.core.Context;

import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.inject.InjectableProvider;

/**
 * 为资源方法中 @Context 标注的某个类型注入当前请求的对象
 */
public abstract class ApiInjectProvider<T> implements InjectableProvider<Context, Type> {

	private final Class<T> clazz;

	protected ApiInjectProvider(Class<T> clazz) {
		this.clazz = clazz;
	}

	@Override
	public ComponentScope getScope() {
		// PerRequest, so the value is looked up for each request rather than cached once.
		return ComponentScope.PerRequest;
	}

	@Override
	public Injectable<T> getInjectable(final ComponentContext ic, final Context a, Type t) {
		// Matches the declared type exactly: subclasses and parameterized types get null, which
		// leaves the parameter to other providers.
		if (!clazz.equals(t)) {
			return null;
		}
		return new Injectable<T>() {
			public T getValue() {
				return getInstance(ic, a);
			}
		};
	}

	protected abstract T getInstance(ComponentContext ic, Context a);
}

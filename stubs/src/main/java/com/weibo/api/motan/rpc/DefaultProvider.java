// Stand-in for the RPC framework's DefaultProvider: a small working replacement written from the project's callers.
package com.weibo.api.motan.rpc;

import com.weibo.api.motan.exception.MotanServiceException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Runs each request on the given implementation by reflection: the interface's method of the
 * request's name and parameter types. What the method throws comes back in the Response.
 */
public class DefaultProvider<T> implements Provider<T> {

	private final T proxyImpl;
	private final URL url;
	private final Class<T> clz;

	public DefaultProvider(T proxyImpl, URL url, Class<T> clz) {
		this.proxyImpl = proxyImpl;
		this.url = url;
		this.clz = clz;
	}

	@Override
	public Response call(Request request) {
		Method method;
		try {
			method = clz.getMethod(request.getMethodName(), request.getParameterTypes());
		} catch (NoSuchMethodException e) {
			return new Response(null, new MotanServiceException("no method " + request + " in " + clz.getName() + " at " + url.getUri()));
		}
		try {
			return new Response(method.invoke(proxyImpl, request.getArguments()), null);
		} catch (InvocationTargetException e) {
			return new Response(null, e.getCause());
		} catch (IllegalAccessException e) {
			return new Response(null, new MotanServiceException("can't call " + request + " at " + url.getUri(), e));
		}
	}

	/**
	 * The implementation belongs to whoever made it, who releases it; nothing to do here.
	 */
	@Override
	public void destroy() {
	}
}

/*
 * Supplies a dispatcher only for resource methods that return void and take exactly a request
 * context and then a response context. Any other signature gets null from create.
 */
package com.sun.jersey.server.impl.model.method.dispatch;

import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.core.HttpRequestContext;
import com.sun.jersey.api.core.HttpResponseContext;
import com.sun.jersey.api.model.AbstractResourceMethod;
import com.sun.jersey.spi.dispatch.RequestDispatcher;

import java.lang.reflect.InvocationTargetException;

public class HttpReqResDispatchProvider implements ResourceMethodDispatchProvider {

	static final class HttpReqResDispatcher extends ResourceJavaMethodDispatcher {

		HttpReqResDispatcher(AbstractResourceMethod abstractResourceMethod) {
			super(abstractResourceMethod);
		}


		public void _dispatch(Object resource, HttpContext context) throws IllegalAccessException,
				InvocationTargetException {

			// Passes the request and response taken from the HTTP context as the two arguments, in
			// the order that create checked.
			this.method.invoke(resource, new Object[]{context.getRequest(), context.getResponse()});
		}
	}


	public RequestDispatcher create(AbstractResourceMethod abstractResourceMethod) {

		// The first mismatch returns null. Parameter types must equal the two context classes
		// exactly, so a subtype or supertype parameter is rejected.
		if (abstractResourceMethod.getMethod().getReturnType() != Void.TYPE)
			return null;
		Class<?>[] parameters = abstractResourceMethod.getMethod()
				.getParameterTypes();

		if (parameters.length != 2)
			return null;
		if (parameters[0] != HttpRequestContext.class)
			return null;
		if (parameters[1] != HttpResponseContext.class)
			return null;
		return new HttpReqResDispatcher(abstractResourceMethod);
	}
}

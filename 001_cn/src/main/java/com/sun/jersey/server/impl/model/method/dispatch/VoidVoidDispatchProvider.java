/*
 * Supplies a dispatcher for resource methods that take no parameters and return void, calling them
 * with an empty argument array; other signatures get null.
 */
package com.sun.jersey.server.impl.model.method.dispatch;

import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.model.AbstractResourceMethod;
import com.sun.jersey.spi.dispatch.RequestDispatcher;

import java.lang.reflect.InvocationTargetException;

public class VoidVoidDispatchProvider implements ResourceMethodDispatchProvider {

	public static final class VoidVoidMethodInvoker extends ResourceJavaMethodDispatcher {

		public VoidVoidMethodInvoker(AbstractResourceMethod abstractResourceMethod) {
			super(abstractResourceMethod);
		}


		public void _dispatch(Object resource, HttpContext context) throws IllegalAccessException,
				InvocationTargetException {

			// The HTTP context is not read; the method receives no arguments.
			this.method.invoke(resource, new Object[0]);
		}
	}


	public RequestDispatcher create(AbstractResourceMethod abstractResourceMethod) {

		// Both checks must pass; any parameter, or any return type other than primitive void,
		// including a method returning Void, gets null.
		if (abstractResourceMethod.getMethod().getParameterTypes().length != 0)
			return null;
		if (abstractResourceMethod.getMethod().getReturnType() != Void.TYPE)
			return null;
		return new VoidVoidMethodInvoker(abstractResourceMethod);
	}
}

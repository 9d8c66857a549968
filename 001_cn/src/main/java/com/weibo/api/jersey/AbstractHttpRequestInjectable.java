/*
 * Supplies Jersey injectable values built from the servlet request bound to the current thread;
 * subclasses implement getValue(HttpServletRequest), and getValue() throws IllegalStateException
 * when no request is bound.
 */
package com.weibo.api.jersey;

import com.sun.jersey.spi.inject.Injectable;
import com.weibo.api.servlet.RequestThreadLocal;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractHttpRequestInjectable<T> implements Injectable<T> {

	public T getValue() {
		HttpServletRequest request = RequestThreadLocal.getRequest();
		if (request == null) {
			throw new IllegalStateException();
		}
		return this.getValue(request);
	}
	protected abstract T getValue(HttpServletRequest request);
}

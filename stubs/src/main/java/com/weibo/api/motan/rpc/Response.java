// Stand-in for the RPC framework's Response: a small working replacement written from the project's callers.
package com.weibo.api.motan.rpc;

/**
 * What a call gave: the method's return value, or the exception the method threw.
 */
public class Response {

	private final Object value;
	private final Throwable exception;

	public Response(Object value, Throwable exception) {
		this.value = value;
		this.exception = exception;
	}

	public Object getValue() {
		return value;
	}

	public Throwable getException() {
		return exception;
	}
}

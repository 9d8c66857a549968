// Stand-in for the RPC framework's framework exception: a small working replacement written from the project's callers.
package com.weibo.api.motan.exception;

/**
 * A fault of the RPC framework itself: bad configuration, a missing extension, an unsupported call.
 */
public class MotanFrameworkException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public MotanFrameworkException(String message) {
		super(message);
	}
}

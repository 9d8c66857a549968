// Stand-in for the RPC framework's service exception: a small working replacement written from the project's callers.
package com.weibo.api.motan.exception;

/**
 * A remote call that failed: no service available, or the service could not be reached.
 */
public class MotanServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public MotanServiceException(String message) {
		super(message);
	}

	public MotanServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}

package com.weibo.graph.service.unit;

/**
 * Raised when a cache key cannot be resolved to its key body. Unchecked, like the other graph
 * exceptions, so converters and caches may let it pass.
 */
public class KeyException extends RuntimeException {

	private static final long serialVersionUID = -4585318937745870316L;

	public KeyException() {
		super();
	}

	public KeyException(String message) {
		super(message);
	}

	public KeyException(Throwable cause) {
		super(cause);
	}

	public KeyException(String message, Throwable cause) {
		super(message, cause);
	}

}

/*
 * Unchecked error raised when a value can't be serialized, with an optional cause.
 */
package com.weibo.api.serialization;

public class SerializationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SerializationException(String message) {
		super(message);
	}

	public SerializationException(String message, Throwable cause) {
		super(message, cause);
	}
}

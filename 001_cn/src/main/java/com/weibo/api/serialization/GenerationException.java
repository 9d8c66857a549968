/*
 * Unchecked wrapper for a failure while writing JSON or XML, keeping the original exception as its
 * cause.
 */
package com.weibo.api.serialization;

/**
 * 输出JSON/XML时底层写出失败
 */
public class GenerationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public GenerationException(Exception cause) {
		super(cause);
	}
}

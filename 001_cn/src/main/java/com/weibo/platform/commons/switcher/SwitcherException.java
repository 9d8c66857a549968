/*
 * Unchecked base exception for switcher errors, so callers need no throws clause; each constructor
 * passes its message and cause straight to RuntimeException.
 */
package com.weibo.platform.commons.switcher;

/**
 * 开关异常
 */
public class SwitcherException extends RuntimeException {

	private static final long serialVersionUID = -2968779530742478292L;

	public SwitcherException() {

	}

	public SwitcherException(String message) {
		super(message);

	}

	public SwitcherException(Throwable cause) {
		super(cause);
	}

	public SwitcherException(String message, Throwable cause) {
		super(message, cause);
	}

}

/*
 * Subtype of SwitcherException with the same four constructors, so handlers that catch
 * SwitcherException also catch it, and being unchecked it needs no throws clause.
 */
package com.weibo.platform.commons.switcher;

/**
 * 开关不存在
 */
public class SwitcherNotFindException extends SwitcherException {

	private static final long serialVersionUID = -1279964914956915480L;

	public SwitcherNotFindException() {

	}

	public SwitcherNotFindException(String message) {
		super(message);

	}

	public SwitcherNotFindException(Throwable cause) {
		super(cause);
	}

	public SwitcherNotFindException(String message, Throwable cause) {
		super(message, cause);
	}

}

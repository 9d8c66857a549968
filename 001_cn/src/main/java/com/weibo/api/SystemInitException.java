/*
 * Unchecked, so callers need no throws clause; built from a message or a wrapped exception.
 */
package com.weibo.api;

/**
 * 系统初始化失败（组件、过滤器等无法构建），不属于接口调用的错误。
 */
public class SystemInitException extends RuntimeException {

	private static final long serialVersionUID = -4535482153128760214L;

	public SystemInitException(String message) {
		super(message);
	}

	public SystemInitException(Exception cause) {
		super(cause);
	}
}

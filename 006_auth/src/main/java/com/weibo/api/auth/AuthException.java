/*
 * Authentication failure that carries an error factor. Each constructor passes its arguments to
 * WeiboApiException, and the no-argument one uses the auth-fail factor.
 */
package com.weibo.api.auth;

import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;

/**
 * 认证失败：错误码和信息由AuthExcepFactor（或通用的ExcepFactor）给出
 */
public class AuthException extends WeiboApiException {

	private static final long serialVersionUID = -4385719350731824025L;

	public AuthException() {
		super(AuthExcepFactor.E_USER_AUTHFAIL);
	}

	public AuthException(ExcepFactor factor) {
		super(factor);
	}

	public AuthException(ExcepFactor factor, String message) {
		super(factor, message);
	}

	public AuthException(ExcepFactor factor, Object[] args) {
		super(factor, args);
	}
}

package com.weibo.api.auth;

import com.weibo.api.WeiboApiException;

/**
 * 认证失败：错误码和信息由AuthExcepFactor给出
 */
public class AuthException extends WeiboApiException {

	private static final long serialVersionUID = -4385719350731824025L;

	public AuthException() {
		super(AuthExcepFactor.E_USER_AUTHFAIL);
	}

	public AuthException(AuthExcepFactor factor) {
		super(factor);
	}

	public AuthException(AuthExcepFactor factor, String message) {
		super(factor, message);
	}

	public AuthException(AuthExcepFactor factor, Object[] args) {
		super(factor, args);
	}
}

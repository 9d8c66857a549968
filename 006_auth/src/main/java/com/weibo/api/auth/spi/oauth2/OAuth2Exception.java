/*
 * AuthException for OAuth2 failures, built only from an AuthExcepFactor.
 */
package com.weibo.api.auth.spi.oauth2;

import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;

/**
 * OAuth2的认证错误
 */
public class OAuth2Exception extends AuthException {

	private static final long serialVersionUID = -1830284317750126542L;

	public OAuth2Exception(AuthExcepFactor factor) {
		super(factor);
	}
}

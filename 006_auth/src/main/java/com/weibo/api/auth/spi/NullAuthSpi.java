/*
 * Shared fallback spi that accepts every request and fails authentication whenever authentication
 * is required.
 */
package com.weibo.api.auth.spi;

import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.core.service.MblogAuth;

/**
 * 没有任何spi能认证请求时使用：认证总是失败（不要求认证的接口由AuthType忽略该失败）
 */
public class NullAuthSpi implements AuthSpi {

	public static final AuthSpi NULL_AUTH_SPI = new NullAuthSpi();

	private NullAuthSpi() {
	}

	public String getName() {
		return "null";
	}

	public boolean canAuth(AuthRequest request) {
		return true;
	}

	public long auth(AuthRequest request) throws AuthException {
		throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL);
	}

	/**
	 * When authentication is optional it returns uid 0 instead of throwing; when it is required it
	 * throws AuthException with the auth-fail factor.
	 */
	public long auth(AuthRequest request, boolean required) {
		if (required) {
			return auth(request);
		}
		return 0;
	}

	public void afterAuth(long uid, MblogAuth mblogAuth, AuthRequest authRequest) throws AuthException {
	}
}

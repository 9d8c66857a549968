/*
 * Hook for an extra check that gets the authentication request, its result and the auth type.
 */
package com.weibo.api.filter;

import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.auth.AuthType;

public interface ExtAuthChecker {
	
	public void check(AuthRequest req, AuthResponse result, AuthType authType);
}

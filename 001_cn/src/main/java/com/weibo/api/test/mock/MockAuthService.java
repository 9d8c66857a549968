/*
 * AuthService for tests in which each auth call goes to the callback given at construction. The
 * remaining methods return fixed answers: no authorized apps, not authorized, no SPI and no base
 * service.
 */
package com.weibo.api.test.mock;

import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.auth.AuthType;
import com.weibo.api.auth.service.AuthService;
import com.weibo.api.auth.service.AuthedApp;
import com.weibo.api.auth.spi.AuthSpi;
import com.weibo.api.core.service.BaseAuthService;

import java.util.Collections;
import java.util.List;

/**
 * 资源测试（ResourceTestBase）用的鉴权服务：鉴权结果由测试给出的回调决定，不查任何服务
 */
public class MockAuthService implements AuthService {

	public interface AuthCallback {
		AuthResponse auth(AuthRequest request, AuthType type);
	}

	/**
	 * Must be non-null, since each auth call invokes it.
	 */
	private final AuthCallback callback;

	public MockAuthService(AuthCallback callback) {
		this.callback = callback;
	}

	@Override
	public AuthResponse auth(AuthRequest request, AuthType authType) throws AuthException {
		return callback.auth(request, authType);
	}

	@Override
	public AuthResponse auth(AuthRequest request) throws AuthException {
		// The one-argument form treats the request as requiring auth, so the callback sees
		// AuthType.REQUIRED.
		return auth(request, AuthType.REQUIRED);
	}

	@Override
	public List<AuthedApp> getAuthedApps(long uid) {
		return Collections.emptyList();
	}

	@Override
	public boolean isAuthorized(String appKey, long uid) {
		return false;
	}

	@Override
	public <T extends AuthSpi> T getAuthSpi(String name) {
		return null;
	}

	@Override
	@Deprecated
	public BaseAuthService getBaseAuthServcie() {
		return null;
	}
}

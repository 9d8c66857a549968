/*
 * Supplies the authentication result stored in the request thread-local for @Context AuthResponse
 * parameters.
 */
package com.weibo.api.spi;

import javax.ws.rs.core.Context;

import com.sun.jersey.core.spi.component.ComponentContext;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.servlet.RequestThreadLocal;

/**
 * 为资源方法的 @Context AuthResponse 参数注入认证过滤器得到的结果（未认证时为null）
 */
public class AuthResponseProvider extends ApiInjectProvider<AuthResponse> {

	public AuthResponseProvider() {
		super(AuthResponse.class);
	}

	@Override
	protected AuthResponse getInstance(ComponentContext ic, Context a) {
		// Read at injection time, so it reflects whatever authentication stored earlier on this
		// thread.
		return RequestThreadLocal.getAuthResponse();
	}
}

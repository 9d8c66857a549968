package com.weibo.api.auth.filter;

import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.AuthResponse;

/**
 * 认证前后的检查；DefaultAuthService自动加入容器中的所有AuthFilter
 */
public interface AuthFilter {

	/**
	 * 认证前调用，抛出AuthException时认证失败
	 */
	void preAuth(AuthRequest request);

	/**
	 * 认证成功后调用，抛出异常时请求被拒绝
	 */
	void afterAuth(AuthRequest request, AuthResponse response);
}

/*
 * Gives both AuthFilter hooks empty bodies, so a filter overrides only the step it needs.
 */
package com.weibo.api.auth.filter;

import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.AuthResponse;

/**
 * 默认什么也不做的AuthFilter，子类覆盖需要的一步
 */
public abstract class AbstractAuthFilter implements AuthFilter {

	public void preAuth(AuthRequest request) {
	}

	public void afterAuth(AuthRequest request, AuthResponse response) {
	}
}

/*
 * Authentication levels for a request: each constant fixes whether a failed authentication throws,
 * and extCheck lets a level add its own check, which only MANAGE overrides.
 */
package com.weibo.api.auth;

public enum AuthType {
	
	
	/**
	 * 只接受有特殊权限的用户认证
	 */
	MANAGE(true){
		public void extCheck(AuthRequest authRequest, long uid) {
			// Only the presence of "is_manage" is tested; any non-null value passes, and uid is
			// not consulted.
			Object obj = authRequest.getAttribute("is_manage");
			if (obj == null){
				throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL, "Auth faild by Manage!");
			}
		}
	},
	
	/**
	 * 需要登录认证，认证失败不抛异常
	 */
	OPTION(false),
	
	/**
	 * 必须登录认证
	 */
	REQUIRED(true);
	
	private boolean authFailThrowException;
	
	private AuthType(boolean authFailThrowException) {
		this.authFailThrowException = authFailThrowException;
	}

	/**
	 * 做额外的校验
	 * @param authRequest HttpRequestWrapper的封装
	 * @param uid 用户ID
	 */
	public void extCheck(AuthRequest authRequest, long uid){
		//do nothing
	}
	
	/**
	 * 认证失败，是否需要抛出异常
	 * @return 认证失败时是否抛出异常
	 */
	public boolean authFailThrowException(){
		return this.authFailThrowException;
	}
}

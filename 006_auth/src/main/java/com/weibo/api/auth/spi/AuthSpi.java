/*
 * Contract for one authentication method. getName identifies the method, canAuth tells whether a
 * request carries the inputs it needs, auth resolves the request to a uid, and afterAuth runs a
 * callback once the uid and its MblogAuth are known.
 */
package com.weibo.api.auth.spi;

import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.core.service.MblogAuth;

public interface AuthSpi {
	
	/**
	 * 认证头。
	 */
	public static final String AUTH_HEADER = "Authorization";
	
	/**
	 * 1000 × 60 × 30 = 1,800,000 milliseconds.
	 */
	public static final long DEFAULT_CACHE_TIME=1000L*60*30;//30min
		
	/**
	 * Property key; CookieAuthSpi reads it with default "true" to set its initial user-check flag.
	 */
	public static final String AUTH_CHECK_USER="auth.checkuser";
	
	/**
	 * 判断spi的名称，用于有状态的spi，标识spi的当前状态。例如，spi有两种状态，state1和state2。当该spi为state1时，将该由该spi进行用户认证，但如果需要使用spi的另一个状态state2进行认证，就可以使用该identity参数进行切换。
	 * @return
	 */
	String getName();
	
	/**
	 * 判断该认证方式，当前参数是否可以认证。用做spi选择排序。
	 * @param request
	 * @return
	 */
	boolean canAuth(AuthRequest request);
	
	/**
	 * 认证方式
	 * @return
	 */
	long auth(AuthRequest request) throws AuthException;
	
	/**
	 * In AbstractAuthSpi, required false turns an AuthException into a logged warning and a return
	 * value of 0.
	 */
	long auth(AuthRequest request, boolean required);

	/**
	 * 认证后执行相应的回调操作。例如SSO认证可能会在第一次获取MblogAuth并执行到此方法时，需要添加session。
	 * @param uid
	 * @param mblogAuth
	 */
	void afterAuth(long uid, MblogAuth mblogAuth, AuthRequest authRequest)
			throws AuthException;
}

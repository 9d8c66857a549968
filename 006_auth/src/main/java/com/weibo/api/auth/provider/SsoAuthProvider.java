package com.weibo.api.auth.provider;

import com.weibo.api.core.service.MblogAuth;
import com.weibo.api.core.service.SSOAuth;

/**
 * Authenticates by user name, password and client IP. The overloads differ only in optional app
 * and verification-code data.
 */
public interface SsoAuthProvider {

	/**
	 * <p>
	 * 根据用户名、密码、IP进行用户认证
	 * </p>
	 *
	 * @param username  用户名
	 * @param password  密码
	 * @param ip        IP
	 * @return 认证结果
	 * @throws AuthException
	 */
	SSOAuth authUser(String username, String password, String ip);

	SSOAuth authUser(String username, String password, String ip,
			MblogAuth mblogAuth);

	SSOAuth authUser(String username, String password, String ip,
			MblogAuth mblogAuth, String vsnl, String vsnval);

	/**
	 * Passing true for verifyCode sends chklc=1 to the SSO service.
	 */
	SSOAuth authUser(String username, String password, String ip,
			MblogAuth mblogAuth, String vsnl, String vsnval, boolean verifyCode);

}

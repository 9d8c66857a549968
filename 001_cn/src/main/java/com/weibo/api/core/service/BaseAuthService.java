/*
 * Authenticates users by name and password, and looks up app, scope and user records. Each
 * authUser overload adds further arguments to the one before it: the app, then two strings, then a
 * flag.
 */
package com.weibo.api.core.service;

import java.util.List;

/**
 * 基础认证服务：用户名密码认证、应用信息、用户信息
 */
public interface BaseAuthService {

	SSOAuth authUser(String username, String password, String ip);

	SSOAuth authUser(String username, String password, String ip, MblogAuth auth);

	SSOAuth authUser(String username, String password, String ipaddr, MblogAuth auth, String vsnf, String vsnal);

	SSOAuth authUser(String username, String password, String ipaddr, MblogAuth auth, String vsnf, String vsnal,
			boolean vsn);

	MblogAuth getMblogAuth(String appkey);

	MblogAuth getMblogAuthById(int appId);

	List<ScopeAuth> getScopeInfo();

	UserBase getUserBase(long uid);

	boolean isWeiboUser(long uid);

	void updateMblogAuth(String appkey);
}

/*
 * Declares the authentication entry points: authenticating a request (with or without an explicit
 * AuthType), querying the apps a user has authorized, and looking up an AuthSpi by name. It also
 * defines the header and request-attribute names used to carry login state.
 */
package com.weibo.api.auth.service;

import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.auth.AuthType;
import com.weibo.api.auth.spi.AuthSpi;
import com.weibo.api.core.service.BaseAuthService;

import java.util.List;

public interface AuthService {
    /**
     * 获取登录状态的http header
     */
    String HEADER_LOGIN_STAT = "X-Login-Stat";
    /**
     * 从cookie 获取的info，设置到request的属性中去
     */
    String ATTRIBUTE_LOGIN_STAT = "login_stat";

    AuthResponse auth(AuthRequest request, AuthType authType) throws AuthException;

    AuthResponse auth(AuthRequest request) throws AuthException;

    /**
     * 获取用户授权的应用.
     */
    List<AuthedApp> getAuthedApps(long uid);

    /**
     * 用户是否为开发者授权.
     */
    boolean isAuthorized(String appKey, long uid);

    /**
     * 提供上层业务通过名字获取spi的方法
     */
    <T extends AuthSpi> T getAuthSpi(String name);

    /**
     * 需要实现废弃，提供兼容.
     */
    @Deprecated
    BaseAuthService getBaseAuthServcie();
}

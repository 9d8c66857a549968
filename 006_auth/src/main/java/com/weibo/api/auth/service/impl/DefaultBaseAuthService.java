/*
 * Implements the older BaseAuthService contract by delegating each call straight to one of three
 * injected providers. App lookups and cache clearing go to MblogAuthProvider, credential checks go
 * to SsoAuthProvider, and user checks go to WeiboUserProvider. No logic or state lives here beyond
 * the provider references.
 */
package com.weibo.api.auth.service.impl;

import com.weibo.api.auth.provider.MblogAuthProvider;
import com.weibo.api.auth.provider.SsoAuthProvider;
import com.weibo.api.auth.provider.WeiboUserProvider;
import com.weibo.api.core.service.BaseAuthService;
import com.weibo.api.core.service.MblogAuth;
import com.weibo.api.core.service.SSOAuth;
import com.weibo.api.core.service.ScopeAuth;
import com.weibo.api.core.service.UserBase;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 本类已废弃。
 * 
 * @see BaseAuthService
 */
@Service("defaultBaseAuthService")
@Deprecated
public class DefaultBaseAuthService implements BaseAuthService {
    /**
     * Backs the app-key, app-id, scope and cache calls.
     */
    private MblogAuthProvider mblogAuthProvider;
    /**
     * Backs all authUser overloads.
     */
    private SsoAuthProvider ssoAuthProvider;
    /**
     * Backs isWeiboUser and getUserBase.
     */
    private WeiboUserProvider weiboUserProvider;

    @Autowired
    public void setMblogAuthProvider(MblogAuthProvider mblogAuthProvider) {
        this.mblogAuthProvider = mblogAuthProvider;
    }

    @Autowired
    public void setSsoAuthProvider(SsoAuthProvider ssoAuthProvider) {
        this.ssoAuthProvider = ssoAuthProvider;
    }

    @Autowired
    public void setWeiboUserProvider(WeiboUserProvider weiboUserProvider) {
        this.weiboUserProvider = weiboUserProvider;
    }

    @Override
    public MblogAuth getMblogAuth(String appkey) {
        return mblogAuthProvider.getMblogAuth(appkey);
    }

    @Override
    public void updateMblogAuth(String app_key) {
        // Despite the name, this clears the cached app entry, so the next lookup reloads it.
        mblogAuthProvider.clearMblogAuthCache(app_key);
    }

    @Override
    public MblogAuth getMblogAuthById(int app_id) {
        return mblogAuthProvider.getMblogAuthById(app_id);
    }

    @Override
    public SSOAuth authUser(String username, String password, String ip) {
        // Passes null for the app context, which makes it the app-less form of the four-argument
        // overload.
        return ssoAuthProvider.authUser(username, password, ip, null);
    }

    @Override
    public boolean isWeiboUser(long uid) {
        return weiboUserProvider.isWeiboUser(uid);

    }

    @Override
    public UserBase getUserBase(long uid) {
        return weiboUserProvider.getUserBase(uid);
    }

    @Override
    public SSOAuth authUser(String username, String password, String ip, MblogAuth auth) {
        return ssoAuthProvider.authUser(username, password, ip, auth);
    }

    @Override
    public SSOAuth authUser(String username, String password, String ipaddr, MblogAuth auth, String vsnf, String vsnal) {
        // The extra string arguments are forwarded unchanged to the provider in the same order.
        return ssoAuthProvider.authUser(username, password, ipaddr, auth, vsnf, vsnal);
    }

    @Override
    public SSOAuth authUser(String username, String password, String ipaddr, MblogAuth mblogAuth, String vsnf,
            String vsnal, boolean vsn) {
        return ssoAuthProvider.authUser(username, password, ipaddr, mblogAuth, vsnf, vsnal, vsn);
    }

    @Override
    public List<ScopeAuth> getScopeInfo() {
        return mblogAuthProvider.getScopeInfo();
    }
}

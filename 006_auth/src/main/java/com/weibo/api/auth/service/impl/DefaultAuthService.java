/*
 * Authenticates requests by running the registered AuthFilter pre-hooks, trying the enabled
 * AuthSpi plugins in order, resolving the app's MblogAuth from the request source, and building an
 * AuthResponse enriched with request attributes. Setup is order-dependent. Spring injects the
 * context, providers and the enabled SPI name list. afterPropertiesSet then collects every AuthSpi
 * and AuthFilter bean, keeping only the enabled SPIs in configured order. The authorized-app
 * queries fan out over the enabled SPIs that also implement AppAuthSpi.
 */
package com.weibo.api.auth.service.impl;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.log.PerfLogSession;

import com.weibo.api.auth.AppKeyMissException;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.auth.AuthType;
import com.weibo.api.auth.filter.AuthFilter;
import com.weibo.api.auth.provider.MblogAuthProvider;
import com.weibo.api.auth.request.RequestIPDetecter;
import com.weibo.api.auth.service.AuthService;
import com.weibo.api.auth.service.AuthedApp;
import com.weibo.api.auth.spi.AppAuthSpi;
import com.weibo.api.auth.spi.AuthSpi;
import com.weibo.api.auth.spi.NullAuthSpi;
import com.weibo.api.core.service.BaseAuthService;
import com.weibo.api.core.service.MblogAuth;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

@Service("defaultAuthService")
public class DefaultAuthService implements AuthService, ApplicationContextAware, InitializingBean {
    /**
     * Enabled SPIs in the order their names appear in enabledAuthSpi; findAuthServiceSpi picks the
     * first match from this list.
     */
    private List<AuthSpi> authSpis;
    /**
     * Every AuthSpi bean keyed by lower-cased name, enabled or not; getAuthSpi reads from this.
     */
    private Map<String, AuthSpi> authSpiMap = new HashMap<String, AuthSpi>();
    private MblogAuthProvider mblogAuthProvider;
    private ApplicationContext context;
    private String[] enabledAuthSpi;
    private RequestIPDetecter requestIPDetecter;
    private List<AuthFilter> authFilters;
    private BaseAuthService baseAuthService;

    public DefaultAuthService() {
        authSpis = new ArrayList<AuthSpi>();
        authFilters = new ArrayList<AuthFilter>();
    }

    public AuthResponse auth(AuthRequest request, AuthType authType) {
        // doAuth rethrows AuthException without declaring it, so AuthException is unchecked and
        // also lands in the RuntimeException branch below, logging auth-error before propagating.
        PerfLogSession sess = ApiLogger.perf("auth", 10L);
        try {
            AuthResponse ret = doAuth(request, authType);
            sess.stop(String.format("auth-success %s %s %s %s", request.getRequestURI(), request.getSource(),
                    ret.getUid(), ret.getAuthedBy()));
            return ret;
        } catch (RuntimeException e) {
            sess.stop("auth-error");
            throw e;
        }
    }

    /**
     * Resolves the app from the request source (app key); a blank source or an unknown key both
     * raise AppKeyMissException rather than returning null.
     */
    private MblogAuth checkSource(AuthRequest authRequest) {
        String source = authRequest.getSource();
        if (StringUtils.isBlank(source)) {
            ApiLogger.warn("request get source is null");
            throw new AppKeyMissException();
        }
        PerfLogSession sess3 = ApiLogger.perf("auth-getMblogAuth", 10L);
        MblogAuth auth = mblogAuthProvider.getMblogAuth(source);
        sess3.stop();

        if (auth == null) {
            ApiLogger.warn(" can't get auth");
            throw new AppKeyMissException();
        }
        return auth;
    }

    /**
     * Pre-filters run before SPI selection so they can adjust or reject the request first.
     */
    private AuthResponse doAuth(AuthRequest request, AuthType authType) {
        for (AuthFilter f : authFilters) {
            f.preAuth(request);
        }
        AuthSpi spi = findAuthServiceSpi(request);
        long uid = 0;
        // uid stays 0 if spi.auth fails; if auth succeeds but extCheck throws, uid keeps the
        // authenticated value. Either way, when the AuthType does not demand an exception,
        // processing continues with that uid.
        try {
            uid = spi.auth(request);
            authType.extCheck(request, uid);
        } catch (AuthException e) {
            if (authType.authFailThrowException()) {
                throw e;
            }
        }
        // The source check runs even after a swallowed auth failure, so a missing or unknown app
        // key is always fatal.
        MblogAuth auth = checkSource(request);
        PerfLogSession sess2 = ApiLogger.perf("do_after_check", 10L);
        spi.afterAuth(uid, auth, request);
        sess2.stop();
        assert auth != null;
        /* 通过用户的IP 返回IP */
        String ip = requestIPDetecter.getRequestIP(request, auth);
        // TODO:authedBy 能去掉么,后期是否还需要
        String authedBy = spi.getName();
        // uid为13位时，换成固定的主uid返回
        AuthResponse resp;
        // Any uid whose decimal string has 13 characters, e.g. 1234567890123, is answered with the
        // fixed uid instead. The real value stays available through the vid attribute set just
        // below.
        if (String.valueOf(uid).length() == 13) {
            resp = new AuthResponse(auth, 3655689037l, ip, authedBy);
        }
        else {
            resp = new AuthResponse(auth, uid, ip, authedBy);
        }
        resp.setAttribute("vid", uid);
        // Uses the request's original_source attribute when it is a non-blank string, otherwise
        // falls back to the request source.
        resp.setAttribute("original_source",
                (String) request.getAttribute("original_source") != null && StringUtils
                        .isNotBlank((String) request.getAttribute("original_source")) ? request
                        .getAttribute("original_source") : request.getSource());

        // 使用cookie中的login_status作为登录状态
        if (request.getAttribute("cookie_logininfo_for_heartbeatlog") != null) {
            // Only present when something upstream stored a cookie login-info map; login_method
            // and login_from are copied even if null.
            Map<String, Object> cookieInfoMap = (Map<String, Object>) request
                    .getAttribute("cookie_logininfo_for_heartbeatlog");
            if (cookieInfoMap.get("login_status") != null) {
                resp.setAttribute("login_status", (Integer) cookieInfoMap.get("login_status"));
            }
            else {
                resp.setAttribute("login_status", -1); // 默认一个值，用于机型粒度统计的时候，小于0过滤
            }
            resp.setAttribute("login_method", cookieInfoMap.get("login_method"));
            resp.setAttribute("login_from", cookieInfoMap.get("login_from"));
        }

        // Post-auth filters run only for apps whose developer field is non-zero.
        if (auth.getDeveloper() != 0) {
            for (AuthFilter f : authFilters) {
                f.afterAuth(request, resp);
            }
        }

        if (request.getAttribute("sdk_request") != null) {
            resp.setAttribute("sdk_request", "true");
        }
        return resp;
    }

    /**
     * Returns the first enabled SPI whose canAuth accepts the request; when none does, NullAuthSpi
     * is used so doAuth never sees null.
     */
    private AuthSpi findAuthServiceSpi(AuthRequest request) {
        AuthSpi ret = null;
        for (AuthSpi s : authSpis) {
            if (s.canAuth(request)) {
                ret = s;
                break;
            }
        }
        if (ret == null) {
            ret = NullAuthSpi.NULL_AUTH_SPI;
        }
        return ret;
    }

    public AuthResponse auth(AuthRequest request) throws AuthException {
        return auth(request, AuthType.REQUIRED);
    }

    /**
     * 提供上层业务通过名字获取对应spi的方法
     */
    public <T extends AuthSpi> T getAuthSpi(String name) {
        // Lookup is case-insensitive because keys are stored lower-cased; a null name throws
        // NullPointerException from toLowerCase. Any registered SPI can be returned, including one
        // not enabled.
        return (T) authSpiMap.get(name.toLowerCase());
    }

    /**
     * 获取用户授权的应用.
     */
    public List<AuthedApp> getAuthedApps(long uid) {
        // Non-positive uids are treated as anonymous and get an immutable empty list.
        if (uid <= 0) {
            return Collections.emptyList();
        }

        // The set merges results from several SPIs, dropping duplicates as AuthedApp equality
        // defines them.
        Set<AuthedApp> appsSet = new HashSet<AuthedApp>();
        for (AuthSpi spi : authSpis) {
            if (spi instanceof AppAuthSpi) {
                AppAuthSpi appAuthSpi = (AppAuthSpi) spi;

                List<AuthedApp> apps = appAuthSpi.getAuthedApps(uid);
                if (ApiLogger.isDebugEnabled()) {
                    ApiLogger.debug("get authed apps by spi " + spi.getName() + " uid:" + uid + ", result: "
                            + apps.size());
                }

                appsSet.addAll(apps);
            }
        }

        List<AuthedApp> appList = new ArrayList<AuthedApp>();
        appList.addAll(appsSet);
        // Sorting uses AuthedApp's natural ordering, so the result does not depend on SPI order.
        Collections.sort(appList);

        if (ApiLogger.isDebugEnabled()) {
            ApiLogger.debug("get authed apps by all spi. uid:" + uid + ", result: " + appList.size());
        }

        return appList;
    }

    /**
     * 判断用户是否为指定开发者授权.
     */
    public boolean isAuthorized(String appKey, long uid) {
        // Returns true as soon as any enabled AppAuthSpi confirms; invalid uid or blank appKey
        // short-circuits to false.
        if (uid <= 0 || StringUtils.isBlank(appKey)) {
            return false;
        }

        for (AuthSpi spi : authSpis) {
            if (spi instanceof AppAuthSpi) {
                AppAuthSpi appAuthSpi = (AppAuthSpi) spi;

                boolean result = appAuthSpi.isAuthorized(appKey, uid);
                if (result) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * enabledAuthSpi must already be injected. Names are matched lower-cased but not trimmed, so
     * "oauth, sso" would look for " sso" and only warn. The list is appended to, not reset, and a
     * name listed twice is added twice.
     */
    void setAuthSpis(Collection<AuthSpi> spilist) {
        authSpiMap = new HashMap<String, AuthSpi>();

        for (AuthSpi spi : spilist) {
            authSpiMap.put(spi.getName().toLowerCase(), spi);
        }

        if (enabledAuthSpi == null || enabledAuthSpi.length <= 0) {
            throw new AuthConfigException("enabled auth spi is empty.");
        }
        else {
            for (String spiEnabledName : enabledAuthSpi) {
                AuthSpi spi = authSpiMap.get(spiEnabledName.toLowerCase());
                if (spi != null) {
                    ApiLogger.info("AUTH enable " + spiEnabledName);
                    authSpis.add(spi);
                }
                else {
                    ApiLogger.warn("AUTH can not find auth spi by name:" + spiEnabledName);
                }
            }
        }
    }

    @Autowired
    @Required
    @Resource(name = "enabledAuthSpis")
    public void setEnabledAuthSpis(String enabledAuthSpis) {
        // For example "oauth,cookie" becomes two names. An empty string yields one empty name,
        // which passes the emptiness check in setAuthSpis and then only logs a warning.
        this.enabledAuthSpi = enabledAuthSpis.split(",");
    }

    /**
     * 自动加入配置的authspi
     */
    public void afterPropertiesSet() throws Exception {
        // Spring calls setApplicationContext and the setters before this, so context and
        // enabledAuthSpi are available here.
        Map<String, AuthSpi> spis = context.getBeansOfType(AuthSpi.class);
        setAuthSpis(spis.values());
        Map<String, AuthFilter> filters = context.getBeansOfType(AuthFilter.class);
        setAuthFilters(filters.values());
    }

    void setAuthFilters(Collection<AuthFilter> authFilters) {
        for (AuthFilter f : authFilters) {
            ApiLogger.info("Auth add authfilter:" + f.getClass().getName());
            this.authFilters.add(f);
        }
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
    }

    @Autowired
    @Required
    public void setMblogAuthProvider(MblogAuthProvider mblogAuthProvider) {
        this.mblogAuthProvider = mblogAuthProvider;
    }

    @Autowired
    @Required
    public void setRequestIPDetecter(RequestIPDetecter requestIPDetecter) {
        this.requestIPDetecter = requestIPDetecter;
    }

    @Override
    @Deprecated
    public BaseAuthService getBaseAuthServcie() {
        return baseAuthService;
    }

    @Autowired
    public void setBaseAuthService(BaseAuthService baseAuthService) {
        this.baseAuthService = baseAuthService;
    }
}

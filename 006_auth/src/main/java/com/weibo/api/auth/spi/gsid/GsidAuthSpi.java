/*
 * Gsid authentication plugin: checkCanAuth accepts a request carrying a gsid_CTandWM cookie or a
 * gsid parameter, and doAuth routes it. A gsid longer than 80 characters or starting with '_' is
 * checked as a sub cookie through SubCookieAuth. Any other gsid goes to the local decoder while
 * the "feature.auth.gsid.localcall" switch, registered open, stays open, and to the remote gsid
 * service otherwise. Both services are injected by name through the setters.
 */
package com.weibo.api.auth.spi.gsid;

import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.spi.AbstractAuthSpi;
import com.weibo.api.auth.spi.cookie.SubCookieAuth;
import com.weibo.platform.commons.conf.ConfigLoaderFactory;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Component;

/**
 * Gsid 验证Spi实现<br/>
 * 功能说明: 检查请求是否带有gsid，如果有，则验证并取回uid.
 * 
 * 
 */
@Component("gsidAuthSpi")
public class GsidAuthSpi extends AbstractAuthSpi {

    private GsidAuthService gsidAuthService;
    
    private GsidAuthService gsidAuthServiceLocal;

    private static SwitcherManager switcherManager = SwitcherManagerFactoryLoader
            .getSwitcherManagerFactory().getSwitcherManager();

    private static final String GSID_LOGIN_LOCALCALL_SWITCHER = "feature.auth.gsid.localcall";

    static {
        switcherManager.registerSwitcher(GSID_LOGIN_LOCALCALL_SWITCHER, true);
    }

    @Autowired
    @Required
    @Resource(name = "gsidAuthService")
    public void setGsidAuthService(GsidAuthService gsidAuthService) {
        this.gsidAuthService = gsidAuthService;
    }
    
    @Autowired
    @Required
    @Resource(name = "gsidAuthServiceLocal")
    public void setGsidAuthServiceLocal(GsidAuthService gsidAuthServiceLocal) {
        this.gsidAuthServiceLocal = gsidAuthServiceLocal;
    }

    /**
     * Only the exact value "true" sets the flag passed to the superclass; the setting defaults to
     * "true".
     */
    public GsidAuthSpi() {
        super("true".equals(ConfigLoaderFactory.getConfigLoader().getProperty(
                "auth.checkuser", "true")));
    }

    @Override
    public String getName() {
        return "gsid";
    }

    @Override
    protected boolean checkCanAuth(AuthRequest request) {
        return (request.getCookie("gsid_CTandWM") != null || request
                .getParameter("gsid") != null);
    }

    /** {@inheritDoc} */
    @Override
    protected long doAuth(AuthRequest request) throws AuthException {

        // The flag is set again from auth.checkuser on every call before either path runs; the sub
        // cookie path may then override it.
        setCheckWeiboUser("true".equals(ConfigLoaderFactory.getConfigLoader()
                .getProperty("auth.checkuser", "true")));

        String gsid = request.getCookie("gsid_CTandWM") != null ? request
                .getCookie("gsid_CTandWM") : request.getParameter("gsid");

        // 长度超过80或以'_'开头时, 按sub cookie认证
        if (gsid.length() > 80 || gsid.charAt(0) == '_') {
            Long uid = SubCookieAuth.authCookie(request);
            Boolean check = (Boolean) request
                    .getAttribute("checkWeiboUser");
            // Success needs both a uid and a Boolean "checkWeiboUser" request attribute, whose
            // value replaces the flag set above; if either is missing the request fails.
            if (uid != null && check != null) {
                setCheckWeiboUser(check);
                return uid;
            } else {
                throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
                        "Auth failed, Gsid Cookie expires or invalid.");
            }
        } else {
            if (canLocalCall()) {
                return gsidAuthServiceLocal.auth(request);
            } else {
                return gsidAuthService.auth(request);
            }
        }
    }

    /**
     * 是否在本地解析gsid
     * 
     * @return 开关打开返回true;关闭返回false
     */
    private static boolean canLocalCall() {
        return switcherManager.getSwitcher(GSID_LOGIN_LOCALCALL_SWITCHER) !=null && 
        		switcherManager.getSwitcher(GSID_LOGIN_LOCALCALL_SWITCHER).isOpen();
    }
}

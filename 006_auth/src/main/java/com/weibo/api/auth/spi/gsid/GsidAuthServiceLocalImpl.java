/*
 * Authenticates a gsid locally by decoding it with GsidDecode, without an HTTP call. It reads the
 * gsid from the gsid_CTandWM cookie or else the gsid parameter, and returns the decoded uid when
 * it is positive and 0 otherwise. It rejects every request while the "feature.auth.gsid.authpass"
 * switch is open, the same switch name GsidAuthServiceImpl uses.
 */
package com.weibo.api.auth.spi.gsid;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import org.springframework.stereotype.Service;

@Service("gsidAuthServiceLocal")
public class GsidAuthServiceLocalImpl implements GsidAuthService {

    private static long DEFAULT_UID = 0;

    private static SwitcherManager switcherManager = SwitcherManagerFactoryLoader
            .getSwitcherManagerFactory().getSwitcherManager();

    private static final String GSID_LOGIN_CHECK_SWITCHER = "feature.auth.gsid.authpass";

    static {
        switcherManager.registerSwitcher(GSID_LOGIN_CHECK_SWITCHER, false);
    }

    @Override
    public Long auth(AuthRequest request) throws AuthException {

        ApiLogger.debug("Gsid Auth Localcall.");

        Long uid = DEFAULT_UID;

        if (canPassGsidAuth()) {
            throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
                    "Auth failed,gsid spi is degrade!");
        }

        String gsid = request.getCookie("gsid_CTandWM") != null ? request
                .getCookie("gsid_CTandWM") : request.getParameter("gsid");

        try {
            GsidDecode decoder = new GsidDecode();
            Long result = decoder.getUid(gsid);
            // A zero or negative decoded value leaves the default uid of 0.
            if (result > 0) {
                uid = result;
            }
        } catch (AuthException e) {
            ApiLogger.warn("Auth failed. details= ", e);
            throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
                    "Auth failed, gsid get failed!");
        }
        return uid;
    }

    /**
     * 是否可走gsid校验
     * 
     * @return 开关打开返回true;关闭返回false
     */
    private static boolean canPassGsidAuth() {
        return switcherManager.getSwitcher(GSID_LOGIN_CHECK_SWITCHER) != null
                && switcherManager.getSwitcher(GSID_LOGIN_CHECK_SWITCHER)
                        .isOpen();
    }
}

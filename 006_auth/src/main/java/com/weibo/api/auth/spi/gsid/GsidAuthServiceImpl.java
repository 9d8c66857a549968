/*
 * Authenticates a gsid by calling a remote check service over HTTP. auth takes the gsid from the
 * gsid_CTandWM cookie or else the gsid parameter. It signs it with an MD5 of the configured pin,
 * the gsid and the client IP, then appends gsid, cip and that signature to the configured check
 * URL. In the JSON reply, errno zero yields result.uniqueid as the uid and any other errno yields
 * 0, while an empty or unparsable reply throws AuthException. A switch registered closed makes
 * every call fail once opened; the pin, URL and HTTP client come through the setters.
 */
package com.weibo.api.auth.spi.gsid;

import cn.galvevio.api.commons.util.ApacheHttpClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.MD5Utils;

import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.util.AuthUtils;
import com.weibo.api.auth.util.IPUtils;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Service;

@Service("gsidAuthService")
public class GsidAuthServiceImpl implements GsidAuthService {

    private static int SUCCESS_ERRNO = 0;
    private static long DEFAULT_UID = 0;

    /** 调用微群gsid认证服务的密钥. */
    private String gsidPin;

    /** 调用微群gsid认证服务的url. */
    private String gsidCheckUrl;

    private ApacheHttpClient authHttpClient;

    private static SwitcherManager switcherManager = SwitcherManagerFactoryLoader
            .getSwitcherManagerFactory().getSwitcherManager();

    private static final String GSID_LOGIN_CHECK_SWITCHER = "feature.auth.gsid.authpass";

    static {
        // Registered as false, so the remote check runs unless the switch is opened.
        switcherManager.registerSwitcher(GSID_LOGIN_CHECK_SWITCHER, false);
    }

    @Override
    public Long auth(AuthRequest request) throws AuthException {

        Long uid = DEFAULT_UID;
        // When canPassGsidAuth returns true the request is rejected outright with E_USER_AUTHFAIL
        // and no remote call is made.
        if (canPassGsidAuth()) {
            // 降级开关打开,强制返回校验失败.
            throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
                    "Auth faild,gsid spi is degrade!");
        }

        StringBuilder urlBuilder = new StringBuilder(128);
        String gsid = request.getCookie("gsid_CTandWM") != null ? request
                .getCookie("gsid_CTandWM") : request.getParameter("gsid");
        String cip = getClientIp(request);
        String t = MD5Utils.md5(gsidPin + gsid + cip);
        // The check URL is joined with '&', so gsidCheckUrl must already contain a query string;
        // gsid is URL-encoded while cip is appended as IPUtils returned it.
        urlBuilder.append(gsidCheckUrl).append("&").append("gsid=")
                .append(AuthUtils.urlEncode(gsid)).append("&cip=").append(cip).append("&t=").append(t);

        String gsidCheckResult = authHttpClient.getAsync(urlBuilder.toString(),
                300L);

        if (StringUtils.isNotBlank(gsidCheckResult)) {
            if (ApiLogger.isDebugEnabled()) {
                ApiLogger.debug(String.format("the result of %s is %s. ",
                        urlBuilder.toString(), gsidCheckResult));
            }

            try {
                JsonWrapper jsonWrapper = new JsonWrapper(gsidCheckResult);
                int errno = jsonWrapper.getInt("errno");
                // Only errno 0 yields a uid; a non-zero errno is logged and returns 0 instead of
                // throwing, and a missing result node also leaves 0.
                if (SUCCESS_ERRNO == errno) {
                    JsonWrapper resultWrapper = jsonWrapper.getNode("result");
                    uid = resultWrapper != null ? resultWrapper
                            .getLong("uniqueid") : DEFAULT_UID;
                } else {
                    ApiLogger.warn(String.format(
                            "gsid/check's result is invalid. data= %s",
                            jsonWrapper.toString()));
                }
            } catch (Exception e) {
                // Any exception while reading the reply is reported as E_USER_AUTHFAIL.
                ApiLogger.warn(" parse gsid/check's result failed. details= ",
                        e);
                throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
                        "Auth faild,gsid/check result is malformat!");
            }
        } else {
            ApiLogger.warn(String.format(
                    "GsidAuthSpi get empty result from url %s!",
                    urlBuilder.toString()));
            throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL,
                    "Auth faild,gsid/check is empty!");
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
                && switcherManager.getSwitcher(GSID_LOGIN_CHECK_SWITCHER).isOpen();
    }

    private static String getClientIp(AuthRequest request) {
        String ip = IPUtils.getRealIpAddr(request);
        return ip;
    }

    @Autowired
    @Required
    @Resource(name = "gsidPin")
    public void setGsidPin(String gsidPin) {
        // A blank pin is rejected with IllegalArgumentException when the property is set.
        if (StringUtils.isBlank(gsidPin)) {
            throw new IllegalArgumentException(String.format(
                    "invalid argument. gsid pin {%s} is empty!", gsidPin));
        }
        this.gsidPin = gsidPin;
    }

    @Autowired
    @Required
    @Resource(name = "gsidCheckUrl")
    public void setGsidCheckUrl(String gsidCheckUrl) {
        // A blank check URL is rejected the same way as a blank pin.
        if (StringUtils.isBlank(gsidCheckUrl)) {
            throw new IllegalArgumentException(String.format(
                    "invalid argument. gsid check url {%s} is empty!",
                    gsidCheckUrl));

        }
        this.gsidCheckUrl = gsidCheckUrl;
    }

    @Autowired
    @Required
    @Resource(name = "authHttpClient")
    public void setAuthHttpClient(ApacheHttpClient authHttpClient) {
        this.authHttpClient = authHttpClient;
    }
}

/*
 * Authenticates requests whose Authorization header starts with "tauth2" in any letter case and
 * turns them into a user id. The base class uses checkCanAuth to decide whether this handler
 * applies and doAuth to run it. doAuth checks the header again, collects the URI, API path,
 * method, remote IP and proxy_source parameter, and passes header and parameters to the token
 * service. From the returned token it sets the request's source attributes and counts the outcome
 * in the statistics service. setTauth2TokenService must be called before doAuth, and init
 * registers the switcher that logAuthInfo reads.
 */
package com.weibo.api.tauth2.spi;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.ApiEnv;
import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.spi.AbstractAuthSpi;
import com.weibo.api.tauth2.domain.TAuth2Token;
import com.weibo.api.tauth2.domain.Tauth2RequestParam;
import com.weibo.api.tauth2.domain.en.TAuth2RequstStatus;
import com.weibo.api.tauth2.service.TAuth2StatisticService;
import com.weibo.api.tauth2.service.Tauth2TokenService;
import com.weibo.api.tauth2.utils.TAuth2Constants;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import org.apache.commons.lang.StringUtils;

/**
 * Implementation for TAuth2.
 *
 */
public class TAuth2Spi extends AbstractAuthSpi {

	public static final String SPI_NAME = "tauth2";
	public static final long INVALID_TOKEN_USER = 0;
	public static final String ORIGINAL_SOURCE = "original_source";
    @Deprecated
	public static final String AUTH_CHECK_USER = "auth.checkuser";
    
	private Tauth2TokenService tauth2TokenService;

	public TAuth2Spi(){
		// The base class gets true unless the auth.checkuser property holds something other than
		// "true"; an absent property counts as "true".
		super("true".equals(ApiEnv.getProperty("auth.checkuser", "true")));
	}

	public void init(){
		// 注册日志开关，默认关闭
		SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher(TAuth2Constants.tauth2LogSwitcher, false);
	}

	@Override
	public String getName() {
		return SPI_NAME;
	}

	@Override
	protected boolean checkCanAuth(AuthRequest req) {
		String auth = req.getHeader("Authorization");
		return isCanAuth(auth);
	}

	@Override
	protected long doAuth(AuthRequest req) throws AuthException {
		String auth = req.getHeader("Authorization");
		logAuthInfo(auth);
		// A blank or non-tauth2 header is counted under appkey "0" as a header error and rejected
		// with an auth-failure exception before any token lookup.
		if(!isCanAuth(auth)){
			TAuth2StatisticService.inc("0", TAuth2RequstStatus.HEADER_ERROR);
			ApiLogger.warn("403 TAuth2, unrecognized : " + auth);
			throw new AuthException(AuthExcepFactor.E_USER_AUTHFAIL, "TAuth2, unrecognized header");
		}
		Tauth2RequestParam param = buildTauth2RequestParam(req);
		TAuth2Token tAuth2Token = tauth2TokenService.validTauth2Token(auth, param);
		// Without proxy_source, the token's appkey becomes the source; with one, the proxy source
		// is reported as source and the appkey moves to original_source, e.g. appkey 123 with
		// proxy_source 456 gives source=456, original_source=123.
		if (StringUtils.isBlank(tAuth2Token.getParam().getProxySource())) {
		    req.setAttribute("source", tAuth2Token.getParam().getAppkey());
		} else {
		    req.setAttribute(ORIGINAL_SOURCE, tAuth2Token.getParam().getAppkey());
		    req.setAttribute("source", tAuth2Token.getParam().getProxySource());
		}
		
        TAuth2StatisticService.inc(tAuth2Token.getParam().getAppkey(), TAuth2RequstStatus.SUCCESS);
        // The uid carried in the validated token's parameters is the authenticated user returned
        // to the base class.
        return tAuth2Token.getParam().getUid();
	}

	private Tauth2RequestParam buildTauth2RequestParam(AuthRequest req) {
		Tauth2RequestParam param = new Tauth2RequestParam();
		param.setUrl(req.getRequestURI());
		param.setApiPath(req.getApiPath());
		param.setMethod(req.getMethod());
		param.setRemoteIp(req.getRemoteIp());
		param.setProxySource(req.getParameter("proxy_source"));
		return param;
	}

	private boolean isCanAuth(String auth) {
		boolean res = false;
		// The prefix test lowercases the header first, so "TAuth2 token=..." and "tauth2 ..." both
		// pass, while null or whitespace-only headers fail.
		if(StringUtils.isNotBlank(auth) && auth.toLowerCase().startsWith("tauth2")){
			res = true;
		}
		return res;
	}


	/**
	 *  记录日志
	 * @param auth
	 */
	private void logAuthInfo(String auth){
		Switcher tauth2LogSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
				.getSwitcher(com.weibo.api.tauth2.utils.TAuth2Constants.tauth2LogSwitcher);
		// The raw header is logged only when the switcher exists and is open; init registers it
		// closed, so logging stays off until it is switched on.
		if(null!=tauth2LogSwitcher && tauth2LogSwitcher.isOpen()){
			ApiLogger.info("TAuth2Spi Authorization: " + auth);
		}
	}

	public void setTauth2TokenService(Tauth2TokenService tauth2TokenService) {
		this.tauth2TokenService = tauth2TokenService;
	}
}

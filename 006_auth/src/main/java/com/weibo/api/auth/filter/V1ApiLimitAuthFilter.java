/*
 * Refuses V1 API requests with OAUTH_CONSUMER_KEY_REFUSED when the auth.checkV1Limit property is
 * "true" and the app fails isAuthToV1. The property defaults to "true" when unset, and any other
 * value turns the check off.
 */
package com.weibo.api.auth.filter;

import com.weibo.api.ApiEnv;
import com.weibo.api.ApiVersion;
import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.auth.util.AppV1Limit;
import com.weibo.api.auth.util.AuthUtils;
import com.weibo.api.auth.whitelist.WhiteListService;
import com.weibo.api.core.service.MblogAuth;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class V1ApiLimitAuthFilter extends AbstractAuthFilter {

	private WhiteListService whiteListService;
	private final String IS_LIMIT_V1 = "auth.checkV1Limit";

	@Override
	public void afterAuth(AuthRequest authRequest, AuthResponse authResponse) {

		MblogAuth auth = authResponse.getMblogAuth();

		if ("true".equals(ApiEnv.getProperty(IS_LIMIT_V1, "true"))
				&& authRequest.getApiVersion() == ApiVersion.V1
				&& !isAuthToV1(auth)) {
			throw new AuthException(
					AuthExcepFactor.OAUTH_CONSUMER_KEY_REFUSED);
		}

	}

	/**
	 * Outside intranet mode an app needs app_status 1 and must also be in the app_V3_authority
	 * whitelist or listed in AppV1Limit. In intranet mode every app passes.
	 */
	private boolean isAuthToV1(MblogAuth auth) {
		if (!ApiEnv.isIntranetMode() && auth.getApp_status() != 1) {
			return false;
		}
		if (!ApiEnv.isIntranetMode() &&
				!whiteListService.isWhiteUID("app_V3_authority",
				AuthUtils.convertLong(auth.getApp_key(), 0))
				&& !AppV1Limit.contains(auth.getApp_key())) {
			return false;
		}
		return true;
	}

	@Resource
	public void setWhiteListService(WhiteListService whiteListService) {
		this.whiteListService = whiteListService;
	}

}

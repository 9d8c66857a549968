/*
 * Refuses requests made through an unpublished app unless the caller is an app approver, the app's
 * developer or one of its test users. The check is skipped in intranet mode, when the commer_api
 * header equals "true", and for API paths in PublicServiceUtils.apiSet. A refusal is logged and
 * raised as E_APP_UNAUDITED_OUTOFLIMIT.
 */
package com.weibo.api.auth.filter;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.ApiEnv;
import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.auth.util.PublicServiceUtils;
import com.weibo.api.auth.whitelist.WhiteListService;
import com.weibo.api.core.service.MblogAuth;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class TestAppLimitAuthFilter extends AbstractAuthFilter {

	private WhiteListService whiteListService;

	@Override
	public void afterAuth(AuthRequest authRequest, AuthResponse authResponse) {

		MblogAuth auth = authResponse.getMblogAuth();
		long uid = authResponse.getUid();
		String requestApi = authRequest.getApiPath();

		if (!ApiEnv.isIntranetMode() && !auth.isPublish()
				&& !"true".equals(authRequest.getHeader("commer_api"))
				&& !PublicServiceUtils.apiSet.contains(requestApi)) {
			// Approver status comes from the app_approver_uid whitelist; the developer test is
			// plain uid equality.
			boolean isTestUser = isAppApprover(uid)
					|| auth.getDeveloper() == uid || auth.isTestUser(uid);
			if (!isTestUser) {
				// The log repeats the approver lookup and prints the developer's uid, not a
				// yes/no.
				ApiLogger.info(String
						.format(
								"APP_UNAUDITED_OUTOFLIMIT api:%s,IntranetMode:%s,isAppApprover:%s,isDeveloper:%s,isTester:%s",
								authRequest.getApiPath(), ApiEnv
										.isIntranetMode(), isAppApprover(uid),
								auth.getDeveloper(), auth.isTestUser(uid)));

				throw new AuthException(
						AuthExcepFactor.E_APP_UNAUDITED_OUTOFLIMIT);
			}
		}

	}

	private boolean isAppApprover(long uid) {
		// Without an injected service nobody counts as an approver, but the developer and tester
		// checks still apply.
		if (whiteListService == null) {
			return false;
		}
		return whiteListService.isWhiteUID("app_approver_uid", uid);
	}

	@Resource
	public void setWhiteListService(WhiteListService whiteListService) {
		this.whiteListService = whiteListService;
	}

}

/*
 * Guards the APIs that weiApiInfoService lists by comparing the caller's mode with the mode
 * required by the API's group. Verified users get mode 2 and all others mode 1. A user whose mode
 * meets the group's mode passes unless listed in the group blacklist "weiapi_<group>_bl", and a
 * user below it must be in the group whitelist "weiapi_<group>". The check runs only outside
 * intranet mode while the switcher is open. afterPropertiesSet registers that switcher, so it must
 * run before afterAuth.
 */
package com.weibo.api.auth.filter;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.ApiEnv;
import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.auth.provider.WeiboUserProvider;
import com.weibo.api.auth.spi.oauth2.OAuth2Exception;
import com.weibo.api.auth.whitelist.WhiteListService;
import com.weibo.api.weiservice.model.WeiApiGroupMode;
import com.weibo.api.weiservice.service.WeiApiInfoService;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.List;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 
 * 根据api访问规则控制访问权限
 * 
 */
@Component
public class WeiserviceApiLimitAuthFilter extends AbstractAuthFilter implements
		InitializingBean {

	private WhiteListService whiteListService;
	private WeiboUserProvider weiboUserProvider;
	private WeiApiInfoService weiApiInfoService;

	private Switcher WeiserviceApiLimitSwitcher;
	private boolean defaultWeiserviceApiLimitSwitcher = true;

	public static final String WEISERVICE_LIMIT_SWITCHER_NAME = "feature.auth.weiservice_limit";

	/**
	 * Whitelist names are this prefix plus the group name, with the suffix added for the
	 * blacklist; group "pay" gives "weiapi_pay" and "weiapi_pay_bl".
	 */
	private static String WHITELIST_PFX = "weiapi_";
	private static String WHITELIST_BLACK_SFX = "_bl";

	/**
	 * Higher means more privilege. A group with mode 1 is open to every user and mode 2 to
	 * verified users; any higher mode needs the group whitelist.
	 */
	private static int DEFAULT_MODE = 1;
	private static int VERIFIED_MODE = 2;

	@Override
	public void afterAuth(AuthRequest authRequest, AuthResponse authResponse) {

		// 获取开关状态。
		if (!ApiEnv.isIntranetMode() && WeiserviceApiLimitSwitcher.isOpen()) {

			String requestApi = authRequest.getApiPath();

			// Paths absent from the service's name list are not restricted here.
			if (isWeiserviceApi(requestApi)) {

				long uid = authResponse.getUid();
				int userMode = DEFAULT_MODE;

				if (weiboUserProvider.isVerifiedUser(uid)) {
					userMode = VERIFIED_MODE;
				}

				WeiApiGroupMode weiApiGroupMode = weiApiInfoService
						.getWeiApiGroupMode(requestApi);

				if (weiApiGroupMode != null) {
					int apiModeId = weiApiGroupMode.getModeId();
					String apiGroupName = weiApiGroupMode.getGroupName();

					// Example: an unverified user (1) calling a mode-2 API falls to the whitelist
					// branch, while a verified user (2) only has the blacklist checked.
					if (userMode >= apiModeId) {
						String apiGroupBlackListName = WHITELIST_PFX
								+ apiGroupName + WHITELIST_BLACK_SFX;
						if (whiteListService.isWhiteUID(
								apiGroupBlackListName, uid)) {
							ApiLogger
									.warn("weiservice api limit: in group blacklist, uid = "
											+ uid + " , api = " + requestApi);
							throw new OAuth2Exception(
									AuthExcepFactor.FORBID_RESPONSE_USER);
						}
					} else {
						String apiGroupWhiteListName = WHITELIST_PFX
								+ apiGroupName;
						if (!whiteListService.isWhiteUID(
								apiGroupWhiteListName, uid)) {
							ApiLogger
									.warn("weiservice api limit: not in mode or group whitelist, uid = "
											+ uid + " , api = " + requestApi);
							throw new OAuth2Exception(
									AuthExcepFactor.FORBID_RESPONSE_USER);
						}
					}
				} else {
					// An API with no group or mode information is only logged, and the request
					// goes through.
					ApiLogger
							.warn("weiservice api can not find group and mode info, uid = "
									+ uid + " , api = " + requestApi);
				}

			}

		}

	}

	/**
	 * Fetches the name list from the service on each call and tests exact string membership.
	 */
	private boolean isWeiserviceApi(String requestApi) {

		List<String> weiApiNameList = weiApiInfoService
				.getTotalWeiApiNameList();
		if (weiApiNameList.contains(requestApi)) {
			return true;
		}

		return false;
	}

	/**
	 * @param whiteListService
	 *            the whiteListService to set
	 */
	@Autowired
	public void setWhiteListService(WhiteListService whiteListService) {
		this.whiteListService = whiteListService;
	}

	/**
	 * @param weiboUserProvider
	 *            the weiboUserProvider to set
	 */
	@Autowired
	public void setWeiboUserProvider(WeiboUserProvider weiboUserProvider) {
		this.weiboUserProvider = weiboUserProvider;
	}

	/**
	 * @param weiApiInfoService
	 *            the weiApiInfoService to set
	 */
	@Autowired
	public void setWeiApiInfoService(WeiApiInfoService weiApiInfoService) {
		this.weiApiInfoService = weiApiInfoService;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		this.WeiserviceApiLimitSwitcher = SwitcherManagerFactoryLoader
				.getSwitcherManagerFactory().getSwitcherManager()
				.registerSwitcher(WEISERVICE_LIMIT_SWITCHER_NAME,
						defaultWeiserviceApiLimitSwitcher);
		// Called once at startup with its return value discarded.
		weiApiInfoService.getTotalWeiApiNameListFromMC();
	}
}

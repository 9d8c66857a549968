/*
 * Rejects an authenticated request when its app key is listed in one of the risk app-key groups
 * and the user's risk level is one of the levels that group bars. Outside intranet mode, and only
 * while the switcher is open, afterAuth walks every group name in riskAppKeyMap and asks the
 * whitelist service whether the app key is in that group. On the first match it fetches the user's
 * level and reuses it for later groups, then throws when that level appears in the group's
 * comma-joined level text. afterPropertiesSet registers the switcher, so it must run before
 * afterAuth.
 */
package com.weibo.api.auth.filter;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.ApiEnv;
import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.auth.spi.oauth2.OAuth2Exception;
import com.weibo.api.auth.util.AuthUtils;
import com.weibo.api.auth.whitelist.WhiteListService;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;
import com.weibo.userattrbank.core.service.UserAttrService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 
 * 当前风险等级的用户 禁止使用 风险黑名单列表中的 APPKEY
 * 
 */
@Component
public class RiskAppUidLimitAuthFilter extends AbstractAuthFilter implements
		InitializingBean {

	/**
	 * Queried with a risk group name as the list name and the numeric app key as the id.
	 */
	private WhiteListService whiteListService;

	@Autowired
	private UserAttrService userAttrService;

	/**
	 * Null until afterPropertiesSet registers it; afterAuth dereferences it outside intranet mode.
	 */
	private Switcher RiskAppUidLimitSwitcher;
	/**
	 * Initial state handed to registerSwitcher, so the check starts switched on.
	 */
	private boolean defaultRiskAppUidLimitSwitcher = true;

	public static final String RISK_APP_UID_LIMIT_SWITCHER_NAME = "feature.auth.riskappuid_limit";

	/**
	 * A level the service reports as this never blocks, whatever the group text holds.
	 */
	private static int UNDEFINED_LEVEL = -1; // 未定义

	private static int LIGHT_USER_LEVEL = 3; // 轻度风险

	private static int MEDIUM_USER_LEVEL = 4; // 中度风险

	private static int SERIOUS_USER_LEVEL = 5; // 重度风险

	@Override
	public void afterAuth(AuthRequest authRequest, AuthResponse authResponse) {

		// 获取开关状态。
		if (!ApiEnv.isIntranetMode()
				&& RiskAppUidLimitSwitcher.isOpen()) {

			// 0 is passed to convertLong as the fallback value, the same as for uid below.
			long appkey = AuthUtils.convertLong(authResponse.getMblogAuth()
					.getApp_key(), 0);
			long uid = AuthUtils.convertLong(authResponse.getUid(), 0);
			
			// Stays null until an app key matches a group, so apps in no risk group cause no
			// attribute lookup.
			Integer userAttrLevel = null;

			// 目前白名单中包括3组风险名单，每组名单由白名单组name 和 禁止使用该组APPKEY的用户风险等级列表
			// 定义在 riskAppKeyMap 中
			// 增加一组风险appkey名单，只需要增加对应的白名单组名称和用户风险等级列表
			Set<String> riskAppWhiteList = riskAppKeyMap.keySet();

			// Visiting order is HashMap order, but any group that matches throws, so the outcome
			// does not depend on that order.
			for (String riskAppWLName : riskAppWhiteList) {
				if (whiteListService.isWhiteUID(riskAppWLName, appkey)) {

					// 获取用户风险等级
					if (userAttrLevel == null)
						userAttrLevel = userAttrService.getUserValueByUid(uid);

					// riskAppKeyMap 中存放着白名单组对应用户风险等级列表的映射关系
					if (userAttrLevel != null
							&& userAttrLevel != UNDEFINED_LEVEL
							&& riskAppKeyMap.get(riskAppWLName).contains(
									String.valueOf(userAttrLevel))) {

						ApiLogger.warn(
								"this appkey is forbidden by current user, uid = "
										+ uid + " , appkey = " + appkey);

						// Throwing ends the loop; the caller sees FORBID_RESPONSE_APPKEY.
						throw new OAuth2Exception(
								AuthExcepFactor.FORBID_RESPONSE_APPKEY);

					}

				}
			}

		}
	}

	/**
	 * @param whiteListService
	 *            the whiteListService to set
	 */
	@Autowired
	public void setWhiteListService(WhiteListService whiteListService) {
		this.whiteListService = whiteListService;
	}

	@Override
	public void afterPropertiesSet() throws Exception {

		this.RiskAppUidLimitSwitcher = SwitcherManagerFactoryLoader
				.getSwitcherManagerFactory()
				.getSwitcherManager()
				.registerSwitcher(RISK_APP_UID_LIMIT_SWITCHER_NAME,
						defaultRiskAppUidLimitSwitcher);

	}

	/**
	 * Maps each group name to the levels it bars, joined by commas: serious gives "5,4,3", medium
	 * "5,4", light "5". afterAuth tests the level with String.contains on this text, so level 4
	 * matches the serious and medium groups but not light.
	 */
	static Map<String, String> riskAppKeyMap = new HashMap<String, String>();
	static {
		riskAppKeyMap.put("risk_appkey_serious", SERIOUS_USER_LEVEL + ","
				+ MEDIUM_USER_LEVEL + "," + LIGHT_USER_LEVEL);
		riskAppKeyMap.put("risk_appkey_medium", SERIOUS_USER_LEVEL + ","
				+ MEDIUM_USER_LEVEL);
		riskAppKeyMap.put("risk_appkey_light", String
				.valueOf(SERIOUS_USER_LEVEL));
	}

	/**
	 * Returns the user's level, or null after logging a warning when the service throws; afterAuth
	 * calls the service directly, so an exception there propagates.
	 */
	public Integer getUserAttribute(long uid) {
		Integer level = null;
		try {
			level = userAttrService.getUserValueByUid(uid);
		} catch (Exception e) {
			ApiLogger.warn("get user attribute error, uid = " + uid);
		}
		return level;
	}
}

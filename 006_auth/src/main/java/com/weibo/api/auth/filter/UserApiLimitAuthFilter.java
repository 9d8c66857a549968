/*
 * Rate-limits user-profile lookups for OAuth2 requests outside intranet mode. Only app keys in the
 * check_show_limit whitelist and client IPs not on the rate-limit white list are affected. For
 * /users/show_batch it counts calls per uid and per IP and hour in recordApiCache, refusing once
 * either count is over its threshold. For /users/show it counts calls per IP and hour and refuses
 * when that count is over 1000 and above the same IP's count of other API calls in that hour. Both
 * checks run on every request, and a refusal is raised as an invalid access token.
 */
package com.weibo.api.auth.filter;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.ApiEnv;
import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthRequest;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.auth.cache.CacheDataSource;
import com.weibo.api.auth.spi.oauth2.OAuth2Exception;
import com.weibo.api.auth.util.AuthUtils;
import com.weibo.api.auth.util.IPUtils;
import com.weibo.api.auth.whitelist.WhiteListService;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Component;

@Component
public class UserApiLimitAuthFilter extends AbstractAuthFilter { // 用户API访问频率限制

	private WhiteListService whiteListService;
	/**
	 * Counter store injected as antiSpamCacheDataSource; the incr methods treat a getCount of -1
	 * as a missing key and create it with initCount.
	 */
	private CacheDataSource recordApiCache;
	/**
	 * Expiry handed to initCount: hour for the two show counters, ten for the batch IP counter,
	 * five for the uid counter.
	 */
	private Date expireHour = new Date(1000 * 60 * 60);
	private Date expireTen = new Date(1000 * 60 * 10);
	private Date expireFive = new Date(1000 * 60 * 5);
	/**
	 * Suffixes keep the counters apart; every key except the uid one also carries
	 * AuthUtils.getHourTime(), so the IP counters restart under a new key each hour.
	 */
	private static final String API_UID_KEY = ".APIUIDLIMIT";
	private static final String API_IP_KEY = ".APIIPLIMIT";
	private static final String SHOW_IP_KEY = ".SHOWIPLIMIT";
	private static final String EXP_SHOW_IP_KEY = ".EXPSHOWIPLIMIT";

	@Override
	public void afterAuth(AuthRequest authRequest, AuthResponse authResponse) {

		if (!ApiEnv.isIntranetMode()
				&& "oauth2".equals(authResponse.getAuthedBy())) {
			// A show_batch call that passes here also reaches isAuthToUserShow, where it is
			// counted among the IP's other-API calls.
			if (!isAuthToUserShowBatch(authResponse, authRequest)) {
				ApiLogger.warn("api limit :" + authRequest.getApiPath()
						+ ",appkey:" + authResponse.getMblogAuth().getApp_key()
						+ ",uid:" + authResponse.getUid());
				throw new OAuth2Exception(
						AuthExcepFactor.OAUTH2_INVALID_ACCESS_TOKEN);
			}
			if (!isAuthToUserShow(authResponse, authRequest)) {
				ApiLogger.warn("api user show limit :"
						+ authRequest.getApiPath() + ",appkey:"
						+ authResponse.getMblogAuth().getApp_key() + ",uid:"
						+ authResponse.getUid());
				throw new OAuth2Exception(
						AuthExcepFactor.OAUTH2_INVALID_ACCESS_TOKEN);
			}
		}

	}

	private boolean isAuthToUserShow(AuthResponse authResponse,
			AuthRequest request) {
		String appkey = authResponse.getMblogAuth().getApp_key();
		String ip = IPUtils.getRealIpAddr(request);
		// App keys outside check_show_limit are never counted or limited here.
		if (!whiteListService.isWhiteUID("check_show_limit", AuthUtils
				.convertLong(appkey, 0))) {
			return true;
		}
		if (whiteListService.isRateLimitWhiteIP(ip))
			return true;
		// Only an exact /users/show path is counted and checked; every other path adds to the IP's
		// other-call counter and passes.
		if (ipLimitUrls.contains(request.getApiPath())) {
			// Incrementing first means the current call is part of the count that is checked.
			incrIpShowApi(ip);
			return checkIpShowLimit(ip);
		} else {
			incrIpExShow(ip);
		}
		return true;
	}

	private boolean checkIpShowLimit(String ip) {
		String ipShowKey = ip + AuthUtils.getHourTime() + SHOW_IP_KEY;
		String ipExpShowKey = ip + AuthUtils.getHourTime() + EXP_SHOW_IP_KEY;
		long showCount = recordApiCache.getCount(ipShowKey);
		// Example: 1200 show calls against 1500 other calls in the hour pass; 1200 against 800 are
		// refused. At 1000 or fewer show calls nothing is refused.
		if (showCount > 1000) {
			long otherCount = recordApiCache.getCount(ipExpShowKey);
			if (showCount > otherCount) {
				ApiLogger.warn("showCount:" + showCount + " > otherCount:"
						+ otherCount);
				return false;
			}
		}
		return true;
	}

	private void incrIpExShow(String ip) {
		String ipExpKey = ip + AuthUtils.getHourTime() + EXP_SHOW_IP_KEY;
		// A key reported as -1 is created at 1 so this call is counted; otherwise the existing
		// counter is incremented.
		if (recordApiCache.getCount(ipExpKey) == -1l) {
			recordApiCache.initCount(ipExpKey, 1, expireHour);
		} else {
			long count = recordApiCache.incr(ipExpKey);
			if (ApiLogger.isDebugEnabled()) {
				ApiLogger.debug("ip exp show count :" + ip + "," + count);
			}
		}
	}

	private void incrIpShowApi(String ip) {
		String ipShowKey = ip + AuthUtils.getHourTime() + SHOW_IP_KEY;
		if (recordApiCache.getCount(ipShowKey) == -1l) {
			recordApiCache.initCount(ipShowKey, 1, expireHour);
		} else {
			long count = recordApiCache.incr(ipShowKey);
			if (ApiLogger.isDebugEnabled()) {
				ApiLogger.debug("ip show count :" + ip + "," + count);
			}
		}
	}

	private boolean isAuthToUserShowBatch(AuthResponse authResponse,
			AuthRequest request) {
		String appkey = authResponse.getMblogAuth().getApp_key();
		long uid = authResponse.getUid();
		String ip = IPUtils.getRealIpAddr(request);
		// Only the exact /users/show_batch path is limited.
		if (!uidLimitUrls.contains(request.getApiPath())) {
			return true;
		}
		if (!whiteListService.isWhiteUID("check_show_limit", AuthUtils
				.convertLong(appkey, 0))) {
			return true;
		}
		if (whiteListService.isRateLimitWhiteIP(ip))
			return true;
		// Counts are read before this call is added, and a refused call is not counted. With the
		// uid threshold of 10, a count of 10 passes and becomes 11, and the next call is refused.
		// If the IP limit already holds, the uid count is not read.
		if (apiIpLimit(ip) || apiUidLimit(uid)) {
			return false;
		} else {
			incrIpApi(ip);
			incrUidApi(uid);
		}
		return true;
	}

	private void incrUidApi(long uid) {
		// No hour part in this key, so the window is only the expiry set when the key is created.
		String apiUidKey = uid + API_UID_KEY;
		if (recordApiCache.getCount(apiUidKey) == -1l) {
			recordApiCache.initCount(apiUidKey, 1, expireFive);
		} else {
			long count = recordApiCache.incr(apiUidKey);
			if (ApiLogger.isDebugEnabled()) {
				ApiLogger.debug("uid api count :" + uid + "," + count);
			}
		}
	}

	private void incrIpApi(String ip) {
		String apiIpKey = ip + AuthUtils.getHourTime() + API_IP_KEY;
		if (recordApiCache.getCount(apiIpKey) == -1l) {
			recordApiCache.initCount(apiIpKey, 1, expireTen);
		} else {
			long count = recordApiCache.incr(apiIpKey);
			if (ApiLogger.isDebugEnabled()) {
				ApiLogger.debug("ip api count :" + ip + "," + count);
			}
		}
	}

	private boolean apiUidLimit(long uid) {
		String apiUidKey = uid + API_UID_KEY;
		long uidCount = recordApiCache.getCount(apiUidKey);
		if (uidCount > 10) {
			return true;
		}
		return false;
	}

	private boolean apiIpLimit(String ip) {
		String apiIpKey = ip + AuthUtils.getHourTime() + API_IP_KEY;
		long ipCount = recordApiCache.getCount(apiIpKey);
		if (ipCount > 30) {
			return true;
		}
		return false;

	}

	/**
	 * Membership is an exact match on the request's API path.
	 */
	static Set<String> uidLimitUrls = new HashSet<String>();
	static {
		uidLimitUrls.add("/users/show_batch");
	}

	static Set<String> ipLimitUrls = new HashSet<String>();
	static {
		ipLimitUrls.add("/users/show");
	}

	@Resource
	public void setWhiteListService(WhiteListService whiteListService) {
		this.whiteListService = whiteListService;
	}

	@Required
	@Resource(name = "antiSpamCacheDataSource")
	public void setRecordApiCache(CacheDataSource recordApiCache) {
		this.recordApiCache = recordApiCache;
	}

}

/*
 * Authenticates a username and password against a remote SSO service over HTTP and turns its reply
 * into an SSOAuth. The public authUser overloads only pick the app id, falling back to
 * OPENAPI_APPID, and every one of them ends in the seven-argument private authUser. That method
 * checks app lists in WhiteListService and consults per-user and per-IP failure counters held in
 * the shared CacheDataSource. It then calls ssoAuthUser, retrying once when the call was slow, and
 * on failure bumps those counters. ssoAuthUser encrypts and signs the request, and parseCookies
 * turns the returned cookie string into a map.
 */
package com.weibo.api.auth.provider;

import cn.galvevio.api.commons.util.ApiHttpClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;

import com.weibo.api.auth.AuthExcepFactor;
import com.weibo.api.auth.AuthException;
import com.weibo.api.auth.cache.CacheDataSource;
import com.weibo.api.auth.util.AuthUtils;
import com.weibo.api.auth.util.RSAUtils;
import com.weibo.api.auth.whitelist.WhiteListService;
import com.weibo.api.core.service.MblogAuth;
import com.weibo.api.core.service.SSOAuth;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

public class DefaultSsoAuthProvider implements SsoAuthProvider {

	/**
	 * App id used when the caller passes no MblogAuth; in that case it is also the id checked
	 * against the forbid_chksso and ip_trypwd_limit lists.
	 */
	private static final int OPENAPI_APPID = 65;

	private int maxIpTryTime = 10;
	/**
	 * Failures allowed per username and IP pair: with the default 5, the counter reaches 5 after
	 * five failed logins, and the sixth attempt is refused before any SSO call.
	 */
	private int maxUserTryTime = 5;

	/**
	 * Millisecond value, default 60000, from which the Date passed to cache.initCount is built
	 * when a counter is first created.
	 */
	private long retryPwdLimitTime = 1000 * 60;

	/**
	 * Appended to both counter keys, giving "name:ip.RETRY_PWD" for user counters and
	 * "ip.RETRY_PWD" for IP counters.
	 */
	private static final String RETRY_PASSWORD_KEY_SUFFIX = ".RETRY_PWD";

	// rsa公钥public key
	private static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDPEGW5ZtHDuPkqWLotDaEkDiKgpIBb70zTCrr9hP6ka3Wl397l92ZifPSvtrrG6z3LIrGugSrCKolpbhnTabh9hxPYAXwEyQcOddS7pgXRjd6b9kjpijfiwNNT22nsPGlwxrHevVaJ3GarSdnGUHGweZiS3ATYlAP18cvvXIcsUQIDAQAB";

	/**
	 * Secret mixed into the MD5 signature parameter m; it is never sent as a parameter of its own.
	 */
	private String bssoPin;

	private String bssoUrl;

	private ApiHttpClient httpclient;
	
	private CacheDataSource cache = null;
	
	private WhiteListService whiteListService;

	@Autowired
	@Required
	@Resource(name="bssoPin")
	public void setBssoPin(String bssoPin) {
		this.bssoPin = bssoPin;
	}

	@Autowired
	@Required
	@Resource(name="bssoUrl")
	public void setBssoUrl(String bssoUrl) {
		this.bssoUrl = bssoUrl;
	}

	@Autowired
	@Required
	@Resource(name="authHttpClient")
	public void setHttpclient(ApiHttpClient httpclient) {
		this.httpclient = httpclient;
	}
	
	@Autowired
	@Required
	@Resource(name="defaultAuthCacheDataSource")
	public void setCache(CacheDataSource cache) {
		this.cache = cache;
	}

	@Autowired
	public void setWhiteListService(WhiteListService whiteListService) {
		this.whiteListService = whiteListService;
	}

	@Override
	public SSOAuth authUser(String username, String password,String ip) {
		return authUser(username, password, ip, (MblogAuth) null);
	}

	@Override
	public SSOAuth authUser(String username, String password, String ip, MblogAuth mblogAuth) {
		// A null MblogAuth means the request is treated as coming from OPENAPI_APPID (65).
		int appid = mblogAuth == null ? OPENAPI_APPID : mblogAuth.getApp_id();
		return authUser(username, password, ip, appid);
	}

	@Override
	public SSOAuth authUser(String username, String password, String ip,
			MblogAuth mblogAuth, String vsnl, String vsnval) {
		int appid = mblogAuth == null ? OPENAPI_APPID : mblogAuth.getApp_id();
		return authUser(username, password, ip, appid, vsnl, vsnval, false);
	}

	@Override
	public SSOAuth authUser(String username, String password, String ip,
			MblogAuth mblogAuth, String vsnl, String vsnval, boolean verifyCode) {
		int appid = mblogAuth == null ? OPENAPI_APPID : mblogAuth.getApp_id();
		return authUser(username, password, ip, appid, vsnl, vsnval, verifyCode);
	}

	private SSOAuth authUser(String username, String password, String ip,
			int appid) {
		return authUser(username, password, ip, appid, null, null, false);
	}

	/**
	 * <p>
	 * 根据用户名、密码、IP进行用户认证
	 * </p>
	 *
	 * @param username  用户名
	 * @param password  密码
	 * @param ip        IP
	 * @return SSOAuth  返回SSOAuth结果
	 * @throws AuthException
	 */
	private SSOAuth authUser(String username, String password, String ip,
			int appid, String vsnl, String vsnval, boolean verifyCode) {
		SSOAuth ssoAuth;
		// Blank credentials return a failed SSOAuth at once, before any list check or counter is
		// touched, so they never count as failed tries.
		if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
			return new SSOAuth("miss username or passowrd");
		}

		Map<String, String> userResult = null;

		// 在 forbid_chksso 名单中的应用不允许通过此方式认证
		if (whiteListService != null
				&& whiteListService.isWhiteUID("forbid_chksso", appid)) {
			throw new AuthException(AuthExcepFactor.OAUTH2_UNAUTHORIZED_CLIENT);
		}

		// 先检查该用户是否有尝试密码的机会
		if (!checkUserPwdTryLimit(username, ip)) {
			// This check runs before the SSO call, so a blocked user never reaches the remote
			// service.
			throw new AuthException(AuthExcepFactor.E_USER_PWD_TRYLIMIT);
		}

		//ip尝试超限的检查（仅对 ip_trypwd_limit 名单中的应用）
		if (whiteListService != null
				&& whiteListService.isWhiteUID("ip_trypwd_limit", appid)
				&& !checkIpPwdTryLimit(ip)) {
			throw new AuthException(AuthExcepFactor.E_USER_PWD_TRYLIMIT);
		}

		// sso 登录接口
		long t1 = System.currentTimeMillis();
		// Returns an empty map on any exception, which later reads as a missing uniqueid.
		userResult = ssoAuthUser(username, password, ip, appid, vsnl, vsnval, verifyCode);
		long t2 = System.currentTimeMillis();
		long t = t2 - t1;

		String uidStr = userResult.get("uniqueid");
		// Only a failure whose first call took over 1000 ms is retried, and only once; t keeps the
		// first call's duration, so both log lines report that time, not the retry's.
		if (uidStr == null && t > 1000) {
			userResult = ssoAuthUser(username, password, ip, appid, vsnl, vsnval, verifyCode);
			ApiLogger.warn("--retry auth user, username:" + username + ", ip:"
					+ ip + ", time: " + t + ", result: "
					+ userResult.get("uniqueid"));
		}
		uidStr = userResult.get("uniqueid");
		if (uidStr == null) {
			// 登录失败
			String reason = userResult.get("reason");
			// A null reason means the reply had no fields, as with the empty map ssoAuthUser
			// returns on an exception, so the failure is reported as a timeout.
			if (reason == null) {
				reason = "sso timeout.";
			}
			ssoAuth = new SSOAuth(reason);
			ApiLogger.warn("--auth sso error, username:" + username + ", ip:"
					+ ip + ", time: " + t + ", result: " + reason);
			// 登录失败则需要记录尝试密码的用户
			incrPwdTryTimes(username, ip);
			if (whiteListService != null
					&& whiteListService.isWhiteUID("ip_trypwd_limit", appid)) {
				// The IP counter is bumped under the same list check used before the call, so apps
				// outside the list never accumulate IP counts.
				incrIpTryTimes(ip);
			}
		} else {
			String cookies = userResult.get("cookies");
			if (cookies == null) {
				// Long.parseLong throws NumberFormatException if uniqueid is not numeric, and
				// nothing here catches it. Without a cookies field, the SSOAuth carries a null
				// cookie map.
				ssoAuth = new SSOAuth(Long.parseLong(uidStr), null, userResult);
			} else {
				ssoAuth = new SSOAuth(Long.parseLong(uidStr),
						parseCookies(cookies), userResult);
			}
		}
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("--auth user end, username:" + username + ", uid:"
					+ userResult.get("uniqueid"));
		}
		return ssoAuth;
	}

	private Map<String, String> ssoAuthUser(String username, String password,
			String ip, int appid, String vsnf, String vsnval, boolean verifyCode) {
		try {
			// 对用户的密码进行RSA加密
			password = Util
					.encodeHex(RSAUtils.encryptByPublicKey(password.getBytes(),RSA_PUBLIC_KEY));
			// Signature sent as m: the MD5 hex of username, the hex-encoded ciphertext, ip and
			// bssoPin concatenated and encoded as GBK; bssoPin reaches the request only through
			// this digest.
			String md5 = DigestUtils
					.md5Hex((new StringBuilder(username).append(password)
							.append(ip).append(bssoPin).toString())
							.getBytes("GBK"));
			ApiHttpClient.RequestBuilder builder = this.httpclient.buildPost(bssoUrl)
					.withCharset("GBK").withParam("c", "0")
					.withParam("user", username).withParam("pw", password)
					.withParam("ip", ip).withParam("m", md5)
					.withParam("pwden", "rsa").withParam("rsakv", "1362972682");
			// Optional fields are added only when non-blank, and chklc=1 only when verifyCode is
			// true; appid is always sent.
			if (StringUtils.isNotBlank(vsnf)) {
				builder.withParam("vsnf", vsnf);
			}
			if (StringUtils.isNotBlank(vsnval)) {
				builder.withParam("vsnval", vsnval);
			}
			if (verifyCode) {
				builder.withParam("chklc", "1");
			}
			builder.withParam("appid", Integer.toString(appid));
			String result = builder.execute();
			if(ApiLogger.isTraceEnabled()){
				// 返回结果中含有登录cookie，不写入日志
				ApiLogger.trace("auth user by sso,username:" + username + ",ip:" + ip);
			}
			return AuthUtils.queryStringToMap(result);
		} catch (Exception e) {
			String msg = "authUser fail, username:" + username + ", ip:" + ip;
			ApiLogger.warn(msg);
			ApiLogger.warn("authUser error!", e);
			return Collections.emptyMap();
		}
	}

	/**
	 * <p>SSO接口返回的cookie转换为Map</p>
	 * 格式: Set-Cookie: name=value;Path=/;domain=...;;Httponly
	 */
	static Map<String, String> parseCookies(String cookie) {
		Map<String, String> cookies = new HashMap<String, String>();
		cookie.replace("Httponly", "");
		// Entries are separated by the literal "Httponly". In each entry the code removes
		// "Set-Cookie: ", keeps the text before the first ';' and splits it on '='. For example,
		// "Set-Cookie: a=1;Path=/;Httponly" yields a→1. Entries with no ';', or whose name=value
		// part does not split into exactly two pieces on '=', are dropped, and a repeated name
		// keeps its last value.
		String[] split = cookie.split("Httponly");
		for (String string : split) {
			string = string.replace("Set-Cookie: ", "");
			String[] item = string.split(";");
			if (item.length > 1) {
				String c = item[0];
				String[] split2 = c.split("=");
				if (split2.length == 2) {
					cookies.put(split2[0].trim(), split2[1].trim());
				}
			}
		}
		return cookies;
	}

	public int getMaxIpTryTime() {
		return maxIpTryTime;
	}

	public void setMaxIpTryTime(int maxIpTryTime) {
		this.maxIpTryTime = maxIpTryTime;
	}

	public int getMaxUserTryTime() {
		return maxUserTryTime;
	}

	public void setMaxUserTryTime(int maxUserTryTime) {
		this.maxUserTryTime = maxUserTryTime;
	}

	public long getRetryPwdLimitTime() {
		return retryPwdLimitTime;
	}

	public void setRetryPwdLimitTime(long retryPwdLimitTime) {
		this.retryPwdLimitTime = retryPwdLimitTime;
	}

	private boolean checkUserPwdTryLimit(String username, String ip) {
		String retryPwdUserKey = username + ":" + ip
				+ RETRY_PASSWORD_KEY_SUFFIX;
		// A count at or above the limit refuses; a missing counter, which incrPwdTryTimes treats
		// as -1, passes.
		long userCount = cache.getCount(retryPwdUserKey);
		if (userCount >= maxUserTryTime) {
			ApiLogger.warn("AUTH "+username+"@"+ip+" pwd user retry count(" + userCount + ") > "
				+ maxUserTryTime);
			return false;
		}
		return true;
	}

	private void incrPwdTryTimes(String username, String ip) {
		String retryPwdUserKey = username + ":" + ip
				+ RETRY_PASSWORD_KEY_SUFFIX;
		// A count of -1 marks a missing counter, which is created at 1; otherwise the existing
		// counter is incremented, so the first failure records 1 and the fifth records 5.
		if (cache.getCount(retryPwdUserKey) == -1) {
			cache.initCount(retryPwdUserKey, 1, new Date(retryPwdLimitTime));
		} else {
			long count = cache.incr(retryPwdUserKey);
			if (ApiLogger.isDebugEnabled()) {
				ApiLogger.debug("user retry pwd :" + username + "," + count);
			}
		}
	}

	private boolean checkIpPwdTryLimit(String ip) {
		String retryPwdIpKey = ip + RETRY_PASSWORD_KEY_SUFFIX;
		// Same rule as checkUserPwdTryLimit but keyed by IP alone, so failures of all usernames
		// from one IP add up, against a default limit of 10.
		long IpCount = cache.getCount(retryPwdIpKey);
		if (IpCount >= maxIpTryTime) {
			ApiLogger.warn("AUTH "+ip+" pwd user retry count(" + IpCount + ") > "
					+ maxIpTryTime);
			return false;
		}
		return true;
	}

	private void incrIpTryTimes(String ip) {
		String retryPwdIpKey = ip + RETRY_PASSWORD_KEY_SUFFIX;
		// Same create-or-increment pattern as incrPwdTryTimes, applied to the IP-only key.
		if (cache.getCount(retryPwdIpKey) == -1) {
			cache.initCount(retryPwdIpKey, 1, new Date(retryPwdLimitTime));
		} else {
			long count = cache.incr(retryPwdIpKey);
			if (ApiLogger.isDebugEnabled()) {
				ApiLogger.debug("user retry pwd :" + ip + "," + count);
			}
		}
	}

}

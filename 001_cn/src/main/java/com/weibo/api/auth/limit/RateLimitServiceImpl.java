/*
 * Enforces per-app request quotas by keeping counters in a RateLimitStorage under keys that embed
 * the app key, the subject (IP, user id or a shared total) and the current minute, hour or day
 * value, so each time window gets its own keys. Each check reads a counter, throws a
 * WeiboApiException once the count has reached the configured maximum, and otherwise writes it
 * back through setLimit with an expiry about 10% longer than the window. The IP check and the
 * hourly and daily user checks take their limits from the RateLimitConfig. Per-API checks take
 * theirs from ApiRateLimitConfig entries, grouped by API name in a multimap that is built at
 * construction and can be extended by registerApiRateLimit. Intranet IPs and whitelisted IPs or
 * user ids skip the checks, but whitelisting only applies after setWhiteListService has been
 * called.
 */
package com.weibo.api.auth.limit;

import cn.galvevio.api.commons.util.ApiLogger;

import com.google.common.base.Supplier;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;
import com.weibo.api.auth.limit.conf.ApiRateLimitConfig;
import com.weibo.api.auth.limit.conf.DefaultRateLimitConfig;
import com.weibo.api.auth.limit.conf.RateLimitConfigs;
import com.weibo.api.auth.limit.storage.RateLimitStorage;
import com.weibo.api.auth.util.AuthLogger;
import com.weibo.api.auth.util.AuthUtils;
import com.weibo.api.auth.util.IPUtils;
import com.weibo.api.auth.whitelist.WhiteListService;
import com.weibo.api.core.service.MblogAuth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public class RateLimitServiceImpl implements RateLimitService {

	/**
	 * Prefix of every counter key built by getKey.
	 */
	private static final String LIMIT_KEY_STR = "api.limit.";

	private RateLimitStorage storage;

	private RateLimitConfig limitConfig;

	/**
	 * Maps an API name to its configs. The map is list-backed, so one API can carry several
	 * configs (say a per-user and a total limit), kept and checked in insertion order.
	 */
	private Multimap<String, ApiRateLimitConfig> apiRateLimitConfigMap;

	/**
	 * Window unit for the IP keys and the hourly user keys, copied from limitConfig once at
	 * construction.
	 */
	private TimeUnit defaultTimeUnit;

	/**
	 * Optional. While it is null, isWhiteIP and isWhiteUID return false and nothing is exempted by
	 * whitelist.
	 */
	private WhiteListService whiteListService;

	public RateLimitServiceImpl(RateLimitStorage storage) {
		this(storage, new DefaultRateLimitConfig());
	}

	public RateLimitServiceImpl(RateLimitStorage storage, String rateLimitConfigName) {
		this(storage, RateLimitConfigs.getRateLimitConfigByName(rateLimitConfigName));
	}

	public RateLimitServiceImpl(RateLimitStorage storage, RateLimitConfig limitConfig) {
		super();
		this.storage = storage;
		this.limitConfig = limitConfig;
		List<ApiRateLimitConfig> configs = this.limitConfig.getApiRateLimitConfigs();
		// The supplier gives each new API name its own ArrayList, so repeated puts for one API are
		// kept side by side rather than merged.
		this.apiRateLimitConfigMap =
				Multimaps.newListMultimap(new HashMap<String, Collection<ApiRateLimitConfig>>(),
						new Supplier<List<ApiRateLimitConfig>>() {
							@Override
							public List<ApiRateLimitConfig> get() {
								return new ArrayList<ApiRateLimitConfig>();
							}
						});
		for (ApiRateLimitConfig config : configs) {
			this.apiRateLimitConfigMap.put(config.getApi(), config);
		}
		defaultTimeUnit = this.limitConfig.getLimitTime();
	}

	@Override
	public int getCurrIpLimit(MblogAuth mblogAuth, String remoteIp) {
		// Reads the counter for the current window only; keys from earlier windows are never
		// consulted.
		return storage.getLimit(getKey("ip", mblogAuth.getApp_key(), remoteIp, defaultTimeUnit));
	}

	@Override
	public int getCurrUserLimit(MblogAuth mblogAuth, long uid) {
		return storage.getLimit(getKey("user.hour", mblogAuth.getApp_key(), uid, defaultTimeUnit));
	}

	private boolean isRateLimitApi(String api) {
		return apiRateLimitConfigMap.containsKey(api);
	}

	@Override
	public RateLimitConfig getRateLimitConfig() {
		return limitConfig;
	}

	@Override
	public void checkRateLimit(MblogAuth mblogAuth, long uid, String ip, RateLimit rateLimit) {
		// The exemptions run before the switch, so NONE, intranet IPs and whitelisted IPs never
		// read or write any counter.
		if (rateLimit == RateLimit.NONE)
			return;
		// 内网IP不限制
		if (IPUtils.isIntranetIP(ip))
			return;
		//白名单IP不限制
		if (isWhiteIP(ip)) {
			ApiLogger.debug("rate_limit white_ip:" + ip);
			return;
		}
		switch (rateLimit) {
			case IP:
				checkIpRateLimit(mblogAuth, ip);
				break;
			case USER:
				checkUserRateLimit(mblogAuth, uid);
				break;
			// The user is checked first; if that check throws, the IP counter is left unchanged
			// for this call.
			case USER_IP:
				checkUserRateLimit(mblogAuth, uid);
				checkIpRateLimit(mblogAuth, ip);
				break;
			default:
				break;
		}
	}

	private void checkUserRateLimit(MblogAuth mblogAuth, long uid) {
		// A uid of 0 is not counted against any user quota.
		if (uid == 0)
			return;
		if (isWhiteUID(uid)) {
			ApiLogger.debug("rate_limit white_uid:" + uid);
			return;
		}
		// Hourly runs before daily, so when the hourly limit throws the daily counter is not
		// advanced.
		checkUserRateLimitByHours(mblogAuth, uid);
		checkUserRateLimitByDay(mblogAuth, uid);
	}
	
	private void checkUserRateLimitByHours(MblogAuth mblogAuth, long uid) {
		int maxLimitPerUser = limitConfig.getMaxLimitPerAppUser(mblogAuth);
		// Expiry in milliseconds, 10% past one window unit so the key outlives its window. For
		// HOURS this is 3,600,000 * 1.1 = 3,960,000.
		long limitTime = (long) (limitConfig.getLimitTime().toMillis(1) * 1.1);
		String userKey = getKey("user.hour", mblogAuth.getApp_key(), uid, defaultTimeUnit);
		int userlimit = storage.getLimit(userKey);
		// A stored count equal to the maximum is already refused: with a maximum of 150, a count
		// of 149 passes and a count of 150 throws.
		if (userlimit >= maxLimitPerUser) {
			AuthLogger.debug(String.format(
					"rate-limit-%s userkey:%s, appkey:%s,uid:%s,userlimit:%s",
					"user-hours", userKey, mblogAuth
							.getApp_key(), uid, userlimit));
			throw new WeiboApiException(ExcepFactor.E_USER_OUTOFLIMIT);
		}
		storage.setLimit(userKey, userlimit, limitTime, 1);
	}

	private void checkUserRateLimitByDay(MblogAuth mblogAuth, long uid) {
		int maxLimitPerUser = limitConfig.getMaxLimitPerAppUserByDay(mblogAuth);
		// 1.1 days, which is 95,040,000 ms.
		long limitTime = (long) (TimeUnit.DAYS.toMillis(1) * 1.1);
		// The day key always uses DAYS, whatever the configured window, so its suffix is the day
		// of the month.
		String userKey = getKey("user.day", mblogAuth.getApp_key(), uid, TimeUnit.DAYS);
		int userlimit = storage.getLimit(userKey);
		if (userlimit >= maxLimitPerUser) {
			AuthLogger.debug(String.format(
					"rate-limit-%s userkey:%s, appkey:%s,uid:%s,userlimit:%s",
					"user-day", userKey, mblogAuth
							.getApp_key(), uid, userlimit));
			throw new WeiboApiException(ExcepFactor.E_USER_OUTOFLIMIT);
		}
		storage.setLimit(userKey, userlimit, limitTime, 1);
	}

	private void checkIpRateLimit(MblogAuth mblogAuth, String ip) {
		// A blank IP skips the check entirely instead of being counted under a shared key.
		if (StringUtils.isBlank(ip))
			return;
		String ipKey = getKey("ip", mblogAuth.getApp_key(), ip, defaultTimeUnit);
		int limit = limitConfig.getMaxLimitPerIP(mblogAuth);
		long limitTime = (long) (limitConfig.getLimitTime().toMillis(1) * 1.1);
		int iplimit = storage.getLimit(ipKey);
		if (iplimit >= limit) {
			AuthLogger.debug(String.format("rate-limit-%s ipkey:%s, appkey:%s,ip:%s,iplimit:%s", "ip", ipKey, mblogAuth
					.getApp_key(), ip, iplimit));
			throw new WeiboApiException(ExcepFactor.E_IP_OUTOFLIMIT);
		}
		storage.setLimit(ipKey, iplimit, limitTime, 1);

	}

	@Override
	public void checkApiRateLimit(String api, MblogAuth mblogAuth, String ip, long uid, int times) {
		// 内网IP不受限制
		if (IPUtils.isIntranetIP(ip))
			return;
		//UID白名单不受限制
		if (isWhiteUID(uid))
			return;
		// The app key is converted to a long (with 0 as the fallback) and also looked up in the
		// uid whitelist, which exempts every caller of that app.
		if (isWhiteUID(AuthUtils.convertLong(mblogAuth.getApp_key(), 0l)))
			return;
		//IP白名单不受限制
		if (isWhiteIP(ip))
			return;
		// An API with no registered config is only logged and passes without any limit.
		if (isRateLimitApi(api)) {
			Collection<ApiRateLimitConfig> configs = apiRateLimitConfigMap.get(api);
			// Configs run in order. The first one over its limit throws, after the earlier configs
			// have already written their counters.
			for (ApiRateLimitConfig config : configs) {
				// Type codes: 1 counts per user, 2 counts per IP, and 0 counts across all callers;
				// any other value is ignored.
				switch (config.getType()) {
					case 1:// 用户url限制的流量
						checkUserApiRateLimit(api, config, mblogAuth, uid, times);
						break;
					case 2:
						checkIpApiRateLimit(api, config, mblogAuth, ip, times);
						break;
					case 0:
						checkTotalApiRateLimit(api, config, mblogAuth, times);
						break;
					default:
						break;
				}
			}
		} else {
			ApiLogger.warn("api:" + api + " is not rate limit api.");
		}
	}

	public void checkUserApiRateLimit(String api, ApiRateLimitConfig config, MblogAuth mblogAuth, Long uid, int times) {
		// The key includes the API name and the window unit name, so MINUTES and HOURS configs for
		// the same API keep separate counters.
		String userApiKey =
				getKey("user.api." + api + "." + config.getLimitTime().name(), mblogAuth.getApp_key(), uid, config
						.getLimitTime());
		int userapilimit = storage.getLimit(userApiKey);
		long limitTime = (long) (config.getLimitTime().toMillis(1) * 1.1);
		// The threshold is picked by the data type level, except that unpublished apps always get
		// the level 0 limit.
		int level = mblogAuth.getDatatype();
		if (!mblogAuth.isPublish())
			level = 0;
		int maxApiLimitPerUser = config.getMaxApiLimit(level);
		if (ApiLogger.isTraceEnabled()) {
			ApiLogger.trace(String.format("user-api-rate-limit %s-%s appkey:%s,uid:%s,limit:%s", config.getApi(),
					config.getLimitTime(), mblogAuth.getApp_key(), uid, maxApiLimitPerUser));
		}
		if (userapilimit >= maxApiLimitPerUser) {
			if (ApiLogger.isDebugEnabled()) {
				ApiLogger.warn(String.format("user-api-rate-limit %s-%s appkey:%s,uid:%s,limit:%s", config.getApi(),
						config.getLimitTime(), mblogAuth.getApp_key(), uid, maxApiLimitPerUser));
			}
			throw new WeiboApiException(ExcepFactor.E_API_OUTOFLIMIT, new Object[] { api });
		}
		// Unlike the general checks, this passes times to setLimit instead of 1.
		storage.setLimit(userApiKey, userapilimit, limitTime, times);
	}

	public void checkIpApiRateLimit(String api, ApiRateLimitConfig config, MblogAuth mblogAuth, String ip, int times) {
		// Same scheme as the per-user check, with the IP in place of the uid.
		String userApiKey =
				getKey("ip.api." + api + "." + config.getLimitTime().name(), mblogAuth.getApp_key(), ip, config
						.getLimitTime());
		int userapilimit = storage.getLimit(userApiKey);
		long limitTime = (long) (config.getLimitTime().toMillis(1) * 1.1);
		int level = mblogAuth.getDatatype();
		if (!mblogAuth.isPublish())
			level = 0;
		int maxApiLimitPerUser = config.getMaxApiLimit(level);
		if (ApiLogger.isTraceEnabled()) {
			ApiLogger.trace(String.format("ip-api-rate-limit %s-%s appkey:%s,ip:%s,limit:%s", config.getApi(), config
					.getLimitTime(), mblogAuth.getApp_key(), ip, maxApiLimitPerUser));
		}
		if (userapilimit >= maxApiLimitPerUser) {
			if (ApiLogger.isDebugEnabled()) {
				ApiLogger.warn(String.format("ip-api-rate-limit %s-%s appkey:%s,ip:%s,limit:%s", config.getApi(), config
						.getLimitTime(), mblogAuth.getApp_key(), ip, maxApiLimitPerUser));
			}
			throw new WeiboApiException(ExcepFactor.E_API_OUTOFLIMIT, new Object[] { api });
		}
		storage.setLimit(userApiKey, userapilimit, limitTime, times);
	}

	public void checkTotalApiRateLimit(String api, ApiRateLimitConfig config, MblogAuth mblogAuth, int times) {
		// The app key and id are both fixed to total, so all apps, users and IPs share one counter
		// per API and window.
		String userApiKey = getKey("total.api." + api + "." + config.getLimitTime().name(), "total", "total", config.getLimitTime());
		int userapilimit = storage.getLimit(userApiKey);
		long limitTime = (long) (config.getLimitTime().toMillis(1) * 1.1);
		int level = mblogAuth.getDatatype();
		if (!mblogAuth.isPublish())
			level = 0;
		int maxApiLimitPerUser = config.getMaxApiLimit(level);
		if (ApiLogger.isTraceEnabled()) {
			ApiLogger.trace(String.format("total-api-rate-limit %s-%s appkey:%s,limit:%s", config.getApi(), config
					.getLimitTime(), mblogAuth.getApp_key(), maxApiLimitPerUser));
		}
		if (userapilimit >= maxApiLimitPerUser) {
			if (ApiLogger.isDebugEnabled()) {
				ApiLogger.warn(String.format("total-api-rate-limit %s-%s appkey:%s,limit:%s", config.getApi(), config
						.getLimitTime(), mblogAuth.getApp_key(), maxApiLimitPerUser));
			}
			throw new WeiboApiException(ExcepFactor.E_API_OUTOFLIMIT, new Object[] { api });
		}
		storage.setLimit(userApiKey, userapilimit, limitTime, times);
	}

	@Override
	public void checkApiRateLimit(String api, MblogAuth mblogAuth, String ip, long uid) {
		// Counts the call as a single request.
		checkApiRateLimit(api, mblogAuth, ip, uid, 1);
	}

	/**
	 * A blank IP is never whitelisted.
	 */
	public boolean isWhiteIP(String ip) {
		if (StringUtils.isBlank(ip)) {
			return false;
		}
		if (whiteListService != null) {
			return whiteListService.isRateLimitWhiteIP(ip);
		}
		return false;
	}

	public boolean isWhiteUID(long uid) {
		if (whiteListService != null) {
			// Looks the uid up in the whitelist group named whiteuid.
			return whiteListService.isWhiteUID("whiteuid", uid);
		}
		return false;
	}

	private static String getKey(String type, String appKey, Object id, TimeUnit timeUnit) {
		StringBuilder sb = new StringBuilder(100);
		sb.append(LIMIT_KEY_STR).append(type.toString()).append(".").append(appKey).append(".").append(id.toString())
				.append(getCurrentTime(timeUnit));
		return sb.toString();
	}

	/**
	 * Returns the current window's position within its larger period; this value is what makes
	 * keys roll over. Units finer than MINUTES are refused.
	 */
	private static int getCurrentTime(TimeUnit timeUnit) {
		Calendar cal = Calendar.getInstance();
		int value = 0;
		switch (timeUnit) {
			case NANOSECONDS:
			case MICROSECONDS:
			case MILLISECONDS:
			case SECONDS:
				throw new IllegalArgumentException("timeunit only accept MINUTES,HOURS,DAYS");
			case MINUTES:
				value = cal.get(Calendar.MINUTE);
				break;
			case HOURS:
				// Calendar.HOUR gives the hour within the AM or PM half, 0 to 11, so 14:05 yields
				// 2.
				value = cal.get(Calendar.HOUR);
				break;
			case DAYS:
				// Day of the month, 1 to 31.
				value = cal.get(Calendar.DAY_OF_MONTH);
				break;
		}
		return value;

	}

	public void setWhiteListService(WhiteListService whiteListService) {
		this.whiteListService = whiteListService;
	}

	/**
	 * Returns the start of the next window. The current time is truncated to its minute, hour or
	 * day by formatting and re-parsing, then one unit is added, so 14:37 with HOURS gives 15:00.
	 * Units other than these three use the hourly pattern.
	 */
	@Override
	public Date getResetTime() {
		try {
			TimeUnit unit = this.limitConfig.getLimitTime();
			String format = "";
			switch (unit) {
				case MINUTES:
					format = "yyyy-MM-dd HH:mm";
					break;
				case HOURS:
					format = "yyyy-MM-dd HH";
					break;
				case DAYS:
					format = "yyyy-MM-dd";
					break;
				default:
					format = "yyyy-MM-dd HH";
					break;
			}
			SimpleDateFormat sdb = new SimpleDateFormat(format);
			String text = sdb.format(new Date());
			Date d = sdb.parse(text);
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			switch (unit) {
				case MINUTES:
					cal.add(Calendar.MINUTE, 1);
					break;
				case HOURS:
					cal.add(Calendar.HOUR, 1);
					break;
				case DAYS:
					cal.add(Calendar.DATE, 1);
					break;
				default:
					cal.add(Calendar.HOUR, 1);
			}
			return cal.getTime();
		} catch (Exception e) {
			if (ApiLogger.isDebugEnabled()) {
				ApiLogger.debug("Exception in RateLimitServiceImpl.getResetTime: " + e.getLocalizedMessage());
			}
			// If formatting or parsing fails, the current time is returned instead.
			return new Date();
		}

	}

	@Override
	public int getCurrApiLimit(MblogAuth mblogAuth, long uid, ApiRateLimitConfig config) {
		String api = config.getApi();
		// This key matches the per-user key written by checkUserApiRateLimit.
		String userApiKey = getKey("user.api." + api + "." + config.getLimitTime().name(), mblogAuth.getApp_key(), uid, config.getLimitTime());
		return storage.getLimit(userApiKey);
	}
	
	/**
	 * Adds a config at runtime; later checkApiRateLimit calls for that API include it.
	 */
	@Override
	public void registerApiRateLimit(ApiRateLimitConfig config) {
		this.apiRateLimitConfigMap.put(config.getApi(), config);
	}

	/**
	 * Prints the window value that getKey appends for HOURS at the current time.
	 */
	public static void main(String[] args) {
		System.out.println(getCurrentTime(TimeUnit.HOURS));
	}
}

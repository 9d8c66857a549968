/*
 * Counts API calls per app key and per user or IP in a RateLimitStorage, and throws
 * WeiboApiException once a count reaches its ceiling. getKey builds each counter key so that it
 * ends in the current minute, hour or day of month, and a new window therefore starts a new key.
 * checkRateLimit covers the global user and IP ceilings from the RateLimitConfig.
 * checkApiRateLimit covers per-API configs held in a multimap, filled at construction and by
 * registerApiRateLimit. An optional WhiteListService exempts users, app keys and IPs; without one,
 * nothing is exempt.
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

public class RateLimitServiceImpl implements RateLimitService
{
	private static final String LIMIT_KEY_STR = "api.limit.";
	
	private RateLimitStorage storage;
	private RateLimitConfig limitConfig;
	/**
	 * List-backed multimap: several configs for one API are all kept in insertion order, and
	 * checkApiRateLimit applies each of them.
	 */
	private Multimap<String, ApiRateLimitConfig> apiRateLimitConfigMap;// api,ApiRateLimitConfig
	/**
	 * Window unit of the global user and IP counters, copied from limitConfig once at
	 * construction.
	 */
	private TimeUnit defaultTimeUnit;
	private WhiteListService whiteListService;
	
	public RateLimitServiceImpl(RateLimitStorage storage)
	{
		this(storage, new DefaultRateLimitConfig());
	}
	
	public RateLimitServiceImpl(RateLimitStorage storage, String rateLimitConfigName)
	{
		this(storage, RateLimitConfigs.getRateLimitConfigByName(rateLimitConfigName));
	}
	
	public RateLimitServiceImpl(RateLimitStorage storage,
	        RateLimitConfig limitConfig)
	{
		this.storage = storage;
		this.limitConfig = limitConfig;
		List<ApiRateLimitConfig> configs = this.limitConfig
		        .getApiRateLimitConfigs();
		apiRateLimitConfigMap = Multimaps.newListMultimap(
		        new HashMap<String, Collection<ApiRateLimitConfig>>(),
		        new Supplier<List<ApiRateLimitConfig>>()
		        {
			        @Override
			        public List<ApiRateLimitConfig> get()
			        {
				        return new ArrayList<ApiRateLimitConfig>();
			        }
		        });
		for(ApiRateLimitConfig config : configs)
		{
			apiRateLimitConfigMap.put(config.getApi(), config);
		}
		defaultTimeUnit = limitConfig.getLimitTime();
	}
	
	/**
	 * Reads the IP's count for the current window without advancing it; getCurrUserLimit does the
	 * same for a user.
	 */
	@Override
	public int getCurrIpLimit(MblogAuth mblogAuth, String remoteIp)
	{
		return storage.getLimit(getKey("ip", mblogAuth.getApp_key(), remoteIp,
		        defaultTimeUnit));
	}
	
	@Override
	public int getCurrUserLimit(MblogAuth mblogAuth, long uid)
	{
		return storage.getLimit(getKey("user", mblogAuth.getApp_key(), uid,
		        defaultTimeUnit));
	}
	
	private boolean isRateLimitApi(String api)
	{
		return apiRateLimitConfigMap.containsKey(api);
	}
	
	@Override
	public RateLimitConfig getRateLimitConfig()
	{
		return limitConfig;
	}
	
	@Override
	public void checkRateLimit(MblogAuth mblogAuth, long uid, String ip,
	        RateLimit rateLimit)
	{
		// Checks exit early in this order: NONE, intranet IP, white-listed IP. Only after these
		// are any counters touched.
		if(rateLimit == RateLimit.NONE)
		{
			return;
		}
		if(IPUtils.isIntranetIP(ip))
		{
			return;
		}
		if(isWhiteIP(ip))
		{
			ApiLogger.debug("rate_limit white_ip:" + ip);
			return;
		}
		switch(rateLimit)
		{
			case IP:
				checkIpRateLimit(mblogAuth, ip);
				break;
			case USER:
				checkUserRateLimit(mblogAuth, uid);
				break;
			// The user is checked first; if that check throws, the IP counter is not advanced for
			// this call.
			case USER_IP:
				checkUserRateLimit(mblogAuth, uid);
				checkIpRateLimit(mblogAuth, ip);
				break;
		}
	}
	
	private void checkUserRateLimit(MblogAuth mblogAuth, long uid)
	{
		if(uid == 0)
		{
			// 如果是匿名用户,直接返回
			return;
		}
		// White-listed users are neither checked nor counted.
		if(isWhiteUID(uid))
		{
			ApiLogger.debug("rate_limit white_uid:" + uid);
			return;
		}
		int maxLimitPerUser = limitConfig
		        .getMaxLimitPerAppUser(mblogAuth);
		// Window length stretched by 10%: for MINUTES, toMillis(1) is 60,000 and limitTime becomes
		// 66,000. It is handed to setLimit with the count just read and an increment of 1.
		long limitTime = (long)(limitConfig.getLimitTime().toMillis(1) * 1.1);
		String userKey = getKey("user", mblogAuth.getApp_key(), uid,
		        defaultTimeUnit);
		int userlimit = storage.getLimit(userKey);
		// The comparison uses the count stored before this call. A ceiling of 100 therefore admits
		// calls while the count is 0 to 99, which is 100 calls per window.
		if(userlimit >= maxLimitPerUser)
		{
			if(ApiLogger.isDebugEnabled())
			{
				ApiLogger.debug(String
				        .format(
				                "rate-limit-%s userkey:%s, appkey:%s,uid:%s,userlimit:%s",
				                "user", userKey, mblogAuth.getApp_key(), uid,
				                userlimit));
			}
			throw new WeiboApiException(ExcepFactor.E_USER_OUTOFLIMIT);
		}
		else
		{
			storage.setLimit(userKey, userlimit, limitTime, 1);
		}
	}
	
	private void checkIpRateLimit(MblogAuth mblogAuth, String ip)
	{
		// A blank IP skips the IP check and is not counted.
		if(StringUtils.isBlank(ip))
		{
			return;
		}
		
		String ipKey = getKey("ip", mblogAuth.getApp_key(), ip,
		        defaultTimeUnit);
		int maxLimitPerIP = limitConfig
		        .getMaxLimitPerIP(mblogAuth);
		long limitTime = (long)(limitConfig.getLimitTime().toMillis(1) * 1.1);
		int iplimit = storage.getLimit(ipKey);
		if(iplimit >= maxLimitPerIP)
		{
			if(ApiLogger.isDebugEnabled())
			{
				ApiLogger.debug(String.format(
				        "rate-limit-%s ipkey:%s, appkey:%s,ip:%s,iplimit:%s",
				        "ip", ipKey, mblogAuth.getApp_key(), ip, iplimit));
			}
			throw new WeiboApiException(ExcepFactor.E_IP_OUTOFLIMIT);
		}
		else
		{
			storage.setLimit(ipKey, iplimit, limitTime, 1);
		}
	}
	
	/**
	 * Unlike checkRateLimit, this does not skip intranet IPs. Exemption comes only from a
	 * white-listed uid, a white-listed app key (parsed to long, 0 if unparseable) or a
	 * white-listed IP. Each config for the API is checked in turn, with its own window unit and
	 * key type "api.<api>.<UNIT>". The first one at its ceiling throws E_API_OUTOFLIMIT, and
	 * configs checked before it have already been counted.
	 */
	@Override
	public void checkApiRateLimit(String api, MblogAuth mblogAuth, String ip,
	        long uid, int times)
	{
		if(isWhiteUID(uid)
		        || isWhiteUID(AuthUtils.convertLong(mblogAuth.getApp_key(), 0)))
		{
			return;
		}
		if(isWhiteIP(ip))
		{
			return;
		}
		if(isRateLimitApi(api))
		{
			Collection<ApiRateLimitConfig> configs = apiRateLimitConfigMap
			        .get(api);
			for(ApiRateLimitConfig config : configs)
			{
				String userApiKey = getKey("api." + api + "."
				        + config.getLimitTime().name(), mblogAuth.getApp_key(),
				        uid, config.getLimitTime());
				int userapilimit = storage.getLimit(userApiKey);
				long limitTime = (long)(config.getLimitTime().toMillis(1) * 1.1);
				
				// Unpublished apps are held to level 0 whatever their data type.
				int level = mblogAuth.getDatatype();
				if(!mblogAuth.isPublish())
				{
					level = 0;
				}
				
				int maxApiLimitPerUser = config.getMaxApiLimit(level);
				if(ApiLogger.isTraceEnabled())
				{
					ApiLogger.trace(String.format(
					        "api-rate-limit %s-%s appkey:%s,uid:%s,limit:%s",
					        config.getApi(), config.getLimitTime(),
					        mblogAuth.getApp_key(), uid, maxApiLimitPerUser));
				}
				
				if(userapilimit >= maxApiLimitPerUser)
				{
					if(ApiLogger.isDebugEnabled())
					{
						ApiLogger.warn(String.format(
						        "api-rate-limit %s-%s appkey:%s,uid:%s,limit:%s",
						        config.getApi(), config.getLimitTime(), mblogAuth.getApp_key(), uid,
						        maxApiLimitPerUser));
					}
					throw new WeiboApiException(
					        ExcepFactor.E_API_OUTOFLIMIT, new Object[]{api});
				}
				else
				{
					// Advances by times rather than 1, so one request can count as several calls.
					storage.setLimit(userApiKey, userapilimit, limitTime, times);
				}
			}
		}
		else
		{
			// An API with no registered config is allowed through and only logged.
			ApiLogger.warn("api:" + api + " is not rate limit api.");
		}
	}
	
	@Override
	public void checkApiRateLimit(String api, MblogAuth mblogAuth, String ip,
	        long uid)
	{
		checkApiRateLimit(api, mblogAuth, ip, uid, 1);
	}
	
	/**
	 * Returns false for a blank IP or when no WhiteListService was set.
	 */
	public boolean isWhiteIP(String ip)
	{
		if(StringUtils.isBlank(ip))
		{
			return false;
		}
		if(whiteListService != null)
		{
			return whiteListService.isRateLimitWhiteIP(ip);
		}
		return false;
	}
	
	/**
	 * Looks the uid up in the "whiteuid" list; returns false when no WhiteListService was set.
	 */
	public boolean isWhiteUID(long uid)
	{
		if(whiteListService != null)
		{
			return whiteListService.isWhiteUID("whiteuid", uid);
		}
		return false;
	}
	
	private static String getKey(String type, String appKey, Object id,
	        TimeUnit timeUnit)
	{
		StringBuilder sb = new StringBuilder(100);
		sb.append(LIMIT_KEY_STR).append(type.toString()).append(".")
		        .append(appKey).append(".").append(id.toString())
		        .append(getCurrentTime(timeUnit));
		return sb.toString();
	}
	
	/**
	 * Returns the position inside the enclosing unit: minute 0–59, Calendar.HOUR 0–11 on the
	 * twelve-hour clock, or day of month 1–31. Any other unit throws IllegalArgumentException,
	 * which propagates out of getKey and the check methods.
	 */
	private static int getCurrentTime(TimeUnit timeUnit)
	{
		Calendar cal = Calendar.getInstance();
		int value = 0;
		switch(timeUnit)
		{
			case MINUTES:
				value = cal.get(Calendar.MINUTE);
				break;
			case HOURS:
				value = cal.get(Calendar.HOUR);
				break;
			case DAYS:
				value = cal.get(Calendar.DAY_OF_MONTH);
				break;
			default:
				throw new IllegalArgumentException(
				        "timeunit only accept MINUTES,HOURS,DAYS");
		}
		return value;
	}
	
	public void setWhiteListService(WhiteListService whiteListService)
	{
		this.whiteListService = whiteListService;
	}
	
	/**
	 * Formatting now with a pattern that stops at the window unit, then parsing it back, truncates
	 * to the start of the window; one unit is then added. Example: HOURS at 14:37 gives
	 * "yyyy-MM-dd 14", which parses to 14:00 and resets at 15:00. Other units fall back to hours,
	 * and any exception returns the current time.
	 */
	@Override
	public Date getResetTime()
	{
		try
		{
			TimeUnit unit = limitConfig.getLimitTime();
			String format = "";
			switch(unit)
			{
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
			switch(unit)
			{
				case MINUTES:
					cal.add(Calendar.MINUTE, 1);
					break;
				case HOURS:
					cal.add(Calendar.HOUR, 1);
					break;
				case DAYS:
					cal.add(Calendar.DAY_OF_MONTH, 1);
					break;
				default:
					cal.add(Calendar.HOUR, 1);
					break;
			}
			return cal.getTime();
		}
		catch(Exception e)
		{
			if(ApiLogger.isDebugEnabled())
			{
				ApiLogger
				        .debug("Exception in RateLimitServiceImpl.getResetTime: "
				                + e.getLocalizedMessage());
			}
		}
		
		return new Date();
	}
	
	@Override
	public int getCurrApiLimit(MblogAuth mblogAuth, long userid,
	        ApiRateLimitConfig config)
	{
		String api = config.getApi();
		// Built exactly as in checkApiRateLimit, so it reads the counter that a call would advance
		// in the current window.
		String userApiKey = getKey("api." + api + "."
		        + config.getLimitTime().name(), mblogAuth.getApp_key(), userid,
		        config.getLimitTime());
		return storage.getLimit(userApiKey);
	}
	
	@Override
	public void registerApiRateLimit(ApiRateLimitConfig config)
	{
		// Appends to the API's list rather than replacing the configs already registered for it.
		apiRateLimitConfigMap.put(config.getApi(), config);
	}
	
}

/*
 * Contract for request rate limiting. It covers reading current counts per IP, user or API,
 * checking a call against its ceilings and counting it, reporting when the window resets, and
 * registering extra per-API limits.
 */
package com.weibo.api.auth.limit;

import com.weibo.api.auth.limit.conf.ApiRateLimitConfig;
import com.weibo.api.core.service.MblogAuth;

import java.util.Date;

public interface RateLimitService
{
	/**
	 * Selects which counters checkRateLimit applies: NONE skips every check and USER_IP applies
	 * both the user and the IP checks.
	 */
	public static enum RateLimit
	{
		NONE, USER, IP, USER_IP
	}
	
	public int getCurrIpLimit(MblogAuth mblogAuth, String remoteIp);
	
	public int getCurrUserLimit(MblogAuth mblogAuth, long userid);
	
	public int getCurrApiLimit(MblogAuth mblogAuth, long userid,
	        ApiRateLimitConfig config);
	
	public void checkRateLimit(MblogAuth mblogAuth, long userid,
	        String remoteIp, RateLimit rateLimit);
	
	public void checkApiRateLimit(String api, MblogAuth mblogAuth,
	        String remoteIp, long userid);
	
	public void checkApiRateLimit(String api, MblogAuth mblogAuth,
	        String remoteIp, long userid, int times);
	
	public Date getResetTime();
	
	public RateLimitConfig getRateLimitConfig();
	
	public void registerApiRateLimit(ApiRateLimitConfig apiRateLimitConfig);
}

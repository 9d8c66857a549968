/*
 * Supplies rate-limit ceilings per IP and per app user, looked up by data type or auth record,
 * plus the per-API limit configs and the time unit of the counting window.
 */
package com.weibo.api.auth.limit;

import com.weibo.api.auth.limit.conf.ApiRateLimitConfig;
import com.weibo.api.core.service.MblogAuth;

import java.util.List;
import java.util.concurrent.TimeUnit;

public interface RateLimitConfig
{
	public int getMaxLimitPerIP(int datatype);
	
	public int getMaxLimitPerIP(MblogAuth mblogAuth);
	
	public int getMaxLimitPerAppUser(int datatype);
	
	public int getMaxLimitPerAppUser(MblogAuth mblogAuth);
	
	public List<ApiRateLimitConfig> getApiRateLimitConfigs();
	
	public TimeUnit getLimitTime();
}

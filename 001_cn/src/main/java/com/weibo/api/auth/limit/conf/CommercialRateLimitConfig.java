/*
 * Flat limits that ignore app level and auth: every per-IP and per-user lookup returns the same
 * hourly value, the daily user limit is that value times 24, and no per-API limits are listed.
 */
package com.weibo.api.auth.limit.conf;

import com.weibo.api.auth.limit.RateLimitConfig;
import com.weibo.api.core.service.MblogAuth;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CommercialRateLimitConfig implements RateLimitConfig {

	private static final int MAX_LIMIT_PER_IP = 50000;

	@Override
	public int getMaxLimitPerIP(int appLevel) {
		return MAX_LIMIT_PER_IP;
	}

	@Override
	public int getMaxLimitPerIP(MblogAuth mblogAuth) {
		return MAX_LIMIT_PER_IP;
	}

	@Override
	public int getMaxLimitPerAppUser(int appLevel) {
		return MAX_LIMIT_PER_IP;
	}

	@Override
	public int getMaxLimitPerAppUser(MblogAuth mblogAuth) {
		return MAX_LIMIT_PER_IP;
	}

	@Override
	public List<ApiRateLimitConfig> getApiRateLimitConfigs() {
		return Collections.emptyList();
	}

	@Override
	public TimeUnit getLimitTime() {
		return TimeUnit.HOURS;
	}

	@Override
	public int getMaxLimitPerAppUserByDay(int appLevel) {
		// 24 hourly windows: 50000 * 24 = 1,200,000 per day.
		return MAX_LIMIT_PER_IP * 24;
	}

	@Override
	public int getMaxLimitPerAppUserByDay(MblogAuth mblogAuth) {
		return MAX_LIMIT_PER_IP * 24;
	}

}

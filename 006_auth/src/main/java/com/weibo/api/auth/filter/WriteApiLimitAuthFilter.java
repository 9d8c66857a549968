/*
 * Enforces a per-IP write-to-read ratio on selected apps after authentication. afterAuth acts only
 * outside intranet mode and only for requests authenticated by "oauth2". It calls isAuthToWright,
 * which counts each call from an app on the "check_wright_limit" list in recordApiCache under
 * "<ip>.READ" or "<ip>.WRITE". For write paths it then judges the IP with checkApiLimit. The
 * "api_record" switcher, registered open by default, gates only that judgement, so write calls are
 * counted whether it is open or closed. A rejected call becomes an OAuth2Exception reporting an
 * invalid access token.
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
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Component;

@Component
public class WriteApiLimitAuthFilter extends AbstractAuthFilter
{
	private WhiteListService whiteListService;
	private CacheDataSource recordApiCache;
	/**
	 * Expiry argument handed to initCount whenever a counter pair is created; it is the Date
	 * 3,600,000 ms after the epoch.
	 */
	private Date expireHour = new Date(1000 * 60 * 60);
	
	@Override
	public void afterAuth(AuthRequest authRequest, AuthResponse authResponse)
	{
		// Requests authenticated any other way, or handled in intranet mode, pass without being
		// counted.
		if(!ApiEnv.isIntranetMode()
		        && "oauth2".equals(authResponse.getAuthedBy()))
		{
			if(!isAuthToWright(authResponse, authRequest))
			{
				throw new OAuth2Exception(
				        AuthExcepFactor.OAUTH2_INVALID_ACCESS_TOKEN);
			}
		}
	}
	
	/**
	 * Returns false only for a write call from a listed app whose IP fails checkApiLimit; read
	 * calls and unlisted apps always return true.
	 */
	private boolean isAuthToWright(AuthResponse authResponse,
	        AuthRequest request)
	{
		String appkey = authResponse.getMblogAuth().getApp_key();
		SwitcherManager swManager = SwitcherManagerFactoryLoader
		        .getSwitcherManagerFactory().getSwitcherManager();
		boolean defaultSwitcherOpen = true;
		Switcher switcher = swManager.registerSwitcher("api_record",
		        defaultSwitcherOpen);
		// An app key that does not parse becomes 0 through convertLong before the white-list
		// lookup, and apps not on the list are not counted at all.
		if(whiteListService.isWhiteUID("check_wright_limit", AuthUtils
		        .convertLong(appkey, 0)))
		{
			String ip = IPUtils.getRealIpAddr(request);
			if(isWrightApi(request))
			{
				// The write is counted before the check, so the current call is part of the totals
				// checkApiLimit sees.
				incrIpWriteApi(ip);
				if(!switcher.isOpen())
				{
					return true;
				}
				return checkApiLimit(ip);
			}
			else
			{
				incrIpReadApi(ip);
			}
		}
		return true;
	}
	
	private boolean checkApiLimit(String ip)
	{
		String ipReadKey = ip + ".READ";
		String ipWriteKey = ip + ".WRITE";
		long readCount = recordApiCache.getCount(ipReadKey);
		long writeCount = recordApiCache.getCount(ipWriteKey);
		// Example: 60 writes and 40 reads fail, 60 writes and 100 reads pass, and 1,001 writes
		// fail whatever the reads.
		if((writeCount > 50 && writeCount > readCount) || writeCount > 1000)
		{
			ApiLogger.warn("writeCount:" + writeCount + " > readCount:"
			        + readCount);
			return false;
		}
		return true;
	}
	
	private void incrIpReadApi(String ip)
	{
		String ipReadKey = ip + ".READ";
		String ipWriteKey = ip + ".WRITE";
		// A count of -1 means the key is absent. The first read creates it at 1 and seeds the
		// write key at 0 if that is missing too, so checkApiLimit finds both counters of an IP.
		if(recordApiCache.getCount(ipReadKey) == -1)
		{
			recordApiCache.initCount(ipReadKey, 1, expireHour);
			if(recordApiCache.getCount(ipWriteKey) == -1)
			{
				recordApiCache.initCount(ipWriteKey, 0, expireHour);
			}
		}
		else
		{
			recordApiCache.incr(ipReadKey);
		}
	}
	
	private void incrIpWriteApi(String ip)
	{
		String ipReadKey = ip + ".READ";
		String ipWriteKey = ip + ".WRITE";
		// Mirror of incrIpReadApi: the first write starts at 1 and seeds a missing read key at 0.
		if(recordApiCache.getCount(ipWriteKey) == -1)
		{
			recordApiCache.initCount(ipWriteKey, 1, expireHour);
			if(recordApiCache.getCount(ipReadKey) == -1)
			{
				recordApiCache.initCount(ipReadKey, 0, expireHour);
			}
		}
		else
		{
			recordApiCache.incr(ipWriteKey);
		}
	}
	
	private boolean isWrightApi(AuthRequest request)
	{
		// Exact, case-sensitive match of the request's API path against urls.
		return urls.contains(request.getApiPath());
	}
	
	static Set<String> urls = new HashSet<String>();
	static
	{
		urls.add("/statuses/repost");
		urls.add("/statuses/update");
		urls.add("/comments/create");
		urls.add("/friendships/create");
		urls.add("/friendships/create_batch");
		urls.add("/statuses/upload_url_text");
		urls.add("/statuses/upload");
	}
	
	@Resource
	public void setWhiteListService(WhiteListService whiteListService)
	{
		this.whiteListService = whiteListService;
	}
	
	@Required
	@Resource(name = "antiSpamCacheDataSource")
	public void setRecordApiCache(CacheDataSource recordApiCache)
	{
		this.recordApiCache = recordApiCache;
	}
}

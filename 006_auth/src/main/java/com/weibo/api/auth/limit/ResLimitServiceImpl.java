/*
 * Charges one API_CALL unit per call to an app key's resource quota through ConsumeService, for a
 * fixed set of read paths, and can refuse the call once the quota is spent. afterPropertiesSet
 * registers both switchers and must run before checkResList, which dereferences them.
 * "feature.auth.res_limit", open by default, decides whether anything is charged.
 * "feature.auth.res_limit.effect", closed by default, decides whether a spent quota throws
 * E_APPRES_OUTOFLIMIT, so by default calls are only charged, never refused.
 */
package com.weibo.api.auth.limit;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.ApiEnv;
import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;
import com.weibo.api.auth.util.IPUtils;
import com.weibo.api.auth.whitelist.WhiteListService;
import com.weibo.ca.core.bean.ConsumeType;
import com.weibo.ca.core.service.ConsumeService;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.InitializingBean;

public class ResLimitServiceImpl implements ResLimitService,InitializingBean
{
	private ConsumeService consumeService;
	private WhiteListService whiteListService;
	/**
	 * Units charged per call.
	 */
	private final int CONSUME_VALUE = 1;
	private Switcher resLimitSwitcher;
	private Switcher resLimitEffectSwitcher;
	private boolean defaultResLimitSwitcher = true;
	public static final String RES_LIMIT_SWITCHER_NAME = "feature.auth.res_limit";
	private boolean defaultResLimitEffectSwitcher = false;
	public static final String RES_LIMIT_EFFECT_SWITCHER_NAME = "feature.auth.res_limit.effect";
	
	@Override
	public void checkResList(String path, long appkey, String ip)
	{
		// Nothing is charged in intranet mode, for unlisted paths or for intranet caller IPs.
		if(resLimitSwitcher.isOpen()
		        && !ApiEnv.isIntranetMode() && urls.contains(path))
		{
			if(IPUtils.isIntranetIP(ip))
			{
				return;
			}
			// Starts true, so when ConsumeService throws, the error is logged and the call
			// allowed.
			boolean canCall = true;
			try
			{
				canCall = consumeService.consume(appkey, CONSUME_VALUE,
				        ConsumeType.API_CALL);
			}
			catch(Exception e)
			{
				ApiLogger.error("reslimit service error", e);
			}
			// Refusal needs all three conditions: quota spent, effect switcher open, and app key
			// not on the res-limit white list.
			if(!canCall && resLimitEffectSwitcher.isOpen() && !isWhiteAppkey(appkey))
			{
				throw new WeiboApiException(ExcepFactor.E_APPRES_OUTOFLIMIT);
			}
		}
	}
	
	private boolean isWhiteAppkey(long appkey)
	{
		// App key 0 is never white-listed, and without a WhiteListService no key is.
		if(appkey == 0)
		{
			return false;
		}
		if(whiteListService != null)
		{
			return whiteListService.isResLimitWhiteAppkey(appkey);
		}
		return false;
	}
	
	public void setConsumeService(ConsumeService consumeService)
	{
		this.consumeService = consumeService;
	}
	
	public void setWhiteListService(WhiteListService whiteListService)
	{
		this.whiteListService = whiteListService;
	}
	
	/**
	 * Paths are matched exactly. The mixed forms here, mostly without a leading slash and some as
	 * "/2/....json", each match only a caller path written the same way.
	 */
	private static Set<String> urls = new HashSet<String>(50);
	static
	{
		urls.add("statuses/public_timeline");
		urls.add("statuses/home_timeline");
		urls.add("statuses/friends_timeline");
		urls.add("statuses/friends_timeline/ids");
		urls.add("statuses/user_timeline");
		urls.add("statuses/user_timeline/ids");
		urls.add("statuses/timeline_batch");
		urls.add("statuses/repost_timeline");
		urls.add("statuses/repost_timeline/ids");
		urls.add("statuses/mentions");
		urls.add("statuses/mentions/ids");
		urls.add("statuses/bilateral_timeline");
		urls.add("statuses/timeline_batch");
		
		urls.add("comments/show");
		urls.add("comments/by_me");
		urls.add("comments/to_me");
		urls.add("comments/timeline");
		urls.add("comments/mentions");
		
		urls.add("users/show");
		urls.add("users/domain_show");
		urls.add("users/show_batch");
		
		urls.add("friendships/friends");
		urls.add("friendships/friends/ids");
		urls.add("friendships/friends/in_common");
		urls.add("friendships/friends/bilateral");
		urls.add("friendships/friends/bilateral/ids");
		urls.add("friendships/followers");
		urls.add("friendships/followers/ids");
		urls.add("friendships/followers/active");
		urls.add("friendships/friends_chain/followers");
		
		urls.add("/2/darwin/review/info.json");
		urls.add("/2/darwin/review/info_batch.json");
		urls.add("/2/darwin/review/list.json");
		urls.add("/2/darwin/review/group_member_list.json");
		urls.add("/2/darwin/review/group_review_list.json");
		urls.add("/2/darwin/review/user_review_list.json");
		urls.add("/2/darwin/mblog/mblog_list.json");
		urls.add("proxy/darwin/review/info");
		urls.add("proxy/darwin/review/info_batch");
		urls.add("proxy/darwin/review/list");
		urls.add("proxy/darwin/review/group_member_list");
		urls.add("proxy/darwin/review/group_review_list");
		urls.add("proxy/darwin/review/user_review_list");
		urls.add("proxy/darwin/travel/mblog_list");
		urls.add("proxy/darwin/movie/mblog_list");
		urls.add("proxy/darwin/tvPlay/mblog_list");
		urls.add("proxy/darwin/tvShow/mblog_list");
		urls.add("proxy/darwin/book/mblog_list");
		urls.add("proxy/darwin/music/mblog_list");
	}

	@Override
	public void afterPropertiesSet() throws Exception
	{
		
		resLimitSwitcher = SwitcherManagerFactoryLoader
				.getSwitcherManagerFactory().getSwitcherManager()
				.registerSwitcher(RES_LIMIT_SWITCHER_NAME,
						defaultResLimitSwitcher);
		resLimitEffectSwitcher = SwitcherManagerFactoryLoader
				.getSwitcherManagerFactory().getSwitcherManager()
				.registerSwitcher(RES_LIMIT_EFFECT_SWITCHER_NAME,
						defaultResLimitEffectSwitcher);
		
	}
}

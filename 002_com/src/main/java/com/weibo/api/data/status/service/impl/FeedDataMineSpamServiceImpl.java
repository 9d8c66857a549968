/*
 * Records and looks up spam flags for message ids in a single Redis hash under a fixed key. Single
 * reads and writes go straight to the client. A batch lookup takes two calls in order:
 * getSpamMidsFuture submits an hmget to a shared static thread pool, and getSpamMidsResult then
 * waits up to SPAM_TIMEOUT milliseconds for the answer. A null future, a timeout or an exception
 * all end in an empty list rather than an error. A registered switcher can turn batch lookups off.
 */
package com.weibo.api.data.status.service.impl;

import cn.galvevio.api.commons.redis.JedisClient;
import cn.galvevio.api.commons.thead.TraceableThreadExecutor;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.StatLog;

import com.google.common.collect.Lists;
import com.weibo.api.data.status.service.FeedDataMineSpamService;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;

public class FeedDataMineSpamServiceImpl implements FeedDataMineSpamService{

	private static final String KEY_VALUE = "2481795855" + ".spam";

	private static final int SPAM_TIMEOUT = 200;

	private JedisClient client;

	private static final SwitcherManager switcherManager = SwitcherManagerFactoryLoader
			.getSwitcherManagerFactory().getSwitcherManager();

	private static final Switcher FEED_DM_SPAM_SWITCHER = switcherManager
			.registerSwitcher("feature.dm.spam.getinfo.enable", true);
	
	/**
	 * The pool has ten core threads, thirty at most, and a 1000-slot queue. When the queue is
	 * full, the oldest waiting task is discarded and its future never completes, so the caller's
	 * wait ends in the 200 ms timeout.
	 */
	private static ThreadPoolExecutor dmSpamPool = new TraceableThreadExecutor(10, 30,
            50L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000), new ThreadPoolExecutor.DiscardOldestPolicy());
	
	static {
		StatLog.registerExecutor("dmSpamPool", dmSpamPool);
	}
	@Override
	public boolean setSpamMid(String mid, String value) {
		
		try {
			Long result = client.hset(buildCacheKey(), mid, value);
			// A null or negative reply counts as failure. Both 0 and 1, the replies for an updated
			// field and a newly added field, count as success.
			if(result == null || result < 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			ApiLogger.warn("[FeedDataMineSpamServiceImpl] setSpamMid failed. mid:"
					+ mid + ", value:" + value , e);
			return false;
		}
	}

	@Override
	public String getSpamMid(String mid) {
		try {
			return client.hget(buildCacheKey(), mid);
		} catch (Exception e) {
			ApiLogger.warn("[FeedDataMineSpamServiceImpl] getSpamMid failed. mid:"
							+ mid, e);
			return null;
		}
	}
	
	/**
	 * 异步处理垃圾检测
	 */
	@Override
	public Future<List<String>> getSpamMidsFuture(final String[] mids) {
		// Returns null instead of a future here. getSpamMidsResult turns that null into an empty
		// list.
		if(FEED_DM_SPAM_SWITCHER.isClose() || ArrayUtils.isEmpty(mids)) {
			return null;
		}
		
		return dmSpamPool.submit(new Callable<List<String>>() {
			@Override
			public List<String> call() throws Exception {
				try {
					List<String> result = client.hmget(
							buildCacheKey(), mids);
					if (CollectionUtils.isNotEmpty(result)) {
						List<String> spamMids = new ArrayList<String>(
								mids.length);
						for (int i = 0; i < mids.length; i++) {
							// Replies line up with mids by position, and only the exact value
							// "true" marks a spam id. For mids [a, b] with replies ["true", null],
							// the result is [a].
							if (result.get(i) != null
									&& result.get(i).equals("true")) {
								spamMids.add(mids[i]);
							}
						}
						ApiLogger.info("getSpamMidsFuture result:"
								+ spamMids.toString());
						return spamMids;
					}
				} catch (Exception e) {
					ApiLogger
							.warn("FeedDataMineSpamServiceImpl getSpamMidsFuture failed",
									e);
				}
				return Lists.newArrayList();
			}
		});
	}

	/**
	 * 同步获取垃圾信息
	 */
	@Override
	public List<String> getSpamMidsResult(Future<List<String>> future) {
		if(future == null) {
			return Lists.newArrayList();
		}
		try {
			return future.get(SPAM_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (TimeoutException ex) {
			ApiLogger.warn(String.format(
					"FeedDataMineSpamServiceImpl getSpamMidsResult Timeout."),
					ex);
		} catch (Exception ex) {
			ApiLogger
					.warn(String
							.format("FeedDataMineSpamServiceImpl getSpamMidsResult. exception=%s",
									ex.getMessage()), ex);
		}
		return Lists.newArrayList();
	}

	private String buildCacheKey() {
		return KEY_VALUE;
	}
	public JedisClient getClient() {
		return client;
	}

	public void setClient(JedisClient client) {
		this.client = client;
	}
	

}

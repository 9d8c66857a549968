/*
 * Records a user's reads of statuses and reports whether each status had already been read,
 * delegating both steps to the Redis-backed service.
 */
package com.weibo.api.status.service.impl;

import com.weibo.api.status.service.StatusReadUserCountRedisService;
import com.weibo.api.status.service.StatusReadUserCountService;

import java.util.Map;

import javax.annotation.Resource;

/**
 * 用户读微博的记录：每次阅读记进布隆过滤器(StatusReadUserCountRedisService)，返回每条微博在这次之前的阅读状态，
 * 阅读计数(StatusReadCountServiceImpl)据此限制同一用户对一条微博的计数次数。
 */
public class StatusReadUserCountServiceImpl implements StatusReadUserCountService {

	@Resource
	private StatusReadUserCountRedisService statusReadUserCountRedisService;

	@Override
	public Map<Long, Integer> reads(long uid, long[] statusIds) {
		// 近3天的微博另记一份(老布隆过滤器)，异步写
		statusReadUserCountRedisService.writeUserCountRecordResource(uid, statusIds);
		// The map comes from the Redis service's reads call. isReaded below skips the write step
		// and only asks the read state.
		return statusReadUserCountRedisService.reads(uid, statusIds);
	}

	@Override
	public Map<Long, Integer> isReaded(long uid, long[] statusIds) {
		return statusReadUserCountRedisService.isReaded(uid, statusIds);
	}
}

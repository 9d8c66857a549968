/*
 * Declares a status-content lookup contract: callers pass an array of mbids and get back a list of
 * Status objects, or a map from each mbid to its StatusCount.
 */
package com.weibo.api.common.status.service;

import cn.galvevio.api.Status;

import com.weibo.api.data.status.model.StatusCount;

import java.util.List;
import java.util.Map;

/**
 * 微博内容服务
 */
public interface StatusContentRPCService 
{

	/**
	 * 按mid获取微博内容
	 */
	List<Status> getStatusContent(long[] mbids, boolean isRetweet);
	List<Status> getStatusContent(long[] mbids, boolean isRetweet, boolean showAll);
	
	/**
	 * 获得微博计数
	 */
	Map<Long,StatusCount> getStatusCount(long[] mbids);
}

package com.weibo.api.data.status.service;

import java.util.List;
import java.util.concurrent.Future;

/**
 * The get methods report failure as null or an empty list rather than by throwing.
 */
public interface FeedDataMineSpamService {
	
	/**
	 * 设置被标识为垃圾微博
	 */
	boolean setSpamMid(String mid, String value);
	
	/**
	 * 获取某被标识为垃圾微博信息
	 * 异常时返回null
	 */
	String getSpamMid(String mid);
	
	/**
	 * 批量异步获得垃圾微博
	 * @param args 微博ID数组
	 */
	Future<List<String>> getSpamMidsFuture(String[] args);
	
	/**
	 * 批量获得垃圾微博
	 * 异常或超时时返回空列表
	 * @param future 异步查询结果
	 */
	List<String> getSpamMidsResult(Future<List<String>> future);

}

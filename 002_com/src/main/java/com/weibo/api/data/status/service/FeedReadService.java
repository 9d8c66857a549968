package com.weibo.api.data.status.service;

import com.weibo.api.data.status.model.IdObj;

import java.util.List;

/**
 * 
 * 关注列表的已读信息
 */
public interface FeedReadService {
	
	/**
	 * 获取未读ID,按照时间ID降序排序
	 */
	public List<IdObj> getFeedUnreadIds(long uid);
	
	/**
	 * 设置未读ID
	 */
	public void setFeedUnreadIds(long uid, List<IdObj> unreadIds);
	
	
	/**
	 * 获得上次最大有效读取微博ID
	 * 
	 */
	public long getLastReadId(long uid);
	
	/**
	 * 设置当前最大有效读取微博ID
	 */
	public void setLastReadId(long uid, long id);

}

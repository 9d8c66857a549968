package com.weibo.api.data.status.service;

import com.weibo.api.data.status.model.TopStatusIndex;

import java.util.List;

/**
 * 置顶feed流服务
 */
public interface StatusTopFeedService {
	
	/**
	 * 添加置顶微博到feed流中
	 * @param uid 用户ID
	 * @param sid 微博ID
	 * @param read 已读
	 */
	public void addStatus(long uid, long sid, long read);
	
	/**
	 * 从Feed流中删除微博
	 * 
	 * @param uid 用户ID
	 * @param sid 微博ID
	 */
	public void deleteStatus(long uid, long sid);
	
	/**
	 * 从Feed流中取出置顶微博索引
	 * @param uid 用户ID
	 * @param noMore 只取出未读置顶微博 
	 * @return 置顶微博索引
	 */
	public List<TopStatusIndex> getIndex(long uid, boolean noMore);
	
	/**
	 * 从Feed流中取出置顶微博索引
	 * @param uids 用户IDs
	 * @param noMore 只取出未读置顶微博 
	 * @return 置顶微博索引
	 */	
	public List<TopStatusIndex> getMultiIndex(long[] uids, boolean noMore);
	
	/**
	 * 添加已读微博到索引
	 * @param uid 用户ID
	 * @param index 置顶微博索引
	 */
	public void addReadStatus(long uid, TopStatusIndex index);
	
	
	/**
	 * 取出已读微博ID
	 * @param uid 用户ID
	 * @return 已读微博ID
	 */
	public long[] getReadStatus(long uid);
	

}

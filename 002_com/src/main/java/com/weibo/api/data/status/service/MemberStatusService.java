package com.weibo.api.data.status.service;

/**
 * 高级账号相关微博服务
 */
public interface MemberStatusService {
	
	/**
	 * 直接从数据库中查询出用户的feed列表
	 */
	public long[] exportUserTimelineFromDb(long uid, long since_id,
			long max_id, int count, long filter);

}

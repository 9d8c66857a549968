/*
 * Profile timeline statistics per uid: a count for a date, an Integer-to-Boolean existence map,
 * refresh hooks for status save, update and delete, and clearCache with an able2delete string.
 */
package com.weibo.api.status.service;

import cn.galvevio.api.Status;

import java.util.Date;
import java.util.Map;

/*
 * 用户微博页数据层统计服务接口
 * 
 */
public interface UserProfileTimelineService {

	int getCount(long uid, Date date);
	
	Map<Integer, Boolean> exists(long uid);
	
	void processRefreshOnSaveStatus(Status status);

	void processRefreshOnUpdateStatus(Status status);

	void processRefreshOnDelStatus(Status status);
	
	void clearCache(long uid, String able2delete);

}

/*
 * Declares a group timeline store keyed by group id: statuses are saved and deleted, monthly
 * per-group counts are adjusted, and pages are read between since and max ids.
 */
package com.weibo.api.data.status.dao;

import cn.galvevio.api.Status;

import com.weibo.api.data.status.model.SGroupStatusVectorItem;

import java.util.Date;
import java.util.List;

public interface SGroupStatusDao { // 青葱的时间轴读写库
	public boolean saveTimeline(Status status);

	public boolean updateTimelineSI(long gid, Date createdAt, int incrCount);

	public boolean deleteTimeline(Status status);

	public List<SGroupStatusVectorItem> getTimeline(long gid, long sinceId, long maxId, int count);

}

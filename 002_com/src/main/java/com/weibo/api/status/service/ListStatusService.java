/*
 * Status vectors per group id: cached vector read, database read bounded by maxId, minId, curBpNum
 * and count, a status count, and add or delete either outright or only in the cache through cas.
 */
package com.weibo.api.status.service;

import cn.galvevio.api.Status;
import cn.galvevio.api.commons.collection.SortedObjectVector;
import cn.galvevio.api.data.model.ListStatusVectorItem;

import java.util.List;

public interface ListStatusService {

	SortedObjectVector<ListStatusVectorItem> getUserGroupStatusVector(long gid);

	List<ListStatusVectorItem> getListStatusTimelineFromDB(long gid, long maxId, long minId, int curBpNum, int count);

	int getGroupStatusCount(long gid);

	void addStatus(long gid, Status status);

	void casAddStatusCache(long gid, Status status);

	void casDelStatusCache(long gid, Status status);

	void deleteStatus(long gid, Status status);

}

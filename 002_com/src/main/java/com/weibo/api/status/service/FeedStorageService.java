/*
 * Storage contract for status content and user timelines: single-status content is saved, updated
 * and deleted, raw statuses are read singly or in batches, and timeline rows are written and
 * removed. Per-user timeline vectors, meta items and id lists are read singly or for many ids.
 * Many timeline calls carry bpNum and bpIndex, or curBpNum and lastBpNum, as plain int arguments.
 */
package com.weibo.api.status.service;

import cn.galvevio.api.Status;
import cn.galvevio.api.data.model.DoubleLongitudeVectorItem;
import cn.galvevio.api.data.model.IdFlag;
import cn.galvevio.api.data.model.VectorItem;
import cn.galvevio.api.data.protobuf.MetaItemValue;

import java.util.List;
import java.util.Map;

/*
 * Timeline内容存储、服务层接口
 *
 */
public interface FeedStorageService {
	boolean	saveContent( Status status );
	
	boolean	deleteContent( long id );
	
	boolean	updateContent( Status status );

	Status getRawStatus(long id, boolean fromSlave);

	List<Status> getRawStatuses(long[] ids);

	boolean saveTimeline(Status status);

	boolean updateTimelineState(Status status);

	/**
	 * Overload of updateTimelineState that also takes bpNum and bpIndex.
	 */
	boolean updateTimelineState(Status status, int bpNum, int bpIndex);

	boolean deleteTimeline(Status status, int bpNum, int bpIndex);
	
	List<Long> getLatestStatusIds(int count);

	List<IdFlag> getAllUserTimelineAsc(long uid, int bpNum, int bpIndex);

	List<IdFlag> getAllUserTimelineIncludeNotShowAsc(long uid, int bpNum, int bpIndex);

	VectorItem getUserVsl(String uid, int month);

	List<IdFlag> getTailUserTimeline(long uid, long startId, long endId, int bpNum, int bpIndex);

	DoubleLongitudeVectorItem getUserSpecTimeline(String uid, int month, boolean hasSI);

	Map<Long, VectorItem> getMultiVsl(long[] ids);

	Map<Long, DoubleLongitudeVectorItem> getMultiDlVector(long[] ids);

	/**
	 * Returns matching ids as a primitive array, bounded by time range, start and end id, and
	 * count.
	 */
	long[] exportUserTimelineFromDb(long startTime, long endTime, long startId, int count, long endId);

	int getUserStatusCountFrmDb(long uid);

	String getMidById(long id);

	/**
	 * Overload of deleteTimeline without the bpNum and bpIndex arguments.
	 */
	void deleteTimeline(Status status);

	Map<Long, MetaItemValue.MetaItem> getMultiMvd(long[] ids, int curBpNum, int lastBpNum);

	MetaItemValue.MetaItem getUserMvd(String uid, int curBpNum, int lastBpNum);

	Map<Long, MetaItemValue.MetaItem> getMultiMvl(long[] ids, int curBpNum, int lastBpNum);

	MetaItemValue.MetaItem getUserMvl(String uid, int curBpNum, int lastBpNum);

	//拉force rule的全量timeline
	List<IdFlag> getTailVectorForLimitUpload(long uid, int start, int end, int curBpNum, long si);
}

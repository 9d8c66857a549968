/*
 * Per-uid TimelineMonthVector read, plus refresh hooks for status save, update and delete, each
 * taking the Status.
 */
package com.weibo.api.status.service;

import cn.galvevio.api.Status;
import cn.galvevio.api.data.protobuf.TimelineMonthVector;

public interface TimelineMonthService {

	public TimelineMonthVector getTimelineSI(long uid);

	public void processRefreshOnDelStatus(Status status);

	public void processRefreshOnSaveStatus(Status status);

	public void processRefreshOnUpdateStatus(Status status);
}

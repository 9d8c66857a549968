/*
 * Names the scheduled jobs and the minimum gap between their runs in seconds; TaskDaoImpl.getTask
 * uses both, so 60*5 lets a consume snapshot start at most every 300 seconds.
 */
package com.weibo.ca.core.bean;

public enum Task {
	ResSnapshotTask	("resSnapshotTask"	, 60*10),
	ClearExpiredKeyTask	("clearExpiredKeyTask"	, 60*60),
	ConsumeSnapshotTask	("consumeSnapshotTask"	, 60*5),
	ContentRechargeTask	("contentRechargeTask"	, 60*10);
	
	private String taskName;
	private int timeGapSeconds;
	
	private Task (String taskName, int timeGapSeconds) {
		this.taskName = taskName;
		this.timeGapSeconds = timeGapSeconds;
	}

	public String getTaskName() {
		return taskName;
	}

	public int getTimeGapSeconds() {
		return timeGapSeconds;
	}
	
	
	
	
}

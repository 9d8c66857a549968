/*
 * Chooses what a failed queue write does next; getDefault gives writeToOtherQueue.
 */
package com.weibo.weibus.queue.model;

/**
 * 队列写失败时的容灾模式
 */
public enum QueueFailoverMode {
	/** 依次改写其他队列，直到写成功 */
	writeToOtherQueue,
	/** 只记日志 */
	onlyLogFile;

	public static QueueFailoverMode getDefault() {
		return writeToOtherQueue;
	}
}

/*
 * Kinds of queue server; mcq is the only one and also the default.
 */
package com.weibo.weibus.queue.model;

/**
 * 队列服务器的类型
 */
public enum QueueType {
	/** memcacheq协议（memcache文本协议：set写入队尾，get取出队头） */
	mcq;

	public static QueueType getDefault() {
		return mcq;
	}
}

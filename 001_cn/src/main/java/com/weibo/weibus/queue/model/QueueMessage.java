/*
 * Immutable pair of a message payload and its queue position.
 */
package com.weibo.weibus.queue.model;

/**
 * 从队列读出的一条消息：数据（json格式为String，pb格式为byte[]）和它在队列中的位置（没有位置时为-1）。
 */
public class QueueMessage {

	private final Object data;

	private final long position;

	public QueueMessage(Object data, long position) {
		this.data = data;
		this.position = position;
	}

	public Object getData() {
		return data;
	}

	public long getPosition() {
		return position;
	}

	@Override
	public String toString() {
		// A byte[] payload prints only its length, e.g. "pos=-1,data=12 bytes".
		return "pos=" + position + ",data=" + (data instanceof byte[] ? ((byte[]) data).length + " bytes" : data);
	}
}

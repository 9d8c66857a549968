package com.weibo.graph.stream.events;

/**
 * {@code EventId}是事件的ID，事件之间可以按ID比较大小。
 *
 */
public interface EventId extends Comparable<EventId> {
	
	/**
	 * 事件ID的值
	 * @return ID的值
	 */
	Object id();
	
	/**
	 * 这个事件ID与另外一个事件ID的比较。
	 * 
	 * @param o 另外一个事件ID对象
	 * @return 事件之间的大小关系
	 */
	int compareTo(EventId o);
}

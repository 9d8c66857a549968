/*
 * Base for events that adds shared behaviour on top of the Event accessors: drivability from the
 * runtime class's Drivenable annotation, the runtime class as the driven type, ordering by event
 * ID, identity equality and a field-by-field toString.
 */
package com.weibo.graph.stream.events;

import com.weibo.graph.util.Objects;

import java.lang.reflect.Type;

public abstract class AbstractEvent implements Event {
	
	/**
	 * 用来表示这个事件是否能够被驱动，即事件类是否带有{@link Drivenable}注解。
	 * @return 能驱动则返回true,否则返回false
	 */
	public final boolean isDrivenable() {
		// Drivenable is @Inherited, so a subclass of an annotated event also counts as drivable.
		return getClass().isAnnotationPresent(Drivenable.class);
	}

	@Override
	public Type driven() {
		return this.getClass();
	}
	
	/**
	 * 事件之间的大小关系，按事件ID比较。
	 * @param o 是待比较的另外一个事件
	 * @return 这个事件与给定的另外一个事件之间的大小关系
	 */
	@Override
	public final int compareTo(Event o) {
		return id().compareTo(o.id());
	}

	/**
	 * 两个事件的相同比较。以引用的比较为等。如果想要按照事件的ID进行比较，可以使用{@link AbstractEvent#compareTo(Event)}
	 * @param o 引用对象
	 * @return 两个事件是否相同，如果相等则返回true，否则返回false
	 */
	@Override
	public final boolean equals(Object o) {
		// Two distinct events with equal IDs stay unequal here, even though compareTo returns 0
		// for them.
		return (this == o) ? true : false;
	}
	
	@Override
	public String toString() {
		return Objects.toStringHelper(this)
				.add("id", id())
				.add("type", type())
				.add("source", source())
				.add("target", target())
				.add("action", action())
				.add("time", time())
				.add("origin", origin())
				.toString();
	}

}

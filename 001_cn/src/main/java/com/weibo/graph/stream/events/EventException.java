/*
 * Unchecked exception for event handling that can carry the event that caused it; constructors
 * without an event argument leave that field null, which eventCausedException then returns.
 */
package com.weibo.graph.stream.events;

public class EventException extends RuntimeException {

	private static final long serialVersionUID = 3356189421259152099L;
	
	/**
	 * 产生异常的事件
	 */
	private Event causedExceptionEvent;
	
	public EventException() {
		super();
	}

	public EventException(String s, Throwable throwable) {
		super(s, throwable);
	}

	public EventException(String s) {
		super(s);
	}
	
	/**
	 * Keeps only the message and the event, so getCause() returns null.
	 */
	public EventException(String s, Event eventCausedException) {
		super(s);
		this.causedExceptionEvent = eventCausedException;
	}
	
	public EventException(String s, Throwable throwable, Event eventCausedException) {
		super(s, throwable);
		this.causedExceptionEvent = eventCausedException;
	}

	public EventException(Throwable throwable) {
		super(throwable);
	}
	
	/**
	 * With no message given, RuntimeException derives the message from the cause's toString.
	 */
	public EventException(Throwable throwable, Event eventCausedException) {
		super(throwable);
		this.causedExceptionEvent = eventCausedException;
	}
	
	/**
	 * 产生异常的事件对象，如果没有则返回为null
	 * @return 异常的事件对象
	 */
	public Event eventCausedException() { return causedExceptionEvent; }

}

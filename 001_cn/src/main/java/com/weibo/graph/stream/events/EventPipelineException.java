/*
 * Pipeline-specific subtype of EventException; none of its constructors take an event, so
 * eventCausedException always returns null for it.
 */
package com.weibo.graph.stream.events;

public class EventPipelineException extends EventException {

	private static final long serialVersionUID = -3299155501735411830L;

	public EventPipelineException() {
		super();
	}

	public EventPipelineException(String s, Throwable throwable) {
		super(s, throwable);
	}

	public EventPipelineException(String s) {
		super(s);
	}

	public EventPipelineException(Throwable throwable) {
		super(throwable);
	}
}

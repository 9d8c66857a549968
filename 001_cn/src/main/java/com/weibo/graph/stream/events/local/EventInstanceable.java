/*
 * Anything that creates an instance of its type parameter through build().
 */
package com.weibo.graph.stream.events.local;

public interface EventInstanceable<EventInstance> {
	
	EventInstance build();
	
}

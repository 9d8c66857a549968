/*
 * An event's time, readable as a timestamp or as seconds.
 */
package com.weibo.graph.stream.events;

public interface Time {
	
	Long timestamp();
	
	Integer seconds();
	
}

/*
 * Builders produce Event subtypes through build() and hand back their own Builder type from
 * clear().
 */
package com.weibo.graph.stream.events.local;

import com.weibo.graph.stream.events.Event;

public interface EventBuilder<Builder> {
	
	<EventInstance extends Event> EventInstance build();
	
	Builder clear();
	
}

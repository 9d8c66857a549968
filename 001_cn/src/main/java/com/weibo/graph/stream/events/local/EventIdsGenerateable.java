/*
 * Supplies successive event ids of one EventId subtype through nextEventId().
 */
package com.weibo.graph.stream.events.local;

import com.weibo.graph.stream.events.EventId;

public interface EventIdsGenerateable<ID extends EventId> {
	
	ID nextEventId();
		
}

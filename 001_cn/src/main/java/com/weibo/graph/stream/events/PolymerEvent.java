package com.weibo.graph.stream.events;

import java.util.List;

/**
 * An {@link Event} that can be dissected into several {@link UnitEvent}s.
 */
public interface PolymerEvent extends Event {
	
	/**
	 * Mirrors the fields of UnitEvent, but the target may stand for many users.
	 */
	EventId  id();
	
	Genre type();
	
	Source  source();
	
	Target target();
	
	Happening  action();
	
	Time time();
	
	Origin  origin();
	
	/**
	 * Yields the single-pair events that this polymer event expands into.
	 */
	List<? extends UnitEvent> dissectedEvents();
	
}

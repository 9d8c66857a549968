package com.weibo.graph.stream.events;

/**
 * The {@link Event} which represents only one pair relationship, 
 * the pair relationship is a {@link Source} bind with a {@link Target} 
 * by an {@link Happening}.
 */
public interface UnitEvent extends Event {
	
	/**
	 * Each event binds exactly one source to one target, which is why the converters can read one
	 * user id from each side.
	 */
	EventId  id();
	
	Genre type();
	
	Source  source();
	
    Target target();
    
    Happening  action();
    
    Time time();
    
    Origin  origin();
	
}

/*
 * Tells which kind of change an event carries: insertion, modification, deletion or user-defined.
 */
package com.weibo.graph.stream.events;

public interface Happening {

	boolean  isInsertion();
	
	boolean  isModification();
	
	boolean  isDeletion();
	
	boolean  isUserDefined();
	
	@Override
	String  toString();
	
}

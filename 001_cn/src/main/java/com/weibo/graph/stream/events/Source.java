/*
 * The acting party of an event, which redeclares object() and equals().
 */
package com.weibo.graph.stream.events;

public interface Source extends Individual {

	@Override
	Object  object();
	
	@Override
	boolean equals(Object obj);
	
}

/*
 * The party an event acts upon, which redeclares object() and equals().
 */
package com.weibo.graph.stream.events;

public interface Target extends Individual {
	
	@Override
	Object object();
	
	@Override
	boolean equals(Object obj);
	
}

/*
 * A party in an event, telling whether it is single and its value.
 */
package com.weibo.graph.stream.events;

public interface Individual {

	boolean isIndividual();
	
	Object object();
	
}

/*
 * A target that may group several targets, with a count and a split into single targets.
 */
package com.weibo.graph.stream.events;

import java.util.List;

public interface Targets extends Target {

	@Override
	boolean isIndividual();
	
	int size();
	
	<T extends Target> List<T> convertToIndividualsFromSameOrigin();
	
}

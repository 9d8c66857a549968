/*
 * Permits a user when any of two or more child strategies does, asking them in constructor order
 * and stopping at the first yes.
 */
package com.weibo.graph.strategy;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class ParallelUidPermitStrategies implements UidPermitStrategy {

	List<UidPermitStrategy> parallel;
	
	public ParallelUidPermitStrategies(UidPermitStrategy strategy1, 
			UidPermitStrategy strategy2,
			UidPermitStrategy... others) {
		Preconditions.checkNotNull(strategy1, "strategy one must not be null");
		Preconditions.checkNotNull(strategy2, "strategy two must not be null");
		int size = 2;
		// A null varargs array is accepted as no extra strategies; null elements inside it are
		// rejected.
		if(others != null) {
			size += others.length;
		}
		parallel = new ArrayList<UidPermitStrategy>(size);
		parallel.add(strategy1);
		parallel.add(strategy2);
		if(others != null) {
			for(UidPermitStrategy strategy : others) {
				parallel.add(Preconditions.checkNotNull(strategy, "any one of others must not be null"));
			}
		}
	}
	
	@Override
	public boolean permit(Object user) {
		// For children answering no, yes, no, the second call returns true and the third is never
		// made.
		for(UidPermitStrategy strategy : parallel) {
			if(strategy.permit(user)) return true;
		}
		return false;
	}

}

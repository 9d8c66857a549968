/*
 * Permits a user only when every one of two or more child strategies does, asking them in
 * constructor order and stopping at the first no.
 */
package com.weibo.graph.strategy;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class SeriesUidPermitStrategies implements UidPermitStrategy {

	List<UidPermitStrategy> series;

	public SeriesUidPermitStrategies(UidPermitStrategy strategy1, 
			UidPermitStrategy strategy2,
			UidPermitStrategy... others) {
		Preconditions.checkNotNull(strategy1, "strategy one must not be null");
		Preconditions.checkNotNull(strategy2, "strategy two must not be null");
		int size = 2;
		// A null varargs array counts as no extra strategies; null elements in it fail the
		// constructor.
		if(others != null) {
			size += others.length;
		}
		series = new ArrayList<UidPermitStrategy>(size);
		series.add(strategy1);
		series.add(strategy2);
		if(others != null) {
			for(UidPermitStrategy strategy : others) {
				series.add(Preconditions.checkNotNull(strategy, "any one of others must not be null"));
			}
		}
	}
	
	@Override
	public boolean permit(Object user) {
		for(UidPermitStrategy strategy : series) {
			// For children answering yes, no, yes, the second call returns false and the third is
			// skipped.
			if(!strategy.permit(user)) return false;
		}
		return true;
	}
	
}

/*
 * Holds a process-wide registry, built at class load with a GraphStrategyListener attached, which
 * callers may swap for another.
 */
package com.weibo.graph.strategy;

import com.google.common.base.Preconditions;

public class InternalStrategyRegistryRepository {

	static 
	{
		GraphStrategyRegistry g = new GraphStrategyRegistry();
		g.addListener(new GraphStrategyListener());
		defaultStrategyRegistry = g;
	}
	
	/**
	 * Has no initializer, so the static block's assignment above stands; volatile publishes swaps
	 * to other threads.
	 */
	private static volatile StrategyRegistry defaultStrategyRegistry;
	
	public static StrategyRegistry getStrategyRegistry() {
		return defaultStrategyRegistry;
	}
	
	public static void setDefaultStrategyRegistry(StrategyRegistry defaultStrategyRegistry) {
		InternalStrategyRegistryRepository.defaultStrategyRegistry = Preconditions.checkNotNull(defaultStrategyRegistry, 
				"defaultStrategyRegistry must not be null");
	}
	
}

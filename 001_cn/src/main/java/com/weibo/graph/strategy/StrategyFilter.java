/*
 * Predicate over a strategy and its registered name; ALL accepts every pair.
 */
package com.weibo.graph.strategy;

public interface StrategyFilter {
	
    StrategyFilter ALL = new StrategyFilter() {
        @Override
        public boolean matches(String name, Strategy strategy) {
            return true;
        }
    };
	
	boolean matches(String name, Strategy strategy);
	
}

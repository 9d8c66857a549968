/*
 * Checks that each manipulator strategy added to a registry has non-null help text, and otherwise
 * throws a NullPointerException that names the strategy and its class.
 */
package com.weibo.graph.strategy;

import com.google.common.base.Preconditions;

public class GraphStrategyListener extends StrategyRegistryListener.NoOpEventListener {

	@Override
	public void onManipulatedStrategyAdded(String name,
			StrategyManipulator strategy) {
		String help = strategy.helpInfo();
		Preconditions.checkNotNull(help, 
				"strategy=%s, class=%s, must really implement helpInfo() of interface=@StrategyManipulator", 
				name, strategy.getClass().getName());
	}

}

/*
 * Receives events when a manipulable strategy is added to or removed from a registry;
 * NoOpEventListener gives both callbacks empty bodies, so a subclass overrides only the event it
 * needs.
 */
package com.weibo.graph.strategy;

import java.util.EventListener;

public interface StrategyRegistryListener extends EventListener {

	/**
	 * 收到策略集合中时加入了一个策略事件
	 * 
	 * @param name
	 * @param strategy
	 */
	void onManipulatedStrategyAdded(String name, StrategyManipulator strategy);
	
	/**
	 * 收到策略集合中移除了一个策略
	 * @param name
	 */
	void onManipulatedStrategyRemoved(String name);
	
	static abstract class NoOpEventListener implements StrategyRegistryListener{

		@Override
		public void onManipulatedStrategyAdded(String name, StrategyManipulator strategy) {
		}

		@Override
		public void onManipulatedStrategyRemoved(String name) {
		}
		
	}
}

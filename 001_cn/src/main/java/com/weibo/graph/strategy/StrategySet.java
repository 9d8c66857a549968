package com.weibo.graph.strategy;

import java.util.Map;

/**
 * 装载策略的容器
 * 
 */
public interface StrategySet extends Strategy {

	/**
	 * 获得所有的策略集合
	 * 
	 * @return
	 */
	Map<String, Strategy> strategies();

}

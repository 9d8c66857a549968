package com.weibo.graph.strategy;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;

/**
 * Besides holding strategies by unique name, a registry is iterable as name/strategy entries and
 * can be filtered and observed through listeners.
 */
public interface StrategyRegistry extends StrategySet, Iterable<Map.Entry<String, Strategy>> {

	/**
	 * 获得所有的策略名称列表
	 * 
	 * @return
	 */
	List<String> names();

	/**
	 * 根据名称获得对应的策略实例
	 * 
	 * @param name
	 * @return
	 */
	Strategy get(String name);

	/**
	 * 获得所有的策略顾问
	 * 
	 * @return
	 */
	SortedMap<String, StrategyManipulator> getManipulators();

	 /**
	 * 获得所有符合条件的策略
	 * 
	 * @return
	 */
	 SortedMap<String, StrategyManipulator> getManipulators(StrategyFilter filter);

	/**
	 * 增加一个策略，名称不能为空白字符串，策略实例不能为空，名字要唯一，不允许重复
	 * 
	 * @param name
	 * @param strategy
	 * @return
	 */
	StrategyRegistry add(String name, Strategy strategy);

	/**
	 * 根据名称删除策略实例
	 * 
	 * @param name
	 * @return 返回已删除的策略的实例，如果没有找到则返回null
	 */
	Strategy remove(String name);

	 /**
	 * 根据特定规则删除多个匹配的策略实例
	 * 
	 * @param filter
	 * @return
	 */
	 StrategyRegistry removeMatching(StrategyFilter filter);
	/**
	 * 
	 * @param listener
	 */
	StrategyRegistry addListener(StrategyRegistryListener listener);
}

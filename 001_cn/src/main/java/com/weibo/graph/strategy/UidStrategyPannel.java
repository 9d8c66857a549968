/*
 * Non-instantiable holder of shared strategy constants, including a last-digit read strategy that
 * starts out permitting all ten digits.
 */
package com.weibo.graph.strategy;

/**
 * UID策略面板，用于创建和瓢出应用中的策略
 * 
 * 
 */

public final class UidStrategyPannel {

	public static final String PANNEL_NAME = "strategy";

	public static final String DELIMITER = ":";

	/**
	 * 粉丝缓存读取的UID接受策略，默认接受所有尾数
	 */
	public static final UidPermitStrategy followersCachelizeReadStrategy = new UidPermitByLastDigitStrategy(new int[] { 0, 1, 2, 3, 4, 5, 6, 7,
			8, 9 });

	private UidStrategyPannel() {

	}

}

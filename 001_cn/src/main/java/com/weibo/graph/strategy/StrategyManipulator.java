package com.weibo.graph.strategy;

import java.net.SocketAddress;

/**
 * 策略操纵类，实现该类后，从远程的网络请求或者本地的代码，可以动态的修改已包含在策略集合{@link StrategyRegistry}中的策略。<br>
 * 
 */
public interface StrategyManipulator {

	/**
	 * 收到对策略的修改请求
	 * 
	 * @param manipulator
	 *            请求方地址
	 * @param donation
	 *            捐赠的信息
	 * @param response
	 *            响应回复
	 * @throws Exception
	 */
	void onManipulationReceived(SocketAddress manipulator, Object donation, ManipulationResponse response) throws Exception;

	/**
	 * 是否接受该配置更新的内容
	 * 
	 * @param donation
	 *            捐赠的信息
	 * @return 接受返回 true，反之 false
	 */
	boolean acceptManipulation(Object donation) throws Exception;

	/**
	 * Returns the usage text that the "help" action sends back, describing the JSON shape this
	 * manipulator expects.
	 */
	String helpInfo();

}

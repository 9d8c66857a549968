package com.weibo.platform.commons.switcher;

/**
 * 开关工厂
 */
public interface SwitcherManagerFactory {

	/**
	 * 获取开关管理器
	 * 
	 * @return
	 */
	SwitcherManager getSwitcherManager();

}

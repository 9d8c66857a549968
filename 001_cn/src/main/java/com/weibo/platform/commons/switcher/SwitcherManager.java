package com.weibo.platform.commons.switcher;

import java.util.Collection;

/**
 * 开关管理器
 */
public interface SwitcherManager {

	/**
	 * 注册开关，重复注册无效
	 * 
	 * @param switcherName
	 * @param switcherChangeListener 开关变化事件监听器
	 * @return 开关对象
	 */
	Switcher registerSwitcher(String switcherName,
			SwitcherChangeListener switcherChangeListener, boolean defaultValue);

	/**
	 * 注册开关，重复注册无效
	 * 
	 * @param switcherName
	 * @return 开关对象
	 */
	Switcher registerSwitcher(String switcherName, boolean defaultValue);

	/**
	 * 监视已存在开关
	 * 
	 * @param switcherName
	 * @param switcherChangeListener
	 * @return true:修改监视成功，false:开关不存在
	 */
	boolean watch(String switcherName,
			SwitcherChangeListener switcherChangeListener);

	/**
	 * 获取开关
	 * 
	 * @param swithcerName
	 * @return 开关值，若开关不存在，则返回null
	 */
	Switcher getSwitcher(String swithcerName);

	/**
	 * 设置开关值
	 * 
	 * @param swithcerName
	 * @param newValue
	 * @return 修改前开关值
	 */
	Switcher setSwitcher(String swithcerName, boolean newValue);

	/**
	 * 查询已注册开关
	 * 
	 * @return
	 */
	Collection<Switcher> listSwitchers();

	/**
	 * 请空所有开关
	 */
	void clearAll();
}

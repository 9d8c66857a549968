/*
 * Returns one LocalSwitcherManager per factory instance, shared by all its callers.
 */
package com.weibo.platform.commons.switcher;

/**
 * 单机开关工厂
 */
public class LocalSwitcherManagerFactory implements SwitcherManagerFactory {

	private SwitcherManager switcherManager = new LocalSwitcherManager();

	@Override
	public SwitcherManager getSwitcherManager() {
		return switcherManager;
	}
}

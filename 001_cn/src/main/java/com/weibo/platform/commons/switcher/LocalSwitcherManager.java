/*
 * Keeps switchers in a concurrent map keyed by name, so registering, watching, reading and setting
 * can run from any thread. A switcher is created only on first registration, with its initial
 * value from configuredValue. Later registrations of the same name reuse it and only add
 * listeners. setSwitcher changes the values of registered switchers, and clearAll drops every
 * entry, so a later registration starts fresh from configuration.
 */
package com.weibo.platform.commons.switcher;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.platform.commons.conf.ConfigLoaderFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 单机开关管理器：开关保存在本机内存中。
 * <p>
 * 注册开关时，初始值取程序配置（ConfigLoader，同名系统属性优先）中与开关同名的配置项，
 * 如 -Dfeature.http.auto.degradation.enable=true；没有配置时取注册时给出的默认值。
 */
public class LocalSwitcherManager implements SwitcherManager {

	private final ConcurrentMap<String, Switcher> switchers = new ConcurrentHashMap<String, Switcher>();

	@Override
	public Switcher registerSwitcher(String switcherName,
			SwitcherChangeListener switcherChangeListener, boolean defaultValue) {
		// Uses get and then putIfAbsent. If two threads register the same name at once, both build
		// a switcher, but only the one that wins putIfAbsent is kept and logged, and the loser
		// returns the winner's instance.
		Switcher switcher = switchers.get(switcherName);
		if (switcher == null) {
			Switcher created = new Switcher(switcherName, configuredValue(switcherName, defaultValue));
			switcher = switchers.putIfAbsent(switcherName, created);
			if (switcher == null) {
				switcher = created;
				ApiLogger.info("LocalSwitcherManager register switcher " + switcher);
			}
		}
		// 重复注册不改变开关值，但监听器仍然生效
		if (switcherChangeListener != null) {
			switcher.registerListener(switcherChangeListener);
		}
		return switcher;
	}

	@Override
	public Switcher registerSwitcher(String switcherName, boolean defaultValue) {
		return registerSwitcher(switcherName, null, defaultValue);
	}

	@Override
	public boolean watch(String switcherName,
			SwitcherChangeListener switcherChangeListener) {
		// Listeners can only be added to a switcher that is already registered; an unknown name
		// returns false and the listener is dropped.
		Switcher switcher = switchers.get(switcherName);
		if (switcher == null) {
			return false;
		}
		switcher.registerListener(switcherChangeListener);
		return true;
	}

	@Override
	public Switcher getSwitcher(String swithcerName) {
		return switchers.get(swithcerName);
	}

	/**
	 * @throws SwitcherNotFindException 开关未注册
	 */
	@Override
	public Switcher setSwitcher(String swithcerName, boolean newValue) {
		Switcher switcher = switchers.get(swithcerName);
		if (switcher == null) {
			throw new SwitcherNotFindException("switcher not found: " + swithcerName);
		}
		ApiLogger.info("LocalSwitcherManager set switcher " + swithcerName + " from " + switcher.getValue() + " to "
				+ newValue);
		switcher.setValue(newValue);
		return switcher;
	}

	@Override
	public Collection<Switcher> listSwitchers() {
		// Returns a read-only snapshot copy, so switchers registered or cleared later do not show
		// up in it.
		return Collections.unmodifiableList(new ArrayList<Switcher>(switchers.values()));
	}

	@Override
	public void clearAll() {
		// Switcher objects already handed out keep working but can no longer be found by name.
		// Registering the name again reads configuration anew and creates a new switcher without
		// the old listeners.
		switchers.clear();
	}

	/**
	 * 配置值为true/false（不区分大小写），其他值记warn并取默认值
	 */
	private static boolean configuredValue(String switcherName, boolean defaultValue) {
		// The value is trimmed and compared ignoring case: " TRUE " gives true, while "1" or "yes"
		// logs a warning and yields the default.
		String value = ConfigLoaderFactory.getConfigLoader().getProperty(switcherName);
		if (value == null) {
			return defaultValue;
		}
		value = value.trim();
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		ApiLogger.warn("LocalSwitcherManager invalid value of switcher " + switcherName + ": " + value
				+ ", use default " + defaultValue);
		return defaultValue;
	}
}

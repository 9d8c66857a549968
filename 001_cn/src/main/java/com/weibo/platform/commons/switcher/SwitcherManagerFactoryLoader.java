/*
 * Resolves the SwitcherManagerFactory once, during class initialization, and returns that same
 * instance from then on.
 */
package com.weibo.platform.commons.switcher;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * 加载开关工厂：取classpath中META-INF/services/com.weibo.platform.commons.switcher.SwitcherManagerFactory
 * 声明的第一个实现，没有声明时使用单机开关工厂LocalSwitcherManagerFactory。
 * 整个进程共用同一个工厂，因而共用同一组开关。
 */
public class SwitcherManagerFactoryLoader {

	private static final SwitcherManagerFactory switcherManagerFactory = load();

	private SwitcherManagerFactoryLoader() {
	}

	public static SwitcherManagerFactory getSwitcherManagerFactory() {
		return switcherManagerFactory;
	}

	private static SwitcherManagerFactory load() {
		// Only the first provider found is used and any further ones are ignored; an error raised
		// by ServiceLoader here fails class initialization.
		Iterator<SwitcherManagerFactory> factories = ServiceLoader.load(SwitcherManagerFactory.class).iterator();
		if (factories.hasNext()) {
			SwitcherManagerFactory factory = factories.next();
			ApiLogger.info("SwitcherManagerFactoryLoader use " + factory.getClass().getName());
			return factory;
		}
		// This fallback is not logged, unlike a discovered provider.
		return new LocalSwitcherManagerFactory();
	}
}

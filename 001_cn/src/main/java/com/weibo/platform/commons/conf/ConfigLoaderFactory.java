/*
 * Holds one process-wide ConfigLoader for classpath global.properties, created lazily under
 * double-checked locking and reloaded on request.
 */
package com.weibo.platform.commons.conf;

/**
 * 程序配置的加载器：读取classpath中的global.properties，整个进程共用一个。
 */
public class ConfigLoaderFactory {

	public static final String DEFAULT_CONFIG_LOCATION = PropertiesConfigLoader.CLASSPATH_PREFIX + "global.properties";

	private static volatile ConfigLoader configLoader;

	private ConfigLoaderFactory() {
	}

	/**
	 * 第一次调用时读取配置
	 */
	public static ConfigLoader getConfigLoader() {
		return getConfigLoader(false);
	}

	/**
	 * @param reload 是否重新读取配置文件（已并入的配置项保留）
	 */
	public static ConfigLoader getConfigLoader(boolean reload) {
		// Reading the volatile field once gives a lock-free fast path; the null check is repeated
		// under the lock, so only one loader is ever built.
		ConfigLoader loader = configLoader;
		if (loader != null && !reload) {
			return loader;
		}
		synchronized (ConfigLoaderFactory.class) {
			if (configLoader == null) {
				loader = new PropertiesConfigLoader(DEFAULT_CONFIG_LOCATION, null);
				loader.load();
				configLoader = loader;
			} else if (reload) {
				configLoader.load();
			}
			return configLoader;
		}
	}
}

package com.weibo.platform.commons.conf;

import java.util.Properties;

/**
 * 配置加载器：读取程序的配置项。
 * <p>
 * 与配置项同名的系统属性（-Dkey=value）优先于读到的值。
 */
public interface ConfigLoader {

	/**
	 * 读取（或重新读取）配置源
	 */
	void load();

	/**
	 * 获取配置项
	 * 
	 * @param key 配置项名
	 * @return 配置值，没有时返回null
	 */
	String getProperty(String key);

	/**
	 * 获取配置项
	 * 
	 * @param key 配置项名
	 * @param defaultValue 没有配置时的返回值
	 * @return 配置值
	 */
	String getProperty(String key, String defaultValue);

	/**
	 * 所有配置项的拷贝
	 * 
	 * @return 配置项，同名系统属性已替换其值
	 */
	Properties getProperties();

	/**
	 * 并入配置项，同名时覆盖配置源中的值，重新读取后仍然保留
	 * 
	 * @param properties 配置项
	 */
	void mergeProperties(Properties properties);
}

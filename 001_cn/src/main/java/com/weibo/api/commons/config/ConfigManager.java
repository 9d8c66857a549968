/*
 * Typed config source: listeners are added or removed per key, and initConfig returns a key's
 * starting value.
 */
package com.weibo.api.commons.config;

public interface ConfigManager<T> {
	
	public void registerListener(String key, ConfigListener<T> listener);
	
	public void destroyListener(String key, ConfigListener<T> listener);
	
	public T initConfig(String key);

}

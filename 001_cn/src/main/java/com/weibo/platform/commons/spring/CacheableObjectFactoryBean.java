/*
 * Spring factory bean base that lets factory beans with the same key in one process share a single
 * created object. createInstance reuses or builds the object and counts a user. destroyInstance
 * removes one user and destroys the object only when the last user leaves. Both static maps change
 * only under the instances lock.
 */
package com.weibo.platform.commons.spring;

import cn.galvevio.api.commons.util.ApiLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.beans.factory.config.AbstractFactoryBean;

/**
 * 按属性缓存所创建对象的工厂bean：getKeyPrefix()加上所设属性（properties，按名字排序）为key，
 * 同一进程里key相同的工厂bean共用一个对象（如两处配置了同一组memcache服务器的客户端）。
 * <p>
 * 对象由子类的doCreateInstance创建，之后依次apply各属性；最后一个使用它的工厂bean销毁时才销毁它。
 */
public abstract class CacheableObjectFactoryBean<T> extends AbstractFactoryBean<T> {

	private static final ConcurrentMap<String, Object> instances = new ConcurrentHashMap<String, Object>();

	private static final ConcurrentMap<String, Integer> users = new ConcurrentHashMap<String, Integer>();

	protected List<BeanProperty<?>> properties = new ArrayList<BeanProperty<?>>();

	protected abstract String getKeyPrefix();

	protected abstract T doCreateInstance() throws Exception;

	@Override
	@SuppressWarnings("unchecked")
	protected T createInstance() throws Exception {
		String key = getKey();
		synchronized (instances) {
			// Lookup, creation and the count update share one lock, so two beans cannot both build
			// an object for one key.
			T instance = (T) instances.get(key);
			if (instance == null) {
				instance = doCreateInstance();
				for (BeanProperty<?> property : properties) {
					property.apply(instance);
				}
				instances.put(key, instance);
				ApiLogger.info("CacheableObjectFactoryBean create " + key);
			}
			Integer count = users.get(key);
			// Each call adds one user, e.g. two beans with key MC_CLIENT_{serverPort=h:1} give a
			// count of 2.
			users.put(key, count == null ? 1 : count + 1);
			return instance;
		}
	}

	@Override
	protected void destroyInstance(T instance) throws Exception {
		String key = getKey();
		synchronized (instances) {
			Integer count = users.get(key);
			if (count != null && count > 1) {
				users.put(key, count - 1);
				return;
			}
			users.remove(key);
			instances.remove(key);
		}
		// Runs outside the lock after the entries are removed, so a later bean with the same key
		// builds a fresh object.
		doDestroyInstance(instance);
	}

	/**
	 * 销毁不再有人使用的对象，默认什么都不做
	 */
	protected void doDestroyInstance(T instance) throws Exception {
	}

	/**
	 * 同名属性以最后一次设置的为准
	 */
	protected String getKey() {
		Map<String, Object> values = new TreeMap<String, Object>();
		for (BeanProperty<?> property : properties) {
			values.put(property.getName(), property.getValue());
		}
		// TreeMap orders by name and keeps the last value per name, e.g. prefix P with settings
		// b=2 then a=1 gives P{a=1, b=2}.
		return getKeyPrefix() + values;
	}
}

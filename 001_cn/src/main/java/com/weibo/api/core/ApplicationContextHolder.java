/*
 * Spring hands the context to the registered holder, which keeps it in a static field so that
 * objects outside the container can look up beans through static calls. Mocks registered for a
 * type are checked before the context.
 */
package com.weibo.api.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 让非Spring创建的对象（资源过滤器等）取得Spring容器中的bean；测试可用setMockBean替换某个类型的bean
 */
public class ApplicationContextHolder implements ApplicationContextAware {

	/**
	 * Volatile, so a context set on the container's thread is visible to readers on other threads.
	 */
	private static volatile ApplicationContext applicationContext;

	private static final Map<Class<?>, Object> mockBeans = new ConcurrentHashMap<Class<?>, Object>();

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		setContext(context);
	}

	public static void setContext(ApplicationContext context) {
		applicationContext = context;
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	/**
	 * 没有容器、或容器中没有该类型的bean时返回null
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getBean(Class<T> clazz) {
		Object mock = mockBeans.get(clazz);
		if (mock != null) {
			return (T) mock;
		}
		// Reads the field once, so a concurrent setContext cannot change it between the null check
		// and its use.
		ApplicationContext context = applicationContext;
		if (context == null) {
			return null;
		}
		Map<String, T> beans = context.getBeansOfType(clazz);
		// When several beans match the type, this returns whichever the map yields first.
		return beans.isEmpty() ? null : beans.values().iterator().next();
	}

	/**
	 * ConcurrentHashMap rejects null, so a null bean throws NullPointerException. Once set, a mock
	 * stays in place until it is replaced by another.
	 */
	public static <T> void setMockBean(Class<T> clazz, T bean) {
		mockBeans.put(clazz, bean);
	}
}

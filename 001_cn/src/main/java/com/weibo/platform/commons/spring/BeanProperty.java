/*
 * Name-value pair whose subclasses define apply to set the value on a created object;
 * CacheableObjectFactoryBean builds its cache key from the name and value.
 */
package com.weibo.platform.commons.spring;

/**
 * 工厂bean上设置的一个属性：名字和值，apply把它设置到工厂创建的对象上。
 * 同一组属性（名字和值）的工厂bean共用一个对象，见CacheableObjectFactoryBean。
 */
public abstract class BeanProperty<T> {

	private final String name;

	private final T value;

	public BeanProperty(String name, T value) {
		this.name = name;
		this.value = value;
	}

	public abstract void apply(Object target);

	public String getName() {
		return name;
	}

	public T getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}

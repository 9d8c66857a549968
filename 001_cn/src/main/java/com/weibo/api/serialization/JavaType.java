/*
 * Type key for serialization that wraps only a raw class; two instances are equal when they hold
 * the very same Class object, so they can key maps and caches.
 */
package com.weibo.api.serialization;

/**
 * 序列化时使用的类型，以原始类区分
 */
public class JavaType {

	private final Class<?> rawClass;

	public JavaType(Class<?> rawClass) {
		this.rawClass = rawClass;
	}

	public Class<?> getRawClass() {
		return rawClass;
	}

	@Override
	public boolean equals(Object o) {
		// Classes are compared by identity, so the same class name loaded by two class loaders
		// gives unequal types.
		return o instanceof JavaType && ((JavaType) o).rawClass == rawClass;
	}

	@Override
	public int hashCode() {
		return rawClass.hashCode();
	}

	@Override
	public String toString() {
		return "[type " + rawClass.getName() + "]";
	}
}

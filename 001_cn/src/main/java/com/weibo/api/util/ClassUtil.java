/*
 * Reflection checks on classes used by serialization: whether a type can be a bean, whether it is
 * a runtime proxy, and whether it is a primitive, a wrapper or a wrapper array.
 */
package com.weibo.api.util;

import java.lang.reflect.Proxy;

/**
 * 序列化使用的类型判断
 */
public class ClassUtil {

	/**
	 * 可以作为bean序列化时返回null，否则返回不能的原因
	 */
	public static String canBeABeanType(Class<?> type) {
		// Checks run in this order and the first match gives the reason; interfaces and abstract
		// classes pass as bean types.
		if (type.isAnnotation()) {
			return "annotation";
		}
		if (type.isArray()) {
			return "array";
		}
		if (type.isEnum()) {
			return "enum";
		}
		if (type.isPrimitive()) {
			return "primitive";
		}
		return null;
	}

	public static boolean isProxyType(Class<?> type) {
		if (Proxy.isProxyClass(type)) {
			return true;
		}
		String name = type.getName();
		// Besides JDK dynamic proxies, classes are matched by name: the cglib and Hibernate proxy
		// packages, and the class-name markers of cglib and Spring cglib subclasses.
		return name.startsWith("net.sf.cglib.proxy.") || name.startsWith("org.hibernate.proxy.")
				|| name.contains("$$EnhancerByCGLIB$$") || name.contains("$$EnhancerBySpringCGLIB$$");
	}

	public static boolean isPrimitiveOrWrapper(Class<? extends Object> type) {
		return type.isPrimitive() || wrapperToPrimitive(type) != null;
	}

	public static boolean isPrimitiveWrapperArray(Class<? extends Object> type) {
		// Only arrays of wrappers count, e.g. Integer[]; int[] and Integer[][] do not.
		return type.isArray() && wrapperToPrimitive(type.getComponentType()) != null;
	}

	/**
	 * 包装类型对应的基本类型，不是包装类型时返回null
	 */
	public static Class<?> wrapperToPrimitive(Class<?> type) {
		if (type == Integer.class) return Integer.TYPE;
		if (type == Long.class) return Long.TYPE;
		if (type == Boolean.class) return Boolean.TYPE;
		if (type == Double.class) return Double.TYPE;
		if (type == Float.class) return Float.TYPE;
		if (type == Short.class) return Short.TYPE;
		if (type == Byte.class) return Byte.TYPE;
		if (type == Character.class) return Character.TYPE;
		// Void and String are not treated as wrappers here.
		return null;
	}
}

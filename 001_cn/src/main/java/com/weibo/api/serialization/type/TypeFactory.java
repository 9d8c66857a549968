/*
 * Builds a JavaType from a class; each call makes a new object, but the same class gives equal
 * types.
 */
package com.weibo.api.serialization.type;

import com.weibo.api.serialization.JavaType;

public class TypeFactory {

	public static JavaType type(Class<?> cls) {
		return new JavaType(cls);
	}
}

// Stand-in for the RPC framework's ReflectUtil: a small working replacement written from the project's callers.
package com.weibo.api.motan.util;

import java.lang.reflect.Method;

public class ReflectUtil {

	/**
	 * The method's name and parameter types, e.g. "get(java.lang.String)" or "getMulti(java.lang.String[])",
	 * used as the key of stats and access logs.
	 */
	public static String getMethodDesc(Method method) {
		StringBuilder builder = new StringBuilder(64).append(method.getName()).append('(');
		Class<?>[] types = method.getParameterTypes();
		for (int i = 0; i < types.length; i++) {
			if (i > 0) {
				builder.append(',');
			}
			builder.append(types[i].getCanonicalName() != null ? types[i].getCanonicalName() : types[i].getName());
		}
		return builder.append(')').toString();
	}
}

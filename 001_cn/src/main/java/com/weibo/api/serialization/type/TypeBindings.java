/*
 * Carries the bean type in whose context member types are resolved.
 */
package com.weibo.api.serialization.type;

import com.weibo.api.serialization.JavaType;

/**
 * 解析bean成员类型时的上下文（所属的bean类型）
 */
public class TypeBindings {

	private final JavaType beanType;

	public TypeBindings(JavaType beanType) {
		this.beanType = beanType;
	}

	public JavaType getBeanType() {
		return beanType;
	}
}

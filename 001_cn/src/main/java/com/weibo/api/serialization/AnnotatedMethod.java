/*
 * Member view of a reflected getter method that exposes the method, its annotations and its return
 * type.
 */
package com.weibo.api.serialization;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import com.weibo.api.serialization.type.TypeBindings;

public class AnnotatedMethod extends AnnotatedMember {

	protected final Method _method;

	public AnnotatedMethod(Method method) {
		this._method = method;
	}

	@Override
	public Method getAnnotated() {
		return _method;
	}

	@Override
	public <A extends Annotation> A getAnnotation(Class<A> cls) {
		return _method.getAnnotation(cls);
	}

	@Override
	public JavaType getType(TypeBindings bindings) {
		return new JavaType(_method.getReturnType());
	}
}

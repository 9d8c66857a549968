/*
 * Wraps a class so its class-level annotations can be read; BasicBeanDescription builds one for
 * the bean's raw class.
 */
package com.weibo.api.serialization;

import java.lang.annotation.Annotation;

public class AnnotatedClass {

	protected final Class<?> _class;

	public AnnotatedClass(Class<?> cls) {
		this._class = cls;
	}

	public <A extends Annotation> A getAnnotation(Class<A> cls) {
		return _class.getAnnotation(cls);
	}
}

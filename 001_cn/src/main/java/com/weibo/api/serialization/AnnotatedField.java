/*
 * Member view of a reflected field that exposes the field itself, its annotations and its declared
 * type.
 */
package com.weibo.api.serialization;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import com.weibo.api.serialization.type.TypeBindings;

public class AnnotatedField extends AnnotatedMember {

	protected final Field _field;

	public AnnotatedField(Field field) {
		this._field = field;
	}

	@Override
	public Field getAnnotated() {
		return _field;
	}

	@Override
	public <A extends Annotation> A getAnnotation(Class<A> cls) {
		return _field.getAnnotation(cls);
	}

	@Override
	public JavaType getType(TypeBindings bindings) {
		return new JavaType(_field.getType());
	}
}

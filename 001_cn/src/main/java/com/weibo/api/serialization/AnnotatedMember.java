/*
 * Common view of a bean member for serialization. Subclasses supply the reflected member, its
 * annotations and its type, and the name and the public check are derived from that member.
 */
package com.weibo.api.serialization;

import java.lang.annotation.Annotation;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;

import com.weibo.api.serialization.type.TypeBindings;

/**
 * bean的一个可序列化成员（字段或getter）
 */
public abstract class AnnotatedMember {

	public abstract Member getAnnotated();

	public abstract <A extends Annotation> A getAnnotation(Class<A> cls);

	public abstract JavaType getType(TypeBindings bindings);

	/**
	 * This is the raw member name, so a getter gives "getName", not a property name.
	 */
	public String getName() {
		return getAnnotated().getName();
	}

	public boolean isPublic() {
		return Modifier.isPublic(getAnnotated().getModifiers());
	}
}

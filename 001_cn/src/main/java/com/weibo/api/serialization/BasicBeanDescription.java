/*
 * Describes a bean type for serialization by finding its getters and fields through reflection.
 * findGetters maps property names to public no-argument getters. findSerializableFields maps field
 * names to non-static, non-transient, non-synthetic fields along the class chain, and opens
 * non-public ones for reflective reads.
 */
package com.weibo.api.serialization;

import java.beans.Introspector;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import com.weibo.api.serialization.type.TypeBindings;

/**
 * bean类的可序列化成员：public的无参getter（getX/isX）和实例字段（父类在前）
 */
public class BasicBeanDescription {

	protected final JavaType _type;
	protected final AnnotatedClass _classInfo;

	public BasicBeanDescription(JavaType type) {
		this._type = type;
		this._classInfo = new AnnotatedClass(type.getRawClass());
	}

	public JavaType getType() {
		return _type;
	}

	public Class<?> getBeanClass() {
		return _type.getRawClass();
	}

	public TypeBindings bindingsForBeanType() {
		return new TypeBindings(_type);
	}

	public LinkedHashMap<String, AnnotatedMethod> findGetters() {
		LinkedHashMap<String, AnnotatedMethod> result = new LinkedHashMap<String, AnnotatedMethod>();
		// getMethods returns public methods, including inherited ones, in no guaranteed order.
		for (Method m : getBeanClass().getMethods()) {
			if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0 || m.getDeclaringClass() == Object.class
					|| m.getReturnType() == Void.TYPE) {
				continue;
			}
			String name = m.getName();
			String prop = null;
			// A method named just "get" or "is" is skipped, and the "is" form counts only for
			// boolean results.
			if (name.startsWith("get") && name.length() > 3) {
				prop = name.substring(3);
			} else if (name.startsWith("is") && name.length() > 2
					&& (m.getReturnType() == Boolean.TYPE || m.getReturnType() == Boolean.class)) {
				prop = name.substring(2);
			}
			if (prop != null) {
				// Names follow Introspector rules: "getUserId" gives "userId", but "getURL" stays
				// "URL". A later method with the same property name replaces the earlier one.
				result.put(Introspector.decapitalize(prop), new AnnotatedMethod(m));
			}
		}
		return result;
	}

	public LinkedHashMap<String, AnnotatedField> findSerializableFields() {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Class<?> c = getBeanClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			classes.add(c);
		}
		// Reversed so that superclass fields come first. A subclass field with the same name as a
		// superclass field replaces the entry but keeps the earlier position, as LinkedHashMap
		// does on a repeated key.
		Collections.reverse(classes);
		LinkedHashMap<String, AnnotatedField> result = new LinkedHashMap<String, AnnotatedField>();
		for (Class<?> c : classes) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
					continue;
				}
				if (!Modifier.isPublic(mod)) {
					// Done once here, so later reflective reads of the field do not fail on access
					// checks.
					f.setAccessible(true);
				}
				result.put(f.getName(), new AnnotatedField(f));
			}
		}
		return result;
	}
}

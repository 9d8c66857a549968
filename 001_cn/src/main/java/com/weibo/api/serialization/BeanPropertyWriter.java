/*
 * Writes one bean property as a named field. get reads the value through the getter method when
 * one was given, and through the field otherwise. serializeAsField writes the name and then the
 * value, either with the property's own serializer or through the context's serializer provider.
 */
package com.weibo.api.serialization;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 写出bean的一个属性：有getter时经getter取值，否则读字段
 */
public class BeanPropertyWriter {

	protected final String _name;
	protected final JavaType _type;
	protected final Method _accessorMethod;
	protected final Field _field;
	protected final Serializer<Object> _serializer;
	protected final boolean _suppressNulls;

	public BeanPropertyWriter(String name, JavaType type, Method acc, Field f, boolean suppressNulls,
			Serializer<Object> ser) {
		_name = name;
		_type = type;
		_accessorMethod = acc;
		_field = f;
		_serializer = ser;
		_suppressNulls = suppressNulls;
		// Access is opened only for a field that will actually be read, which is when no getter
		// exists; a getter is invoked as it is.
		if (f != null && acc == null && !f.isAccessible()) {
			f.setAccessible(true);
		}
	}

	public String getName() {
		return _name;
	}

	public JavaType getType() {
		return _type;
	}

	public final Object get(Object bean) throws Exception {
		if (_accessorMethod != null) {
			return _accessorMethod.invoke(bean);
		}
		return _field.get(bean);
	}

	public void serializeAsField(Object bean, Generator gen, SerializationContext sc) throws Exception {
		Object value = get(bean);
		// A suppressed null drops the whole entry, name included, so the output has no key for it.
		if (value == null && _suppressNulls) {
			return;
		}
		gen.writeFieldName(_name);
		// The assigned serializer is used only for non-null values; nulls and properties without a
		// serializer go to the provider, which chooses by the runtime value.
		if (_serializer != null && value != null) {
			_serializer.serialize(value, gen, sc);
		} else {
			sc.getSerializerProvider().serializeValue(gen, value, sc);
		}
	}
}

/*
 * Base for typed serializers that records the class it handles. wrapAndThrow turns a failure on
 * one field into a SerializationException that names the bean class and the field, and it throws
 * on every path.
 */
package com.weibo.api.serialization;

/**
 * 序列化器的基类，记录处理的类型
 */
public abstract class SerializerBase<T> implements Serializer<T> {

	protected final Class<T> _handledType;

	protected SerializerBase(Class<T> t) {
		_handledType = t;
	}

	@SuppressWarnings("unchecked")
	protected SerializerBase(JavaType type) {
		_handledType = (Class<T>) type.getRawClass();
	}

	public final Class<T> handledType() {
		return _handledType;
	}

	public abstract void serialize(T value, Generator gen, SerializationContext sc) throws SerializationException;

	/**
	 * 把序列化字段时的异常包装为SerializationException，带上出错的类和字段名
	 */
	public void wrapAndThrow(Exception e, Object bean, String fieldName) {
		Throwable t = e;
		// Reflective getter calls wrap what the getter threw in InvocationTargetException;
		// unwrapping every layer reports the real cause.
		while (t instanceof java.lang.reflect.InvocationTargetException && t.getCause() != null) {
			t = t.getCause();
		}
		if (t instanceof Error) {
			throw (Error) t;
		}
		// Already a SerializationException, so it is rethrown unchanged rather than wrapped a
		// second time.
		if (t instanceof SerializationException) {
			throw (SerializationException) t;
		}
		String cls = bean == null ? "null" : bean.getClass().getName();
		// For example, a NullPointerException in the name getter of com.x.User gives: serialize
		// com.x.User["name"] error: java.lang.NullPointerException.
		throw new SerializationException("serialize " + cls + "[\"" + fieldName + "\"] error: " + t, t);
	}
}

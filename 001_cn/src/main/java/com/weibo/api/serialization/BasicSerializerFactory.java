/*
 * Chooses a built-in serializer for a Java type. Exact classes are found in a static table keyed
 * by class name, while broader kinds are matched by findSerializerByPrimaryType in a fixed order.
 * Container serializers hand each element back to the serializer provider, and for XML output they
 * write an element name taken from the context's name stack.
 */
package com.weibo.api.serialization;

import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;

/**
 * 内置类型的序列化器：字符串、数字、布尔、日期、枚举、Map、集合与数组、ApiSerializable和带名字的值
 */
public abstract class BasicSerializerFactory extends SerializerFactory {

	/** XML中集合元素没有指定名字时使用的元素名 */
	public static final String DEFAULT_ITEM_NAME = "item";
	/** XML中Map作为根元素时的元素名 */
	public static final String MAP_ELEMENT_NAME = "hash";

	/**
	 * Filled once in the static block and only read afterwards. It is keyed by class name, so
	 * primitive types appear as "int", "long" and so on.
	 */
	protected final static Map<String, Serializer<?>> _concrete = new HashMap<String, Serializer<?>>();

	static {
		_concrete.put(String.class.getName(), new StringSerializer());
		// Character has no serializer of its own and is written as text through toString.
		_concrete.put(Character.class.getName(), new StringSerializer());
		_concrete.put(Boolean.class.getName(), new BooleanSerializer());
		_concrete.put(Boolean.TYPE.getName(), new BooleanSerializer());
		// All integral types, boxed or primitive, share LongSerializer and are written through
		// longValue.
		for (Class<?> c : new Class<?>[] { Integer.class, Integer.TYPE, Long.class, Long.TYPE, Short.class, Short.TYPE,
				Byte.class, Byte.TYPE }) {
			_concrete.put(c.getName(), new LongSerializer());
		}
		_concrete.put(Float.class.getName(), new FloatSerializer());
		_concrete.put(Float.TYPE.getName(), new FloatSerializer());
		_concrete.put(Double.class.getName(), new DoubleSerializer());
		_concrete.put(Double.TYPE.getName(), new DoubleSerializer());
		_concrete.put(NamedPrimitive.class.getName(), new NamedSerializers.NamedPrimitiveSerializer());
		_concrete.put(NamedMap.class.getName(), new NamedSerializers.NamedMapSerializer());
		_concrete.put(NamedList.class.getName(), new NamedSerializers.NamedListSerializer());
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> Serializer<T> createSerializer(Class<T> type, SerializationConfig config) {
		return (Serializer<T>) createSerializer(new JavaType(type), config);
	}

	public Serializer<?> findSerializerByLookup(JavaType type, SerializationConfig config) {
		// Exact match only: a subclass of a listed class is not found here.
		return _concrete.get(type.getRawClass().getName());
	}

	@SuppressWarnings("unchecked")
	public Serializer<?> findSerializerByPrimaryType(JavaType type, SerializationConfig config) {
		Class<?> cls = type.getRawClass();
		// Order matters: a class that is both ApiSerializable and a Map serializes itself, and Map
		// is checked before Collection.
		if (ApiSerializable.class.isAssignableFrom(cls)) {
			return new ApiSerializableSerializer();
		}
		if (Map.class.isAssignableFrom(cls)) {
			return new MapSerializer();
		}
		if (Collection.class.isAssignableFrom(cls)) {
			return new CollectionSerializer();
		}
		if (cls.isArray()) {
			return cls.getComponentType().isPrimitive() ? new PrimitiveArraySerializer() : new ObjectArraySerializer();
		}
		// The superclass test catches enum constants declared with a body. Their class is an
		// anonymous subclass of the enum, so they use the enum's serializer.
		if (cls.isEnum() || (cls.getSuperclass() != null && cls.getSuperclass().isEnum())) {
			Class<?> enumClass = cls.isEnum() ? cls : cls.getSuperclass();
			return EnumSerializer.construct((Class<Enum<?>>) enumClass, config);
		}
		// Reached for Number types missing from the table, such as BigDecimal or AtomicLong.
		if (Number.class.isAssignableFrom(cls)) {
			return new NumberSerializer();
		}
		if (Date.class.isAssignableFrom(cls)) {
			return new DateSerializer();
		}
		if (Calendar.class.isAssignableFrom(cls)) {
			return new CalendarSerializer();
		}
		// Covers CharSequence types such as StringBuilder, which are written through toString.
		if (CharSequence.class.isAssignableFrom(cls)) {
			return new ToStringSerializer();
		}
		// Null means no built-in serializer matched.
		return null;
	}

	/**
	 * XML中集合元素的名字：由NamedList压入的名字，没有时为 "item"
	 */
	static String itemName(Generator gen, SerializationContext sc) {
		try {
			// Popping consumes the name, so one pushed name applies to one container only.
			return sc.popElementName();
		} catch (EmptyStackException e) {
			return DEFAULT_ITEM_NAME;
		}
	}

	static class StringSerializer extends ScalarSerializerBase<Object> {
		StringSerializer() {
			super(Object.class);
		}

		@Override
		public void serialize(Object value, Generator gen, SerializationContext sc) {
			// Any object is written through toString; for example, the Character 'a' becomes the
			// string "a".
			gen.writeString(value.toString());
		}
	}

	static class ToStringSerializer extends StringSerializer {
	}

	static class BooleanSerializer extends ScalarSerializerBase<Boolean> {
		BooleanSerializer() {
			super(Boolean.class);
		}

		@Override
		public void serialize(Boolean value, Generator gen, SerializationContext sc) {
			gen.writeBoolean(value.booleanValue());
		}
	}

	static class LongSerializer extends ScalarSerializerBase<Number> {
		LongSerializer() {
			super(Number.class);
		}

		@Override
		public void serialize(Number value, Generator gen, SerializationContext sc) {
			gen.writeNumber(value.longValue());
		}
	}

	static class FloatSerializer extends ScalarSerializerBase<Number> {
		FloatSerializer() {
			super(Number.class);
		}

		@Override
		public void serialize(Number value, Generator gen, SerializationContext sc) {
			gen.writeNumber(value.floatValue());
		}
	}

	static class DoubleSerializer extends ScalarSerializerBase<Number> {
		DoubleSerializer() {
			super(Number.class);
		}

		@Override
		public void serialize(Number value, Generator gen, SerializationContext sc) {
			gen.writeNumber(value.doubleValue());
		}
	}

	static class NumberSerializer extends ScalarSerializerBase<Number> {
		NumberSerializer() {
			super(Number.class);
		}

		@Override
		public void serialize(Number value, Generator gen, SerializationContext sc) {
			// Passes the Number object to the generator unchanged, so its own type decides the
			// output.
			gen.writeNumber(value);
		}
	}

	static class DateSerializer extends ScalarSerializerBase<Date> {
		DateSerializer() {
			super(Date.class);
		}

		@Override
		public void serialize(Date value, Generator gen, SerializationContext sc) {
			sc.getSerializerProvider().defaultSerializeDateValue(value, gen);
		}
	}

	static class CalendarSerializer extends ScalarSerializerBase<Calendar> {
		CalendarSerializer() {
			super(Calendar.class);
		}

		@Override
		public void serialize(Calendar value, Generator gen, SerializationContext sc) {
			// A Calendar is reduced to its epoch milliseconds and then written by the same
			// provider date routine used for Date.
			sc.getSerializerProvider().defaultSerializeDateValue(value.getTimeInMillis(), gen);
		}
	}

	static class ApiSerializableSerializer extends SerializerBase<ApiSerializable> {
		ApiSerializableSerializer() {
			super(ApiSerializable.class);
		}

		@Override
		public void serialize(ApiSerializable value, Generator gen, SerializationContext sc) {
			value.serialize(gen, sc);
		}
	}

	static class MapSerializer extends ContainerSerializerBase<Map<?, ?>> {
		MapSerializer() {
			super(Map.class);
		}

		@Override
		public void serialize(Map<?, ?> value, Generator gen, SerializationContext sc) {
			// Opens an object with the element name "hash". Keys go through String.valueOf, so a
			// null key is written as "null", and each value is serialized by the provider.
			gen.startObject(MAP_ELEMENT_NAME);
			for (Map.Entry<?, ?> en : value.entrySet()) {
				gen.writeFieldName(String.valueOf(en.getKey()));
				sc.getSerializerProvider().serializeValue(gen, en.getValue(), sc);
			}
			gen.endObject();
		}
	}

	static class CollectionSerializer extends ContainerSerializerBase<Collection<?>> {
		CollectionSerializer() {
			super(Collection.class);
		}

		@Override
		public void serialize(Collection<?> value, Generator gen, SerializationContext sc) {
			// The name is taken before the list starts. With an XmlGenerator, each element is
			// preceded by it; other generators write only the values.
			String item = itemName(gen, sc);
			gen.startList();
			for (Object o : value) {
				if (gen instanceof XmlGenerator) {
					gen.writeFieldName(item);
				}
				sc.getSerializerProvider().serializeValue(gen, o, sc);
			}
			gen.endList();
		}
	}

	static class ObjectArraySerializer extends ContainerSerializerBase<Object[]> {
		ObjectArraySerializer() {
			super(Object[].class);
		}

		@Override
		public void serialize(Object[] value, Generator gen, SerializationContext sc) {
			// Uses the same element naming as the collection case, applied to the array elements
			// in index order.
			String item = itemName(gen, sc);
			gen.startList();
			for (Object o : value) {
				if (gen instanceof XmlGenerator) {
					gen.writeFieldName(item);
				}
				sc.getSerializerProvider().serializeValue(gen, o, sc);
			}
			gen.endList();
		}
	}

	static class PrimitiveArraySerializer extends ContainerSerializerBase<Object> {
		PrimitiveArraySerializer() {
			super(Object.class);
		}

		@Override
		public void serialize(Object value, Generator gen, SerializationContext sc) {
			String item = itemName(gen, sc);
			gen.startList();
			// Six primitive element types go to typed writeList calls. byte[] and char[] fall
			// through to the loop, which boxes each element through Array.get and serializes it
			// separately.
			if (value instanceof long[]) {
				gen.writeList(item, (long[]) value);
			} else if (value instanceof int[]) {
				gen.writeList(item, (int[]) value);
			} else if (value instanceof short[]) {
				gen.writeList(item, (short[]) value);
			} else if (value instanceof boolean[]) {
				gen.writeList(item, (boolean[]) value);
			} else if (value instanceof float[]) {
				gen.writeList(item, (float[]) value);
			} else if (value instanceof double[]) {
				gen.writeList(item, (double[]) value);
			} else {
				for (int i = 0, n = Array.getLength(value); i < n; i++) {
					if (gen instanceof XmlGenerator) {
						gen.writeFieldName(item);
					}
					sc.getSerializerProvider().serializeValue(gen, Array.get(value, i), sc);
				}
			}
			gen.endList();
		}
	}
}

/*
 * Serializers for values that carry a name, each handing the wrapped value back to the context's
 * SerializerProvider. Each branches on whether the generator is an XmlGenerator, because in XML
 * the name becomes an element while other generators frame it differently or not at all. Lists and
 * arrays of wrapper values are first turned into primitive arrays through one shared ezmorph
 * MorpherRegistry.
 */
package com.weibo.api.serialization;

import com.weibo.api.util.ClassUtil;

import java.lang.reflect.Array;
import java.util.List;

import net.sf.ezmorph.MorphUtils;
import net.sf.ezmorph.MorpherRegistry;

public class NamedSerializers {

	public static class NamedPrimitiveSerializer extends
			SerializerBase<NamedPrimitive> {

		protected NamedPrimitiveSerializer() {
			super(NamedPrimitive.class);
		}

		@Override
		public void serialize(NamedPrimitive value, Generator gen,
				SerializationContext sc) throws SerializationException {
			// For XML, startObject opens the named element at the root or inside a list, and the
			// value's serializer fills it. Otherwise the name is passed both to startObject and as
			// a field name inside an object that is closed explicitly.
			if (gen instanceof XmlGenerator) {
				gen.startObject(value.getName());
				sc.getSerializerProvider().serializeValue(gen, value.getValue(),
						sc);
			} else {
				gen.startObject(value.getName());
				gen.writeFieldName(value.getName());
				sc.getSerializerProvider().serializeValue(gen, value.getValue(),
						sc);
				gen.endObject();
			}
		}

	}

	public static class NamedMapSerializer extends SerializerBase<NamedMap> {

		protected NamedMapSerializer() {
			super(NamedMap.class);
		}

		@Override
		public void serialize(NamedMap value, Generator gen,
				SerializationContext sc) throws SerializationException {
			// Only XML emits the name, as a field element; other generators get the bare map.
			if (gen instanceof XmlGenerator) {
				gen.writeFieldName(value.getName());
				sc.getSerializerProvider().serializeValue(gen, value.getMap(),
						sc);
			} else {
				sc.getSerializerProvider().serializeValue(gen, value.getMap(),
						sc);
			}
		}
	}

	/**
	 * Shared by all serializers; the standard morphers are registered once, at class load.
	 */
	private final static MorpherRegistry morpherRegistry = new MorpherRegistry();

	static {
		MorphUtils.registerStandardMorphers(morpherRegistry);
	}

	// Turns lists and arrays of wrapper values into primitive arrays
	private static Object convert(Object list) {
		// The argument must be a List or an array, else Array.getLength throws. The first
		// element's class picks the primitive type, so List [1L, 2L] becomes long[]{1, 2}. Empty
		// input and non-wrapper elements come back unchanged.
		if (list instanceof List<?>) {
			List<?> l = (List<?>) list;
			if (l.isEmpty()) {
				return list;
			}
			Object v = l.get(0);
			if (ClassUtil.isPrimitiveOrWrapper(v.getClass())) {
				return toArray(l, v.getClass());
			}
		} else {
			int length = Array.getLength(list);
			if (length == 0) {
				return list;
			}
			Object v = Array.get(list, 0);
			if (ClassUtil.isPrimitiveWrapperArray(list.getClass())) {
				return convertArray(list, length, v.getClass());
			}
		}
		return list;
	}
	
	private static Object toArray(List<?> list, Class<?> type) {
		Class<?> primitiveType = type.isPrimitive() ? type : ClassUtil
				.wrapperToPrimitive(type);
		Object array = Array.newInstance(primitiveType, list.size());
		for (int i = 0; i < list.size(); i++) {
			// Each element is morphed by the registry to the primitive type taken from the first
			// element.
			Array.set(array, i, morpherRegistry
					.morph(primitiveType, list.get(i)));
		}
		return array;
	}

	private static Object convertArray(Object array, int length, Class<?> type) {
		Class<?> primitiveType = ClassUtil.wrapperToPrimitive(type);
		Object newArray = Array.newInstance(primitiveType, length);
		for (int i = 0; i < length; i++) {
			Array.set(newArray, i, morpherRegistry.morph(primitiveType, Array
					.get(array, i)));
		}
		return newArray;
	}

	public static class NamedListSerializer extends SerializerBase<NamedList> {

		protected NamedListSerializer() {
			super(NamedList.class);
		}

		@Override
		public void serialize(NamedList value, Generator gen,
				SerializationContext sc) throws SerializationException {
			if (gen instanceof XmlGenerator) {
				gen.writeFieldName(value.getName());
			}
			// Puts the name on the context's element-name stack before delegating.
			sc.pushElementName(value.getName());
			Object list = value.getList();
			Object newValue = convert(list);

			sc.getSerializerProvider()
					.serializeValue(gen, newValue, sc);
		}
	}
}

/*
 * Shared serializer that writes a null token whatever value it is given; the private constructor
 * leaves instance as the only object.
 */
package com.weibo.api.serialization;

public class NullSerializer extends SerializerBase<Object> {

	public static final Serializer<Object> instance = new NullSerializer();

	private NullSerializer() {
		super(Object.class);
	}

	@Override
	public void serialize(Object value, Generator gen, SerializationContext sc) {
		gen.writeNull();
	}
}

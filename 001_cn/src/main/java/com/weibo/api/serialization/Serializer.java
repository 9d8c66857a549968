/*
 * Writes one value of type T through a generator, sharing context.
 */
package com.weibo.api.serialization;

public interface Serializer<T> { 
	void serialize(T t, Generator generator, SerializationContext sc) throws SerializationException;

}

/*
 * Lets an object write itself to a Generator, given a serialization context.
 */
package com.weibo.api.serialization;

public interface ApiSerializable {
    public void serialize(Generator gen, SerializationContext context) throws SerializationException;
}

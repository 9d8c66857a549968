/*
 * Builds serializers for a type and configuration, given a Class or JavaType.
 */
package com.weibo.api.serialization;

public abstract class SerializerFactory {

    public abstract <T> Serializer<T> createSerializer(Class<T> type, SerializationConfig config);
    
    public abstract Serializer<Object> createSerializer(JavaType type, SerializationConfig config);
}

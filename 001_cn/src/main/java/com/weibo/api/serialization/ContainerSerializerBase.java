package com.weibo.api.serialization;

/**
 * Base for container serializers; the handled class is passed in unchecked and cast to Class of T.
 */
public abstract class ContainerSerializerBase<T> extends SerializerBase<T> {
    
    protected ContainerSerializerBase(Class<?> t) {
        super((Class<T>)t);
    }
}

package com.weibo.api.serialization;

/**
 * Base class used for defining serializers for Objects that would be
 * serialized as Scalar types (Strings, numbers, etc), instead of
 * Structured types (Lists, Objects)
 */
public abstract class ScalarSerializerBase<T> extends SerializerBase<T> {
	
    /**
     * The cast is unchecked; the caller must pass the class that matches T.
     */
    @SuppressWarnings("unchecked")
    protected ScalarSerializerBase(Class<?> t) { super((Class<T>)t); }
}

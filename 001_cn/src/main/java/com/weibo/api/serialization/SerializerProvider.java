package com.weibo.api.serialization;

import java.util.Date;

/**
 * Context for the process of serializing a set of Java Objects.
 */
public abstract class SerializerProvider {
	
    /**
     * Set once in the constructor, so every lookup made through this provider uses the same
     * configuration.
     */
    protected final SerializationConfig _config;

	 protected SerializerProvider(SerializationConfig config)
	 {
         _config = config;
	 }

    public abstract void defaultSerializeDateValue(Date date, Generator gen);

    /**
     * Takes the date as epoch milliseconds instead of a Date object.
     */
    public abstract void defaultSerializeDateValue(long timestamp, Generator gen);

    /**
     * Method called to serialize null values
     */
    public abstract Serializer<Object> getNullValueSerializer();

    /**
     * Method called to find a secondary-level serializer, to handle actual serialization
     * of property values (or, in case of root value, such). 
     */
    public abstract Serializer<Object> findValueSerializer(Class<?> valueType);
    
	public abstract Serializer<Object> findValueSerializer(JavaType valueType);

    /**
     * Convenience method for serializing given root-level (value) object.
     */
    public abstract void serializeValue(Generator gen, Object value, SerializationContext sc);
}

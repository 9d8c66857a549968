/*
 * Writes a bean as one named object whose members come from an array of property writers, emitted
 * in array order. serialize opens the object under the bean name, lets each writer emit its own
 * field, then closes the object. A failure in a writer is rethrown tagged with that property's
 * name, and runaway recursion becomes a SerializationException.
 */
package com.weibo.api.serialization;

public class BeanSerializer extends SerializerBase<Object> implements Serializer<Object> {
    protected final static BeanPropertyWriter[] NO_PROPS = new BeanPropertyWriter[0];

    /**
     * List of property serializers, in the order they are serialized
     */
    protected final BeanPropertyWriter[] _props;
    private String name;

    public BeanSerializer(String name, JavaType type, BeanPropertyWriter[] properties)
    {
        super(type);
        this.name = name;
        _props = properties;
    }
    
    protected void serializeFields(Object bean, Generator gen, SerializationContext sc)
    {
        final BeanPropertyWriter[] props = _props;
        int i = 0;
        try {
            for (int len = props.length; i < len; ++i) {
                BeanPropertyWriter prop = props[i];
                if (prop != null) { // can have nulls in filtered list
                    prop.serializeAsField(bean, gen, sc);
                }
            }
        } catch (Exception e) {
            // Here i still points at the writer that threw, so its name tags the wrapped error.
            String name = (i == props.length) ? "[anySetter]" : props[i].getName();
            wrapAndThrow(e, bean, name);
        } catch (StackOverflowError e) { // can't really recover
            // Typically reached when beans reference each other in a cycle, so writing never
            // bottoms out.
            SerializationException mapE = new SerializationException("Infinite recursion (StackOverflowError)");
            throw mapE;
        }
    }
    
    @Override
    public String toString() {
        return "BeanSerializer for " + handledType().getName();
    }

    @Override
    public void serialize(Object bean, Generator gen, SerializationContext sc)
            throws SerializationException
    {
        // The object's name is the one chosen by the factory, and the fields sit between the start
        // and end calls in _props order.
        gen.startObject(name);
        serializeFields(bean, gen, sc);
        gen.endObject();
    }
}

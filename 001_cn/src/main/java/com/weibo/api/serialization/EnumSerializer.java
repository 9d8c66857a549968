/*
 * Writes enum constants as strings, looking up each constant's text in an EnumValues table built
 * from the enum class.
 */
package com.weibo.api.serialization;

import com.weibo.api.serialization.util.EnumValues;

public class EnumSerializer extends ScalarSerializerBase<Enum<?>> {
    protected final EnumValues _values;

    public EnumSerializer(EnumValues v)
    {
        super(Enum.class);
        _values = v;
    }

    @SuppressWarnings("unchecked")
    public static EnumSerializer construct(Class<Enum<?>> enumClass, SerializationConfig config)
    {
        EnumValues v = EnumValues.constructFromToString(enumClass);
        return new EnumSerializer(v);
    }
    
    @Override
    public final void serialize(Enum<?> en, Generator gen, SerializationContext sc) {
          // Emits only a string value, no field name; any name must be written first.
          gen.writeString(_values.serializedValueFor(en));
    }
    
    public EnumValues getEnumValues() { return _values; }
}

/*
 * Resolves and runs serializers for values, and formats dates according to the configuration. Each
 * value's serializer is picked from its runtime class, or the null serializer for null. It is
 * fetched from a Guava loading cache that asks the factory on a miss, so each type is built once
 * per provider. Dates become millisecond numbers when WRITE_DATES_AS_TIMESTAMPS is on, otherwise
 * strings from a lazily cloned copy of the configured DateFormat.
 */
package com.weibo.api.serialization;

import com.google.common.base.Function;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.weibo.api.serialization.type.TypeFactory;

import java.text.DateFormat;
import java.util.Date;

@SuppressWarnings("unchecked")
public class DefaultSerializerProvider extends SerializerProvider {
    private SerializerFactory jsf;
    private LoadingCache<JavaType, Serializer<Object>> serCache;
    /**
     * Created on the first string-formatted date and then reused; it stays null while dates are
     * written as timestamps.
     */
    private DateFormat _dateFormat;

    public DefaultSerializerProvider(SerializationConfig config, SerializerFactory jsf) {
        super(config);
        this.jsf = jsf;
        // The loading cache creates each type's serializer on first lookup and returns the cached
        // one after that. A null result from the factory makes the lookup fail, since the cache
        // does not store nulls.
        serCache = CacheBuilder.newBuilder().build(CacheLoader.from(new Function<JavaType, Serializer<Object>>() {
            @Override
            public Serializer<Object> apply(JavaType type) {
                Serializer<Object> ser = DefaultSerializerProvider.this.jsf.createSerializer(
                        type, DefaultSerializerProvider.this._config);
                return ser;
            }
        }));
        
    }
    
    @Override
    public void defaultSerializeDateValue(Date value, Generator gen) {
        if (isEnabled(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS)) {
            // Written as the millisecond count from getTime, with no formatting.
            gen.writeNumber(value.getTime());
        } else {
            if (_dateFormat == null) {
                DateFormat blueprint = _config.getDateFormat();
                // Cloned because DateFormat keeps mutable state while formatting, so the provider
                // works on its own copy instead of the config's instance.
                _dateFormat = (DateFormat) blueprint.clone();
            }
            gen.writeString(_dateFormat.format(value));
        }
       
    }

    /**
     * Convenience method for checking whether specified serialization
     * feature is enabled or not.
     * Shortcut for:
     *<pre>
     *  getConfig().isEnabled(feature);
     *</pre>
     */
    public final boolean isEnabled(SerializationConfig.Feature f) {
        return _config.isEnabled(f);
    }
    
    
    @Override
    public Serializer<Object> getNullValueSerializer() {
        return NullSerializer.instance;
    }

    @Override
    public Serializer<Object> findValueSerializer(Class<?> cc) {
        // getUnchecked surfaces loader exceptions unchecked instead of as ExecutionException.
        return serCache.getUnchecked(TypeFactory.type(cc));
    }

    @Override
    public Serializer<Object> findValueSerializer(JavaType t) {
        return serCache.getUnchecked(t);
    }
    
    @Override
    public void serializeValue(Generator gen, Object value, SerializationContext sc) {
        // The context must carry this provider before any serializer runs.
        sc.setSerializerProvider(this);
        _serializeValue(gen, value, sc);
    }

    protected void _serializeValue(Generator jgen, Object value, SerializationContext sc) {
        Serializer<Object> ser;
        if (value == null) {
            // Null values never reach the cache; they all use NullSerializer.
            ser = getNullValueSerializer();
        } else {
            Class<?> cls = value.getClass();
            // Lookup uses the runtime class, so a value declared as Object but holding a Long gets
            // the Long serializer.
            ser = findValueSerializer(cls);
        }
        ser.serialize(value, jgen, sc);
    }

    protected DefaultSerializerProvider createInstance(SerializationConfig config,
            SerializerFactory jsf)
    {
        return new DefaultSerializerProvider(config, jsf);
    }


    @Override
    public void defaultSerializeDateValue(long timestamp, Generator gen) {
        // Same choice as the Date overload, applied to a raw millisecond value.
        if (isEnabled(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS)) {
            gen.writeNumber(timestamp);
        } else {
            if (_dateFormat == null) {
                DateFormat blueprint = _config.getDateFormat();
                _dateFormat = (DateFormat) blueprint.clone();
            }
            gen.writeString(_dateFormat.format(new Date(timestamp)));
        }
       
    }

}

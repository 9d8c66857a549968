/*
 * Wraps one GsonBuilder behind chainable calls: settings and JsonDuplexinglizer registrations
 * build up in it until create() makes a Gson from everything set so far.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.weibo.graph.util.GenericUtil;

import java.lang.reflect.Type;

public final class GsonConfigurer {
    private final GsonBuilder builder;
    
    public GsonConfigurer() {
        this.builder = new GsonBuilder();
    }
    
    public GsonConfigurer serializeNulls() {
        this.builder.serializeNulls();
        return this;
    }
    
    /**
     * The type is passed separately rather than read from duplexingFor(); both arguments go
     * through GenericUtil.checkNotNull before registerTypeAdapter gets them.
     */
    public GsonConfigurer registerGsonDuplexinglizer(Type type, JsonDuplexinglizer<? extends Object> duplexinglizer) {
        this.builder.registerTypeAdapter(
                GenericUtil.checkNotNull(type, "type must not be null"),
                GenericUtil.checkNotNull(duplexinglizer, "duplexinglizer must not be null"));
        return this;
    }
    
    public Gson create() {
        return this.builder.create();
    }
}

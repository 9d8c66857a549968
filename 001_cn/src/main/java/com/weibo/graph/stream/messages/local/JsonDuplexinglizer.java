/*
 * Joins Gson's JsonSerializer and JsonDeserializer so one object converts T in both directions and
 * can be handed to GsonBuilder.registerTypeAdapter as a single adapter.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public interface JsonDuplexinglizer<T> extends JsonSerializer<T>, JsonDeserializer<T> {

    /**
     * Every implementation here returns the class literal of its own T.
     */
    public abstract Type duplexingFor();

    public abstract JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);

    public abstract T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException;

}

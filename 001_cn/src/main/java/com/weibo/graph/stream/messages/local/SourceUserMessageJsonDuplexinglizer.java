/*
 * Maps a SourceUser to a single JSON primitive holding object() and back, so inside an event the
 * SOURCE key holds that bare value.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.weibo.graph.stream.events.local.SourceUser;

import java.lang.reflect.Type;

public class SourceUserMessageJsonDuplexinglizer implements JsonDuplexinglizer<SourceUser> {

    @Override
    public Type duplexingFor() {
        return SourceUser.class;
    }

    @Override
    public JsonElement serialize(SourceUser src, Type typeOfSrc, JsonSerializationContext context) {
        JsonPrimitive json = new JsonPrimitive(src.object());
        return (json);
    }

    @Override
    public SourceUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsLong also parses a numeric string, so 42 and "42" both give SourceUser.source(42);
        // an object or array makes getAsJsonPrimitive throw IllegalStateException.
        JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
        if (jsonPrimitive != null) {
            return (SourceUser.source(jsonPrimitive.getAsLong()));
        } else {
            return (null);
        }
    }

}

/*
 * Maps a TargetUser to one JSON primitive built from object() and back, so an event's TARGET key
 * carries that bare value with no wrapper.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.weibo.graph.stream.events.local.TargetUser;

import java.lang.reflect.Type;

public class TargetUserMessageJsonDuplexinglizer implements JsonDuplexinglizer<TargetUser> {

    @Override
    public Type duplexingFor() {
        return TargetUser.class;
    }

    @Override
    public JsonElement serialize(TargetUser src, Type typeOfSrc, JsonSerializationContext context) {
        JsonPrimitive json = new JsonPrimitive(src.object());
        return (json);
    }

    @Override
    public TargetUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A non-primitive element makes getAsJsonPrimitive throw IllegalStateException; getAsLong
        // accepts both 42 and "42", giving TargetUser.target(42).
        JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
        if (jsonPrimitive != null) {
            return (TargetUser.target(jsonPrimitive.getAsLong()));
        } else {
            return (null);
        }
    }

}

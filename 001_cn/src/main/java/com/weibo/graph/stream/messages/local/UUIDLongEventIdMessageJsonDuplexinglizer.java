/*
 * Maps a UUIDLongEventId to a bare JSON primitive holding id() and rebuilds it with
 * UUIDLongEventId.eventId, so an event's ID key carries the value directly.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.weibo.graph.stream.events.local.UUIDLongEventId;

import java.lang.reflect.Type;

public class UUIDLongEventIdMessageJsonDuplexinglizer implements JsonDuplexinglizer<UUIDLongEventId> {

    @Override
    public Type duplexingFor() {
        return UUIDLongEventId.class;
    }

    @Override
    public JsonElement serialize(UUIDLongEventId src, Type typeOfSrc, JsonSerializationContext context) {
        JsonPrimitive json = new JsonPrimitive(src.id());
        return (json);
    }

    @Override
    public UUIDLongEventId deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Input must be a primitive: an object or array makes getAsJsonPrimitive throw
        // IllegalStateException, while getAsLong accepts a numeric string.
        JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
        return (UUIDLongEventId.eventId(jsonPrimitive.getAsLong()));
    }

}

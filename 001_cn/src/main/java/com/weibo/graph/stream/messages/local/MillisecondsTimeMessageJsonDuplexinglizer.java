/*
 * Maps a MillisecondsTime to a bare JSON number holding its timestamp() and back again.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.weibo.graph.stream.events.local.MillisecondsTime;

import java.lang.reflect.Type;

public class MillisecondsTimeMessageJsonDuplexinglizer implements JsonDuplexinglizer<MillisecondsTime> {

    @Override
    public Type duplexingFor() {
        return MillisecondsTime.class;
    }

    @Override
    public JsonElement serialize(MillisecondsTime src, Type typeOfSrc, JsonSerializationContext context) {
        // There is no wrapping object, so a timestamp of 1500 is written as the number 1500
        // wherever the value appears.
        JsonPrimitive json = new JsonPrimitive(src.timestamp());
        return (json);
    }

    @Override
    public MillisecondsTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonPrimitive throws IllegalStateException for an object or array; getAsLong also
        // accepts a numeric string such as "1500".
        JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
        return (MillisecondsTime.time(jsonPrimitive.getAsLong()));
    }

}

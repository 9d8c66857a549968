/*
 * Maps TargetUsers to a JSON array of the longs in its LongArray and back, keeping element order
 * in both directions.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.weibo.graph.stream.events.local.TargetUsers;
import com.weibo.graph.util.LongArray;

import java.lang.reflect.Type;

public class TargetUsersMessageJsonDuplexinglizer implements JsonDuplexinglizer<TargetUsers> {

    @Override
    public Type duplexingFor() {
        return TargetUsers.class;
    }

    @Override
    public JsonElement serialize(TargetUsers src, Type typeOfSrc, JsonSerializationContext context) {
        LongArray userIds = src.object();
        int size = userIds.size();
        // An empty list returns null instead of an empty array, so no [] is ever written for it.
        if (size > 0) {
            JsonArray json = new JsonArray();
            for (int i = 0; i != size; ++i) {
                json.add(new JsonPrimitive(userIds.get(i)));
            }
            return (json);
        } else {
            return (null);
        }
    }

    @Override
    public TargetUsers deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonArray jsonArray = json.getAsJsonArray();
        if (jsonArray != null) {
            // The LongArray is constructed with the array size, e.g. [10, 20] gives one built with
            // 2 holding 10 then 20; an empty array gives an empty TargetUsers.
            LongArray userIds = new LongArray(jsonArray.size());
            for (JsonElement element : jsonArray) {
                // Unlike the OrderedCircles adapter, no element is skipped: each goes through
                // getAsLong whatever its JSON kind.
                userIds.add(element.getAsLong());
            }
            return (TargetUsers.targets(userIds));
        } else {
            return (null);
        }
    }

}

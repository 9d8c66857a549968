/*
 * Converts a PrivateEvent to and from a JSON object whose keys are the Event.EventFields field
 * names. Every field value goes through the Gson context, so the JSON form of each part is set by
 * whatever adapter that Gson has for its type, such as those in this package, or by reflection
 * when none is registered. Serialize emits seven keys, deserialize consumes six, and
 * PrivateEvent.newBuilder() produces the event.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.weibo.graph.stream.events.Event;
import com.weibo.graph.stream.events.local.GraphGenreEnum;
import com.weibo.graph.stream.events.local.GraphHappeningEnum;
import com.weibo.graph.stream.events.local.GraphOrigin;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.stream.events.local.SourceUser;
import com.weibo.graph.stream.events.local.TargetUser;
import com.weibo.graph.stream.events.local.UUIDLongEventId;
import com.weibo.graph.stream.events.unitevents.PrivateEvent;

import java.lang.reflect.Type;

public class PrivateEventMessageJsonDuplexinglizer implements JsonDuplexinglizer<PrivateEvent> {

    @Override
    public Type duplexingFor() {
        return PrivateEvent.class;
    }

    @Override
    public JsonElement serialize(PrivateEvent src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        
        // The context chooses an adapter from the value's runtime class; a null value becomes
        // JsonNull, so the key is written either way.
        json.add(Event.EventFields.ID.fieldName(), context.serialize(src.id()));
        // The enum class is given as the type so the context resolves the adapter for the declared
        // enum type, not the value's runtime class.
        json.add(Event.EventFields.TYPE.fieldName(), context.serialize(src.type(), GraphGenreEnum.class));
        json.add(Event.EventFields.ACTION.fieldName(), context.serialize(src.action(), GraphHappeningEnum.class));
        json.add(Event.EventFields.SOURCE.fieldName(), context.serialize(src.source()));
        json.add(Event.EventFields.TARGET.fieldName(), context.serialize(src.target()));
        json.add(Event.EventFields.TIME.fieldName(), context.serialize(src.time()));
        json.add(Event.EventFields.ORIGIN.fieldName(), context.serialize(src.origin()));
        
        return (json);
    }

    @Override
    public PrivateEvent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonAsObject = json.getAsJsonObject();

        // An absent key yields null from get, which context.deserialize turns into a null field
        // passed to the builder.
        UUIDLongEventId id = (UUIDLongEventId) context.deserialize(jsonAsObject.get(Event.EventFields.ID.fieldName()), UUIDLongEventId.class);
        GraphHappeningEnum action = (GraphHappeningEnum) context.deserialize(jsonAsObject.get(Event.EventFields.ACTION.fieldName()), GraphHappeningEnum.class);
        SourceUser source = (SourceUser) context.deserialize(jsonAsObject.get(Event.EventFields.SOURCE.fieldName()), SourceUser.class);
        TargetUser target = (TargetUser) context.deserialize(jsonAsObject.get(Event.EventFields.TARGET.fieldName()), TargetUser.class);
        MillisecondsTime time = (MillisecondsTime) context.deserialize(jsonAsObject.get(Event.EventFields.TIME.fieldName()), MillisecondsTime.class);
        GraphOrigin origin = (GraphOrigin) context.deserialize(jsonAsObject.get(Event.EventFields.ORIGIN.fieldName()), GraphOrigin.class);
        
        // TYPE is not read back; only the six other fields are set, so the event's type does not
        // come from the JSON.
        return (PrivateEvent.newBuilder().setId(id).setAction(action).setSource(source).setTarget(target).setTime(time).setOrigin(origin).build());
    }
    
}

/*
 * Gson adapter for circle events, whose target is a circle rather than a user. Writing hands the
 * target to the context, so the adapter for the circle's runtime class shapes it. The JSON carries
 * no class marker, so reading chooses between Circle and CircleForUnsettledFollowing by the
 * target's id key alone. The other shared keys are handled as in the other event adapters.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.weibo.graph.model.Circle;
import com.weibo.graph.model.Circle.CircleFields;
import com.weibo.graph.model.CircleForUnsettledFollowing;
import com.weibo.graph.stream.events.Event.EventFields;
import com.weibo.graph.stream.events.local.GraphGenreEnum;
import com.weibo.graph.stream.events.local.GraphHappeningEnum;
import com.weibo.graph.stream.events.local.GraphOrigin;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.stream.events.local.SourceUser;
import com.weibo.graph.stream.events.local.UUIDLongEventId;
import com.weibo.graph.stream.events.unitevents.CircleEvent;

import java.lang.reflect.Type;

public class CircleEventMessageJsonDuplexinglizer implements JsonDuplexinglizer<CircleEvent> {

	@Override
	public Type duplexingFor() {
		return CircleEvent.class;
	}

	@Override
	public JsonElement serialize(CircleEvent src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		json.add(EventFields.ID.fieldName(), context.serialize(src.id()));
		json.add(EventFields.TYPE.fieldName(), context.serialize(src.type(), GraphGenreEnum.class));
		json.add(EventFields.ACTION.fieldName(), context.serialize(src.action(), GraphHappeningEnum.class));
		json.add(EventFields.SOURCE.fieldName(), context.serialize(src.source()));
		// The context serializes the target by its runtime class, so a CircleForUnsettledFollowing
		// goes through its own adapter and is written without an id key.
		json.add(EventFields.TARGET.fieldName(), context.serialize(src.target()));
		json.add(EventFields.TIME.fieldName(), context.serialize(src.time()));
		json.add(EventFields.ORIGIN.fieldName(), context.serialize(src.origin()));
		return json;
	}

	@Override
	public CircleEvent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject jsonAsObject = json.getAsJsonObject();
		UUIDLongEventId id = context.deserialize(jsonAsObject.get(EventFields.ID.fieldName()), UUIDLongEventId.class);
		GraphHappeningEnum action = context.deserialize(jsonAsObject.get(EventFields.ACTION.fieldName()), GraphHappeningEnum.class);
		SourceUser source = context.deserialize(jsonAsObject.get(EventFields.SOURCE.fieldName()), SourceUser.class);
		JsonElement circleElement = jsonAsObject.get(EventFields.TARGET.fieldName());
		Circle circle = null;
		// The circle stays null when the target is missing. A missing id key reads as a zero id, as
		// the Circle adapter reads it, so circles written by the unsettled-following adapter, which
		// writes no id, are read by that adapter.
		if (circleElement != null) {
			// getAsJsonObject throws IllegalStateException if the target is present but is not a
			// JSON object.
			JsonElement circleIdElement = circleElement.getAsJsonObject().get(CircleFields.ID.fieldName());
			// Example: a target whose id key holds 42 gives 42 and is read as a Circle. A target
			// with only a proprietor key gives 0 and takes the unsettled-following branch.
			long circleId = circleIdElement == null ? 0 : circleIdElement.getAsLong();
			if (circleId == 0) {
				circle = context.deserialize(circleElement, CircleForUnsettledFollowing.class);	// a zero id marks the circle for unsettled following
			} else {
				circle = context.deserialize(circleElement, Circle.class);
			}
		}
		MillisecondsTime time = context.deserialize(jsonAsObject.get(EventFields.TIME.fieldName()), MillisecondsTime.class);
		GraphOrigin origin = context.deserialize(jsonAsObject.get(EventFields.ORIGIN.fieldName()), GraphOrigin.class);
		// The circle is passed to setTarget in place of a TargetUser. No type key is read from the
		// message.
		return CircleEvent.newBuilder().setId(id).setAction(action).setSource(source).setTarget(circle).setOrigin(origin).setTime(time).build();
	}

}

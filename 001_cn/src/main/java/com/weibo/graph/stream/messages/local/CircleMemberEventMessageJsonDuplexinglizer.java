/*
 * Gson adapter for circle member events. The target is a TargetUser and the circle travels under
 * its own key. The shared event keys pass through the context as in the other event adapters. The
 * circle is always read as a plain Circle, without the id check that circle events use to pick a
 * class.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.weibo.graph.model.Circle;
import com.weibo.graph.stream.events.Event.EventFields;
import com.weibo.graph.stream.events.local.GraphGenreEnum;
import com.weibo.graph.stream.events.local.GraphHappeningEnum;
import com.weibo.graph.stream.events.local.GraphOrigin;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.stream.events.local.SourceUser;
import com.weibo.graph.stream.events.local.TargetUser;
import com.weibo.graph.stream.events.local.UUIDLongEventId;
import com.weibo.graph.stream.events.unitevents.CircleMemberEvent;
import com.weibo.graph.stream.events.unitevents.CircleMemberEvent.CircleMemberEventFields;

import java.lang.reflect.Type;

public class CircleMemberEventMessageJsonDuplexinglizer implements JsonDuplexinglizer<CircleMemberEvent> {

	@Override
	public Type duplexingFor() {
		return CircleMemberEvent.class;
	}

	@Override
	public JsonElement serialize(CircleMemberEvent src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		json.add(EventFields.ID.fieldName(), context.serialize(src.id()));
		json.add(EventFields.TYPE.fieldName(), context.serialize(src.type(), GraphGenreEnum.class));
		json.add(EventFields.ACTION.fieldName(), context.serialize(src.action(), GraphHappeningEnum.class));
		json.add(EventFields.SOURCE.fieldName(), context.serialize(src.source()));
		// The target user and the other nested values take their JSON shape from the adapters the
		// context's Gson holds.
		json.add(EventFields.TARGET.fieldName(), context.serialize(src.target()));
		json.add(EventFields.TIME.fieldName(), context.serialize(src.time()));
		json.add(EventFields.ORIGIN.fieldName(), context.serialize(src.origin()));
		// The circle is serialized through the context by its runtime class, under a key separate
		// from the target.
		json.add(CircleMemberEventFields.CIRCLE.fieldName(), context.serialize(src.circle()));
		return json;
	}

	@Override
	public CircleMemberEvent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// getAsJsonObject throws IllegalStateException when the element is not a JSON object.
		JsonObject jsonAsObject = json.getAsJsonObject();
		UUIDLongEventId id = context.deserialize(jsonAsObject.get(EventFields.ID.fieldName()), UUIDLongEventId.class);
		GraphHappeningEnum action = context.deserialize(jsonAsObject.get(EventFields.ACTION.fieldName()), GraphHappeningEnum.class);
		SourceUser source = context.deserialize(jsonAsObject.get(EventFields.SOURCE.fieldName()), SourceUser.class);
		TargetUser target = context.deserialize(jsonAsObject.get(EventFields.TARGET.fieldName()), TargetUser.class);
		MillisecondsTime time = context.deserialize(jsonAsObject.get(EventFields.TIME.fieldName()), MillisecondsTime.class);
		GraphOrigin origin = context.deserialize(jsonAsObject.get(EventFields.ORIGIN.fieldName()), GraphOrigin.class);
		// A missing circle key makes get return null, and the context then yields a null circle.
		Circle circle = context.deserialize(jsonAsObject.get(CircleMemberEventFields.CIRCLE.fieldName()), Circle.class);
		// No type key is read; the builder gets only the fields parsed above.
		return CircleMemberEvent.newBuilder().setId(id).setAction(action).setSource(source).setTarget(target).setOrigin(origin).setTime(time).setCircle(circle).build();
	}

}

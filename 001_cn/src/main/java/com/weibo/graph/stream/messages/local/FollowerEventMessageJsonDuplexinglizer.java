/*
 * Converts a FollowerEvent, an event whose target is a single user, to JSON and back. serialize
 * writes the common event members under Event.EventFields names. The Gson context formats each
 * value by its runtime class, except type and action, which are pinned to their enum classes.
 * deserialize decodes each member except TYPE through the context into the class it expects and
 * assembles the event with FollowerEvent's builder. The layout matches
 * EventMessageJsonDuplexinglizer, which routes objects whose TYPE is FOLLOWER here.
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
import com.weibo.graph.stream.events.unitevents.FollowerEvent;

import java.lang.reflect.Type;

public class FollowerEventMessageJsonDuplexinglizer implements
		JsonDuplexinglizer<FollowerEvent> {

	@Override
	public Type duplexingFor() {
		return FollowerEvent.class;
	}

	@Override
	public JsonElement serialize(FollowerEvent src, Type typeOfSrc,
			JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		json.add(Event.EventFields.ID.fieldName(),
				context.serialize(src.id()));
		// TYPE is written even though this converter never reads it, because the generic Event
		// converter needs it to choose FollowerEvent when decoding.
		json.add(Event.EventFields.TYPE.fieldName(),
				context.serialize(src.type(), GraphGenreEnum.class));
		json.add(Event.EventFields.ACTION.fieldName(),
				context.serialize(src.action(), GraphHappeningEnum.class));
		json.add(Event.EventFields.SOURCE.fieldName(),
				context.serialize(src.source()));
		json.add(Event.EventFields.TARGET.fieldName(),
				context.serialize(src.target()));
		json.add(Event.EventFields.TIME.fieldName(),
				context.serialize(src.time()));
		json.add(Event.EventFields.ORIGIN.fieldName(),
				context.serialize(src.origin()));
		return json;
	}

	@Override
	public FollowerEvent deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		JsonObject jsonAsObject = json.getAsJsonObject();

		UUIDLongEventId id = (UUIDLongEventId) context.deserialize(
				jsonAsObject.get(Event.EventFields.ID.fieldName()),
				UUIDLongEventId.class);

		GraphHappeningEnum action = (GraphHappeningEnum) context
				.deserialize(
						jsonAsObject.get(Event.EventFields.ACTION.fieldName()),
						GraphHappeningEnum.class);
		SourceUser source = (SourceUser) context
				.deserialize(
						jsonAsObject.get(Event.EventFields.SOURCE.fieldName()),
						SourceUser.class);
		// The target is read as a TargetUser; the same member holds OrderedCircles for a
		// circle-priority event, so only correctly routed JSON decodes here.
		TargetUser target = (TargetUser) context
				.deserialize(
						jsonAsObject.get(Event.EventFields.TARGET.fieldName()),
						TargetUser.class);
		MillisecondsTime time = (MillisecondsTime) context.deserialize(
				jsonAsObject.get(Event.EventFields.TIME.fieldName()),
				MillisecondsTime.class);

		GraphOrigin origin = (GraphOrigin) context
				.deserialize(
						jsonAsObject.get(Event.EventFields.ORIGIN.fieldName()),
						GraphOrigin.class);
		return FollowerEvent.newBuilder().setId(id).setAction(action)
				.setSource(source).setTarget(target).setTime(time)
				.setOrigin(origin).build();
	}
}

/*
 * Converts a CirclePriorityEvent, whose target is an ordered set of circles, to a JSON object and
 * back. serialize writes the seven common event members under the Event.EventFields names and lets
 * the Gson context format each value. deserialize reads six of them back through the context, each
 * into an explicit class, and rebuilds the event with its builder. The TYPE member is what
 * EventMessageJsonDuplexinglizer reads to route a generic event here.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.weibo.graph.model.OrderedCircles;
import com.weibo.graph.stream.events.Event;
import com.weibo.graph.stream.events.local.GraphGenreEnum;
import com.weibo.graph.stream.events.local.GraphHappeningEnum;
import com.weibo.graph.stream.events.local.GraphOrigin;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.stream.events.local.SourceUser;
import com.weibo.graph.stream.events.local.UUIDLongEventId;
import com.weibo.graph.stream.events.unitevents.CirclePriorityEvent;

import java.lang.reflect.Type;

public class CirclePriorityEventMessageJsonDuplexinglizer implements
		JsonDuplexinglizer<CirclePriorityEvent> {

	@Override
	public Type duplexingFor() {
		return CirclePriorityEvent.class;
	}

	@Override
	public JsonElement serialize(CirclePriorityEvent src, Type typeOfSrc,
			JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		json.add(Event.EventFields.ID.fieldName(),
				context.serialize(src.id()));
		// type and action are serialized with their enum class named explicitly, so the context
		// uses the converters registered for exactly those types instead of looking up the runtime
		// class.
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
	public CirclePriorityEvent deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// TYPE is not read back here, because the concrete class already fixes the event kind, and
		// the builder call below never sets a type.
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

		// The target is decoded as OrderedCircles, where the follower and following converters
		// expect a single target user, so TYPE routing must send the JSON to the right converter.
		OrderedCircles target = (OrderedCircles) context.deserialize(
				jsonAsObject.get(Event.EventFields.TARGET.fieldName()),
				OrderedCircles.class);
		MillisecondsTime time = (MillisecondsTime) context.deserialize(
				jsonAsObject.get(Event.EventFields.TIME.fieldName()),
				MillisecondsTime.class);

		GraphOrigin origin = (GraphOrigin) context
				.deserialize(
						jsonAsObject.get(Event.EventFields.ORIGIN.fieldName()),
						GraphOrigin.class);

		return CirclePriorityEvent.newBuilder().setId(id).setAction(action)
				.setSource(source).setTarget(target).setOrigin(origin)
				.setTime(time).build();
	}

}

/*
 * Handles the abstract Event type by writing the common event members and, when reading,
 * dispatching to the converter of the concrete event class. serialize emits ID, TYPE, ACTION,
 * SOURCE, TARGET, TIME and ORIGIN with the same keys the per-class converters use. deserialize
 * first decodes only the TYPE member. It then re-enters the Gson context with the whole JSON and
 * the matching subclass, such as CirclePriorityEvent, whose own converter builds the object.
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
import com.weibo.graph.stream.events.unitevents.AliasEvent;
import com.weibo.graph.stream.events.unitevents.BlockEvent;
import com.weibo.graph.stream.events.unitevents.CircleEvent;
import com.weibo.graph.stream.events.unitevents.CircleMemberEvent;
import com.weibo.graph.stream.events.unitevents.CirclePriorityEvent;
import com.weibo.graph.stream.events.unitevents.FollowerEvent;
import com.weibo.graph.stream.events.unitevents.FollowingEvent;
import com.weibo.graph.stream.events.unitevents.IntimateEvent;
import com.weibo.graph.stream.events.unitevents.MaskEvent;
import com.weibo.graph.stream.events.unitevents.PrivateEvent;

import java.lang.reflect.Type;

public class EventMessageJsonDuplexinglizer implements
		JsonDuplexinglizer<Event> {

	@Override
	public Type duplexingFor() {
		return Event.class;
	}

	@Override
	public JsonElement serialize(Event src, Type typeOfSrc,
			JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		// Only the common members are written; subclass extras, such as the NOTICING flag that the
		// following-event converter adds, are not produced on this path.
		json.add(Event.EventFields.ID.fieldName(),
				context.serialize(src.id()));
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
	public Event deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		JsonObject jsonObject = json.getAsJsonObject();
		// TYPE must be decoded first because it alone decides which concrete class the rest of the
		// object goes to; it passes through the context so the GraphGenreEnum converter turns the
		// stored integer into a constant.
		GraphGenreEnum type = (GraphGenreEnum) context
				.deserialize(
						jsonObject.get(Event.EventFields.TYPE.fieldName()),
						GraphGenreEnum.class);

		// Each branch passes the unchanged json, not a single member, so the subclass converter
		// sees every field; for example, a TYPE that decodes to FOLLOWING lands in
		// FollowingEvent's converter, which also reads NOTICING.
		if (GraphGenreEnum.BLOCK == type) {
			return (Event) context.deserialize(json, BlockEvent.class);
		} else if (GraphGenreEnum.FOLLOWING == type) {
			return (Event) context.deserialize(json, FollowingEvent.class);
		} else if (GraphGenreEnum.FOLLOWER == type) {
			return (Event) context.deserialize(json, FollowerEvent.class);
		} else if (GraphGenreEnum.ALIAS == type) {
			return (Event) context.deserialize(json, AliasEvent.class);
		} else if (GraphGenreEnum.CIRCLE == type) {
			return (Event) context.deserialize(json, CircleEvent.class);
		} else if (GraphGenreEnum.CIRCLE_MEMBER == type) {
			return (Event) context.deserialize(json, CircleMemberEvent.class);
		} else if (GraphGenreEnum.CIRCLE_PRIORITY == type) {
			return (Event) context.deserialize(json, CirclePriorityEvent.class);
		} else if (GraphGenreEnum.MASK == type) {
			return (Event) context.deserialize(json, MaskEvent.class);
		} else if (GraphGenreEnum.PRIVATE == type) {
			return (Event) context.deserialize(json, PrivateEvent.class);
		} else if (GraphGenreEnum.INTIMATE == type) {
			return (Event) context.deserialize(json, IntimateEvent.class);
		}
		// A TYPE that matches none of the ten listed kinds yields null rather than an exception,
		// so callers must be ready for a null Event.
		return null;
	}

}

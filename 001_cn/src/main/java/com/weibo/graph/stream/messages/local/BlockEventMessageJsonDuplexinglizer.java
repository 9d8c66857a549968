/*
 * Gson adapter for block events. It writes the shared event keys through the context, then adds
 * one numeric position property, and reads them back into a BlockEvent builder. Like the other
 * event adapters, it writes a type key but never reads one.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.weibo.graph.stream.events.Event.EventFields;
import com.weibo.graph.stream.events.local.GraphGenreEnum;
import com.weibo.graph.stream.events.local.GraphHappeningEnum;
import com.weibo.graph.stream.events.local.GraphOrigin;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.stream.events.local.SourceUser;
import com.weibo.graph.stream.events.local.TargetUser;
import com.weibo.graph.stream.events.local.UUIDLongEventId;
import com.weibo.graph.stream.events.unitevents.BlockEvent;
import com.weibo.graph.stream.events.unitevents.BlockEvent.BlockEventFields;

import java.lang.reflect.Type;

public class BlockEventMessageJsonDuplexinglizer implements JsonDuplexinglizer<BlockEvent> {

	@Override
	public Type duplexingFor() {
		return BlockEvent.class;
	}

	@Override
	public JsonElement serialize(BlockEvent src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		// Nested values go through the context, so their JSON shape comes from the adapters the
		// context's Gson holds.
		json.add(EventFields.ID.fieldName(), context.serialize(src.id()));
		json.add(EventFields.TYPE.fieldName(), context.serialize(src.type(), GraphGenreEnum.class));
		json.add(EventFields.ACTION.fieldName(), context.serialize(src.action(), GraphHappeningEnum.class));
		json.add(EventFields.SOURCE.fieldName(), context.serialize(src.source()));
		json.add(EventFields.TARGET.fieldName(), context.serialize(src.target()));
		json.add(EventFields.TIME.fieldName(), context.serialize(src.time()));
		json.add(EventFields.ORIGIN.fieldName(), context.serialize(src.origin()));
		// addProperty stores JSON null under the position key when position() returns null.
		json.addProperty(BlockEventFields.POSITION.fieldName(), src.position());
		return json;
	}

	@Override
	public BlockEvent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// getAsJsonObject throws IllegalStateException when the element is not a JSON object.
		JsonObject jsonAsObject = json.getAsJsonObject();
		UUIDLongEventId id = context.deserialize(jsonAsObject.get(EventFields.ID.fieldName()), UUIDLongEventId.class);
		GraphHappeningEnum action = context.deserialize(jsonAsObject.get(EventFields.ACTION.fieldName()), GraphHappeningEnum.class);
		SourceUser source = context.deserialize(jsonAsObject.get(EventFields.SOURCE.fieldName()), SourceUser.class);
		TargetUser target = context.deserialize(jsonAsObject.get(EventFields.TARGET.fieldName()), TargetUser.class);
		MillisecondsTime time = context.deserialize(jsonAsObject.get(EventFields.TIME.fieldName()), MillisecondsTime.class);
		GraphOrigin origin = context.deserialize(jsonAsObject.get(EventFields.ORIGIN.fieldName()), GraphOrigin.class);
		JsonElement positionEle = jsonAsObject.get(BlockEventFields.POSITION.fieldName());
		// The ternary's null branch makes the result Integer, so a missing key gives null and
		// nothing is unboxed. For example, a position of 3 gives 3, and no key gives null.
		// getAsInt throws if the value cannot be read as an int.
		Integer position = (positionEle != null) ? positionEle.getAsInt() : null;
		// Only the fields parsed above reach the builder; no type is read from the message.
		return BlockEvent.newBuilder().setId(id).setAction(action).setSource(source).setTarget(target).setTime(time).setOrigin(origin).setPosition(position).build();
	}

}

/*
 * Gson adapter that writes an alias event as a flat JSON object and rebuilds it on read. The
 * shared event keys come from EventFields and pass through the context. Only the alias itself is
 * written inline, as its plain string. On read, the Alias model is rebuilt from that string plus
 * the parsed source, target and time, so those must be read before it.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.weibo.graph.model.Alias;
import com.weibo.graph.stream.events.Event.EventFields;
import com.weibo.graph.stream.events.local.GraphGenreEnum;
import com.weibo.graph.stream.events.local.GraphHappeningEnum;
import com.weibo.graph.stream.events.local.GraphOrigin;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.stream.events.local.SourceUser;
import com.weibo.graph.stream.events.local.TargetUser;
import com.weibo.graph.stream.events.local.UUIDLongEventId;
import com.weibo.graph.stream.events.unitevents.AliasEvent;
import com.weibo.graph.stream.events.unitevents.AliasEvent.AliasEventFields;

import java.lang.reflect.Type;

public class AliasEventMessageJsonDuplexinglizer implements JsonDuplexinglizer<AliasEvent> {

	@Override
	public Type duplexingFor() {
		return AliasEvent.class;
	}

	@Override
	public JsonElement serialize(AliasEvent src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		// Each nested value goes through the context, so the id, users, time and origin are shaped
		// by the adapters the context's Gson holds.
		json.add(EventFields.ID.fieldName(), context.serialize(src.id()));
		// Type and action are serialized against the named enum classes, which selects the
		// adapters for those classes. deserialize reads no type key back.
		json.add(EventFields.TYPE.fieldName(), context.serialize(src.type(), GraphGenreEnum.class));
		json.add(EventFields.ACTION.fieldName(), context.serialize(src.action(), GraphHappeningEnum.class));
		json.add(EventFields.SOURCE.fieldName(), context.serialize(src.source()));
		json.add(EventFields.TARGET.fieldName(), context.serialize(src.target()));
		json.add(EventFields.TIME.fieldName(), context.serialize(src.time()));
		json.add(EventFields.ORIGIN.fieldName(), context.serialize(src.origin()));
		// A null alias stores a JSON null under the alias key rather than leaving the key out.
		json.addProperty(AliasEventFields.ALIAS.fieldName(), (src.alias() != null) ? src.alias().alias() : null);
		return json;
	}

	@Override
	public AliasEvent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// getAsJsonObject throws IllegalStateException when the element is not a JSON object.
		JsonObject jsonAsObject = json.getAsJsonObject();
		// A missing key makes get return null, and the context then yields null for that field.
		UUIDLongEventId id = context.deserialize(jsonAsObject.get(EventFields.ID.fieldName()), UUIDLongEventId.class);
		GraphHappeningEnum action = context.deserialize(jsonAsObject.get(EventFields.ACTION.fieldName()), GraphHappeningEnum.class);
		SourceUser source = context.deserialize(jsonAsObject.get(EventFields.SOURCE.fieldName()), SourceUser.class);
		TargetUser target = context.deserialize(jsonAsObject.get(EventFields.TARGET.fieldName()), TargetUser.class);
		MillisecondsTime time = context.deserialize(jsonAsObject.get(EventFields.TIME.fieldName()), MillisecondsTime.class);
		GraphOrigin origin = context.deserialize(jsonAsObject.get(EventFields.ORIGIN.fieldName()), GraphOrigin.class);
		JsonElement aliasElement = jsonAsObject.get(AliasEventFields.ALIAS.fieldName());
		Alias alias = null;
		if (aliasElement != null) {
			// Rebuilding the alias calls methods on source, target and time. A message that
			// carries an alias but lacks any of those three throws NullPointerException here.
			alias = Alias.alias(source.object(), target.object(), aliasElement.getAsString(), time.timestamp());
		}
		return AliasEvent.newBuilder().setId(id).setAction(action).setSource(source).setTarget(target).setTime(time).setOrigin(origin).setAlias(alias).build();
	}

}

/*
 * Gson adapter for a circle used for unsettled following, written as an object holding only the
 * proprietor. No id key is ever written. CircleEventMessageJsonDuplexinglizer relies on that
 * absence to route such targets back to this adapter on read.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.weibo.graph.model.Circle.CircleFields;
import com.weibo.graph.model.CircleForUnsettledFollowing;

import java.lang.reflect.Type;

public class CircleForUnsettledFollowingMessageJsonDuplexinglizer implements JsonDuplexinglizer<CircleForUnsettledFollowing> {

	@Override
	public Type duplexingFor() {
		return CircleForUnsettledFollowing.class;
	}

	@Override
	public JsonElement serialize(CircleForUnsettledFollowing src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		json.addProperty(CircleFields.PROPRIETOR.fieldName(), src.proprietor());
		return json;
	}
	
	@Override
	public CircleForUnsettledFollowing deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject jsonAsObject = json.getAsJsonObject();
		JsonElement proprietorElement = jsonAsObject.get(CircleFields.PROPRIETOR.fieldName());
		if (proprietorElement != null) {
			// getAsLong throws if the proprietor value cannot be read as a long.
			return CircleForUnsettledFollowing.circle(proprietorElement.getAsLong());
		}
		// A message without a proprietor yields no circle at all, rather than one with a default
		// owner.
		return null;
	}
}

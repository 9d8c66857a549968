/*
 * Writes a GraphHappeningEnum as its descriptive name, a JSON string, and maps such a string back
 * to the constant.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.weibo.graph.stream.events.local.GraphHappeningEnum;

import java.lang.reflect.Type;

public class GraphHappeningEnumMessageJsonDuplexinglizer implements
		JsonDuplexinglizer<GraphHappeningEnum> {

	@Override
	public Type duplexingFor() {
		return GraphHappeningEnum.class;
	}

	@Override
	public JsonElement serialize(GraphHappeningEnum src, Type typeOfSrc,
			JsonSerializationContext context) {
		// The wire form is descriptiveName(), and deserialize reverses it with
		// valueOfDescriptiveName, so the two must stay in step for an action to survive the round
		// trip.
		JsonPrimitive json = new JsonPrimitive(src.descriptiveName());
		return json;
	}

	@Override
	public GraphHappeningEnum deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
		return GraphHappeningEnum
				.valueOfDescriptiveName(jsonPrimitive.getAsString());
	}

}

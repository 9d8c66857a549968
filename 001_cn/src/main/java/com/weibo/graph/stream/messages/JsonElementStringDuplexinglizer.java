/*
 * Turns a JSON tree into text and parses text back into a tree through one injected Gson instance.
 * Its tree side matches what EventJsonElementDuplexinglizer produces, so the two can be chained
 * between events and strings.
 */
package com.weibo.graph.stream.messages;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class JsonElementStringDuplexinglizer implements MessageSerializer<JsonElement, String>, MessageDeserializer<String, JsonElement> {

	private Gson gson;
	
	public JsonElementStringDuplexinglizer(Gson gson) {
		this.gson = checkNotNull(gson, "gson must not be null");
	}
	
	public String serialize(JsonElement jsonEvent) {
		return gson.toJson(checkNotNull(jsonEvent, "jsonEvent must not be null"));
	}
	
	public JsonElement deserialize(String message) {
		return gson.fromJson(message, JsonElement.class);
	}

}

/*
 * Converts events to and from Gson JSON trees through one injected Gson instance, so whatever
 * adapters that instance holds decide the tree's shape. Both methods throw NullPointerException
 * with a message for any null argument before Gson is called.
 */
package com.weibo.graph.stream.messages;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.weibo.graph.stream.events.Event;

import java.lang.reflect.Type;

public class EventJsonElementDuplexinglizer implements MessageSerializer<Event, JsonElement>, MessageDeserializer<JsonElement, Event> {

	private Gson gson;
	
	public EventJsonElementDuplexinglizer(Gson gson) {
		this.gson = checkNotNull(gson, "gson must not be null");
	}
	
	/**
	 * The type passed in, not the event's runtime class, selects the Gson adapter used.
	 */
	public JsonElement serialize(Event event, Type typeOfEvent) {
		return gson.toJsonTree(checkNotNull(event, "event must not be null"), checkNotNull(typeOfEvent, "typeOfEvent must not be null"));
	}

	public Event deserialize(JsonElement event, Type typeOfEvent) {
		return gson.fromJson(checkNotNull(event, "event must not be null"), checkNotNull(typeOfEvent, "typeOfEvent must not be null"));
	}

}

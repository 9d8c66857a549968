/*
 * Converts events to and from JSON text through one injected Gson instance, so whatever adapters
 * it holds decide the text. Every argument is null-checked first. The given type, not the event's
 * runtime class, picks the adapter in both directions.
 */
package com.weibo.graph.stream.messages;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.Gson;
import com.weibo.graph.stream.events.Event;

import java.lang.reflect.Type;

public class EventMessageDuplexinglizer implements MessageEventSerializer<Event>, MessageEventDeserializer<Event> {

	private Gson gson;
	
	public EventMessageDuplexinglizer(Gson gson) {
		this.gson = checkNotNull(gson, "gson must not be null");
	}
	
	@Override
	public String serialize(Event event, Type typeOfEvent) {
		return gson.toJson(checkNotNull(event, "event must not be null"), checkNotNull(typeOfEvent, "typeOfEvent must not be null"));
	}

	@Override
	public Event deserialize(String message, Type typeOfEvent) {
		return gson.fromJson(checkNotNull(message, "message must not be null"), checkNotNull(typeOfEvent, "typeOfEvent must not be null"));
	}

}

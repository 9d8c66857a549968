/*
 * Narrows the deserializer marker to parsing string messages into events.
 */
package com.weibo.graph.stream.messages;

import java.lang.reflect.Type;

public interface MessageEventDeserializer<Event> extends MessageDeserializer<String, Event> {

	Event deserialize(String message, Type typeOfEvent);
	
}

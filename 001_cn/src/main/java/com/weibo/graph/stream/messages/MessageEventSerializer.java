/*
 * Narrows the serializer marker to writing events as string messages.
 */
package com.weibo.graph.stream.messages;

import java.lang.reflect.Type;

public interface MessageEventSerializer<Event> extends MessageSerializer<Event, String> {

	String serialize(Event message, Type typeOfEvent);
	
}

/*
 * Ordered, named chain of handlers for one event type that can be read, searched and rearranged;
 * iterating it yields name and handler pairs in chain order.
 */
package com.weibo.graph.stream.handler;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public interface EventPipeline extends Iterable<Map.Entry<String, EventHandler>>{

    Type event();

    List<String> names();

    Map<String, EventHandler> toMap();

    EventHandler get(String name);

    EventHandler first();

    EventHandler last();

    EventHandlerContext context(String name);

    EventHandlerContext context(EventHandler handler);

    EventHandlerContext firstContext();

    EventHandlerContext lastContext();

    EventPipeline addFirst(String name, EventHandler handler);

    EventPipeline addLast(String name, EventHandler handler);

    EventPipeline addBefore(String baseName, String name, EventHandler handler);

    EventPipeline addAfter(String baseName, String name, EventHandler handler);

    /**
     * Removal by name returns the removed handler, while removal by handler returns the pipeline;
     * replace follows the same split.
     */
    EventHandler remove(String name);

    EventPipeline remove(EventHandler handler);

    EventHandler removeFirst();

    EventHandler removeLast();

    EventPipeline replace(EventHandler oldHandler, String newName, EventHandler newHandler);

    EventHandler replace(String oldName, String newName, EventHandler newHandler);
}

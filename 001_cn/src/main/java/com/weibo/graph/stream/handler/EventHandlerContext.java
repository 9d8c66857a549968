/*
 * A handler's view of its node in a pipeline: its name, its handler and whether it was removed,
 * plus the inbound fire methods narrowed to return this context so calls chain.
 */
package com.weibo.graph.stream.handler;

import com.weibo.graph.util.StateMap;

public interface EventHandlerContext extends StateMap, EventInboundInvoker {

    String name();

    EventHandler handler();

    boolean isRemoved();

    @Override
    EventHandlerContext fireEventRegistered();

    @Override
    EventHandlerContext fireEventUnregistered();

    @Override
    EventHandlerContext fireEventActive();

    @Override
    EventHandlerContext fireEventInactive();

    @Override
    EventHandlerContext fireExceptionCaught(Throwable cause);

    @Override
    EventHandlerContext fireEventTriggered(Object event);

}

/*
 * The operations that push an inbound event, an exception or any event object to the next handler.
 */
package com.weibo.graph.stream.handler;

public interface EventInboundInvoker {
    EventInboundInvoker fireEventRegistered();
    EventInboundInvoker fireEventUnregistered();
    EventInboundInvoker fireEventActive();
    EventInboundInvoker fireEventInactive();
    EventInboundInvoker fireExceptionCaught(Throwable cause);
    EventInboundInvoker fireEventTriggered(Object event);
}

/*
 * Callbacks for events moving from head toward tail; fire methods call them on the next inbound
 * handler in the chain.
 */
package com.weibo.graph.stream.handler;

public interface EventInboundHandler extends EventHandler {
    void eventRegistered(EventHandlerContext ctx) throws Exception;
    void eventUnregistered(EventHandlerContext ctx) throws Exception;
    void eventActive(EventHandlerContext ctx) throws Exception;
    void eventInactive(EventHandlerContext ctx) throws Exception;
    void eventTriggered(EventHandlerContext ctx, Object event) throws Exception;
}

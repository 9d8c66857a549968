/*
 * Holds small interfaces by which a handler reports whether it accepts a given inbound or outbound
 * message.
 */
package com.weibo.graph.stream.handler;

public final class EventHandlerUtil {

    public interface SingleOutBoundMessageHandler<T> {
        boolean acceptOutboundMessage(Object msg) throws Exception;
    }

    public interface SingleInboundMessageHandler<T> {
        boolean acceptInboundMessage(Object msg) throws Exception;
    }

}

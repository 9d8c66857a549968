/*
 * Marker for handlers that take no inbound events; fire methods skip them.
 */
package com.weibo.graph.stream.handler;

public interface EventOutboundHandler extends EventHandler {
}

/*
 * Base for outbound handlers that turn a message of type I, picked out by the inherited type
 * matcher, into bytes.
 */
package com.weibo.graph.stream.handler;

public abstract class EventMessageToByteEncoder<I> extends EventOutboundMessageHandlerAdapter<I>{

    protected EventMessageToByteEncoder(){}

    protected EventMessageToByteEncoder(Class<? extends I> outboundMessageType){
        super(outboundMessageType);
    }

    protected abstract byte[] encode(EventHandlerContext ctx, I msg) throws Exception;
}

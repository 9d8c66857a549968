/*
 * Like the byte encoder, but encode returns any object, for handlers that turn one message into
 * another.
 */
package com.weibo.graph.stream.handler;

public abstract class EventMessageToMessageEncoder<I> extends EventOutboundMessageHandlerAdapter<I>{

    protected EventMessageToMessageEncoder(){}

    protected EventMessageToMessageEncoder(Class<? extends I> outboundMessageType){
        super(outboundMessageType);
    }

    protected abstract Object encode(EventHandlerContext ctx, I msg) throws Exception;

}

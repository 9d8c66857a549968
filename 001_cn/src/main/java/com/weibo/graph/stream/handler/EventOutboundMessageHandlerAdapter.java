package com.weibo.graph.stream.handler;

import com.weibo.graph.util.TypeParameterMatcher;

/**
 * Implements the raw SingleOutBoundMessageHandler. Which messages are accepted is decided by
 * messageMatcher alone.
 */
public abstract class EventOutboundMessageHandlerAdapter<I> extends EventHandlerAdapter implements
        EventHandlerUtil.SingleOutBoundMessageHandler{

    private final TypeParameterMatcher messageMatcher;

    protected EventOutboundMessageHandlerAdapter(){
        // Resolves the matcher from type parameter "I" as bound by the subclass chain of this
        // object.
        messageMatcher = TypeParameterMatcher.find(this, EventOutboundMessageHandlerAdapter.class, "I");
    }

    protected EventOutboundMessageHandlerAdapter(Class<? extends I> outboundMessageType){
        messageMatcher = TypeParameterMatcher.get(outboundMessageType);
    }

    @Override
    public boolean acceptOutboundMessage(Object msg) throws Exception {
        // True when msg matches the matcher's type.
        return messageMatcher.match(msg);
    }
}

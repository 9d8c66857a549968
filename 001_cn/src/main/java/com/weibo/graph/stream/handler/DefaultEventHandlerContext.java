package com.weibo.graph.stream.handler;

import com.google.common.base.Preconditions;
import com.weibo.graph.util.DefaultStateMap;

import java.lang.reflect.Type;

public class DefaultEventHandlerContext extends DefaultStateMap implements EventHandlerContext{
    volatile DefaultEventHandlerContext next;
    volatile DefaultEventHandlerContext prev;

    private final Type event;

    private final DefaultEventPipeline pipeline;
    private final String name;

    private final EventHandler handler;

    private boolean removed;

    DefaultEventHandlerContext(DefaultEventPipeline pipeline, String name,
        DefaultEventPipeline.HeadHandler handler){
        this.event = pipeline.event;
        this.pipeline = pipeline;
        this.name = name;
        this.handler = handler;
    }

    DefaultEventHandlerContext(DefaultEventPipeline pipeline, String name, EventHandler handler){
        this.name = Preconditions.checkNotNull(name, "name must not be null");
        this.handler = Preconditions.checkNotNull(handler, "handler must not be null");
        this.event = pipeline.event;
        this.pipeline = pipeline;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public EventHandler handler() {
        return handler;
    }

    @Override
    public EventHandlerContext fireEventRegistered() {
        return null;
    }

    @Override
    public EventHandlerContext fireEventUnregistered() {
        return null;
    }

    @Override
    public EventHandlerContext fireEventActive() {
        return null;
    }

    @Override
    public EventHandlerContext fireEventInactive() {
        return null;
    }

    @Override
    public EventHandlerContext fireEventTriggered(Object event) {
        return null;
    }

    private void invokeExceptionCaught(final Throwable cause){
    }

    @Override
    public EventHandlerContext fireExceptionCaught(Throwable cause) {
        next.invokeExceptionCaught(Preconditions.checkNotNull(cause, "cause must not be null"));
        return this;
    }

    void setRemoved(){
        removed = true;
    }

    @Override
    public boolean isRemoved() {
        return removed;
    }



}

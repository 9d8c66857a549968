/*
 * Wraps one handler as a node of the pipeline's doubly linked list and moves inbound events
 * forward along it. Each fire method finds the next node after this one whose handler is an
 * EventInboundHandler, calls the matching callback with that node as context, and returns this
 * node. A Throwable from the callback goes to invokeExceptionCaught on the node that threw, which
 * logs a second failure rather than rethrowing it. The pipeline sets the links and the removed
 * flag.
 */
package com.weibo.graph.stream.handler;

import com.google.common.base.Preconditions;
import com.weibo.graph.util.DefaultStateMap;

import java.lang.reflect.Type;

public class DefaultEventHandlerContext extends DefaultStateMap implements EventHandlerContext{
    /**
     * Written by the pipeline under its lock; volatile lets fire methods walk the links without
     * that lock.
     */
    volatile DefaultEventHandlerContext next;
    volatile DefaultEventHandlerContext prev;

    private final Type event;

    private final DefaultEventPipeline pipeline;
    private final String name;

    private final EventHandler handler;

    private boolean removed;

    /**
     * Only for the head, whose handler the pipeline builds itself, so there are no null checks.
     */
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

    /**
     * The next context after this one whose handler is inbound; the tail's is the last.
     */
    private DefaultEventHandlerContext nextInbound(){
        DefaultEventHandlerContext ctx = next;
        // From the tail itself the result is null, and the fire methods then deliver the event to
        // no handler; from a linked node before it, the inbound TailHandler stops the walk at the
        // latest.
        while(ctx != null && !(ctx.handler instanceof EventInboundHandler)){
            ctx = ctx.next;
        }
        return ctx;
    }

    @Override
    public EventHandlerContext fireEventRegistered() {
        DefaultEventHandlerContext ctx = nextInbound();
        if(ctx != null){
            try{
                ((EventInboundHandler) ctx.handler).eventRegistered(ctx);
            }catch(Throwable t){
                ctx.invokeExceptionCaught(t);
            }
        }
        return this;
    }

    @Override
    public EventHandlerContext fireEventUnregistered() {
        DefaultEventHandlerContext ctx = nextInbound();
        if(ctx != null){
            try{
                ((EventInboundHandler) ctx.handler).eventUnregistered(ctx);
            }catch(Throwable t){
                ctx.invokeExceptionCaught(t);
            }
        }
        return this;
    }

    @Override
    public EventHandlerContext fireEventActive() {
        DefaultEventHandlerContext ctx = nextInbound();
        if(ctx != null){
            try{
                ((EventInboundHandler) ctx.handler).eventActive(ctx);
            }catch(Throwable t){
                ctx.invokeExceptionCaught(t);
            }
        }
        return this;
    }

    @Override
    public EventHandlerContext fireEventInactive() {
        DefaultEventHandlerContext ctx = nextInbound();
        if(ctx != null){
            try{
                ((EventInboundHandler) ctx.handler).eventInactive(ctx);
            }catch(Throwable t){
                ctx.invokeExceptionCaught(t);
            }
        }
        return this;
    }

    // An exception of the handler goes to that handler's exceptionCaught().
    @Override
    public EventHandlerContext fireEventTriggered(Object event) {
        DefaultEventHandlerContext ctx = nextInbound();
        if(ctx != null){
            try{
                ((EventInboundHandler) ctx.handler).eventTriggered(ctx, event);
            }catch(Throwable t){
                ctx.invokeExceptionCaught(t);
            }
        }
        return this;
    }

    private void invokeExceptionCaught(final Throwable cause){
        // A second failure is only logged with both causes, so a broken handler cannot throw out
        // of a fire method.
        try{
            handler.exceptionCaught(this, cause);
        }catch(Throwable t){
            DefaultEventPipeline.LOG.warn("An exception was thrown by " + handler.getClass().getName()
                    + ".exceptionCaught() while handling {}", cause, t);
        }
    }

    @Override
    public EventHandlerContext fireExceptionCaught(Throwable cause) {
        // Goes to the very next node whatever its handler type; a null cause fails with
        // NullPointerException before any handler runs.
        next.invokeExceptionCaught(Preconditions.checkNotNull(cause, "cause must not be null"));
        return this;
    }

    void setRemoved(){
        // The node keeps its next and prev, so a fire already running from it can still move on.
        removed = true;
    }

    @Override
    public boolean isRemoved() {
        return removed;
    }



}

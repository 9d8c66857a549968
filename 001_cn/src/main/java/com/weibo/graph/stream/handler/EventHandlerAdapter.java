/*
 * Base handler with empty callbacks plus the flag DefaultEventPipeline uses to refuse reuse of
 * handlers not marked Stateless.
 */
package com.weibo.graph.stream.handler;

public abstract class EventHandlerAdapter implements EventHandler{
    /**
     * Set by the pipeline on the first add.
     */
    boolean added;

    final boolean isStateless(){
        return getClass().isAnnotationPresent(Stateless.class);
    }

    @Override
    public void handlerAdded(EventHandlerContext ctx) throws Exception {
    }

    @Override
    public void handlerRemoved(EventHandlerContext ctx) throws Exception {
    }

    @Override
    public void exceptionCaught(EventHandlerContext ctx, Throwable cause) throws Exception {
    }
}

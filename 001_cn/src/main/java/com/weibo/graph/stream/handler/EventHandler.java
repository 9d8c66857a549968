/*
 * Declares the callbacks every pipeline handler receives when added, removed or given an
 * exception.
 */
package com.weibo.graph.stream.handler;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface EventHandler {

    void handlerAdded(EventHandlerContext ctx) throws Exception;

    void handlerRemoved(EventHandlerContext ctx) throws Exception;

    void exceptionCaught(EventHandlerContext ctx, Throwable cause) throws Exception;

    @Inherited
    @Documented
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Stateless {}
}

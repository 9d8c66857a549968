/*
 * Makes the current request's SerializationContext injectable through Context by fetching it from
 * RequestThreadLocal on each getInstance call, so the value depends on the thread serving the
 * request.
 */
package com.weibo.api.spi;

import com.sun.jersey.core.spi.component.ComponentContext;
import com.weibo.api.serialization.SerializationContext;
import com.weibo.api.servlet.RequestThreadLocal;

import javax.ws.rs.core.Context;

public class SerializationContextProvider extends ApiInjectProvider<SerializationContext> {
    public SerializationContextProvider() {
        super(SerializationContext.class);
    }

    @Override
    protected SerializationContext getInstance(ComponentContext ic, Context a) {
        return RequestThreadLocal.getSerializationContext();
    }
}

package com.weibo.api.client.balancer;

import com.weibo.api.client.balancer.impl.EndpointFactory;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Pool of endpoints made by an EndpointFactory: a borrowed endpoint is an idle one, or a new one
 * when none is idle; a returned endpoint becomes idle again, an invalidated one is destroyed.
 */
public class EndpointPool<R> {

    private final EndpointFactory<R> factory;

    private final LinkedBlockingQueue<Endpoint<R>> idle = new LinkedBlockingQueue<Endpoint<R>>();

    public EndpointPool(EndpointFactory<R> factory) {
        this.factory = factory;
    }

    /**
     * An idle endpoint is reused before a new one is made, and it is not passed to
     * validateEndpoint first; an exception from createEndpoint reaches the caller.
     */
    public Endpoint<R> borrowEndpoint() throws Exception {
        Endpoint<R> endpoint = idle.poll();
        return endpoint != null ? endpoint : factory.createEndpoint();
    }

    /**
     * A null is ignored; the idle queue has no bound, so every returned endpoint is kept.
     */
    public void returnEndpoint(Endpoint<R> endpoint) {
        if (endpoint != null) {
            idle.offer(endpoint);
        }
    }

    public void invalidateEndpoint(Endpoint<R> endpoint) {
        if (endpoint != null) {
            factory.destroyEndpoint(endpoint);
        }
    }
}

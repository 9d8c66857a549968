/*
 * Creates endpoints for the configured host name by resolving its addresses on every call and
 * picking one in turn through a shared counter, then handing the chosen ip to the subclass hook.
 * Destroy and validate pass straight to their hooks. A null from doCreateEndpoint becomes an
 * IllegalStateException, so createEndpoint either returns an endpoint or throws.
 */
package com.weibo.api.client.balancer.impl;

import com.weibo.api.client.balancer.Endpoint;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes endpoints for the addresses of the configured host name, taking the addresses in turn;
 * subclasses connect, close and check the client of one address.
 */
public abstract class EndpointFactory<R> {

    private final EndpointBalancerConfig config;

    private final AtomicInteger next = new AtomicInteger();

    public EndpointFactory(EndpointBalancerConfig config) {
        this.config = config;
    }

    public Endpoint<R> createEndpoint() throws Exception {
        InetAddress[] addresses = InetAddress.getAllByName(config.getHostname());
        // The mask clears the sign bit, so the index stays non-negative after the counter wraps
        // past Integer.MAX_VALUE. With 3 addresses, counts 0, 1, 2, 3 pick addresses 0, 1, 2, 0.
        // Because the name is resolved on each call, a changed address list is used from the next
        // endpoint on.
        String ip = addresses[(next.getAndIncrement() & Integer.MAX_VALUE) % addresses.length].getHostAddress();
        Endpoint<R> endpoint = doCreateEndpoint(ip, config);
        if (endpoint == null) {
            throw new IllegalStateException("can not create endpoint of " + ip + ":" + config.getPort());
        }
        return endpoint;
    }

    public Endpoint<R> destroyEndpoint(Endpoint<R> endpoint) {
        return doDestroyEndpoint(endpoint);
    }

    public boolean validateEndpoint(Endpoint<R> endpoint) {
        return doValidateEndpoint(endpoint);
    }

    public abstract Endpoint<R> doCreateEndpoint(String ip, EndpointBalancerConfig config) throws Exception;

    public abstract Endpoint<R> doDestroyEndpoint(Endpoint<R> endpoint);

    public abstract boolean doValidateEndpoint(Endpoint<R> endpoint);
}

/*
 * Receives a callback for each endpoint created and each one destroyed.
 */
package com.weibo.api.client.balancer;

public interface EndpointListener<R> {
    void onEndpointCreate(Endpoint<R> endpoint);

    void onEndpointDestroy(Endpoint<R> endpoint);
}

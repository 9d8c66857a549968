/*
 * Declares a manager initialized with an endpoint pool and config, which returns its balancer
 * config.
 */
package com.weibo.api.client.balancer;

import com.weibo.api.client.balancer.impl.EndpointBalancerConfig;

public interface EndpointManager<R> {
    void init(EndpointPool<R> pool, EndpointBalancerConfig config);

    EndpointBalancerConfig getConfig();
}

/*
 * Endpoint factory for queue clients in the client balancer. It hands the balancer config to the
 * parent and overrides the create, destroy and validate hooks.
 */
package com.weibo.weibus.queue.clientbalance;

import com.weibo.api.client.balancer.Endpoint;
import com.weibo.api.client.balancer.impl.EndpointBalancerConfig;
import com.weibo.api.client.balancer.impl.EndpointFactory;
import com.weibo.weibus.queue.client.QueueClient;

public class QueueEndpointFactory extends EndpointFactory<QueueClient> {
    public QueueEndpointFactory(EndpointBalancerConfig endpointBalancerConfig) {
        super(endpointBalancerConfig);
    }

    @Override
    public Endpoint<QueueClient> doCreateEndpoint(String ip, EndpointBalancerConfig endpointBalancerConfig) throws Exception {

        QueueConfig queueConfig = (QueueConfig) endpointBalancerConfig;

        return null;
    }

    @Override
    public Endpoint<QueueClient> doDestroyEndpoint(Endpoint<QueueClient> endpoint) {
        // Returns the endpoint unchanged; nothing is closed here.
        return endpoint;
    }

    @Override
    public boolean doValidateEndpoint(Endpoint<QueueClient> endpoint) {
        return false;
    }
}

package com.weibo.weibus.queue.clientbalance;

import com.weibo.api.client.balancer.impl.EndpointBalancerConfig;

/**
 * 按域名访问队列时，队列客户端池的配置：域名、端口等（见EndpointBalancerConfig）。
 */
public class QueueConfig extends EndpointBalancerConfig {
}

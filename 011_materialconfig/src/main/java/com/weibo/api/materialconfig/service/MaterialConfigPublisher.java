/*
 * Sends the refresh and get commands as messages on the shared Redis pub/sub channel, where
 * subscribers act on them; each public method only picks the message text and hands it to publish.
 */
package com.weibo.api.materialconfig.service;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

public class MaterialConfigPublisher {
    private static final Logger log = LoggerFactory.getLogger(MaterialConfigPublisher.class);

    @Resource
    private Jedis jedisPub;

    public void publishRefreshMaterialConfigs() {
        publish(MaterialPubSub.REFRESH);
    }

    public void publishGetMaterialConfigs() {
        publish(MaterialPubSub.GET);
    }

    /**
     * 发布消息至redis
     */
    private void publish(String message) {
        // Redis PUBLISH returns how many subscribers received the message; the count is only
        // logged, so zero receivers is not treated as a failure.
        long result = jedisPub.publish(MaterialPubSub.CHANNEL, message);
        log.info("publish, channel:{}, message:{}, result:{}", MaterialPubSub.CHANNEL, message, result);
    }
}

/*
 * Listens on the Redis channel named in MaterialPubSub and, for each message, has the in-memory
 * MaterialConfigShop either return or reload its configs. subscribe starts a dedicated thread
 * because a Jedis subscribe call blocks its thread and connection for as long as the subscription
 * lasts. Any exception ends that thread with only a warning, so listening stops until subscribe
 * runs again. onMessage is the only callback that acts; the others just log.
 */
package com.weibo.api.materialconfig.service;

import com.weibo.api.materialconfig.MaterialConfigShop;
import com.weibo.api.materialconfig.beans.MaterialConfig;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/**
 * 消息订阅组件
 * 订阅channel以监听更新内存shop的消息
 */
public class MaterialConfigSubscriber {
    private static final Logger log = LoggerFactory.getLogger(MaterialConfigSubscriber.class);

    /**
     * Kept apart from the publishing connection because a Redis connection in subscribe mode
     * accepts only subscription commands.
     */
    @Resource
    private Jedis jedisSub;
    @Resource
    private MaterialConfigShop materialConfigShop;

    /**
     * 建立订阅连接与监听
     */
    private void subscribe() {
        Thread subscribeThread = new Thread("SubscribeThread") {
            @Override
            public void run() {
                try {
                    subscribeChannel();
                } catch (Exception e) {
                    // Catching here keeps a lost connection from ending the thread with an
                    // uncaught exception; there is no retry afterwards.
                    log.warn("jedisSub.subscribe error", e);
                }
            }
        };
        subscribeThread.start();
        // Logged as soon as the thread starts, not when Redis confirms the subscription;
        // onSubscribe logs that confirmation.
        log.info("a thread subscribe done.");
    }

    private void subscribeChannel() {
        jedisSub.subscribe(new JedisPubSub() {
            // 取得订阅的消息后的处理
            public void onMessage(String channel, String message) {
                log.info("onMessage, channel:{}, message:{}", channel, message);
                List<MaterialConfig> materialConfigs;
                // A message must equal the GET or REFRESH text exactly; any other text leaves
                // materialConfigs null, and the message is only logged.
                switch (message) {
                    case MaterialPubSub.GET:
                        materialConfigs = materialConfigShop.getMaterialConfigs();
                        break;
                    case MaterialPubSub.REFRESH:
                        materialConfigs = materialConfigShop.refreshMaterialConfigs();
                        break;
                    default:
                        materialConfigs = null;
                }
                log.info("onMessage, channel:{}, message:{}, materialConfigs:{}", channel, message, materialConfigs);
            }

            // Only the single CHANNEL is subscribed, with no pattern, so the pattern callbacks
            // below just log.
            public void onPMessage(String pattern, String channel, String message) {
                log.info("onPMessage, channel:{}, message:{}", channel, message);
            }

            public void onSubscribe(String channel, int subscribedChannels) {
                log.info("onSubscribe, channel:{}, subscribedChannels:{}", channel, subscribedChannels);
            }

            public void onUnsubscribe(String channel, int subscribedChannels) {
                log.info("onUnsubscribe, channel:{}, subscribedChannels:{}", channel, subscribedChannels);
            }

            public void onPUnsubscribe(String pattern, int subscribedChannels) {
                log.info("onPUnsubscribe, pattern:{}, subscribedChannels:{}", pattern, subscribedChannels);
            }

            public void onPSubscribe(String pattern, int subscribedChannels) {
                log.info("onPSubscribe, pattern:{}, subscribedChannels:{}", pattern, subscribedChannels);
            }
            // 订阅channel
        }, MaterialPubSub.CHANNEL);

        // 这部分代码等于一直等着呢，但是实际上应该不执行这一句的
        log.info("after subscribe, pay attention to this");
    }
}

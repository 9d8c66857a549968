/*
 * Holds the names that publisher and subscriber must share: the channel and the two message texts.
 */
package com.weibo.api.materialconfig.service;

public interface MaterialPubSub {

    /**
     * 消息订阅发布的channel
     */
    String CHANNEL = "materialConfig";

    /**
     * 刷新内存shop的消息
     */
    String REFRESH = "refreshMaterialConfigs";

    /**
     * 获取内存shop配置的消息
     */
    String GET = "getMaterialConfigs";
}

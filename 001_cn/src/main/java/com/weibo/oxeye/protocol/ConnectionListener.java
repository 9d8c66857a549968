/*
 * Callback interface notified when the command connection comes up or drops.
 */
package com.weibo.oxeye.protocol;

/**
 * 连接状态的监听者
 */
public interface ConnectionListener {

    /**
     * 连接建立（含断开后重连成功）
     */
    void onConnected();

    void onDisconnected();
}

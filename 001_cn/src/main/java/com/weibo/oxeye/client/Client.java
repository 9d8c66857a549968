/*
 * Interface for a client bound to one service address, exposing a proxy for calls and a close
 * method.
 */
package com.weibo.oxeye.client;

import com.weibo.oxeye.ServiceAddress;

/**
 * 到一个服务地址的客户端
 */
public interface Client<T> {

    /**
     * @return 调用该地址上服务的代理
     */
    T getProxy();

    ServiceAddress getServiceAddress();

    void close();
}

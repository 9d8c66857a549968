package com.weibo.oxeye.client;

import com.weibo.oxeye.ServiceAddress;

/**
 * 创建到服务地址的连接
 */
public interface ConnectionCreator<T> {

    /**
     * @param timeout 毫秒
     */
    Connection<T> newConnectoin(ServiceAddress serviceAddr, int timeout);
}

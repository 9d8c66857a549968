/*
 * Interface for one connection to a service address, with a health flag and the client bound to
 * it.
 */
package com.weibo.oxeye.client;

/**
 * 到服务地址的一个连接，持有绑定在该连接上的服务客户端
 */
public interface Connection<T> {

    /**
     * 连接未打开时打开它
     */
    void ensureOpen();

    void close();

    boolean isHealthy();

    /**
     * 标记连接失败，之后isHealthy为false
     */
    void markField();

    T getClient();
}

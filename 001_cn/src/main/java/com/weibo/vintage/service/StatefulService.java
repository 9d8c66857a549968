/*
 * Lifecycle contract for services that must be started, with success reported, and later closed.
 */
package com.weibo.vintage.service;

/**
 * 需要启动和关闭的服务
 */
public interface StatefulService {

    /**
     * @return 启动是否成功
     */
    boolean start();

    void close();
}

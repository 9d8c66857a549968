/*
 * Commons Pool factory that makes, validates and destroys Connection objects, all for one fixed
 * address and timeout. The pool calls makeObject to add a connection, validateObject to decide
 * whether a connection may stay, and destroyObject to close one it drops.
 */
package com.weibo.oxeye.client;

import com.weibo.oxeye.ServiceAddress;

import org.apache.commons.pool.BasePoolableObjectFactory;

/**
 * 连接池的对象工厂：创建到一个服务地址的连接，以isHealthy校验，销毁时关闭
 */
public class ConnectionObjectFactory<T> extends BasePoolableObjectFactory {

    private final ConnectionCreator<T> creator;
    private final ServiceAddress address;
    private final int timeout;

    public ConnectionObjectFactory(ConnectionCreator<T> creator, ServiceAddress address, int timeout) {
        this.creator = creator;
        this.address = address;
        this.timeout = timeout;
    }

    @Override
    public Object makeObject() throws Exception {
        return creator.newConnectoin(address, timeout);
    }

    @Override
    public boolean validateObject(Object obj) {
        // The cast assumes the pool only holds objects from makeObject; anything else throws
        // ClassCastException.
        return ((Connection<?>) obj).isHealthy();
    }

    @Override
    public void destroyObject(Object obj) throws Exception {
        ((Connection<?>) obj).close();
    }
}

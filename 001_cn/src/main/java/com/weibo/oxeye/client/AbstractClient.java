package com.weibo.oxeye.client;

/**
 * Client的基类
 */
public abstract class AbstractClient<T> implements Client<T> {

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getServiceAddress() + "]";
    }
}

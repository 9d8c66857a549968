/*
 * Pairs a message payload of any type with an optional hash key used for routing; the one-argument
 * constructor leaves the key null. WeibusMessageWrapper.parser returns instances of this class.
 */
package com.weibo.weibus.model;

/**
 * 带hashKey扩展
 */
public class WeibusExtensionMessage {
    private Object data;
    private String hashKey;

    public WeibusExtensionMessage(Object data) {
        this.data = data;
        this.hashKey = null;
    }

    public WeibusExtensionMessage(Object data, String hashKey) {
        this.data = data;
        this.hashKey = hashKey;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getHashKey() {
        return hashKey;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

}

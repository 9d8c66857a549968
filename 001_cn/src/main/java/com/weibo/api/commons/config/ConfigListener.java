/*
 * Callback that receives a config key and its new typed value when that entry changes.
 */
package com.weibo.api.commons.config;

public interface ConfigListener<T> {
    public void onConfigChange(String key, T value);
}

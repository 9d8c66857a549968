/*
 * A namespaced configuration entry whose value lives in ValueChangeSupport, so setting a different
 * value notifies listeners with this entry as the source.
 */
package com.weibo.platform.commons.configservice;

import com.weibo.platform.commons.events.ValueChangeSupport;

/**
 * 配置项：命名空间内的一个key及其值。
 * <p>
 * 值变化时通知注册的ConfigDataListener，事件的source为本配置项。
 */
public class Config extends ValueChangeSupport<String> {

    private static final long serialVersionUID = 2914586932519618734L;

    /**
     * 所属命名空间
     */
    private final ConfigNamespace namespace;

    /**
     * 配置项名
     */
    private final String key;

    /**
     * @param namespace 所属命名空间
     * @param key       配置项名
     * @param value     配置项值
     */
    public Config(ConfigNamespace namespace, String key, String value) {
        super(value);
        this.namespace = namespace;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * 形如 /namespace/key=value
     */
    @Override
    public String toString() {
        // Builds the path from the namespace name and key through ConfigUtils, then appends the
        // current value; the namespace must be non-null here.
        return ConfigUtils.buildPath(namespace.getName(), key) + "=" + getValue();
    }
}

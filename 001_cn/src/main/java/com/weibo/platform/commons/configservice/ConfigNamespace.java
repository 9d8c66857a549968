/*
 * Holds one namespace's key-to-Config map in a ConcurrentHashMap, with its server path derived
 * from the name once at construction. setConfig either inserts a new Config or updates the one
 * already mapped through setValue, so the same Config object stays in the map across updates.
 * Equality and hashing use only the name, which lets sets of namespaces deduplicate by name.
 */
package com.weibo.platform.commons.configservice;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 命名空间对象
 *
 * 保存命名空间内的配置项集合信息。
 * 保证方法调用是并发安全的。
 */
public final class ConfigNamespace implements Serializable {

    private static final long serialVersionUID = -8108841172217285655L;

    /**
     * 命名空间
     */
    private final String name;

    /**
     * 配置项集合
     */
    private final ConcurrentMap<String, Config> configs;
    
    /**
     * namespace,path
     */
    private final String path;

    /**
     * 创建一个命名空间
     *
     * @param name 命名空间
     */
    public ConfigNamespace(String name) {
        super();
        this.name = name.intern();
        configs = new ConcurrentHashMap<String, Config>();
        // For the name "app" the path is "/app".
        this.path = ConfigUtils.buildPath(name);
    }

    /**
     * 获取命名空间名
     *
     * @return 命名空间名
     */
    public String getName() {
        return name;
    }
    
    public String getPath() {
        return this.path;
    }

    /**
     * 获取配置对象
     *
     * @param key 配置项名
     * @return 配置项
     */
    public Config getConfig(String key) {
        return configs.get(key);
    }

    /**
     * 设置配置项值。
     * <p/>
     * 只会调用一次 Config.setValue 方法，不会多次重入，最终保持多次方法调用后的数据一致。
     *
     * @param key   配置项名
     * @param value 配置项值
     * @return 配置项
     */
    public Config setConfig(String key, String value) {
        // A Config is built before it is known to be needed; if another thread already mapped the
        // key, putIfAbsent returns that one, this new one is discarded, and the existing one
        // receives the value.
        final Config config = new Config(this, key, value);
        Config cacheConfig = configs.putIfAbsent(key, config);
        if (cacheConfig == null) {
            cacheConfig = config;
        } else {
            cacheConfig.setValue(value);
        }
        return cacheConfig;
    }
    
    /**
     * 删除配置项
     * 
     * @param key 配置项名
     * @return 被删除的配置项
     */
    public Config removeConfig(String key) {
        return configs.remove(key);
    }
    
    /**
     * 返回所有配置项。
     * 
     * @return 所有配置项的拷贝。
     */
    public Set<Config> configs() {
        // A snapshot copy, so later puts and removes do not show in the returned set.
        return Collections.unmodifiableSet(new HashSet<Config>(this.configs.values()));
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (ConfigNamespace.class != obj.getClass()) {
            return false;
        }
        ConfigNamespace other = (ConfigNamespace) obj;
        // Two namespaces with the same name are equal even when their configs differ.
        if (name.equals(other.name)) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * 判断一个配置项的是否存在命名空间内。
     *
     * @param key   配置项名
     * @return 存在，则返回true；否则，返回false
     */
    public boolean existConfig(String key) {
        return configs.containsKey(key);
    }

    //get key set 
    public Set<String> keys() {
        // Unlike configs(), this is the map's live key view: it reflects later changes, and
        // removing a key through it removes the mapping.
        return this.configs.keySet();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(name);
        builder.append("[");
        
        for (Config config:configs.values()) {
            builder.append(config.toString());
            builder.append(",");
        }
        builder.append("]");
        return builder.toString();
    }

}

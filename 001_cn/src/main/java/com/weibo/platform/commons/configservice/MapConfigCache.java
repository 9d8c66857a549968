package com.weibo.platform.commons.configservice;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 配置数据的缓存，内部使用ConcurrentHashMap作为缓存数据结构。
 */
public class MapConfigCache implements ConfigCache {

    /**
     * 缓存数据。
     */
    private final ConcurrentMap<String,ConfigNamespace> cache = new ConcurrentHashMap<String,ConfigNamespace>();

    /**
     * 获取配置对象。
     *
     * @param namespace 命名空间
     * @param key   配置项名
     * @return 配置项
     * @see com.weibo.platform.commons.configservice.ConfigCache#get(String, String)
     */
    public Config get(String namespace, String key) {
        ConfigNamespace configNamespace = cache.get(namespace);
        if (configNamespace == null) {
            return null;
        }
        return configNamespace.getConfig(key);
    }

    /**
     * 设置配置项的值。
     *
     * 保证最终此namespace,key的值与set的value同步。
     *
     * @param namespace 命名空间
     * @param key   配置项名
     * @param value 配置项值
     * @return 配置项
     * @see com.weibo.platform.commons.configservice.ConfigCache#set(String, String, String)
     */
    public Config set(String namespace, String key, String value) {

        // A namespace is built on every call and dropped if one already exists, so concurrent sets
        // for a new namespace end up sharing one instance.
        final ConfigNamespace configNamespace = new ConfigNamespace(namespace);
        ConfigNamespace cacheConfigNamespace = cache.putIfAbsent(namespace, configNamespace);
        if (cacheConfigNamespace == null) {
            cacheConfigNamespace = configNamespace;
        }
        // The value is written through the namespace that is actually in the map, never through
        // the discarded candidate.
        final Config config = cacheConfigNamespace.setConfig(key, value);
        return config;
    }

    /**
     * 返回所有的命名空间。
     *
     * @return 所有的命名空间。
     * @see com.weibo.platform.commons.configservice.ConfigCache#namespaces()
     */
    public Set<ConfigNamespace> namespaces() {
        // A snapshot copy; namespaces added afterwards do not show up in the returned set.
        return Collections.unmodifiableSet(new HashSet<ConfigNamespace>(cache.values()));
    }

    /**
     * 获取一个命名空间。
     *
     * @param namespace 命名空间
     * @return 命名空间。
     * @see com.weibo.platform.commons.configservice.ConfigCache#getNamespace(String)
     */
    public ConfigNamespace getNamespace(String namespace) {
        return cache.get(namespace);
    }

    /**
     * 删除此namespace和key对应的配置数据。
     *
     * @param namespace namespace
     * @param key   配置项名
     * @return 被删除的配置项。
     * @see com.weibo.platform.commons.configservice.ConfigCache#remove(String, String)
     */
    public Config remove(String namespace, String key) {
        // Removing a key never removes its namespace, so a namespace can stay cached with no keys
        // and exist(namespace) stays true.
        final ConfigNamespace configNamespace = cache.get(namespace);
        if (configNamespace == null) {
            return null;
        }
        return configNamespace.removeConfig(key);
    }

    /**
     * 判断一个配置项是否存在缓存的。
     *
     * @param namespace 命名空间
     * @param key   配置项名
     * @return 存在，则返回true；否则，返回false
     * @see com.weibo.platform.commons.configservice.ConfigCache#exist(String, String)
     */
    public boolean exist(String namespace, String key) {
        final ConfigNamespace configNamespace = cache.get(namespace);
        if (configNamespace == null) {
            return false;
        }
        return configNamespace.existConfig(key);
    }

    /**
     * 判断一个命名空间是否存在缓存的。
     * @param namespace 命名空间
     * @return 存在，则返回true，否则返回false
     */
    public boolean exist(String namespace) {
        return this.cache.containsKey(namespace);
    }

    public void print(PrintWriter printWriter) {
        final Set<ConfigNamespace> configNamespaces = namespaces();
        for (ConfigNamespace configNamespace : configNamespaces) {
            // Keys are appended without a newline after each, so all keys of one namespace print
            // on one line.
            printWriter.append("/" + configNamespace.getName() + "\n");
            for (Config config : configNamespace.configs()) {
                printWriter.append(" /" + config.getKey());
            }
           
        }
        printWriter.flush();
    }
}

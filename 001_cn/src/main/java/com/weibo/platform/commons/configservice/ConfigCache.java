package com.weibo.platform.commons.configservice;

import java.io.PrintWriter;
import java.util.Set;

/**
 * 配置数据的缓存。
 */
public interface ConfigCache {

    /**
     * 获取配置项
     *
     * @param namespace 命名空间
     * @param key       配置项名
     * @return 配置项
     */
    Config get(String namespace, String key);

    /**
     * 设置配置项值。
     *
     * @param namespace 命名空间
     * @param key       配置项名
     * @param value     配置项值
     * @return 配置项
     */
    Config set(String namespace, String key, String value);

    /**
     * 返回所有的命名空间。
     *
     * @return 所有的命名空间。
     */
    Set<ConfigNamespace> namespaces();

    /**
     * 删除此namespace和key对应的配置数据。
     *
     * @param namespace namespace
     * @param key   配置项名
     * @return 被删除的配置项。
     */
    Config remove(String namespace, String key);

    /**
     * 获取一个命名空间。
     *
     * @param namespace 命名空间
     * @return 命名空间。
     */
    ConfigNamespace getNamespace(String namespace);

    /**
     * 判断一个配置项是否存在缓存的。
     *
     * @param namespace 命名空间
     * @param key   配置项名
     * @return 存在，则返回true；否则，返回false
     */
    boolean exist(String namespace, String key);

    /**
     * 判断一个命名空间是否存在缓存的。
     * @param namespace 命名空间
     * @return 存在，则返回true，否则返回false
     */
    boolean exist(String namespace);

    /**
     * Writes every namespace as "/name" on its own line, followed by its keys as " /key" with no
     * line breaks between keys, then flushes the writer.
     */
    void print(PrintWriter printWriter);

}

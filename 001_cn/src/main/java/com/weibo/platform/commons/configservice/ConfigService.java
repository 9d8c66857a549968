package com.weibo.platform.commons.configservice;

import java.util.Set;

/**
 * ConfigService接口
 *
 * 两级KV存储,每一个配置项有一个命名空间。
 */
public interface ConfigService {

    /**
     * 获取配置数据。
     *
     * @param namespace 命名空间
     * @param key 配置项key
     * @param valueChangeListener 配置值变化监听器。
     * @return 配置项数据。
     */
    String getData(String namespace, String key, ConfigDataListener valueChangeListener);

    /**
     * 获取配置数据。
     *
     * @param namespace 命名空间
     * @param key 配置项key
     * @return 配置项数据。
     */
    String getData(String namespace, String key);

    /**
     * 获取配置项的值。
     * <p>
     * 配置项的值存在返回命名空间+配置项名所指的值；
     * 如果命名空间+配置项名在配置服务上不存在则，存储namespace key，值为defaultValue的默认值，并返回defaultValue。
     *
     * @param namespace    命名空间
     * @param key          配置项key
     * @param defaultValue 存入命名空间+配置项的默认值
     * @return 配置项的值。
     */
    String getDataWithDefault(String namespace, String key, String defaultValue);

    /**
     * 返回某个命名空间下的所有key。
     *
     * @param namespace 命名空间
     * @return 所有key的集合。
     */
    Set<String> keys(String namespace);

    /**
     * 返回所有namespace。
     *
     * @return 所有namespace。
     */
    Set<ConfigNamespace> namespaces();

    /**
     * 判断一对namespace key是否存在。
     *
     * @param namespace 命名空间
     * @param key       配置项key
     * @return 存在，则返回true;否则，返回false。
     */
    boolean exist(String namespace, String key);

    /**
     * 设置配置数据。
     *
     * @param namespace 命名空间
     * @param key 配置项key
     * @param value 配置项值
     * @return 设置成功，则返回 true，否则返回false。
     */
    boolean setData(String namespace, String key, String value);


    /**
     * 监听配置值变化
     *
     * @param namespace 命名空间
     * @param key       配置项名
     * @param valueChangeListener 配置值变化监听器。
     * @return 设置成功，则返回 true，否则返回false。
     */
    boolean watch(String namespace, String key, ConfigDataListener valueChangeListener);

    /**
     * 删除数据。
     * 
     * @param namespace 命名空间
     * @param key 配置项key
     * @return 成功则返回true，失败则返回false。
     */
    boolean delete(String namespace, String key);

}

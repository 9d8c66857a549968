/*
 * Holds a VintageConfig and builds or parses the cache and snapshot keys for naming clusters and
 * config groups. The build methods are instance methods, while the static getters split a key back
 * into its ids.
 */
package com.weibo.vintage.utils;

import com.weibo.vintage.model.VintageConfig;

/**
 * 包装VintageConfig，并定义缓存/快照所用的key：
 * 命名服务集群为 /naming/{serviceId}/{clusterId}（clusterId可含“/”），配置分组为 /config/{groupId}
 */
public class VintageConfigWrapper {

    private static final String NAMING_PREFIX = "/naming/";
    private static final String CONFIG_PREFIX = "/config/";

    private final VintageConfig config;

    public VintageConfigWrapper(VintageConfig config) {
        this.config = config;
    }

    public VintageConfig getConfig() {
        return config;
    }

    public String getServiceId() {
        return config.getServiceId();
    }

    public String buildClusterKey(String serviceId, String clusterId) {
        return NAMING_PREFIX + serviceId + "/" + clusterId;
    }

    public String buildConfigKey(String groupId) {
        return CONFIG_PREFIX + groupId;
    }

    /**
     * /config/{groupId} 中的groupId
     */
    public static String getConfigKey(String key) {
        // The prefix is stripped by length without being checked, so a key shorter than the prefix
        // throws StringIndexOutOfBoundsException.
        return key.substring(CONFIG_PREFIX.length());
    }

    public static String getNamingServiceId(String key) {
        String rest = key.substring(NAMING_PREFIX.length());
        int index = rest.indexOf('/');
        // Only the first slash after the prefix separates the ids. For example, "/naming/svc/a/b"
        // leaves rest "svc/a/b" and serviceId "svc".
        return index < 0 ? rest : rest.substring(0, index);
    }

    public static String getNamingClusterId(String key) {
        String rest = key.substring(NAMING_PREFIX.length());
        int index = rest.indexOf('/');
        // The same key gives clusterId "a/b". With no slash, as in "/naming/svc", clusterId is the
        // empty string.
        return index < 0 ? "" : rest.substring(index + 1);
    }
}

package com.weibo.api.commons.monitor.strategy;

import java.util.Set;

public interface LocalCacheMonitor {
    /**
     * 获取高活跃用户ID
     *
     * @return
     */
    Set<String> getAllKeys();

    /**
     * 记录命中 uid
     *
     * @param key
     */
    void statistic(String key);

    /**
     * 记录命令集中的uid
     *
     * @param keys
     */
    void statistic(String... keys);

    /**
     * 判断是否是高活跃用户
     *
     * @param key
     * @return
     */
    boolean isHotKey(String key);

    /**
     * Records the key first and then checks it, so this call's own hit counts toward later
     * windows.
     */
    boolean isHotKeyAndStats(String key);
}

/*
 * Key/value store contract for naming or config data, with a sign per key, paging through
 * loop(cursor, count), and health checks through isAlive and tryRepair.
 */
package com.weibo.vintage.repository;

import java.util.Map;

/**
 * 按key（见VintageConfigWrapper）存取命名/配置数据的存储
 */
public interface DataRepository<T> {

    String getSign(String key);

    T get(String key);

    boolean set(String key, T value);

    boolean delete(String key);

    Map<String, T> loop(int cursor, int count);

    int size();

    RepositoryLocation getLocation();

    boolean isAlive();

    /**
     * 尝试修复当前存储
     */
    boolean tryRepair();
}

/*
 * Turns a server lookup into a read-only DataRepository. get calls the subclass's lookup and
 * stores in a volatile flag whether the last call succeeded, and isAlive reports that flag.
 * Subclasses supply lookup and sign. getSign goes through get, so a failing signature query also
 * marks the repository down. Writes, deletes, paging, size and repair do nothing and return false,
 * null or zero.
 */
package com.weibo.vintage.repository;

import java.util.Map;

/**
 * 服务器上的数据（只读）：get向服务器查找，失败时抛VintageException并记为不可用，下次成功时恢复
 */
abstract class HttpRemoteRepository<T> implements DataRepository<T> {

    private volatile boolean alive = true;

    /** 向服务器查找key的数据 */
    protected abstract T lookup(String key);

    /** 数据的签名 */
    protected abstract String sign(T value);

    @Override
    public T get(String key) {
        try {
            T value = lookup(key);
            alive = true;
            return value;
        } catch (RuntimeException e) {
            // The flag is set before the rethrow, so callers still receive the original exception.
            alive = false;
            throw e;
        }
    }

    @Override
    public String getSign(String key) {
        T value = get(key);
        return value == null ? null : sign(value);
    }

    @Override
    public boolean set(String key, T value) {
        return false;
    }

    @Override
    public boolean delete(String key) {
        return false;
    }

    @Override
    public Map<String, T> loop(int cursor, int count) {
        return null;
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public RepositoryLocation getLocation() {
        return RepositoryLocation.remote;
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    @Override
    public boolean tryRepair() {
        return false;
    }
}

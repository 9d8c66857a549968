package com.weibo.vintage.repository;

import com.weibo.vintage.model.StaticsConfigMap;
import com.weibo.vintage.service.StaticConfigService;
import com.weibo.vintage.utils.VintageConfigWrapper;

import java.util.Map;

/**
 * 配置服务服务器上的分组数据（只读）：get向服务器查找，失败时抛VintageException
 */
public class StaticsConfigHttpRemoteRepository implements DataRepository<StaticsConfigMap> {

    private final StaticConfigService configService;
    private volatile boolean alive = true;

    public StaticsConfigHttpRemoteRepository(StaticConfigService configService) {
        this.configService = configService;
    }

    @Override
    public StaticsConfigMap get(String key) {
        try {
            StaticsConfigMap config = configService.lookup(VintageConfigWrapper.getConfigKey(key));
            alive = true;
            return config;
        } catch (RuntimeException e) {
            alive = false;
            throw e;
        }
    }

    @Override
    public String getSign(String key) {
        StaticsConfigMap config = get(key);
        return config == null ? null : config.getSign();
    }

    @Override
    public boolean set(String key, StaticsConfigMap value) {
        return false;
    }

    @Override
    public boolean delete(String key) {
        return false;
    }

    @Override
    public Map<String, StaticsConfigMap> loop(int cursor, int count) {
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

    @Override
    public String toString() {
        return "config-http";
    }
}

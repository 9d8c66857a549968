package com.weibo.vintage.repository;

import com.weibo.vintage.model.NamingServiceCluster;
import com.weibo.vintage.service.NamingService;
import com.weibo.vintage.utils.VintageConfigWrapper;

import java.util.Map;

/**
 * 命名服务服务器上的集群数据（只读）：get向服务器查找，失败时抛VintageException
 */
public class NamingHttpRemoteRepository implements DataRepository<NamingServiceCluster> {

    private final NamingService namingService;
    private volatile boolean alive = true;

    public NamingHttpRemoteRepository(NamingService namingService) {
        this.namingService = namingService;
    }

    @Override
    public NamingServiceCluster get(String key) {
        try {
            NamingServiceCluster cluster = namingService.lookup(VintageConfigWrapper.getNamingServiceId(key),
                    VintageConfigWrapper.getNamingClusterId(key));
            alive = true;
            return cluster;
        } catch (RuntimeException e) {
            alive = false;
            throw e;
        }
    }

    @Override
    public String getSign(String key) {
        NamingServiceCluster cluster = get(key);
        return cluster == null ? null : cluster.getSign();
    }

    @Override
    public boolean set(String key, NamingServiceCluster value) {
        return false;
    }

    @Override
    public boolean delete(String key) {
        return false;
    }

    @Override
    public Map<String, NamingServiceCluster> loop(int cursor, int count) {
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
        return "naming-http";
    }
}

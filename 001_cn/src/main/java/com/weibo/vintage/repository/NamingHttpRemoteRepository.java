/*
 * Naming-service form of the remote repository. VintageConfigWrapper splits a key of the form
 * /naming/{serviceId}/{clusterId} into its two ids, which go to NamingService.lookup, and the
 * cluster's own sign serves as the signature.
 */
package com.weibo.vintage.repository;

import com.weibo.vintage.model.NamingServiceCluster;
import com.weibo.vintage.service.NamingService;
import com.weibo.vintage.utils.VintageConfigWrapper;

/**
 * 命名服务服务器上的集群数据（只读）：get向服务器查找，失败时抛VintageException
 */
public class NamingHttpRemoteRepository extends HttpRemoteRepository<NamingServiceCluster> {

    private final NamingService namingService;

    public NamingHttpRemoteRepository(NamingService namingService) {
        this.namingService = namingService;
    }

    @Override
    protected NamingServiceCluster lookup(String key) {
        return namingService.lookup(VintageConfigWrapper.getNamingServiceId(key),
                VintageConfigWrapper.getNamingClusterId(key));
    }

    @Override
    protected String sign(NamingServiceCluster cluster) {
        // getSign calls this only for non-null clusters.
        return cluster.getSign();
    }

    @Override
    public String toString() {
        return "naming-http";
    }
}

/*
 * Config-service form of the remote repository. The group id is cut from a /config/{groupId} key
 * and passed to StaticConfigService.lookup, and the returned map's own sign serves as the
 * signature.
 */
package com.weibo.vintage.repository;

import com.weibo.vintage.model.StaticsConfigMap;
import com.weibo.vintage.service.StaticConfigService;
import com.weibo.vintage.utils.VintageConfigWrapper;

/**
 * 配置服务服务器上的分组数据（只读）：get向服务器查找，失败时抛VintageException
 */
public class StaticsConfigHttpRemoteRepository extends HttpRemoteRepository<StaticsConfigMap> {

    private final StaticConfigService configService;

    public StaticsConfigHttpRemoteRepository(StaticConfigService configService) {
        this.configService = configService;
    }

    @Override
    protected StaticsConfigMap lookup(String key) {
        // getConfigKey strips the prefix by its length without checking that the key starts with
        // it.
        return configService.lookup(VintageConfigWrapper.getConfigKey(key));
    }

    @Override
    protected String sign(StaticsConfigMap config) {
        return config.getSign();
    }

    @Override
    public String toString() {
        return "config-http";
    }
}

/*
 * Keeps the settings shared by queue clients and builds or tears down one cache client for each
 * ip:port. The settings are a memcached-style config template, a config manager that maps host
 * names to IP sets, a startup-failure switch and a shutdown pause. Subclasses fill these through
 * the setters before starting, then call createClient for each resolved address and destroyClient
 * when an address goes away.
 */
package com.weibo.api.commons.mcq;

import cn.galvevio.api.commons.cache.driver.VikaCacheClient;
import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.commons.config.ConfigManager;
import com.weibo.api.commons.memcached.MemcachedConfig;

import java.util.Set;

public abstract class AbstractMcqClient {
    protected MemcachedConfig memcacheqConfig;
    protected ConfigManager<Set<String>> configManager;
    /**
     * Read by McqProcessClient's tasks at startup: when true, a host that resolves to no IPs fails
     * startup instead of being skipped.
     */
    protected boolean initThrowException = true;
    /**
     * Each reading thread sleeps this long after its loop ends, before it destroys its client.
     */
    protected int elegantCloseInterval = 1000; // 优雅停机等待时间（毫秒）

    protected VikaCacheClient createClient(String ip, int port, MemcachedConfig memcachedConfig) {
        VikaCacheClient vikaCacheClient = new VikaCacheClient();
        vikaCacheClient.setServerPort(ip + ":" + port);
        vikaCacheClient.setCompressEnable(memcachedConfig.isCompressEnable());
        vikaCacheClient.setCompressThreshold(memcachedConfig.getCompressThreshold());
        vikaCacheClient.setConsistentHashEnable(memcachedConfig.isConsistentHashEnable());
        vikaCacheClient.setEnableSwitcher(memcachedConfig.isEnableSwitcher());
        vikaCacheClient.setFailover(memcachedConfig.isFailover());
        vikaCacheClient.setMaxBusyTime(memcachedConfig.getMaxBusyTime());
        vikaCacheClient.setMaxSpareConnections(memcachedConfig.getMaxSpareConnections());
        vikaCacheClient.setMinSpareConnections(memcachedConfig.getMinSpareConnections());
        vikaCacheClient.setPrimitiveAsString(memcachedConfig.isPrimitiveAsString());
        vikaCacheClient.setSocketConnectTimeOut(memcachedConfig.getSocketConnectTimeOut());
        vikaCacheClient.setSocketTimeOut(memcachedConfig.getSocketTimeOut());
        vikaCacheClient.init();
        return vikaCacheClient;
    }

    /**
     * Accepts a null client and does nothing. A failure in destroy is logged with the host and
     * server port and then swallowed, so a caller closing several clients carries on.
     */
    protected void destroyClient(VikaCacheClient client, String host) {
        if (client != null) {
            try {
                client.destroy();
            } catch (Exception e) {
                ApiLogger.error(
                        "McqClient destroy client error, host={" + host + "},serverPort={" + client.getServerPort() + "}", e);
            }
        }
    }

    public void setInitThrowException(boolean initThrowException) {
        this.initThrowException = initThrowException;
    }

    public void setConfigManager(ConfigManager<Set<String>> configManager) {
        this.configManager = configManager;
    }

    public void setElegantCloseInterval(int elegantCloseInterval) {
        this.elegantCloseInterval = elegantCloseInterval;
    }

    public void setMemcacheqConfig(MemcachedConfig config) {
        this.memcacheqConfig = config;
    }
}

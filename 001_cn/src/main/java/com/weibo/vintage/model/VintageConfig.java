/*
 * Mutable settings bean holding the server address, the default service id, the snapshot directory
 * and timing values. Defaults are 5 seconds for the heartbeat, 3 seconds for each timeout and 60
 * seconds for each dump interval. clone gives an independent copy, since every field is a String
 * or an int.
 */
package com.weibo.vintage.model;

/**
 * 命名/配置服务client的配置。时间单位均为毫秒。
 */
public class VintageConfig implements Cloneable {

    /** 服务器地址，如 http://host:port/naming/service 或 http://host:port/1/config/service */
    private String pullServerAddress;
    /** 命名服务client不指定服务标识符时所用的服务标识符 */
    private String serviceId;
    /** 本地快照目录 */
    private String snapshotDir;
    /** 心跳（节点保活、拉取订阅变更）间隔 */
    private int heartbeatInterval = 5000;
    /**
     * Milliseconds; default 3 seconds.
     */
    private int connectionTimeout = 3000;
    /**
     * Milliseconds; default 3 seconds.
     */
    private int socketTimeout = 3000;
    /** 缓存写入本地快照的间隔 */
    private int namingDumpInterval = 60000;
    /**
     * Milliseconds; default 60 seconds, set separately from namingDumpInterval.
     */
    private int staticsConfigDumpInterval = 60000;

    @Override
    public VintageConfig clone() {
        // The class implements Cloneable, so super.clone cannot throw here; the catch only
        // satisfies the checked exception.
        try {
            return (VintageConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getPullServerAddress() {
        return pullServerAddress;
    }

    public void setPullServerAddress(String pullServerAddress) {
        this.pullServerAddress = pullServerAddress;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getSnapshotDir() {
        return snapshotDir;
    }

    public void setSnapshotDir(String snapshotDir) {
        this.snapshotDir = snapshotDir;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public void setHeartbeatInterval(int heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getNamingDumpInterval() {
        return namingDumpInterval;
    }

    public void setNamingDumpInterval(int namingDumpInterval) {
        this.namingDumpInterval = namingDumpInterval;
    }

    public int getStaticsConfigDumpInterval() {
        return staticsConfigDumpInterval;
    }

    public void setStaticsConfigDumpInterval(int staticsConfigDumpInterval) {
        this.staticsConfigDumpInterval = staticsConfigDumpInterval;
    }

    @Override
    public String toString() {
        // The two dump intervals are left out of this text.
        return new StringBuilder(128).append("{pullServerAddress=").append(pullServerAddress).append(", serviceId=")
                .append(serviceId).append(", snapshotDir=").append(snapshotDir).append(", heartbeatInterval=")
                .append(heartbeatInterval).append(", connectionTimeout=").append(connectionTimeout)
                .append(", socketTimeout=").append(socketTimeout).append("}").toString();
    }
}

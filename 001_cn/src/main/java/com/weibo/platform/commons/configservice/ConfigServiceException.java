/*
 * Unchecked wrapper for the two checked exceptions of ZooKeeper calls, so callers need not declare
 * KeeperException or InterruptedException.
 */
package com.weibo.platform.commons.configservice;

import org.apache.zookeeper.KeeperException;

/**
 * 配置服务操作失败，包装ZooKeeper的异常。
 */
public class ConfigServiceException extends RuntimeException {

    private static final long serialVersionUID = -3318370212935146270L;

    public ConfigServiceException(KeeperException cause) {
        super(cause);
    }

    public ConfigServiceException(InterruptedException cause) {
        super(cause);
    }
}

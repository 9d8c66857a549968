/*
 * Contract for the naming client: register and unregister nodes in a service cluster, fetch a
 * whole cluster, and subscribe listeners to its node changes. It extends StatefulService, so
 * implementations are started and closed through start and close. Every declared operation except
 * setNodeExciseStrategy may throw VintageException. The excise strategy set here is separate from
 * lookup, which returns nodes without that filtering.
 */
package com.weibo.vintage.service;

import com.weibo.vintage.exception.VintageException;
import com.weibo.vintage.failover.NodeExciseStrategy;
import com.weibo.vintage.listener.NamingServiceChangeListener;
import com.weibo.vintage.model.NamingServiceCluster;
import com.weibo.vintage.model.NamingServiceNode;

/**
 * 命名服务：节点的注册、查找与订阅
 */
public interface NamingService extends StatefulService {

    boolean register(String serviceId, String clusterId, NamingServiceNode node) throws VintageException;

    boolean unregister(String serviceId, String clusterId, NamingServiceNode node) throws VintageException;

    /**
     * 向服务器查找集群的全部节点（未经剔除策略处理）及签名
     */
    NamingServiceCluster lookup(String serviceId, String clusterId) throws VintageException;

    boolean subscribeNodeChanges(String serviceId, String clusterId, NamingServiceChangeListener listener)
            throws VintageException;

    boolean unsubscribeNodeChanges(String serviceId, String clusterId, NamingServiceChangeListener listener)
            throws VintageException;

    boolean unsubscribeAllNodeChanges(String serviceId, String clusterId) throws VintageException;

    boolean unsubscribeAllNodeChanges() throws VintageException;

    void setNodeExciseStrategy(NodeExciseStrategy nodeExciseStrategy);
}

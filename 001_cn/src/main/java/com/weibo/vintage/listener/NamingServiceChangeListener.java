package com.weibo.vintage.listener;

import com.weibo.vintage.model.NamingServiceNode;
import com.weibo.vintage.model.NotifyAction;

import java.util.Set;
import java.util.concurrent.Executor;

/**
 * 命名服务集群节点变更的监听者。
 */
public interface NamingServiceChangeListener {

    /**
     * 集群节点有变更（或首次订阅）时回调，nodes为按剔除策略处理后的全部节点
     */
    void handleNodeChange(String serviceId, String clusterId, Set<NamingServiceNode> nodes, NotifyAction notifyAction)
            throws Exception;

    /**
     * 执行回调的线程池；返回null时在client的心跳线程里回调
     */
    Executor getExecutor();
}

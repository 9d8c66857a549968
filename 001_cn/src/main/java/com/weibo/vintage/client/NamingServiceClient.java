/*
 * Client for a naming service that registers, unregisters, looks up and subscribes to service
 * nodes, keyed by a service id and a cluster id. Register, unregister and subscription calls go
 * straight to the HTTP proxy. Lookups read from a DataRepositoryFactory cache, which reaches the
 * server through a remote repository wrapping that same proxy. The proxy and the factory are
 * handed the same clusterSignMap instance. start() starts the proxy and then the periodic cache
 * dump, and close() stops them in the same order.
 */
package com.weibo.vintage.client;

import com.weibo.vintage.exception.ExcepFactor;
import com.weibo.vintage.exception.VintageException;
import com.weibo.vintage.failover.NodeExciseStrategy;
import com.weibo.vintage.listener.NamingServiceChangeListener;
import com.weibo.vintage.model.NamingServiceCluster;
import com.weibo.vintage.model.NamingServiceNode;
import com.weibo.vintage.model.NotifyAction;
import com.weibo.vintage.model.VintageConfig;
import com.weibo.vintage.proxy.NamingServerProxy;
import com.weibo.vintage.repository.DataRepositoryFactory;
import com.weibo.vintage.repository.NamingHttpRemoteRepository;
import com.weibo.vintage.service.NamingService;
import com.weibo.vintage.service.StatefulService;
import com.weibo.vintage.utils.VintageConfigWrapper;
import com.weibo.vintage.utils.VintageLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.apache.commons.lang.StringUtils;

/**
 * 类说明：命名服务client入口类
 */
public class NamingServiceClient implements StatefulService {

    // 搜索故障剔除策略
    private NodeExciseStrategy nodeExciseStrategy;

    // 工厂类负责管理DataSnapshotPersister
    private DataRepositoryFactory<NamingServiceCluster> dataRepositoryFactory;
    // 针对http的naming服务client
    private NamingService httpNamingService;
    // 存储clusterKey的sign,工厂类DataRepositoryFactory会对这个变量使用
    private final ConcurrentHashMap<String, String> clusterSignMap = new ConcurrentHashMap<String, String>();

    // 已经查询过的集群列表
    private List<String> lookupedClusterList = new ArrayList<String>();

    /**
     * Supplies the default service id, builds cluster keys and gives the naming dump interval; the
     * factory is also handed this wrapper at construction.
     */
    private VintageConfigWrapper configWrapper;

    public NamingServiceClient(VintageConfig config) {
        // No initializer sets this field and nothing has run before this point, so the dynamic
        // strategy is always the starting strategy; setNodeExciseStrategy can replace it later.
        if (nodeExciseStrategy == null) {
            nodeExciseStrategy = new NodeExciseStrategy.Dynamic();
        }

        // This check runs before the proxy or factory is built, so a null config fails fast with
        // nothing half-created.
        if (config == null) {
            throw new NullPointerException("vintage config is null.please initialize it.");
        }
        // A blank snapshot directory is replaced with the naming default, and this writes into the
        // caller's config object itself.
        if (StringUtils.isBlank(config.getSnapshotDir())) {
            config.setSnapshotDir(VintageConstants.NAMING_SNAPSHOT_DIR_PATH);
        }
        this.configWrapper = new VintageConfigWrapper(config);

        // The proxy is built first because the factory's remote repository wraps it; both receive
        // the same clusterSignMap reference, so a sign stored by one is visible to the other.
        httpNamingService = new NamingServerProxy(config, nodeExciseStrategy, clusterSignMap);
        dataRepositoryFactory = new DataRepositoryFactory<NamingServiceCluster>(
                new NamingHttpRemoteRepository(httpNamingService), configWrapper, clusterSignMap);

        VintageLogger.info(new StringBuilder(128).append("nodeExciseStrategy is ").append(nodeExciseStrategy)
                .append("VintageConfig is ").append(config));

    }

    /**
     * 客户端初始化：实现StatefulService接口 异常发生返回false，不影响main逻辑
     */
    public boolean start() {
        // The result is the proxy's own start result; the dump is started even when that result is
        // false. An exception from either step is logged and turned into false rather than thrown.
        boolean isSuccess = false;
        try {
            isSuccess = httpNamingService.start();
            dataRepositoryFactory.startCacheDumpSnapshot(//
                    configWrapper.getConfig().getNamingDumpInterval());
        } catch (Exception e) {
            VintageLogger.error("naming service client start http naming service failed, ", e);
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 客户端销毁
     */
    public void close() {
        // Both steps share one try block, so if closing the proxy throws, the snapshot dump is not
        // stopped.
        try {
            httpNamingService.close();
            dataRepositoryFactory.stopCacheDumpSnapshot();
        } catch (Exception e) {
            VintageLogger.error("naming service client close http naming service failed,", e);
        }
    }

    /**
     * Overloads chain from here: the node alone goes to the "default" cluster, then the configured
     * service id is filled in, and only the three-argument form calls the proxy.
     */
    public boolean register(NamingServiceNode node) throws VintageException {
        return this.register(VintageConstants.DEFAULT_GROUP_ID, node);
    }

    public boolean register(String clusterId, NamingServiceNode node) throws VintageException {
        return this.register(configWrapper.getServiceId(), clusterId, node);
    }

    public boolean register(String serviceId, String clusterId, NamingServiceNode node) throws VintageException {
        return httpNamingService.register(serviceId, clusterId, node);
    }

    /**
     * Same defaulting chain as register: "default" cluster, then the configured service id.
     */
    public boolean unregister(NamingServiceNode node) throws VintageException {
        return this.unregister(VintageConstants.DEFAULT_GROUP_ID, node);
    }

    public boolean unregister(String clusterId, NamingServiceNode node) throws VintageException {
        return this.unregister(configWrapper.getServiceId(), clusterId, node);
    }

    public boolean unregister(String serviceId, String clusterId, NamingServiceNode node) throws VintageException {
        return httpNamingService.unregister(serviceId, clusterId, node);
    }

    public Set<NamingServiceNode> lookup() throws VintageException {
        return this.lookup(VintageConstants.DEFAULT_GROUP_ID);
    }

    public Set<NamingServiceNode> lookup(String clusterId) throws VintageException {
        return this.lookup(configWrapper.getServiceId(), clusterId);
    }

    public Set<NamingServiceNode> lookup(String serviceId, String clusterId) throws VintageException {
        // Blank ids are rejected with the parameter name, a message and the given value, before
        // any cache or server access.
        if (StringUtils.isBlank(serviceId)) {
            throw new VintageException(ExcepFactor.E_PARAM_INVALID_ERROR, new Object[]{
                    VintageConstants.PARAM_SERVICE, "查找服务时,服务标识符不能为空", serviceId});
        }
        if (StringUtils.isBlank(clusterId)) {
            throw new VintageException(ExcepFactor.E_PARAM_INVALID_ERROR, new Object[]{
                    VintageConstants.PARAM_CLUSTER, "查找服务时,集群标识符不能为空", clusterId});
        }

        // One key identifies the cluster both in the factory cache and in lookupedClusterList.
        final String clusterKey = configWrapper.buildClusterKey(serviceId, clusterId);
        // The cluster is read before any subscription is made, so the nodes this call returns come
        // from this read and not from the first change notification.
        NamingServiceCluster cluster = dataRepositoryFactory.get(clusterKey);
        // 第一次lookup调用，先进行订阅该集群，后续该集群变更通过订阅机制返回更新，不在主动lookup
        if (!lookupedClusterList.contains(clusterKey)) {
            synchronized (lookupedClusterList) {
                if (!lookupedClusterList.contains(clusterKey)) {
                    // The key is recorded only after a successful subscription, so a failed
                    // subscription is retried on later lookups.
                    boolean subscribed = this.subscribeNodeChanges(serviceId, clusterId, new NamingServiceChangeListener() {

                        @Override
                        public void handleNodeChange(String serviceId, String clusterId, Set<NamingServiceNode> nodes,
                                                     NotifyAction notifyAction) throws Exception {
                            // Each notification replaces the cached cluster under the same key, so
                            // later lookups see the pushed node set without asking the server.
                            dataRepositoryFactory.setCache(clusterKey,//
                                    new NamingServiceCluster(serviceId, clusterId, nodes), false);
                            VintageLogger.debug("handle subscribe node change. clusterKey:" + clusterKey);

                        }

                        @Override
                        public Executor getExecutor() {
                            return null;
                        }
                    });
                    if (subscribed) {
                        lookupedClusterList.add(clusterKey);
                    }
                }

            }
        }

        // The excise strategy processes the cached cluster before it is returned, so the node set
        // a caller gets depends on the strategy currently in place.
        return nodeExciseStrategy.process(cluster);
    }

    public boolean subscribeNodeChanges(String clusterId, NamingServiceChangeListener listener) throws VintageException {
        return this.subscribeNodeChanges(configWrapper.getServiceId(), clusterId, listener);
    }

    public boolean subscribeNodeChanges(String serviceId, String clusterId, NamingServiceChangeListener listener)
            throws VintageException {
        return httpNamingService.subscribeNodeChanges(serviceId, clusterId, listener);
    }

    public boolean unsubscribeNodeChanges(String clusterId, NamingServiceChangeListener listener)
            throws VintageException {
        return this.unsubscribeNodeChanges(configWrapper.getServiceId(), clusterId, listener);
    }

    public boolean unsubscribeNodeChanges(String serviceId, String clusterId, NamingServiceChangeListener listener)
            throws VintageException {
        return httpNamingService.unsubscribeNodeChanges(serviceId, clusterId, listener);
    }

    public boolean unsubscribeAllNodeChanges(String clusterId) throws VintageException {
        return this.unsubscribeAllNodeChanges(configWrapper.getServiceId(), clusterId);
    }

    public boolean unsubscribeAllNodeChanges(String serviceId, String clusterId) throws VintageException {
        return httpNamingService.unsubscribeAllNodeChanges(serviceId, clusterId);
    }

    public boolean unsubscribeAllNodeChanges() throws VintageException {
        return httpNamingService.unsubscribeAllNodeChanges();
    }

    /**
     * The new strategy is also passed to the proxy so that lookups and the proxy use the same
     * strategy.
     */
    public void setNodeExciseStrategy(NodeExciseStrategy nodeExciseStrategy) {
        this.nodeExciseStrategy = nodeExciseStrategy;
        if (httpNamingService != null) {
            httpNamingService.setNodeExciseStrategy(nodeExciseStrategy);
        }
    }

    /**
     * Constants used only here: the default cluster id, the default naming snapshot directory, and
     * the parameter names put into lookup validation errors.
     */
    private interface VintageConstants {

        String DEFAULT_GROUP_ID = "default";// 该常量只被本类使用，故定义在这
        String NAMING_SNAPSHOT_DIR_PATH = "/data1/openapi-config/naming";
        String PARAM_SERVICE = "service";
        String PARAM_CLUSTER = "cluster";
    }

    public NodeExciseStrategy getNodeExciseStrategy() {
        return nodeExciseStrategy;
    }

    public VintageConfigWrapper getConfigWrapper() {
        return configWrapper;
    }

    /**
     * Only this field is replaced; the proxy and the factory built in the constructor are not
     * rebuilt.
     */
    public void setConfigWrapper(VintageConfigWrapper configWrapper) {
        this.configWrapper = configWrapper;
    }

}

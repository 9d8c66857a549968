/*
 * Naming-service client that registers nodes over HTTP, keeps them alive, and turns periodic
 * lookups into change notifications. register() records each node in registered, so every
 * heartbeat re-sends a keep-alive for it; unregister() drops the record. Subscriptions are keyed
 * by the cluster key from VintageConfigWrapper and hold one entry per listener. Each heartbeat,
 * and a one-off task queued on the heartbeat thread when a listener subscribes, looks up the
 * cluster and filters it through the current excise strategy. It then dispatches to every listener
 * whose last seen sign differs; lookup() also writes the returned sign into the caller-supplied
 * clusterSignMap.
 */
package com.weibo.vintage.proxy;

import com.weibo.vintage.exception.ExcepFactor;
import com.weibo.vintage.exception.VintageException;
import com.weibo.vintage.failover.NodeExciseStrategy;
import com.weibo.vintage.listener.NamingServiceChangeListener;
import com.weibo.vintage.model.NamingServiceCluster;
import com.weibo.vintage.model.NamingServiceNode;
import com.weibo.vintage.model.NodeStatus;
import com.weibo.vintage.model.NotifyAction;
import com.weibo.vintage.model.VintageConfig;
import com.weibo.vintage.service.NamingService;
import com.weibo.vintage.utils.VintageConfigWrapper;
import com.weibo.vintage.utils.VintageLogger;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonNode;

/**
 * 命名服务的HTTP proxy。
 * 请求（pullServerAddress如 http://host:port/naming/service）：
 * POST action=register|unregister|heartbeat, service, cluster, host, port[, status, ext]；
 * GET action=lookup, service, cluster，应答为NamingServiceCluster的json。
 * 心跳时为本client注册的每个节点发heartbeat（服务器据此把节点置为working），
 * 并拉取每个订阅的集群：签名与某listener上次收到的不同时，按剔除策略处理后通知它。
 */
public class NamingServerProxy extends AbstractServerProxy implements NamingService {

    /**
     * volatile, so a strategy swapped by setNodeExciseStrategy is seen by the heartbeat thread's
     * next poll.
     */
    private volatile NodeExciseStrategy nodeExciseStrategy;
    /**
     * Supplied by the constructor's caller and shared with it. This class only writes into it,
     * from lookup().
     */
    private final ConcurrentHashMap<String, String> clusterSignMap;
    private final VintageConfigWrapper configWrapper;

    /** 本client注册的节点：节点标识 -> {serviceId, clusterId, node} */
    private final ConcurrentHashMap<String, Object[]> registered = new ConcurrentHashMap<String, Object[]>();
    /** clusterKey -> 订阅 */
    private final ConcurrentHashMap<String, Subscription> subscriptions = new ConcurrentHashMap<String, Subscription>();

    public NamingServerProxy(VintageConfig config, NodeExciseStrategy nodeExciseStrategy,
            ConcurrentHashMap<String, String> clusterSignMap) {
        super(config);
        this.nodeExciseStrategy = nodeExciseStrategy;
        this.clusterSignMap = clusterSignMap;
        this.configWrapper = new VintageConfigWrapper(config);
    }

    @Override
    public boolean register(String serviceId, String clusterId, NamingServiceNode node) throws VintageException {
        checkParams(serviceId, clusterId);
        // A node with no status is registered as working.
        NodeStatus status = node.getStatus() == null ? NodeStatus.working : node.getStatus();
        // ext is left out of the request when node.getExtInfo() is null, because query() skips
        // null values.
        post("action", "register", "service", serviceId, "cluster", clusterId, "host", node.getAddress().getHost(),
                "port", String.valueOf(node.getAddress().getPort()), "status", status.name(), "ext",
                node.getExtInfo());
        // The node is recorded only after the register request succeeds. If the immediate
        // heartbeat below then throws, the exception reaches the caller, but the node stays
        // recorded and later heartbeats retry it.
        registered.put(nodeKey(serviceId, clusterId, node), new Object[] { serviceId, clusterId, node });
        // 注册后立即发一次心跳，节点即为working
        heartbeat(serviceId, clusterId, node);
        return true;
    }

    @Override
    public boolean unregister(String serviceId, String clusterId, NamingServiceNode node) throws VintageException {
        checkParams(serviceId, clusterId);
        // The record is removed before the request, so heartbeats for this node stop even if the
        // unregister request fails.
        registered.remove(nodeKey(serviceId, clusterId, node));
        post("action", "unregister", "service", serviceId, "cluster", clusterId, "host", node.getAddress().getHost(),
                "port", String.valueOf(node.getAddress().getPort()));
        return true;
    }

    @Override
    public NamingServiceCluster lookup(String serviceId, String clusterId) throws VintageException {
        // Unlike the other methods, lookup does not check its arguments. Blank values are sent as
        // they are, and null values are omitted by query().
        JsonNode json = get("action", "lookup", "service", serviceId, "cluster", clusterId);
        NamingServiceCluster cluster;
        try {
            // The reply is re-serialised and parsed into the model. Any parse failure is reported
            // as a server error carrying the raw JSON.
            cluster = NamingServiceCluster.parser(json.toString());
        } catch (Exception e) {
            throw new VintageException(ExcepFactor.E_SERVER_ERROR, new Object[] { config.getPullServerAddress(),
                    json.toString() }, e);
        }
        // A cluster without a sign leaves the existing map entry for this key untouched.
        if (cluster.getSign() != null) {
            clusterSignMap.put(configWrapper.buildClusterKey(serviceId, clusterId), cluster.getSign());
        }
        return cluster;
    }

    @Override
    public boolean subscribeNodeChanges(String serviceId, String clusterId, NamingServiceChangeListener listener)
            throws VintageException {
        checkParams(serviceId, clusterId);
        String clusterKey = configWrapper.buildClusterKey(serviceId, clusterId);
        Subscription sub = subscriptions.get(clusterKey);
        // putIfAbsent followed by get makes concurrent first subscribers share whichever
        // Subscription was stored first.
        if (sub == null) {
            subscriptions.putIfAbsent(clusterKey, new Subscription(serviceId, clusterId));
            sub = subscriptions.get(clusterKey);
        }
        // Listeners are matched by identity. Subscribing the same instance again returns true and
        // triggers no extra poll.
        for (ListenerEntry entry : sub.listeners) {
            if (entry.listener == listener) {
                return true;
            }
        }
        sub.listeners.add(new ListenerEntry(listener));
        // 新的订阅者尽快收到当前节点
        final Subscription s = sub;
        // The task polls the whole subscription, but listeners that already saw the current sign
        // are skipped, so normally only the newcomer is notified.
        runSoon(new Runnable() {
            @Override
            public void run() {
                poll(s);
            }
        });
        return true;
    }

    @Override
    public boolean unsubscribeNodeChanges(String serviceId, String clusterId, NamingServiceChangeListener listener)
            throws VintageException {
        Subscription sub = subscriptions.get(configWrapper.buildClusterKey(serviceId, clusterId));
        if (sub == null) {
            return false;
        }
        for (ListenerEntry entry : sub.listeners) {
            if (entry.listener == listener) {
                // Returns the result of removing that exact entry, which is false only if another
                // thread removed it first.
                return sub.listeners.remove(entry);
            }
        }
        return false;
    }

    @Override
    public boolean unsubscribeAllNodeChanges(String serviceId, String clusterId) throws VintageException {
        // Registered nodes are not affected; only the notifications for this cluster stop.
        return subscriptions.remove(configWrapper.buildClusterKey(serviceId, clusterId)) != null;
    }

    @Override
    public boolean unsubscribeAllNodeChanges() throws VintageException {
        subscriptions.clear();
        return true;
    }

    @Override
    public void setNodeExciseStrategy(NodeExciseStrategy nodeExciseStrategy) {
        this.nodeExciseStrategy = nodeExciseStrategy;
    }

    @Override
    protected void heartbeat() {
        // Each registered node's keep-alive is tried on its own. One failure is logged and does
        // not stop the other nodes or the polling below.
        for (Object[] reg : registered.values()) {
            try {
                heartbeat((String) reg[0], (String) reg[1], (NamingServiceNode) reg[2]);
            } catch (VintageException e) {
                VintageLogger.warn("heartbeat of " + reg[2] + " failed: " + e.getMessage());
            }
        }
        // Subscriptions are polled in turn. A failed lookup is logged inside poll, and the next
        // subscription still runs.
        for (Subscription sub : subscriptions.values()) {
            poll(sub);
        }
    }

    private void heartbeat(String serviceId, String clusterId, NamingServiceNode node) {
        post("action", "heartbeat", "service", serviceId, "cluster", clusterId, "host", node.getAddress().getHost(),
                "port", String.valueOf(node.getAddress().getPort()));
    }

    private void poll(final Subscription sub) {
        final NamingServiceCluster cluster;
        try {
            cluster = lookup(sub.serviceId, sub.clusterId);
        } catch (VintageException e) {
            VintageLogger.warn("lookup of subscribed cluster " + sub.serviceId + "/" + sub.clusterId + " failed: "
                    + e.getMessage());
            return;
        }
        // Filtering runs once per poll, and every listener of the cluster gets the same node set.
        final Set<NamingServiceNode> nodes = nodeExciseStrategy.process(cluster);
        for (final ListenerEntry entry : sub.listeners) {
            // Locking the entry makes the check and update of lastSign a single step if poll runs
            // for the same entry from two threads.
            synchronized (entry) {
                // Example: with lastSign "s1", a lookup returning "s1" skips the listener, while
                // "s2" notifies it with update. The first notification for an entry is add.
                if (entry.lastSign != null && entry.lastSign.equals(cluster.getSign())) {
                    continue;
                }
                final NotifyAction action = entry.lastSign == null ? NotifyAction.add : NotifyAction.update;
                // A null sign is stored as "", so the next notification is an update. Because ""
                // never equals a null sign, a cluster without a sign is delivered again on every
                // poll.
                entry.lastSign = cluster.getSign() == null ? "" : cluster.getSign();
                dispatch(entry.listener.getExecutor(), new Runnable() {
                    @Override
                    public void run() {
                        try {
                            entry.listener.handleNodeChange(sub.serviceId, sub.clusterId, nodes, action);
                        } catch (Exception e) {
                            // Checked exceptions from the listener are wrapped, so dispatch's
                            // RuntimeException handler logs them.
                            throw new IllegalStateException(e);
                        }
                    }
                });
            }
        }
    }

    private static void checkParams(String serviceId, String clusterId) {
        // Blank means null, empty or whitespace only, as StringUtils.isBlank defines it.
        if (StringUtils.isBlank(serviceId)) {
            throw new VintageException(ExcepFactor.E_PARAM_INVALID_ERROR, new Object[] { "service",
                    "服务标识符不能为空", serviceId });
        }
        if (StringUtils.isBlank(clusterId)) {
            throw new VintageException(ExcepFactor.E_PARAM_INVALID_ERROR, new Object[] { "cluster",
                    "集群标识符不能为空", clusterId });
        }
    }

    private static String nodeKey(String serviceId, String clusterId, NamingServiceNode node) {
        // The key tells apart the same address registered under different services or clusters. It
        // depends on the address's toString.
        return serviceId + "\n" + clusterId + "\n" + node.getAddress();
    }

    private static class Subscription {
        final String serviceId;
        final String clusterId;
        /**
         * The list is copy-on-write, so the heartbeat thread can iterate while subscribers add or
         * remove listeners without locking.
         */
        final CopyOnWriteArrayList<ListenerEntry> listeners = new CopyOnWriteArrayList<ListenerEntry>();

        Subscription(String serviceId, String clusterId) {
            this.serviceId = serviceId;
            this.clusterId = clusterId;
        }
    }

    /**
     * Holds the delivery state for one listener. In poll, lastSign is read and written only under
     * this entry's lock.
     */
    private static class ListenerEntry {
        final NamingServiceChangeListener listener;
        /** 该listener上次收到的数据的签名，null为尚未收到 */
        String lastSign;

        ListenerEntry(NamingServiceChangeListener listener) {
            this.listener = listener;
        }
    }
}

/*
 * Reads cache pool settings from a config service and pushes them to callbacks registered per
 * group and namespace. init builds and starts the client from host and port; the client must exist
 * before subscribe, which uses it to register this listener once per group. handleDataChange joins
 * a group's values into one YAML text and parses it into namespace-to-CacheServerPoolConf entries.
 * It then calls the callbacks of each namespace whose conf differs from the cached one, and
 * replaces the cache. The groups, poolConfs and callbacksMap maps are read and written only under
 * the instance lock.
 */
package com.weibo.api.motan.client.memcache;

import com.weibo.api.motan.util.LoggerUtil;
import com.weibo.vintage.client.StaticsConfigServiceClient;
import com.weibo.vintage.listener.ConfigServiceChangeListener;
import com.weibo.vintage.model.NotifyAction;
import com.weibo.vintage.model.VintageConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * 从configserver读取cache配置，并按group、namespace回调已注册的监听者
 */
public class CacheServiceRecoveryConfigNotifer implements ConfigServiceChangeListener {

    //configserver conf
    private String               configServiceHost   = null;
    /**
     * Zero marks the port as unset, and init refuses to start while it is zero.
     */
    private int                  configServicePort   = 0;
    /**
     * Handed to the client as its heartbeat interval, but only when positive.
     */
    private int                  sessionTimeout      = 10 * 1000;

    /**
     * Groups already registered on the client, so each group is subscribed there only once.
     */
    private HashSet<String>      groups              = new HashSet<String>();
    /**
     * Last accepted parse per group (group, then namespace, then conf), compared against each new
     * parse to skip unchanged namespaces.
     */
    private Map<String, Map<String, CacheServerPoolConf>> poolConfs = new HashMap<String, Map<String, CacheServerPoolConf>>();

    //注册group，namespace 和回调之间的关系
    private Map<String, Map<String, Set<CacheServiceRecoveryNotifyCallback>>> callbacksMap = new HashMap<String, Map<String, Set<CacheServiceRecoveryNotifyCallback>>>();


    // configserver conf
    private static final String    IGNORE_CONFIG = "global";
    /**
     * Keys read from each top-level YAML entry; the top-level entry whose key equals IGNORE_CONFIG
     * is skipped whole.
     */
    private static final String    NAMESPACE     = "hash_tag";
    private static final String    MASTER        = "master";
    private static final String    SLAVE         = "slave";
    private static final String    MASTER_L1     = "master_l1";
    private static final String    SLAVE_L1      = "slave_l1";
    private static final String    DISTRIBUTION  = "distribution";
    private static final String    HASH          = "hash";

    /**
     * Set by init or injected through the setter; init treats any non-null value as already
     * started.
     */
    private StaticsConfigServiceClient configServiceClient = null;

    public void init(){
        if(configServiceClient != null){
            LoggerUtil.warn("CacheServiceRecoveryConfigNotifer already init: configServiceHost %");
            return;
        }
        if (StringUtils.isBlank(configServiceHost) || configServicePort == 0) {
            throw new IllegalArgumentException(
                    "CacheServiceRecoveryConfigNotifer init error: configServiceHost is null or configServicePort is 0");
        }
        VintageConfig vintageConfig = new VintageConfig();
        vintageConfig.setPullServerAddress("http://" + configServiceHost + ":" + configServicePort + "/1/config/service");
        if (sessionTimeout > 0) {
            vintageConfig.setHeartbeatInterval(sessionTimeout);
        }
        configServiceClient = new StaticsConfigServiceClient(vintageConfig);
        configServiceClient.start();
    }

    /**
     * 回调在订阅时已有namespace配置和namespace的配置有更新时候触发
     * @param group
     * @param namespace
     * @param callback
     */
    public void subscribe(String group, String namespace, CacheServiceRecoveryNotifyCallback callback) {
        LoggerUtil.info("CacheServiceRecoveryConfigNotifer subscribe group: %s namespace: %s", group, namespace);
        synchronized (this) {
            // Runs only on the first subscription for a group; later namespaces of that group
            // reuse the same registration.
            if (!groups.contains(group)) {
                configServiceClient.subscribeGroupDataChanges(group, this);
                groups.add(group);
            }

            Map<String, CacheServerPoolConf> poolConfMap = poolConfs.get(group);
            CacheServerPoolConf poolConf = poolConfMap != null ? poolConfMap.get(namespace) : null;
            // Replays the conf already cached for this namespace at once, synchronously under the
            // lock, before the callback is stored.
            if (poolConf != null) {
                callback.call(poolConf);
            }

            Set<CacheServiceRecoveryNotifyCallback> callbacks = null;
            Map<String, Set<CacheServiceRecoveryNotifyCallback>> map = callbacksMap.get(group);
            // The nested maps are created lazily; the HashSet makes a repeated subscribe of the
            // same callback a no-op.
            if (map == null) {
                map = new HashMap<String, Set<CacheServiceRecoveryNotifyCallback>>();
                callbacksMap.put(group, map);
            } else {
                callbacks = map.get(namespace);
            }

            if (callbacks == null) {
                callbacks = new HashSet<CacheServiceRecoveryNotifyCallback>();
                map.put(namespace, callbacks);
            }
            callbacks.add(callback);
        }
    }

    public void unSubscribe(String group, String namespace, CacheServiceRecoveryNotifyCallback callback) {
        LoggerUtil.info("CacheServiceRecoveryConfigNotifer unSubscribe group: %s namespace: %s", group, namespace);
        synchronized (this) {
            // Only the callback is removed: empty sets, the group entry and the client
            // subscription all stay.
            Map<String, Set<CacheServiceRecoveryNotifyCallback>> map = callbacksMap.get(group);
            if (map == null) {
                LoggerUtil.warn("CacheServiceRecoveryConfigNotifer unSubscribe : group not exist in subscribe list , group: %s namespace: %s", group, namespace);
                return;
            }
            Set<CacheServiceRecoveryNotifyCallback> callbacks = map.get(namespace);
            if (callbacks == null) {
                LoggerUtil.warn("CacheServiceRecoveryConfigNotifer unSubscribe : namespace not exist in subscribe list, group: %s namespace: %s", group, namespace);
                return;
            }
            callbacks.remove(callback);
        }
    }

    /**
     * 先解析，然后查看更新并且直接通知回调
     * @param group
     * @param value
     * @param notifyAction
     */
    @SuppressWarnings("unchecked")
    @Override
    public void handleDataChange(String group, Object value, NotifyAction notifyAction) throws Exception {
        LoggerUtil.info("CacheServiceRecoveryConfigNotifer handleDataChange group: %s, value: %s", group, value);

        synchronized (this) {
            // The value is cast to a string map; a null or empty map makes convertToYaml return
            // null, and parse then returns null.
            Map<String, CacheServerPoolConf> newPoolConfs = parse(group, convertToYaml((Map<String, String>) value));
            // On a failed parse the previous confs stay cached and no callback runs.
            if (newPoolConfs == null) {
                LoggerUtil.warn("CacheServiceBackupClientFactory new conf is empty, from %s:%d group %s",
                        configServiceHost, configServicePort, group);
                return;
            }

            Map<String, Set<CacheServiceRecoveryNotifyCallback>> map = callbacksMap.get(group);
            // With no callbacks for the group, the parse is only cached, so later subscribers get
            // it replayed.
            if (map == null) {
                poolConfs.put(group, newPoolConfs);
                return;
            }

            // On the first change for a group the old map is empty, so each subscribed namespace
            // present in the new conf is notified.
            Map<String, CacheServerPoolConf> oldPoolConfs = poolConfs.containsKey(group) ? poolConfs.get(group)
                    : Collections.<String, CacheServerPoolConf>emptyMap();
            for (Map.Entry<String, Set<CacheServiceRecoveryNotifyCallback>> entry : map.entrySet()) {
                String namespace = entry.getKey();
                Set<CacheServiceRecoveryNotifyCallback> callbacks = entry.getValue();

                CacheServerPoolConf oldConf = oldPoolConfs.get(namespace);
                CacheServerPoolConf newConf = newPoolConfs.get(namespace);
                // A namespace missing from the new parse is skipped, and because the whole group
                // map is replaced below, it also drops out of the cache. If it reappears later,
                // its old conf is null and its callbacks fire again.
                if (newConf == null) {
                    LoggerUtil.warn("CacheServiceBackupClientFactory namespace not exist, from %s:%d group: %s namespace: %s",
                            configServiceHost, configServicePort, group, namespace);
                    continue;
                }

                // Relies on CacheServerPoolConf.equals, so only namespaces whose conf compares
                // unequal are notified.
                if(newConf.equals(oldConf)){
                    continue;
                }

                for (CacheServiceRecoveryNotifyCallback callback : callbacks) {
                    // An exception from one callback is logged and the remaining callbacks still
                    // run.
                    try{
                        callback.call(newConf);
                    } catch(Exception e){
                        LoggerUtil.error("CacheServiceBackupClientFactory callback error: exception, group: " + group + " namespace: " + namespace, e);
                    }
                }
            }
            // The cache is replaced only after notifying, so the comparison above always sees the
            // previous parse.
            poolConfs.put(group, newPoolConfs);
        }
    }

    /**
     * 解析配置文件
     *
     * @param group
     * @param config
     * @return namespace到CacheServerPoolConf的映射，解析失败时为null
     */
    @SuppressWarnings("unchecked")
    private Map<String, CacheServerPoolConf> parse(String group, String config) {
        if (StringUtils.isEmpty(config)) {
            LoggerUtil.warn("CacheServiceBackupClientFactory parse config error: config is empty, from %s:%d group %s", configServiceHost, configServicePort, group);
            return null;
        }

        try {
            Map<String, CacheServerPoolConf> map = new HashMap<String, CacheServerPoolConf>();
            // SafeConstructor limits loading to standard YAML maps, lists and scalars instead of
            // arbitrary Java objects.
            Yaml yaml = new Yaml(new SafeConstructor());
            // The document must be a map at top level; any other shape throws ClassCastException,
            // which the catch below turns into null.
            Map<String, Object> result = (Map<String, Object>) yaml.load(config);
            if (result == null) {
                LoggerUtil.warn("CacheServiceBackupClientFactory parse config error: parse reuslt is null, from %s:%d group %s", configServiceHost, configServicePort, group);
                return null;
            }

            for (Map.Entry<String, Object> configPool : result.entrySet()) {
                if (StringUtils.equals(IGNORE_CONFIG, configPool.getKey())) {
                    continue;
                }

                // Each pool entry must itself be a map; a wrong type throws and fails the whole
                // group.
                Map<String, Object> params = (Map<String, Object>) configPool.getValue();
                String namespace = (String) params.get(NAMESPACE);
                String distribution = (String) params.get(DISTRIBUTION);
                String hash = (String) params.get(HASH);

                List<String> master = (List<String>) params.get(MASTER);
                // Master is required: one pool without it rejects the entire group, not just that
                // pool.
                if (master == null) {
                    LoggerUtil.warn("CacheServiceBackupClientFactory parse config error: master is null, from %s:%d group %s namespace %s", configServiceHost, configServicePort, group, namespace);
                    return null;
                }

                // Slave and both L1 lists are optional; missing ones end up as null in the conf.
                List<String> slave = (List<String>) params.get(SLAVE);
                List<Object> masterL1s = (List<Object>) params.get(MASTER_L1);
                List<Object> slaveL1s = (List<Object>) params.get(SLAVE_L1);

                CacheServerPoolConf poolConf = new CacheServerPoolConf();
                poolConf.setNamespace(namespace);
                poolConf.setMaster(parserServer(master));
                poolConf.setSlave(parserServer(slave));
                poolConf.setMasterL1s(parserServers(masterL1s));
                poolConf.setSlaveL1s(parserServers(slaveL1s));
                poolConf.setDistribution(distribution);
                poolConf.setHash(hash);

                // A repeated namespace rejects the whole config. Pools without hash_tag share the
                // null key, so two such pools also conflict.
                if (map.containsKey(namespace)) {
                    LoggerUtil.warn("CacheServiceBackupClientFactory has conflict namespace: from %s:%d group: %s namespace: %s",
                            configServiceHost, configServicePort, group, namespace);
                    return null;
                }

                map.put(namespace, poolConf);
            }

            return map;
        } catch (Exception e) {
            LoggerUtil.error("CacheServiceBackupClientFactory parse config error: exception, group=" + group, e);
        }
        return null;
    }

    /**
     * Only the values are joined, each followed by a newline; keys are ignored and the order
     * follows the map's iteration. For example, values "x: 1" and "y: 2" become "x: 1\ny: 2\n".
     */
    private String convertToYaml(Map<String, String> map){
        if(map == null || map.isEmpty()){
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for(String value : map.values()){
            builder.append(value).append("\n");
        }
        return builder.toString();
    }

    /**
     * Trims each entry to host:port and joins them with commas. For example, ["h1:11211 x",
     * "h2:11212"] gives "h1:11211,h2:11212".
     */
    private String parserServer(List<String> confServers) {
        if (confServers == null || confServers.isEmpty()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        for (String server : confServers) {
            builder.append(parseHostPort(server)).append(",");
        }
        // Drops the trailing comma; the list is non-empty here, so the builder has at least one
        // comma.
        return builder.substring(0, builder.length() - 1);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private List<String> parserServers(List confServersList) {
        if (confServersList == null || confServersList.isEmpty()) {
            return null;
        }

        List<String> servers = new ArrayList<String>();
        // The first element's type decides the shape: a flat string list is one server group and
        // returns a one-element list.
        if (confServersList.get(0) instanceof String) {
            servers.add(parserServer(confServersList));
            return servers;
        }

        // Otherwise each element is a list of servers and becomes one comma-joined string.
        for (Object confServers : confServersList) {
            servers.add(parserServer((List<String>) confServers));
        }
        // Sorting makes configs that list the same groups in a different order give equal lists.
        Collections.sort(servers);
        return servers;
    }

    // 截取到端口号数字结束的位置，去掉其后的内容
    private String parseHostPort(String server) {
        int index = 0;
        boolean portStart = false;
        while (index < server.length()) {
            char currentChar = server.charAt(index);
            if (!portStart) {
                // 端口的开始
                if (currentChar == ':') {
                    portStart = true;
                }
            } else if (currentChar < '0' || currentChar > '9') {
                break;
            }
            index++;
        }

        return server.substring(0, index);
    }

    @Override
    public Executor getExecutor() {
        return null;
    }

    public void setConfigServiceHost(String configServiceHost) {
        this.configServiceHost = configServiceHost;
    }

    public void setConfigServicePort(int configServicePort) {
        this.configServicePort = configServicePort;
    }

    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    /**
     * Injecting a client makes init return early without checking host or port.
     */
    public void setConfigServiceClient(StaticsConfigServiceClient configServiceClient) {
        this.configServiceClient = configServiceClient;
    }
}

/*
 * Subscribes to groups on a remote config service and turns each group's pushed data into
 * per-namespace cache pool configs, notifying registered callbacks when a namespace's pool
 * changes. Before subscribe can be used, init must run or a client must be injected. subscribe
 * registers this listener once per group, replays any cached pool for the namespace, and records
 * the callback. handleDataChange joins the pushed values into YAML, parses them into pools, calls
 * back only for subscribed namespaces whose pool changed, and then replaces the group's cache. The
 * groups, poolConfs and callbacksMap fields are touched only inside synchronized (this).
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

public class CacheServiceRecoveryConfigNotifer implements
		ConfigServiceChangeListener {
	private String configServiceHost = null;
	private int configServicePort = 0;
	/**
	 * Passed to the client as its heartbeat interval in init; a value of zero or below is not
	 * passed at all.
	 */
	private int sessionTimeout = 10000;
	// 已经订阅过的group
	private HashSet<String> groups = new HashSet<String>();
	// <group, <namespace, pool>>
	private Map<String, Map<String, CacheServerPoolConf>> poolConfs = new HashMap<String, Map<String, CacheServerPoolConf>>();
	// <group, <namespace, callbacks>>
	private Map<String, Map<String, Set<CacheServiceRecoveryNotifyCallback>>> callbacksMap = new HashMap<String, Map<String, Set<CacheServiceRecoveryNotifyCallback>>>();

	/**
	 * A top-level YAML key that parse skips instead of reading it as a pool.
	 */
	private static final String IGNORE_CONFIG = "global";
	/**
	 * The value under this key becomes the pool's namespace, which is the inner key of both
	 * poolConfs and callbacksMap.
	 */
	private static final String NAMESPACE = "hash_tag";
	private static final String MASTER = "master";
	private static final String SLAVE = "slave";
	private static final String MASTER_L1 = "master_l1";
	private static final String SLAVE_L1 = "slave_l1";
	private static final String DISTRIBUTION = "distribution";
	private static final String HASH = "hash";

	private StaticsConfigServiceClient configServiceClient = null;

	public void init() {
		// A repeated call, or a call after a client was injected through setConfigServiceClient,
		// only logs and keeps the existing client.
		if (configServiceClient != null) {
			LoggerUtil
					.warn("CacheServiceRecoveryConfigNotifer already init: configServiceHost %");
			return;
		}
		if (StringUtils.isBlank(configServiceHost) || configServicePort == 0) {
			throw new IllegalArgumentException(
					"CacheServiceRecoveryConfigNotifer init error: configServiceHost is null or configServicePort is 0");
		}
		VintageConfig vintageConfig = new VintageConfig();
		vintageConfig.setPullServerAddress("http://" + configServiceHost + ":"
				+ configServicePort + "/1/config/service");
		if (sessionTimeout > 0) {
			vintageConfig.setHeartbeatInterval(sessionTimeout);
		}
		configServiceClient = new StaticsConfigServiceClient(vintageConfig);
		configServiceClient.start();
	}

	public void subscribe(String group, String namespace,
			CacheServiceRecoveryNotifyCallback callback) {
		LoggerUtil.info(
				"CacheServiceRecoveryConfigNotifer subscribe group: %s namespace: %s",
				group, namespace);
		synchronized (this) {
			// Registers with the config client only the first time a group is seen.
			// configServiceClient must already be set, or this throws NullPointerException.
			if (!groups.contains(group)) {
				configServiceClient.subscribeGroupDataChanges(group, this);
				groups.add(group);
			}

			// 如果当前订阅时已经有该namespace的数据，直接回调
			Map<String, CacheServerPoolConf> poolConfMap = poolConfs.get(group);
			// The replay runs under the lock and before the callback is registered. The callback
			// gets the current pool once now, and after that only changed pools.
			CacheServerPoolConf poolConf = (poolConfMap == null) ? null
					: poolConfMap.get(namespace);
			if (poolConf != null) {
				callback.call(poolConf);
			}

			Set<CacheServiceRecoveryNotifyCallback> callbacks = null;
			Map<String, Set<CacheServiceRecoveryNotifyCallback>> map = callbacksMap
					.get(group);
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
			// Because this is a HashSet, registering an equal callback twice keeps one entry, so
			// it is notified once per change.
			callbacks.add(callback);
		}
	}

	public void unSubscribe(String group, String namespace,
			CacheServiceRecoveryNotifyCallback callback) {
		LoggerUtil
				.info("CacheServiceRecoveryConfigNotifer unSubscribe group: %s namespace: %s",
						group, namespace);
		synchronized (this) {
			Map<String, Set<CacheServiceRecoveryNotifyCallback>> map = callbacksMap
					.get(group);
			if (map == null) {
				LoggerUtil
						.warn("CacheServiceRecoveryConfigNotifer unSubscribe : group not exist in subscribe list "
								+ ", group: %s namespace: %s", group, namespace);
				return;
			}
			Set<CacheServiceRecoveryNotifyCallback> callbacks = map
					.get(namespace);
			if (callbacks == null) {
				LoggerUtil
						.warn("CacheServiceRecoveryConfigNotifer unSubscribe : namespace not exist in subscribe list"
								+ ", group: %s namespace: %s", group, namespace);
				return;
			}
			// Removes only the callback; the empty set, the group map and the config service
			// subscription all stay.
			callbacks.remove(callback);
		}
	}

	public void handleDataChange(String group, Object data,
			NotifyAction notifyAction) throws Exception {
		LoggerUtil.info(
				"CacheServiceRecoveryConfigNotifer handleDataChange group: %s, value: %s",
				group, data);
		synchronized (this) {
			Map<String, CacheServerPoolConf> newPoolConfs = parse(group,
					convertToYaml((Map<String, String>) data));
			if (newPoolConfs == null) {
				LoggerUtil
						.warn("CacheServiceBackupClientFactory new conf is empty, from %s:%d group %s",
								configServiceHost, configServicePort, group);
				return;
			}
			Map<String, Set<CacheServiceRecoveryNotifyCallback>> map = callbacksMap
					.get(group);
			// No one has subscribed in this group yet, so the pools are only cached for a later
			// subscribe to replay.
			if (map == null) {
				poolConfs.put(group, newPoolConfs);
				return;
			}
			Map<String, CacheServerPoolConf> oldPoolConfs = (poolConfs
					.containsKey(group)) ? poolConfs.get(group)
					: Collections.<String, CacheServerPoolConf> emptyMap();
			for (Map.Entry<String, Set<CacheServiceRecoveryNotifyCallback>> entry : map
					.entrySet()) {
				String namespace = entry.getKey();
				Set<CacheServiceRecoveryNotifyCallback> callbacks = entry
						.getValue();
				CacheServerPoolConf oldConf = oldPoolConfs.get(namespace);
				CacheServerPoolConf newConf = newPoolConfs.get(namespace);
				// A subscribed namespace that is absent from the new data gets no callback. Its
				// cached pool is also dropped, because the whole group map is replaced below.
				if (newConf == null) {
					LoggerUtil
							.warn("CacheServiceBackupClientFactory namespace not exist, from %s:%d group: %s namespace: %s",
									configServiceHost, configServicePort,
									group, namespace);
					continue;
				}
				// A namespace's first config (oldConf null) always counts as changed, because
				// equals returns false for null.
				if (newConf.equals(oldConf)) {
					continue;
				}
				for (CacheServiceRecoveryNotifyCallback callback : callbacks) {
					// Each callback is wrapped separately, so one that throws does not stop the
					// others or the cache update.
					try {
						callback.call(newConf);
					} catch (Exception e) {
						LoggerUtil
								.error("CacheServiceBackupClientFactory callback error: exception, group: "
										+ group + " namespace: " + namespace, e);
					}
				}
			}
			poolConfs.put(group, newPoolConfs);
		}
	}

	/**
	 * Any structural problem rejects the whole group: a missing master list, a duplicate
	 * namespace, a cast failure or a YAML error all return null rather than a partial map.
	 */
	private Map<String, CacheServerPoolConf> parse(String group,
			String config) {
		if (StringUtils.isEmpty(config)) {
			LoggerUtil
					.warn("CacheServiceBackupClientFactory parse config error: config is empty, from %s:%d group %s", configServiceHost, configServicePort,
							group);
			return null;
		}
		try {
			Map<String, CacheServerPoolConf> map = new HashMap<String, CacheServerPoolConf>();
			Yaml yaml = new Yaml(new SafeConstructor());
			@SuppressWarnings("unchecked")
			Map<String, Object> result = (Map<String, Object>) yaml.load(config);
			if (result == null) {
				LoggerUtil
						.warn("CacheServiceBackupClientFactory parse config error: parse reuslt is null, from %s:%d group %s", configServiceHost, configServicePort,
								group);
				return null;
			}
			for (Map.Entry<String, Object> configPool : result.entrySet()) {
				if (StringUtils.equals(IGNORE_CONFIG, configPool.getKey())) {
					continue;
				}
				Map<String, Object> params = (Map<String, Object>) configPool
						.getValue();
				// Each non-global entry must be a map. Its hash_tag gives the namespace, and the
				// entry's own top-level key is not used.
				String namespace = (String) params.get(NAMESPACE);
				String distribution = (String) params.get(DISTRIBUTION);
				String hash = (String) params.get(HASH);
				List<String> master = (List<String>) params.get(MASTER);
				if (master == null) {
					LoggerUtil
							.warn("CacheServiceBackupClientFactory parse config error: master is null, from %s:%d group %s namespace %s",
									configServiceHost, configServicePort,
									group, namespace);
					return null;
				}
				List<String> slave = (List<String>) params.get(SLAVE);
				// These are read as List<Object> because parserServers accepts either a flat list
				// of servers or a list of lists.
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
				if (map.containsKey(namespace)) {
					LoggerUtil
							.warn("CacheServiceBackupClientFactory has conflict namespace: from %s:%d group: %s namespace: %s",
									configServiceHost, configServicePort,
									group, namespace);
					return null;
				}
				map.put(namespace, poolConf);
			}
			return map;
		} catch (Exception e) {
			LoggerUtil.error(
					"CacheServiceBackupClientFactory parse config error: exception, group="
							+ group, e);
			return null;
		}
	}

	// 将各配置值按行拼接为一个yaml文本
	private String convertToYaml(Map<String, String> map) {
		// Keys are dropped and values follow the map's iteration order, so values a: 1 and b: 2
		// give "a: 1\nb: 2\n". Null or empty input yields null, which parse treats as empty
		// config.
		if (map == null || map.isEmpty()) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (String value : map.values()) {
			builder.append(value).append("\n");
		}
		return builder.toString();
	}

	/**
	 * Trims each entry with parseHostPort and joins the results with commas, dropping the trailing
	 * comma: [a:11211 x, b:11212] becomes a:11211,b:11212. A null or empty list gives null.
	 */
	private String parserServer(List<String> confServers) {
		if (confServers == null || confServers.isEmpty()) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (String confServer : confServers) {
			builder.append(parseHostPort(confServer)).append(",");
		}
		return builder.substring(0, builder.length() - 1);
	}

	private List<String> parserServers(List confServersList) {
		if (confServersList == null || confServersList.isEmpty()) {
			return null;
		}
		List<String> servers = new ArrayList<String>();
		// If the first element is a String, the list is treated as flat and kept as one
		// comma-joined entry, unsorted. Otherwise every element must itself be a list of servers.
		if (confServersList.get(0) instanceof String) {
			servers.add(parserServer(confServersList));
			return servers;
		}
		for (Object confServers : confServersList) {
			servers.add(parserServer((List<String>) confServers));
		}
		// Sorting makes the result independent of YAML order, so reordered L1 groups do not look
		// like a change to equals: [[b:2],[a:1]] gives [a:1, b:2].
		Collections.sort(servers);
		return servers;
	}

	// 截取到端口号的最后一位数字为止
	private String parseHostPort(String server) {
		// Keeps the text up to the first colon plus the run of digits after it: h:12:3 gives h:12,
		// and a string with no colon is returned whole.
		int i = 0;
		boolean isColon = false;
		for (; i < server.length(); ++i) {
			char currentChar = server.charAt(i);
			if (!isColon) {
				if (currentChar == ':') {
					isColon = true;
				}
			} else {
				if ((currentChar >= '0') && (currentChar <= '9')) {
				} else {
					break;
				}
			}
		}
		return server.substring(0, i);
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

	public void setConfigServiceClient(
			StaticsConfigServiceClient configServiceClient) {
		this.configServiceClient = configServiceClient;
	}
}

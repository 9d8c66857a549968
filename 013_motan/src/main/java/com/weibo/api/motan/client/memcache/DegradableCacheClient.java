/*
 * Routes memcache operations to one of two MemcacheClient instances: the proxy client
 * motanMcClient when both the per-namespace switcher and the shared global switcher are on, and
 * the backup client vikaMcClient otherwise. Each public operation wraps its call in an anonymous
 * MemcachedCallable and hands it to callable or multiCallable, which pick the client, rewrite keys
 * for the proxy, record timing stats and, on a RuntimeException from the proxy, retry on the
 * backup when failover allows. init must run after the setters: it registers the namespace
 * switcher and, when no backup was injected but a recovery notifier was, subscribes this object so
 * call can build and swap the backup client. destroy removes that subscription.
 */
package com.weibo.api.motan.client.memcache;

import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.galvevio.api.commons.cache.driver.VikaCacheClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.motan.client.memcache.util.CacheServiceRecoveryClientUtil;
import com.weibo.api.motan.rpc.Application;
import com.weibo.api.motan.util.StatsUtil;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DegradableCacheClient implements MemcacheClient, CacheServiceRecoveryNotifyCallback {

	//mc client
	private MemcacheClient motanMcClient;
	/**
	 * Backup client, also the failover target; it can be injected or replaced at runtime by call,
	 * which reassigns this field.
	 */
	private MemcacheClient vikaMcClient;

	//开关
	public static final String motanMcSwitcherNamePrefix = "feature.cacheservice.cacheable.";

	private static final String globalMotanMcSwitcherName = "feature.cacheservice.cacheable.all";//定义全局开关

	/**
	 * Static, so it is registered once with default true and shared by every instance; switching
	 * it off sends all instances to the backup client.
	 */
	private static final Switcher globalSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher(globalMotanMcSwitcherName, true);//定义全局开关

	/**
	 * When blank at init it becomes the prefix plus the namespace, e.g. namespace "user" gives
	 * "feature.cacheservice.cacheable.user".
	 */
	private String motanMcSwitcherName = null;

	/**
	 * Stays null when no proxy client is set, so every routing check falls through to the backup
	 * path.
	 */
	private Switcher motanMcSwitcher;

	/**
	 * Only the starting value handed to the switcher at registration; after init the switcher's
	 * live value decides routing.
	 */
	private boolean useMotanMcClient = false;

	//配置
	private String prefixKey = "";

	private String namespace = "";

	private String group = null;

	/**
	 * When false, a proxy failure is rethrown instead of being retried on the backup.
	 */
	private boolean failover = true;

	/**
	 * 是否需要对key进行编码，默认是需要
	 */
	private boolean sanitizeKeys = true;

	/**
	 * 如果值保存的是简单类型数据，是否要直接保存为字符串
	 */
	private boolean primitiveAsString = false;

	/**
	 * These limits and primitiveAsString are used only when call builds a backup client from pool
	 * config.
	 */
	private int minConnections = 1; //最小连接数
	private int maxConnections = 10; //最大连接数

	//stat
	private static final String vikaStatPrefix = "memcache://cn.galvevio.api.commons.cache.driver.VikaCacheClient.";

	/**
	 * Proxy stats are named with this prefix, the method type and the namespace, e.g.
	 * ".../GET.user"; backup stats use vikaStatPrefix.
	 */
	private static final String cacheServiceStatPrefix = "memcache://cn.galvevio.api.commons.cache.MemcacheClient/";

	private Application application;

	//recovery
	private CacheServiceRecoveryConfigNotifer cacheServiceRecoveryConfigNotifer;

	public void init() {
		if (motanMcClient != null) {
			if (StringUtils.isBlank(motanMcSwitcherName)) {
				motanMcSwitcherName = motanMcSwitcherNamePrefix + namespace;//按照namespace定义开关
			}
			// Registering needs motanMcSwitcherName to be settled first, which is why the default
			// name is filled in just above.
			motanMcSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().registerSwitcher(motanMcSwitcherName, useMotanMcClient);
		}
		// Both group and namespace are required because the same pair is passed to unSubscribe in
		// destroy; an explicitly injected backup client skips the subscription.
		if (vikaMcClient == null && cacheServiceRecoveryConfigNotifer != null) {
			if (StringUtils.isBlank(group) || StringUtils.isBlank(namespace)) {
				throw new IllegalArgumentException(
						"DegradableCacheClient init error: group is null or namespace is null");
			}
			cacheServiceRecoveryConfigNotifer.subscribe(group, namespace, this);
		}
		// Shared stats context for every accessStatistic call, so init must run before any
		// operation.
		application = new Application("motan-memcached", "motan-memcached");
	}

	public void destroy() {
		if (cacheServiceRecoveryConfigNotifer != null) {
			cacheServiceRecoveryConfigNotifer.unSubscribe(group, namespace, this);
		}
	}

	/**
	 * Servers come from the wrapped clients, so direct address configuration is rejected.
	 */
	public void setServerPort(String serverPort) {
		throw new UnsupportedOperationException("setServerPort:" + serverPort);
	}

	public void setServerPortList(String[] serverPort) {
		throw new UnsupportedOperationException("setServerPortList:" + Arrays.asList(serverPort));
	}

	/**
	 * The constant name becomes part of each stat name, e.g. SET_EXPIRE.
	 */
	private enum MethodType {
		SET, SET_EXPIRE, SET_CAS, SET_CAS_EXPIRE, CAS, CAS_EXPIRE, APPEND, GET, GETS, GET_MULTI, GETS_MULTI, ADD, ADD_EXPIRE, DELETE, INCR, INCR_COUNT, DECR, DECR_COUNT
	}

	@Override
	public boolean set(String key, Object value) {
		// callable passes the key as objs[0] and its own varargs array as objs[1], so extra
		// arguments are unpacked from ((Object[]) objs[1]) by position.
		return callable(new MemcachedCallable<Boolean, Object>() {
			@Override
			public Boolean callable(MemcacheClient client, Object... objs) {
				return client.set((String) objs[0], ((Object[]) objs[1])[0]);
			}
		}, MethodType.SET, key, value);
	}

	@Override
	public boolean set(String key, Object value, Date expdate) {
		return callable(new MemcachedCallable<Boolean, Object>() {
			@Override
			public Boolean callable(MemcacheClient client, Object... objs) {
				// value is at index 0 and expdate at index 1, matching the order passed to
				// callable below.
				return client.set((String) objs[0], ((Object[]) objs[1])[0], (Date) ((Object[]) objs[1])[1]);
			}
		}, MethodType.SET_EXPIRE, key, value, expdate);
	}

	@Override
	@Deprecated
	public boolean setCas(String key, CasValue<Object> value) {
		return callable(new MemcachedCallable<Boolean, Object>() {
			@Override
			public Boolean callable(MemcacheClient client, Object... objs) {
				return client.setCas((String) objs[0], (CasValue) ((Object[]) objs[1])[0]);
			}
		}, MethodType.SET_CAS, key, value);
	}

	@Override
	@Deprecated
	public boolean setCas(String key, CasValue<Object> value, Date expdate) {
		return callable(new MemcachedCallable<Boolean, Object>() {
			@Override
			public Boolean callable(MemcacheClient client, Object... objs) {
				return client.setCas((String) objs[0], (CasValue) ((Object[]) objs[1])[0], (Date) ((Object[]) objs[1])[1]);
			}
		}, MethodType.SET_CAS_EXPIRE, key, value, expdate);
	}

	@Override
	public boolean cas(String key, CasValue<Object> value) {
		return callable(new MemcachedCallable<Boolean, Object>() {
			@Override
			public Boolean callable(MemcacheClient client, Object... objs) {
				return client.cas((String) objs[0], (CasValue) ((Object[]) objs[1])[0]);
			}
		}, MethodType.CAS, key, value);
	}

	@Override
	public boolean cas(String key, CasValue<Object> value, Date expdate) {
		return callable(new MemcachedCallable<Boolean, Object>() {
			@Override
			public Boolean callable(MemcacheClient client, Object... objs) {
				return client.cas((String) objs[0], (CasValue) ((Object[]) objs[1])[0], (Date) ((Object[]) objs[1])[1]);
			}
		}, MethodType.CAS_EXPIRE, key, value, expdate);
	}

	@Override
	public boolean append(String key, Object value) {
		return callable(new MemcachedCallable<Boolean, Object>() {
			@Override
			public Boolean callable(MemcacheClient client, Object... objs) {
				return client.append((String) objs[0], ((Object[]) objs[1])[0]);
			}
		}, MethodType.APPEND, key, value);
	}

	@Override
	public Object get(String key) {
		return callable(new MemcachedCallable<Object, Object>() {
			@Override
			public Object callable(MemcacheClient client, Object... objs) {
				return client.get((String) objs[0]);
			}
		}, MethodType.GET, key);
	}

	@Override
	public boolean delete(String key) {
		return callable(new MemcachedCallable<Boolean, Object>() {
			@Override
			public Boolean callable(MemcacheClient client, Object... objs) {
				return client.delete((String) objs[0]);
			}
		}, MethodType.DELETE, key);
	}


	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> getMulti(String[] keys) {
		// Multi-key calls go through multiCallable, which hands the callable the whole key array
		// directly instead of the key-plus-array shape.
		return multiCallable(new MemcachedCallable<Map<String, Object>, String>() {
			@Override
			public Map<String, Object> callable(MemcacheClient client, String... objs) {
				return client.getMulti(objs);
			}
		}, MethodType.GET_MULTI, keys);
	}

	@Override
	public boolean add(String key, Object value) {
		return callable(new MemcachedCallable<Boolean, Object>() {
			@Override
			public Boolean callable(MemcacheClient client, Object... objs) {
				return client.add((String) objs[0], ((Object[]) objs[1])[0]);
			}
		}, MethodType.ADD, key, value);
	}

	@Override
	public boolean add(String key, Object value, Date expdate) {
		return callable(new MemcachedCallable<Boolean, Object>() {
			@Override
			public Boolean callable(MemcacheClient client, Object... objs) {
				return client.add((String) objs[0], ((Object[]) objs[1])[0], (Date) ((Object[]) objs[1])[1]);
			}
		}, MethodType.ADD_EXPIRE, key, value, expdate);
	}

	@Override
	public long incr(String key) {
		return callable(new MemcachedCallable<Long, Object>() {
			@Override
			public Long callable(MemcacheClient client, Object... objs) {
				return client.incr((String) objs[0]);
			}
		}, MethodType.INCR, key);
	}

	@Override
	public long incr(String key, long inc) {
		return callable(new MemcachedCallable<Long, Object>() {
			@Override
			public Long callable(MemcacheClient client, Object... objs) {
				// inc is autoboxed to Long by the varargs call, so the Long cast matches.
				return client.incr((String) objs[0], (Long) ((Object[]) objs[1])[0]);
			}
		}, MethodType.INCR_COUNT, key, inc);
	}

	@Override
	public long decr(String key) {
		return callable(new MemcachedCallable<Long, Object>() {
			@Override
			public Long callable(MemcacheClient client, Object... objs) {
				return client.decr((String) objs[0]);
			}
		}, MethodType.DECR, key);
	}

	@Override
	public long decr(String key, int inc) {
		return callable(new MemcachedCallable<Long, Object>() {
			@Override
			public Long callable(MemcacheClient client, Object... objs) {
				// Here the int argument is boxed to Integer, hence the Integer cast.
				return client.decr((String) objs[0], (Integer) ((Object[]) objs[1])[0]);
			}
		}, MethodType.DECR_COUNT, key, inc);
	}

	@Override
	public CasValue<Object> gets(String key) {
		return callable(new MemcachedCallable<CasValue<Object>, Object>() {
			@Override
			public CasValue<Object> callable(MemcacheClient client, Object... objs) {
				return client.gets((String) objs[0]);
			}
		}, MethodType.GETS, key);
	}

	@Override
	public Map<String, Object> getsMulti(String[] keys) {
		return multiCallable(new MemcachedCallable<Map<String, Object>, String>() {
			@Override
			public Map<String, Object> callable(MemcacheClient client, String... objs) {
				return client.getsMulti(objs);
			}
		}, MethodType.GETS_MULTI, keys);
	}

	private Map<String, Object> multiCallable(MemcachedCallable<Map<String, Object>, String> callable,
											  MethodType type, String[] keys) {
		// Null or empty input returns an empty map without touching any client or recording stats.
		if (keys == null || keys.length == 0) {
			return Collections.emptyMap();
		}

		long start = System.currentTimeMillis();
		// As in the single-key path, the proxy is used only when both the namespace switcher and
		// the global switcher are on.
		if (motanMcSwitcher != null && motanMcSwitcher.booleanValue() && globalSwitcher.booleanValue()) {
			try {
				// Proxy keys keep the same index as the caller's keys, which the loops below rely
				// on to map results back.
				String proxyKeys[] = new String[keys.length];
				for (int i = 0; i < keys.length; i++) {
					proxyKeys[i] = getProxyKey(keys[i]);
				}
				Map<String, Object> map = callable.callable(motanMcClient, proxyKeys);
				// A null or empty reply is returned as is and is not counted in stats.
				if (map == null || map.isEmpty()) {
					return map;
				} else {
					// Results are keyed by the caller's original keys; this pass maps each proxy
					// key back by index, so every requested key gets an entry, null when the proxy
					// returned nothing for it.
					Map<String, Object> result = new HashMap<String, Object>(map.size());
					for (int i = 0; i < proxyKeys.length; i++) { // 保留原始的key
						Object value = map.get(proxyKeys[i]);
						result.put(keys[i], value);
					}

					// This pass looks the value up by the sanitized key without the namespace
					// prefix and overwrites only on a hit; e.g. key "a b" with namespace "user" is
					// first looked up as "{user}a+b", then as "a+b".
					for (int i = 0; i < keys.length; i++) {
						Object value = map.get(getSanitizeKeys(keys[i])); // 获得新的key
						if (value != null) {
							result.put(keys[i], value);
						}
					}
					long end = System.currentTimeMillis();
					StatsUtil.accessStatistic(cacheServiceStatPrefix + type.name() + "." + namespace, application, end, end - start,
							end - start, StatsUtil.AccessStatus.NORMAL);
					return result;
				}
			} catch (RuntimeException e) {
				long end = System.currentTimeMillis();
				StatsUtil.accessStatistic(cacheServiceStatPrefix + type.name() + "." + namespace, application, end, end - start,
						end - start, StatsUtil.AccessStatus.OTHER_EXCEPTION);
				// The retry sends the caller's original keys, not the proxy keys, because the
				// backup works on raw keys.
				MemcacheClient backup = getFailoverClient();
				if (backup != null) {
					return callable.callable(backup, keys);
				}
				throw e;
			}
		} else {
			// Backup multi calls are counted under the type alone, without the namespace.
			Map<String, Object> result = callable.callable(vikaMcClient, keys);
			long end = System.currentTimeMillis();
			StatsUtil.accessStatistic(vikaStatPrefix + type.name(), application, end, end - start,
					end - start, StatsUtil.AccessStatus.NORMAL);
			return result;
		}
	}

	/**
	 * Single-key dispatcher used by every non-multi operation; the extra arguments arrive as objs
	 * and are forwarded as one array element.
	 */
	private <T> T callable(MemcachedCallable<T, Object> callable, MethodType type, String key, Object... objs) {
		long start = System.currentTimeMillis();
		if (motanMcSwitcher != null && motanMcSwitcher.booleanValue() && globalSwitcher.booleanValue()) {
			try {
				String proxyKey = getProxyKey(key);
				// proxyKey and objs become the callable's two varargs elements, giving the objs[0]
				// and objs[1] layout the callables unpack.
				T result = callable.callable(motanMcClient, proxyKey, objs);
				long end = System.currentTimeMillis();
				StatsUtil.accessStatistic(cacheServiceStatPrefix + type.name() + "." + namespace, application, end, end - start,
						end - start, StatsUtil.AccessStatus.NORMAL);
				return result;
			} catch (RuntimeException e) {
				long end = System.currentTimeMillis();
				StatsUtil.accessStatistic(cacheServiceStatPrefix + type.name() + "." + namespace, application, end, end - start,
						end - start, StatsUtil.AccessStatus.OTHER_EXCEPTION);
				// getFailoverClient re-reads the switcher, so if it was turned off after routing
				// chose the proxy, no retry is made.
				MemcacheClient backup = getFailoverClient();
				if (backup != null) {
					// The retry uses the unprefixed, unencoded key, the same form the backup path
					// uses.
					return callable.callable(backup, key, objs);
				}
				// Without a failover client, the proxy exception is rethrown after being counted
				// as OTHER_EXCEPTION.
				throw e;
			}
		} else {
			// The backup path has no fallback, so a missing backup client fails here with an
			// explicit message.
			if (vikaMcClient == null) {
				throw new NullPointerException("DegradableCacheClient backupCache is null");
			}
			T result = callable.callable(vikaMcClient, key, objs);
			long end = System.currentTimeMillis();
			StatsUtil.accessStatistic(vikaStatPrefix + type.name(), application, end, end - start,
					end - start, StatsUtil.AccessStatus.NORMAL);
			// Backup single-key calls are counted twice: once per type and once per type and
			// namespace.
			StatsUtil.accessStatistic(vikaStatPrefix + type.name() + "." + namespace, application, end, end - start,
					end - start, StatsUtil.AccessStatus.NORMAL); //统计每个namespace
			return result;
		}
	}

	public MemcacheClient getVikaMcClient() {
		return vikaMcClient;
	}

	public MemcacheClient getMotanMcClient() {
		return motanMcClient;
	}

	public void setMotanMcClient(MemcacheClient motanMcClient) {
		this.motanMcClient = motanMcClient;
	}

	public void setVikaMcClient(MemcacheClient vikaMcClient) {
		this.vikaMcClient = vikaMcClient;
	}

	public String getMotanMcSwitcherName() {
		return motanMcSwitcherName;
	}

	public void setMotanMcSwitcherName(String motanMcSwitcherName) {
		this.motanMcSwitcherName = motanMcSwitcherName;
	}

	public boolean isUseMotanMcClient() {
		return useMotanMcClient;
	}

	public void setUseMotanMcClient(boolean useMotanMcClient) {
		this.useMotanMcClient = useMotanMcClient;
	}

	public void setFailover(boolean failover) {
		this.failover = failover;
	}

	private MemcacheClient getFailoverClient() {
		// Returns the backup only when the switcher exists and is on and failover is enabled; it
		// may still be null if no backup was configured.
		if (motanMcSwitcher != null && motanMcSwitcher.booleanValue() && failover) {
			return vikaMcClient;
		} else {
			return null;
		}
	}

	//recovery
	@Override
	public void call(CacheServerPoolConf poolConf) {
		// The new client is assigned before the old one is destroyed, so the field is always left
		// holding the newly built client.
		MemcacheClient backup = vikaMcClient;
		vikaMcClient = createBackupCache(poolConf);
		destroyBackupCache(backup);
		ApiLogger.info("DegradableCacheClient createBackupCache success: " + poolConf.toString());
	}

	private MemcacheClient createBackupCache(CacheServerPoolConf poolConf) {
		// Only the master entry of the pool config is used, combined with this instance's
		// primitiveAsString and connection limits.
		CacheServerConf masterServerConf = new CacheServerConf(poolConf.getMaster(),
				poolConf.getDistribution(), poolConf.getHash(), primitiveAsString,
				minConnections, maxConnections);
		return CacheServiceRecoveryClientUtil.createClient(masterServerConf);
	}

	private void destroyBackupCache(MemcacheClient backup) {
		if (backup == null) {
			return;
		}
		// The old client is cast to VikaCacheClient to destroy it; any exception, including a
		// failed cast, is logged and swallowed so the swap still completes.
		try {
			((VikaCacheClient) backup).destroy();
		} catch (Exception e) {
			ApiLogger.error("DegradableCacheClient destroyBackupCache error", e);
		}
	}

	//namespace
	private String getSanitizeKeys(String key) {
		try {
			// With sanitizeKeys on, the key is URL-encoded as UTF-8, e.g. "a b:c" becomes
			// "a+b%3Ac"; an encoding failure is logged and rethrown unchecked.
			return sanitizeKeys ? URLEncoder.encode(key, "UTF-8") : key;
		} catch (Exception e) {
			ApiLogger.warn("DegradableCacheClient getSanitizeKeys error: " + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	private String getProxyKey(String key) {
		try {
			// Proxy keys are the namespace prefix plus the encoded key, e.g. namespace "user" and
			// key "a:b" give "{user}a%3Ab".
			String realKey = sanitizeKeys ? URLEncoder.encode(key, "UTF-8") : key;
			return prefixKey + realKey;
		} catch (Exception e) {
			ApiLogger.warn("DegradableCacheClient getProxyKey error: " + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		// prefixKey is only ever set here, so without a namespace the proxy keys carry no prefix.
		this.prefixKey = "{" + namespace + "}";
		this.namespace = namespace;
	}

	public void setSanitizeKeys(boolean sanitizeKeys) {
		this.sanitizeKeys = sanitizeKeys;
	}

	public void setCacheServiceRecoveryConfigNotifer(CacheServiceRecoveryConfigNotifer cacheServiceRecoveryConfigNotifer) {
		this.cacheServiceRecoveryConfigNotifer = cacheServiceRecoveryConfigNotifer;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setPrimitiveAsString(boolean primitiveAsString) {
		this.primitiveAsString = primitiveAsString;
	}

	public void setMinConnections(int minConnections) {
		this.minConnections = minConnections;
	}

	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	public static void main(String[] args) throws Exception {
		String realKey =  URLEncoder.encode("sample_key_0001:1000000001_2000000001:0123456789abcdef0123456789abcdef", "UTF-8");
		System.out.println("realKey: " + realKey);
	}
}

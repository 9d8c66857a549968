/*
 * Routes cache reads and writes either to a primary memcache client or to a backup
 * MemCacheStorage, chosen on each call by two switches. Each public operation wraps its work in a
 * Callable, and the private callable method hands it exactly one of the two targets. When the
 * primary throws a RuntimeException, callable retries the work on the backup. The backup is either
 * injected by setter or rebuilt at runtime through the recovery notifier's call callback, which
 * swaps the field and then destroys the old backup's clients. Setters must run before init,
 * because init reads the client, the switch name, group and namespace.
 */
package cn.galvevio.api.data.storage.cache;

import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.galvevio.api.commons.cache.driver.VikaCacheClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.storage.StorageAble;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.motan.client.memcache.CacheServerConf;
import com.weibo.api.motan.client.memcache.CacheServerPoolConf;
import com.weibo.api.motan.client.memcache.CacheServiceRecoveryConfigNotifer;
import com.weibo.api.motan.client.memcache.CacheServiceRecoveryNotifyCallback;
import com.weibo.api.motan.client.memcache.DegradableCacheClient;
import com.weibo.api.motan.client.memcache.util.CacheServiceRecoveryClientUtil;
import com.weibo.api.motan.util.StatsUtil;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CacheServiceStorage<T> extends StorageAble<T> implements CacheServiceRecoveryNotifyCallback {
	private MemcacheClient memcachedClient;
	private Switcher motanMcSwitcher;
	private CacheServiceRecoveryConfigNotifer cacheServiceRecoveryConfigNotifer;
	private MemCacheStorage<T> backupCache;
	/**
	 * Expiry used by the two-argument set and setCas; it stays null until setExpire receives a
	 * positive value.
	 */
	private Date expireTime;
	/**
	 * Expiry in minutes as given to setExpire, passed on to every backup built in
	 * createBackupCache.
	 */
	private long expire = 0;
	/**
	 * primitiveAsString and the two connection bounds are only used for the CacheServerConf of
	 * clients built in createBackupCache.
	 */
	private boolean primitiveAsString = false;
	private int minConnections = 1;
	private int maxConnections = 10;

	private String group;
	private String namespace;

	/**
	 * Process-wide switch, registered with default true; it must also be on for any instance to
	 * use its primary client.
	 */
	private static final String globalMotanMcSwitcherName = "feature.cacheservice.cacheable.all";
	private static final Switcher globalSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
			.getSwitcherManager().registerSwitcher(globalMotanMcSwitcherName, true);

	/**
	 * Name of the per-instance switch; init replaces it with the DegradableCacheClient's own name
	 * when the client is one.
	 */
	private String motanMcSwitcherName = globalMotanMcSwitcherName;
	private boolean useMotanMcClient = false;

	/**
	 * Prefix of the stat recorded on the backup-only path, completed with the MethodType name, for
	 * example the prefix followed by GET.
	 */
	private static final String vikaStatPrefix = "memcache://cn.galvevio.api.commons.cache.driver.VikaCacheClient.";
	
	/**
	 * Only used to label statistics in callable.
	 */
	private enum MethodType {
		SET,
		SET_CAS,
		CAS,
		GET,
		GETS,
		GET_MULTI,
		ADD,
		DELETE
	}
	
	public void init(){
		if(memcachedClient != null){
			if(memcachedClient instanceof DegradableCacheClient){
				motanMcSwitcherName = ((DegradableCacheClient)memcachedClient).getMotanMcSwitcherName();
			}

			// setValue then sets the switch to useMotanMcClient, whatever value it held before.
			motanMcSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory()
					.getSwitcherManager().registerSwitcher(motanMcSwitcherName, useMotanMcClient);
			motanMcSwitcher.setValue(useMotanMcClient);
		}
		
		// The recovery subscription is made only when no backup was injected; from then on the
		// notifier supplies backups through call.
		if(backupCache == null){
			//高可用开关回调接口
			if(cacheServiceRecoveryConfigNotifer != null){
				// group and namespace identify the subscription, so both must be non-blank;
				// otherwise init fails with IllegalArgumentException.
				if(StringUtils.isBlank(group) || StringUtils.isBlank(namespace)){
					throw new IllegalArgumentException("CacheServiceStorage init error: group is null or namespace is null");
				}
				cacheServiceRecoveryConfigNotifer.subscribe(group, namespace, this);
			}
		}
	}
	
	/**
	 * Unsubscribes with the same group and namespace used in init; the current backup's clients
	 * are not destroyed here.
	 */
	public void destroy(){
		if(cacheServiceRecoveryConfigNotifer != null){
			cacheServiceRecoveryConfigNotifer.unSubscribe(group, namespace, this);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public T get(final String key) {
		return callable(new Callable<T>() {
			@Override
			public T callable(MemcacheClient c, MemCacheStorage backupCache) {
				if (c != null) {
					// CAS keys are read with gets, and the result is unwrapped through
					// parseCasValue before it is returned.
					if (StorageAble.isCasKey(key)) {
						return (T) MemCacheStorage.parseCasValue((CasValue<?>) c.gets(key), key);
					}
					return (T) c.get(key);
				}
				if (backupCache != null) {
					return (T) backupCache.get(key);
				}
				return null;
			}
		}, MethodType.GET);
	}

	@Override
	public CasValue<T> getCas(final String key) {
		return callable(new Callable<CasValue<T>>() {
			@SuppressWarnings("unchecked")
			@Override
			public CasValue<T> callable(MemcacheClient c, MemCacheStorage backupCache) {
				if (c != null) {
					return (CasValue<T>) c.gets(key);
				}
				if (backupCache != null) {
					return backupCache.getCas(key);
				}
				return null;
			}
		}, MethodType.GETS);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, T> getMulti(final String[] keys) {
		return callable(new Callable<Map<String, T>>() {
			@Override
			public Map<String, T> callable(MemcacheClient c, MemCacheStorage backupCache) {
				if (c != null) {
					Map<String, T> result = null;
					// Only the first key decides whether the batch uses getsMulti. An empty array
					// makes keys[0] throw ArrayIndexOutOfBoundsException, which callable handles
					// like any other runtime failure.
					if (StorageAble.isCasKey(keys[0])) {
						Map<String, Object> casValues = c.getsMulti(keys);
						result = new HashMap<String, T>();
						T casValue = null;
						for (Map.Entry<String, Object> entry : casValues.entrySet()) {
							casValue = (T) MemCacheStorage.parseCasValue((CasValue<?>) entry.getValue(), entry.getKey());
							// Entries that parse to null are left out of the result.
							if (casValue != null) {
								result.put(entry.getKey(), casValue);
							}
						}
					} else {
						result = (Map<String, T>) c.getMulti(keys);
					}
					// Removes keys mapped to null, so callers see only hits.
					if (result != null && !result.isEmpty()) {
						for (String key : keys) {
							if (result.get(key) == null) {
								result.remove(key);
							}
						}
					}
					return result;
				}
				if (backupCache != null) {
					return backupCache.getMulti(keys);
				}
				return null;
			}
		}, MethodType.GET_MULTI);
	}

	@Override
	public boolean set(String key, final T value) {
		return set(key, value, this.expireTime);
	}

	@Override
	public boolean setCas(String key, final CasValue<T> value) {
		return setCas(key, value, this.expireTime);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean set(final String key, final T value, final Date expdate) {
		return callable(new Callable<Boolean>() {
			@Override
			public Boolean callable(MemcacheClient c, MemCacheStorage backupCache) {
				if (c != null) {
					// A CasValue passed to plain set goes to setCas on the primary client, while
					// the backup receives it through set.
					if (value instanceof CasValue) {
						return c.setCas(key, (CasValue) value, expdate);
					}
					return c.set(key, value, expdate);
				}
				if (backupCache != null) {
					return backupCache.set(key, value, expdate);
				}
				return false;
			}
		}, MethodType.SET).booleanValue();
	}

	@Override
	public boolean setCas(final String key, final CasValue<T> value, final Date expdate) {
		return callable(new Callable<Boolean>() {
			@Override
			public Boolean callable(MemcacheClient c, MemCacheStorage backupCache) {
				if (c != null) {
					return c.setCas(key, (CasValue) value, expdate);
				}
				if (backupCache != null) {
					return backupCache.setCas(key, value, expdate);
				}
				return false;
			}
		}, MethodType.SET_CAS).booleanValue();
	}

	@Override
	public boolean delete(final String key) {
		return callable(new Callable<Boolean>() {
			@Override
			public Boolean callable(MemcacheClient c, MemCacheStorage backupCache) {
				if (c != null) {
					return c.delete(key);
				}
				if (backupCache != null) {
					return backupCache.delete(key);
				}
				return false;
			}
		}, MethodType.DELETE).booleanValue();
	}
	
	/**
	 * Runs the callable against exactly one target. The primary client is used when the instance
	 * switch and the global switch are both on and a client exists; otherwise the backup is used.
	 * Example: with useMotanMcClient false and a backup set, a get goes to the backup and records
	 * a stat named with the prefix plus GET. If neither target is usable, NullPointerException is
	 * thrown.
	 */
	private <V> V callable(Callable<V> callable, MethodType type) {
		// 判断是否使用motan做为客户端
		if (motanMcSwitcher != null && motanMcSwitcher.booleanValue() && memcachedClient != null && globalSwitcher.booleanValue()) {
			try {
				V result = callable.callable(memcachedClient, null);
				return result;
			} catch (RuntimeException e) {
				if (backupCache != null) {
					return callable.callable(null, backupCache);
				}
				throw e;
			}
		} else if (backupCache != null) {
			// Timing covers only the backup call; the same elapsed time is passed as both duration
			// arguments, and the status is always NORMAL.
			final long start = System.currentTimeMillis();
			final V result = callable.callable(null, backupCache);
			final long end = System.currentTimeMillis();

			StatsUtil.accessStatistic(vikaStatPrefix + type.name(), end, end - start, end - start, StatsUtil.AccessStatus.NORMAL);
			return result;
		}
		throw new NullPointerException("CacheServiceStorage backupCache is null");
	}
	
	public void setBackup(MemCacheStorage<T> backupCache) {
		this.backupCache = backupCache;
	}

	public void setMemcachedClient(MemcacheClient memcachedClient) {
		this.memcachedClient = memcachedClient;
	}
	
	public void setMotanMcSwitcherName(String motanMcSwitcherName) {
		this.motanMcSwitcherName = motanMcSwitcherName;
	}
	
	public void setUseMotanMcClient(boolean useMotanMcClient){
		this.useMotanMcClient = useMotanMcClient;
	}
	
	/**
	 * Non-positive values are ignored. The minutes become a millisecond offset in a Date: expire 5
	 * gives new Date(300000). Set it before call runs so that rebuilt backups inherit it.
	 */
	public void setExpire(long expire){
            if(expire > 0){
                this.expireTime = new Date(1000*60*expire);
                this.expire = expire;
            }
	}

	public void setCacheServiceRecoveryConfigNotifer(
			CacheServiceRecoveryConfigNotifer cacheServiceRecoveryConfigNotifer) {
		this.cacheServiceRecoveryConfigNotifer = cacheServiceRecoveryConfigNotifer;
	}

	@Override
	public synchronized void call(CacheServerPoolConf poolConf) {
		MemCacheStorage<T> backup = backupCache;
		backupCache = createBackupCache(poolConf);
		
		destroyBackupCache(backup);

		ApiLogger.info("CacheServiceStorage createBackupCache success: " + poolConf.toString());
	}
	
	/**
	 * Builds one client per configured address: master, slave and each L1 entry. An L1 address
	 * equal to its master or slave is skipped, so master a:1 with masterL1s [a:1, b:2] yields a
	 * single L1 client for b:2. Null or empty parts leave that client unset.
	 */
	private MemCacheStorage<T> createBackupCache(CacheServerPoolConf poolConf) {
		MemCacheStorage<T> backup = new MemCacheStorage<T>();
        backup.setExpire(expire);
        
        if(poolConf.getMaster() != null){
        	CacheServerConf masterServerConf = new CacheServerConf(poolConf.getMaster(), poolConf.getDistribution(), poolConf.getHash(), primitiveAsString, minConnections, maxConnections);
        	backup.setCacheClientMaster(CacheServiceRecoveryClientUtil.createClient(masterServerConf));
        }
        
        if(poolConf.getSlave() != null){
        	CacheServerConf slaveServerConf = new CacheServerConf(poolConf.getSlave(), poolConf.getDistribution(), poolConf.getHash(), primitiveAsString, minConnections, maxConnections);
        	backup.setCacheClientSlave(CacheServiceRecoveryClientUtil.createClient(slaveServerConf));
        }
        
        if(poolConf.getMasterL1s() != null && !poolConf.getMasterL1s().isEmpty()){
        	List<MemcacheClient> masterL1s = new ArrayList<MemcacheClient>();
        	CacheServerConf serverConf;
        	for(String serverPort : poolConf.getMasterL1s()){
        		if(StringUtils.equals(poolConf.getMaster(), serverPort))continue;
        		serverConf = new CacheServerConf(serverPort, poolConf.getDistribution(), poolConf.getHash(), primitiveAsString, minConnections, maxConnections);
        		masterL1s.add(CacheServiceRecoveryClientUtil.createClient(serverConf));
        	}
        	backup.setCacheClientL1(masterL1s);
        }
        
        if(poolConf.getSlaveL1s() != null && !poolConf.getSlaveL1s().isEmpty()){
			List<MemcacheClient> slaveL1s = new ArrayList<MemcacheClient>();
			CacheServerConf serverConf;
        	for(String serverPort : poolConf.getSlaveL1s()){
        		if(StringUtils.equals(poolConf.getSlave(), serverPort))continue;
        		serverConf = new CacheServerConf(serverPort, poolConf.getDistribution(), poolConf.getHash(), primitiveAsString, minConnections, maxConnections);
        		slaveL1s.add(CacheServiceRecoveryClientUtil.createClient(serverConf));
        	}
        	backup.setCacheClientSlaveL1(slaveL1s);
        }
        return backup;
	}
	
	/**
	 * Each client is cast to VikaCacheClient and destroyed inside its own try block, so any
	 * failure, including a failed cast, is logged and the remaining clients are still destroyed.
	 */
	private void destroyBackupCache(MemCacheStorage<T> backup){
		
		if(backup == null)return;
		
		if(backup.cacheClientMaster != null){
			try{
				((VikaCacheClient)backup.cacheClientMaster).destroy();
			}catch(Exception e){
				ApiLogger.error("CacheServiceStorage destroyBackupCache error: destroy slave_l1 error group " + group + " " + namespace, e);
			}
		}
		
		if(backup.cacheClientSlave != null){
			try{
				((VikaCacheClient)backup.cacheClientSlave).destroy();
			}catch(Exception e){
				ApiLogger.error("CacheServiceStorage destroyBackupCache error: destroy slave_l1 error group " + group + " " + namespace, e);
			}
		}
		
		if(backup.cacheClientL1 != null){
			for(MemcacheClient client : backup.cacheClientL1){
				try{
					((VikaCacheClient)client).destroy();
				}catch(Exception e){
					ApiLogger.error("CacheServiceStorage destroyBackupCache error: destroy slave_l1 error group " + group + " " + namespace, e);
				}
			}
		}
		
		if(backup.cacheClientSlaveL1 != null){
			for(MemcacheClient client : backup.cacheClientSlaveL1){
				try{
					((VikaCacheClient)client).destroy();
				}catch(Exception e){
					ApiLogger.error("CacheServiceStorage destroyBackupCache error: destroy slave_l1 error group " + group + " " + namespace, e);
				}
			}
		}
	}

	public void setPrimitiveAsString(boolean primitiveAsString) {
		this.primitiveAsString = primitiveAsString;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public MemCacheStorage<T> getBackupCache() {
		return backupCache;
	}

	public void setMinConnections(int minConnections) {
		this.minConnections = minConnections;
	}

	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}
}

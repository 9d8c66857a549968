/*
 * Serves the CacheAble operations from either a MemcacheClient or a backup CacheAble, choosing per
 * call. Each public operation wraps its work in a Callable and hands it to the private callable
 * method along with its MethodType. The primary client is used only when the per-instance
 * switcher, the client and the global switcher are all on. If the primary throws a
 * RuntimeException, the same Callable is rerun against the backup when there is one. Otherwise the
 * backup is required, and its timing is recorded under a name built from vikaStatPrefix and the
 * operation type. The write operations move expiry dates that fall in a given range to
 * maxLowerExpireDate.
 */
package com.weibo.api.commons.memcache;

import cn.galvevio.api.commons.cache.MemcacheClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.norvanor.memcached.CasValue;

import com.weibo.api.motan.util.StatsUtil;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.Date;
import java.util.Map;

public class CacheServiceTemplate<T> implements CacheAble<T> {

	private MemcacheClient memcachedClient;
	private CacheAble<T> backupCache;
	
	private Switcher motanMcSwitcher;
	private static final String globalMotanMcSwitcherName = "feature.cacheservice.cacheable.all";
	/**
	 * Registered once per class with default true; turning it off sends every instance to the
	 * backup path.
	 */
	private static final Switcher globalSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
			.registerSwitcher(globalMotanMcSwitcherName, true);
	private String motanMcSwitcherName = "feature.cacheservice.cacheable.default";
	/**
	 * Initial value for the per-instance switcher, so the primary client stays off unless
	 * configured otherwise.
	 */
	private boolean useMotanMcClient = false;
	
	private Date expireTime;
	private static final String vikaStatPrefix = "memcache://cn.galvevio.api.commons.cache.driver.VikaCacheClient.";

	private enum MethodType{
		SET, SET_CAS, CAS, GET, GETS, GET_MULTI, ADD, DELETE
	}
	
	/**
	 * Must run after the setters, because the switcher is registered under motanMcSwitcherName
	 * with useMotanMcClient as its value. Without init, or with no memcachedClient,
	 * motanMcSwitcher stays null and every call goes to the backup.
	 */
	public void init(){
		if (memcachedClient != null){
			motanMcSwitcher = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
					.registerSwitcher(motanMcSwitcherName, useMotanMcClient);
		}
	}
	
	@Override
	public T get(final String key) {
		return callable(new Callable<T>(){
			@Override
			public T callable(MemcacheClient client, CacheAble backupCache) {
				if (client != null){
					return (T) client.get(key);
				}else if (backupCache != null){
					return (T) backupCache.get(key);
				}
				return null;
			}
		}, MethodType.GET);
	}

	@Override
	public Map<String, T> getMulti(final String[] keys) {
		return callable(new Callable<Map<String, T>>(){
			@Override
			public Map<String, T> callable(MemcacheClient client, CacheAble backupCache) {
				if (client != null){
					Map<String, T> result = (Map<String, T>) client.getMulti(keys);
					// Keys whose value is null are removed from the primary's result, while a
					// backup result is returned as is.
					if (result != null && !result.isEmpty()) {// remove null
						for (String key : keys) {
							if (result.get(key) == null)
								result.remove(key);
						}
					}
					return result;
				}else if (backupCache != null){
					return backupCache.getMulti(keys);
				}
				return null;
			}
		}, MethodType.GET_MULTI);
	}

	@Override
	public boolean set(final String key, final T value) {
		// expireTime is null until setExpire is called, and null passes through the range check
		// unchanged.
		return set(key, value, expireTime);
	}

	@Override
	public boolean set(final String key, final T value, Date date) {
		final Date expdate;
		// Only dates strictly between maxLowerExpireDate and maxUpperExpireDate are replaced; null
		// and dates outside that range go through unchanged. The logged figure is the date's
		// millisecond value in whole minutes.
		if (date != null && date.getTime() > maxLowerExpireDate.getTime() && date.getTime() < maxUpperExpireDate.getTime()){
			ApiLogger.warn("CacheServiceTemplate add invalid expdate, expdate'minute:"+(date.getTime()/1000/60)+", so use maxLowerExpire:"+43200);
			expdate = maxLowerExpireDate;
		}else{
			expdate = date;
		}
		
		return callable(new Callable<Boolean>(){
			@Override
			public Boolean callable(MemcacheClient client, CacheAble backupCache) {
				if (client != null){
					return client.set(key, value, expdate);
				}else if (backupCache != null){
					return backupCache.set(key, value, expdate);
				}
				return false;
			}
		}, MethodType.SET);
	}

	@Override
	public boolean add(final String key, final T value) {
		return add(key, value, expireTime);
	}

	@Override
	public boolean add(final String key, final T value, Date date) {
		final Date expdate;
		if (date != null && date.getTime() > maxLowerExpireDate.getTime() && date.getTime() < maxUpperExpireDate.getTime()){
			ApiLogger.warn("CacheServiceTemplate add invalid expdate, expdate'minute:"+(date.getTime()/1000/60)+", so use maxLowerExpire:"+43200);
			expdate = maxLowerExpireDate;
		}else{
			expdate = date;
		}
		
		return callable(new Callable<Boolean>(){
			@Override
			public Boolean callable(MemcacheClient client, CacheAble backupCache) {
				if (client != null){
					return client.add(key, value, expdate);
				}else if (backupCache != null){
					return backupCache.add(key, value, expdate);
				}
				return false;
			}
		}, MethodType.ADD);
	}

	@Override
	public CasValue<T> getCas(final String key) {
		return callable(new Callable<CasValue<T>>(){
			@Override
			public CasValue<T> callable(MemcacheClient client, CacheAble backupCache) {
				if (client != null){
					return (CasValue<T>) client.gets(key);
				}else if (backupCache != null){
					return backupCache.getCas(key);
				}
				return null;
			}
		}, MethodType.GETS);
	}

	@Override
	public boolean cas(String key, CasValue<T> value) {
		return cas(key, value, expireTime);
	}

	@Override
	public boolean cas(final String key, final CasValue<T> value, Date date) {
		final Date expdate;
		if (date != null && date.getTime() > maxLowerExpireDate.getTime() && date.getTime() < maxUpperExpireDate.getTime()){
			ApiLogger.warn("CacheServiceTemplate add invalid expdate, expdate'minute:"+(date.getTime()/1000/60)+", so use maxLowerExpire:"+43200);
			expdate = maxLowerExpireDate;
		}else{
			expdate = date;
		}
		
		return callable(new Callable<Boolean>(){
			@Override
			public Boolean callable(MemcacheClient client, CacheAble backupCache) {
				if (client != null){
					return client.cas(key, value, expdate);
				}else if (backupCache != null){
					return backupCache.cas(key, value, expdate);
				}
				return false;
			}
		}, MethodType.CAS);
	}

	@Override
	public boolean delete(final String key) {
		return callable(new Callable<Boolean>(){
			@Override
			public Boolean callable(MemcacheClient client, CacheAble backupCache) {
				if (client != null){
					return client.delete(key);
				}else if (backupCache != null){
					return backupCache.delete(key);
				}
				return false;
			}
		}, MethodType.DELETE);
	}
	
	private <V> V callable(Callable<V> callable, MethodType type){
		// The null check on motanMcSwitcher comes first, so an instance whose init did not
		// register a switcher falls to the else branch.
		if (motanMcSwitcher != null && motanMcSwitcher.booleanValue() && 
				memcachedClient != null && globalSwitcher.booleanValue()){
			try{
				return callable.callable(memcachedClient,null);
			}catch(RuntimeException e){
				if (backupCache != null){
					// Passing a null client makes each Callable take its backupCache branch; an
					// exception thrown by the backup itself propagates.
					return callable.callable(null,backupCache);
				}
				throw e;
			}
		}else{
			if (backupCache == null)
				throw new NullPointerException("CacheServiceTemplate backupCache is null");
			// Timing is recorded only on the backup path, with the end time and the elapsed
			// milliseconds passed to StatsUtil.
			long start = System.currentTimeMillis();
			V result = callable.callable(null,backupCache);
			long end = System.currentTimeMillis();
			StatsUtil.accessStatistic(vikaStatPrefix + type.name(), end, end - start, end - start,
					StatsUtil.AccessStatus.NORMAL);
			return result;
		}
	}
	
	public void setExpire(long expire){
		this.expireTime = null;
		// expire is read as minutes; a negative value or one above 43200 falls back to a clone of
		// maxLowerExpireDate, so the field never shares that Date object.
		if (expire<0 || expire > 43200L){
			ApiLogger.warn("CacheServiceTemplate setExpire invalid, expire:"+expire+", so use maxLowerExpire:"+43200);
			this.expireTime = (Date) maxLowerExpireDate.clone();
			return;
		}
		
		// For example expire 10 gives new Date(600000), a Date holding 600000 milliseconds.
		this.expireTime = new Date(expire*1000*60);
	}

	public void setMemcachedClient(MemcacheClient memcachedClient) {
		this.memcachedClient = memcachedClient;
	}

	public void setBackupCache(CacheAble<T> backupCache) {
		this.backupCache = backupCache;
	}

	public void setMotanMcSwitcherName(String motanMcSwitcherName) {
		this.motanMcSwitcherName = motanMcSwitcherName;
	}

	public void setUseMotanMcClient(boolean useMotanMcClient) {
		this.useMotanMcClient = useMotanMcClient;
	}
}

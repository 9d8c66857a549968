/*
 * Resolves application records, and the post sources derived from them, by app key or by numeric
 * id. Each lookup reads a per-process local cache first, then memcache, then the database through
 * the DAO, and writes what it finds back up that chain. A local entry older than 30 minutes or a
 * memcache entry older than two hours is still served, but it also queues a background reload
 * through checkCachePool, which runs tasks on a small thread pool and allows one pending task per
 * key in queueMap. Internal API permission lists are stored apart under "app.ps." keys, filled
 * from the database or an HTTP service, and attached to some app records. Runtime switchers can
 * turn off cache lookups, database reads or permissions.
 */
package com.weibo.api.appinfo.service;

import cn.galvevio.api.commons.cache.local.Cache;
import cn.galvevio.api.commons.cache.local.CacheFactory;
import cn.galvevio.api.commons.util.ApacheHttpClient;
import cn.galvevio.api.commons.util.ApiHttpClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Base62Parse;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.Util;

import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;
import com.weibo.api.appinfo.dao.AppInfoDao;
import com.weibo.api.appinfo.model.AppInfo;
import com.weibo.api.appinfo.model.CacheObject;
import com.weibo.api.appinfo.model.Permission;
import com.weibo.api.appinfo.model.PostSource;
import com.weibo.api.appinfo.util.AppInfoUtil;
import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.platform.commons.conf.ConfigLoaderFactory;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("appInfoService")
public class AppInfoServiceImpl implements AppInfoService {
	/**
	 * Holds up to 1000 waiting refresh tasks; once it is full and all 20 threads are busy, the
	 * executor's default policy rejects new tasks, and checkCachePool catches that rejection.
	 */
	private static ArrayBlockingQueue<Runnable> arrayGetAppQueue = new ArrayBlockingQueue<Runnable>(1000);
	/**
	 * Keeps 5 core threads; threads beyond those start only after the queue is full, and each
	 * extra thread stops after 15 idle seconds.
	 */
	private static ExecutorService executorGetAppp = new ThreadPoolExecutor(5, 20, 15, TimeUnit.SECONDS, arrayGetAppQueue);
	/**
	 * Full app records keyed "app.k."+key or "app.i."+id, each wrapped in a CacheObject whose
	 * creation time decides when a refresh is due.
	 */
	private static Cache<String, CacheObject<AppInfo>> localCache = CacheFactory.createCache("app_info_cache");
	/**
	 * Post sources under the same key scheme, filled both by lookups and by setAppInfoCache.
	 */
	private static Cache<String, CacheObject<PostSource>> pslocalCache = CacheFactory.createCache("post_source_cache");
	/**
	 * Keys of refresh tasks that are queued or running; putIfAbsent admits one task per key and
	 * the task removes its key when it ends.
	 */
	public static ConcurrentMap<String, Integer> queueMap = new ConcurrentHashMap<String, Integer>();
	
	/**
	 * App keys (the parent key when one is set) for which getPermission returns "[]" without
	 * reading any cache.
	 */
	public static final Set<Long> OFFICE_APPS = new HashSet<Long>() {

		private static final long serialVersionUID = 4572252062391069099L;

		{
			add(3818214747l);
			add(4526198296l);
			add(3678880460l);
			add(668894541l);
			add(2157507297l);
			add(4009338982l);
			add(733880829l);
			add(2965647697l);
			add(627629590l);
			add(1836106430l);
			add(3064430508l);
			add(3439264077l);
			add(7501641714l);
			add(4741022927l);
			add(5786724301l);
			add(908033280l);
		}
	};

	@Resource(name = "appinfoMemCache")
	private CacheAble<String> appinfoMemCache;
	
	@Autowired
	private AppInfoDao appInfoDao;
	
	public void setAppinfoMemCache(CacheAble<String> appinfoMemCache) {
		this.appinfoMemCache = appinfoMemCache;
	}

	public void setAppInfoDao(AppInfoDao appInfoDao) {
		this.appInfoDao = appInfoDao;
	}

	SwitcherManager swManager = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();
	
	/**
	 * When closed, getAppInfo returns the shared default object and getAppInfos fills every key
	 * with it, skipping all caches.
	 */
	Switcher app_switcher = swManager.registerSwitcher("feature.appinfo.appbase_power", true);
	/**
	 * When closed, no DAO reads happen on lookup paths, so misses fall back to the default value
	 * and no miss placeholder is written.
	 */
	Switcher getdb_switcher = swManager.registerSwitcher("feature.appinfo.appbase_db_power", true);
	/**
	 * When closed, getPermission returns "[]" and getAppInfoByAppKey blanks the intra API list.
	 */
	Switcher get_permission_switcher = swManager.registerSwitcher("feature.appinfo.permission", true);

	/** 应用信息服务的地址（设置 appinfo.openapi.url） */
	static final String APPINFO_OPENAPI_URL = ConfigLoaderFactory.getConfigLoader().getProperty("appinfo.openapi.url");

	public static ApiHttpClient httpclient;
	static {
		// Created once when the class loads and shared by all instances; only getPermissionByHttp
		// uses it.
		httpclient = new ApacheHttpClient(150, 2000, 2000, 1024*1024);
	}
	
	@Override
	public AppInfo getAppInfoByAppKey(String appkey) {
		
		AppInfo appInfo = getAppInfo(appkey, Type.APP_KEY, null);
		// Blanks the list when permissions are switched off, or when the app has isours 0 and an
		// apply time later than the fixed cutoff minus one second, even if a list came from cache.
		if (appInfo!=null&&(get_permission_switcher.isClose()||(appInfo.getIsours()==0&&appInfo.getApplyTime().getTime()> (1369756800000l-1000l)))){
			appInfo.setIntraApilist("[]");
		}
		return appInfo;
	}

	@Override
	public PostSource getPostSource(int appid, PostSource defaultValue) {
		PostSource ps = defaultValue;
		// Ids 1 and 174 return the shared default post source without touching any cache;
		// getAppInfos does the same for PS_ID batches.
		if (appid == 1 || appid == 174) {
			return PostSource.defaultPostSource;
		}
		ps = getAppInfo(Integer.valueOf(appid), Type.PS_ID, defaultValue);
		return ps;
	}

	@Override
	public PostSource getPostSourceByAppkey(String appkey, PostSource defaultValue) {

		return getAppInfo(appkey, Type.PS_KEY, defaultValue);
	}

	@Override
	public Map<Integer, PostSource> getPostSourceBatch(Set<Integer> appids, PostSource defaultValue) {
		
		Map<Integer, PostSource> result = getAppInfos(appids, Type.PS_ID, defaultValue);
		return result;
	}

	@Override
	public Map<String, PostSource> getPostSourceByAppKeys(Set<String> appkeys, PostSource defaultValue) {
		Map<String, PostSource> map = getAppInfos(appkeys, Type.PS_KEY, defaultValue);
		return map;
	}

	// Looks up local cache, then memcache, then the database
	private <K, R> R getAppInfo(K k, Type type, R defaultValue) {
		AppInfo appInfo = null;
		if (app_switcher.isOpen()) {
			// A key whose text converts to a long below 1 returns defaultValue before any cache is
			// read.
			if (Util.convertLong("" + k) < 1l) {
				return defaultValue;
			}
			String cacheKey = this.getCacheKeyPre(type) + k;
			R r = this.getRFromLocalCache(cacheKey, type, k);
			if (r != null) {
				return r;
			}
			String content = appinfoMemCache.get(cacheKey);
			if (StringUtils.isNotEmpty(content)) {
				CacheObject<AppInfo> co = AppInfoUtil.jsonToAppInfo(content);
				if (co != null && co.getK() != null) {
					// A memcache entry older than two hours is still used, but a database reload
					// (STYLE_CRASH_MC) is queued.
					if (System.currentTimeMillis() - co.getCreateTime() > 7200000l) {
						this.checkCachePool(k, type, AppInfoUtil.STYLE_CRASH_MC);
					}
					appInfo = co.getK();
					// Only for APP_KEY lookups, apps with isours 1 or an apply time before the
					// cutoff get their list from getPermission before the record goes into the
					// local cache.
					if ((appInfo.getIsours() == 1 || appInfo.getApplyTime().getTime()< (1369756800000l-1000l)) && type==Type.APP_KEY)
						appInfo.setIntraApilist(this.getPermission(appInfo));
					// Converts with type.getR and stores the result locally, or, for deleted
					// status, evicts both keys and returns defaultValue; r is still null here.
					return this.refreshLocalCache(cacheKey, type, r, appInfo, defaultValue);
				}
				// Memcache content that doesn't parse into a record returns defaultValue without a
				// database read.
				return defaultValue;
			}
			// On a memcache miss the DB read also writes memcache and the post source cache, or
			// writes a miss placeholder.
			appInfo = this.getAppInfoFromDB(k, type);
			if (appInfo == null) {
				return defaultValue;
			}
			if ((appInfo.getIsours() == 1 || appInfo.getApplyTime().getTime()< (1369756800000l-1000l)) && type==Type.APP_KEY)
				appInfo.setIntraApilist(this.getPermission(appInfo));
			return this.refreshLocalCache(cacheKey, type, r, appInfo, defaultValue);
		}
		// With the switch closed the shared default is returned and the caller's defaultValue is
		// ignored.
		return this.getDefaultR(type);
	}

	/**
	 * Batch form of getAppInfo: splits keys into local hits, memcache hits and misses, then issues
	 * one getMulti and one DAO call with the keys joined by commas. Unlike the single lookup it
	 * attaches no permission list and has no key-below-1 check. Deleted or absent records map to
	 * defaultValue when it is non-null; otherwise the key is left out of the map.
	 */
	@SuppressWarnings("unchecked")
	private <K, R> Map<K, R> getAppInfos(Set<K> set, Type type, R defaultValue) {
		Map<K, R> map = new HashMap<K, R>();
		if (set == null || set.size() == 0) {
			return map;
		}
		if (app_switcher.isOpen()) {
			String cacheKey = this.getCacheKeyPre(type);
			R r = null;
			List<K> missLocalList = new ArrayList<K>();
			for (K k : set) {
				// Compares string forms, so the check works whatever class K is.
				if (type == Type.PS_ID && ("1".equals(k + "") || "174".equals(k + ""))) {
					map.put(k, (R) PostSource.defaultPostSource);
					continue;
				}
				r = this.getRFromLocalCache(cacheKey + k, type, k);
				if (r != null) {
					map.put(k, r);
					continue;
				}
				missLocalList.add(k);
			}
			int count = missLocalList.size();
			if (count == 0) {
				return map;
			}
			String[] noLocalArr = new String[count];
			for (int i = 0; i < count; i++) {
				// Example: PS_ID keys 5 and 9 missing locally give "app.i.5" and "app.i.9".
				noLocalArr[i] = cacheKey + missLocalList.get(i);
			}
			Map<String, String> cacheMap = appinfoMemCache.getMulti(noLocalArr);
			// A null reply is treated as empty, so every missed key goes to the database path.
			if (cacheMap == null) {
				cacheMap = new HashMap<String, String>();
			}
			StringBuilder noCache = new StringBuilder();
			String content = "";
			AppInfo appInfo = null;
			List<K> dbList = new ArrayList<K>();
			for (K k : missLocalList) {
				content = cacheMap.get(cacheKey + k);
				if (StringUtils.isEmpty(content)) {
					// For keys 5 and 9 this builds "5,9,"; the trailing comma is cut below to give
					// "5,9".
					noCache.append(k).append(",");
					dbList.add(k);
					continue;
				}
				CacheObject<AppInfo> co = AppInfoUtil.jsonToAppInfo(content);
				if (co != null && co.getK() != null) {
					appInfo = co.getK();
					// r is reused across iterations; refreshLocalCache replaces it or returns
					// defaultValue.
					r = this.refreshLocalCache(cacheKey + k, type, r, appInfo, defaultValue);
					if (r != null) {
						map.put(k, r);
					}
					if (System.currentTimeMillis() - co.getCreateTime() > 7200000l) {
						this.checkCachePool(k, type, AppInfoUtil.STYLE_CRASH_MC);
					}
					continue;
				}
				// Unparseable memcache content gives defaultValue or no entry, without a database
				// read.
				if (defaultValue != null) {
					map.put(k, defaultValue);
				}
			}
			if (noCache.length() == 0) {
				return map;
			}
			String ids = noCache.substring(0, noCache.length() - 1);
			Map<String, AppInfo> dbMap = new HashMap<String, AppInfo>();
			boolean dbOk = false;
			if (getdb_switcher.isOpen()) {
				try {
					// The DAO flag is true for key-based types and false for id-based ones.
					if (type == Type.APP_KEY || type == Type.PS_KEY) {
						dbMap = appInfoDao.getAppInfos(ids, true);
					} else {
						dbMap = appInfoDao.getAppInfos(ids, false);
					}
					// dbOk stays false on an exception, which stops the miss placeholder below
					// from being written after a failed query.
					dbOk = true;
				} catch (Exception e) {
					ApiLogger.fire(new StringBuilder().append("appinfo ").append("ip ").append("get ").append(ids).append(" from db error"));
					ApiLogger.warn("appinfo get From DB error, appids:"+ids);
				}
			}
			for (K k : dbList) {
				// The DAO result is keyed by the string form of each key.
				appInfo = dbMap.get(k + "");
				if (appInfo == null) {
					if (defaultValue != null) {
						map.put(k, defaultValue);
					}
					if (getdb_switcher.isOpen()) {
						ApiLogger.fire(new StringBuilder().append("appinfo ").append("ip ").append("get ").append(k).append(" from db is null"));
						ApiLogger.warn("appinfo get From DB is null, appid:"+k);
						// The placeholder is written only after a successful query and only when
						// memcache holds nothing, so an existing entry is never overwritten.
						if (dbOk && appinfoMemCache.get(this.getCacheKeyPre(type) + k) == null) {
							appinfoMemCache.set(this.getCacheKeyPre(type) + k, this.getDefaultAppInfo(), new Date(60 * 1000L));
						}
					}
					continue;
				}
				// A deleted app is still written to memcache so later lookups see its status, but
				// it is evicted locally and reported as defaultValue.
				if (appInfo.getAppStatus() == AppInfoUtil.APP_DEL_STATUS) {
					this.setAppInfoCache(appInfo);
					refreshLocalCache(appInfo.getAppKey(), appInfo.getAppId());
					if (defaultValue != null) {
						map.put(k, defaultValue);
					}
					continue;
				}
				// Writes both memcache keys and both post source entries; the local app record
				// cache is not filled on this path.
				this.setAppInfoCache(appInfo);
				r = type.getR(appInfo);
				map.put(k, r);
			}
			return map;
		}
		// With the switch closed every key maps to the shared default.
		for (K k : set) {
			map.put(k, this.<R>getDefaultR(type));
		}
		return map;
	}

	/**
	 * Selects whether a lookup goes by key or by id, and getR converts the loaded record into the
	 * returned kind: the record itself for APP_KEY and APP_ID, a PostSource for PS_KEY and PS_ID.
	 */
	public enum Type {
		/*
		 * 通过appkey获取
		 */
		APP_KEY(1) {
			@SuppressWarnings("unchecked")
			@Override
			public <R> R  getR(AppInfo appInfo) {
				return (R) appInfo;
			}

		},
		/*
		 * 通过appid获取
		 */
		APP_ID(2) {
			@SuppressWarnings("unchecked")
			@Override
			public <R> R  getR(AppInfo appInfo) {
				return (R) appInfo;
			}
		},
		/*
		 * 通过appkey获取postsource
		 */
		PS_KEY(3) {
			@SuppressWarnings("unchecked")
			@Override
			public <R> R  getR(AppInfo appInfo) {
				PostSource ps = appInfo.toPostSource();
				return (R) ps;
			}

		},
		/*
		 * 通过appid获取postsource
		 */
		PS_ID(4) {
			@SuppressWarnings("unchecked")
			@Override
			public <R> R  getR(AppInfo appInfo) {
				PostSource ps = appInfo.toPostSource();
				return (R) ps;
			}
		};

		public final int value;

		private Type(int value) {
			this.value = value;
		}

		public abstract <R> R  getR(AppInfo appInfo);
	}

	@SuppressWarnings("unchecked")
	private <R> R  getDefaultR(Type type) {
		if (type == Type.PS_KEY || type == Type.PS_ID) {
			return (R)PostSource.defaultPostSource;
		}
		return (R)AppInfo.defaultAppInfo;
	}

	/**
	 * Key-based types share "app.k." and id-based types share "app.i.", so a record lookup and a
	 * post source lookup for the same key read one memcache entry; the local caches are separate
	 * maps.
	 */
	private String getCacheKeyPre(Type type) {
		if (type == Type.APP_KEY || type == Type.PS_KEY) {
			return "app.k.";
		}
		return "app.i.";
	}

	/**
	 * Reads the local map chosen by type and returns null on a miss; an entry older than 30
	 * minutes is still returned, but a STYLE_CRASH_LC refresh is queued.
	 */
	@SuppressWarnings("unchecked")
	private <R, K> R  getRFromLocalCache(String cacheKey, Type type, K k) {
		R r = null;
		boolean refresh = false;
		if (type == Type.APP_ID || type == Type.APP_KEY) {
			CacheObject<AppInfo> co = localCache.get(cacheKey);
			if (co == null || co.getK() == null) {
				return null;
			}
			AppInfo appInfo = co.getK();
			r = (R) appInfo;
			refresh = System.currentTimeMillis() - co.getCreateTime() > 1800000l;
		} else {
			CacheObject<PostSource> co = pslocalCache.get(cacheKey);
			if (co == null || co.getK() == null) {
				return null;
			}

			PostSource ps = co.getK();
			r = (R)ps;
			refresh = System.currentTimeMillis() - co.getCreateTime() > 1800000l;
		}
		if (refresh) {
			this.checkCachePool(k, type, AppInfoUtil.STYLE_CRASH_LC);
		}
		return r;
	}

	private <R>  void setLocalCache(String cacheKey, Type type, R r) {
		if (type == Type.APP_KEY || type == Type.APP_ID) {
			localCache.put(cacheKey, new CacheObject<AppInfo>((AppInfo) r));
		} else {
			pslocalCache.put(cacheKey, new CacheObject<PostSource>((PostSource) r));
		}
	}

	/**
	 * Background refresh for stale local entries: it reuses a memcache entry younger than two
	 * hours, otherwise reloads from the database, then writes the result into the local cache.
	 */
	private <K, R> void getRFromMemcache(K k, Type type) {
		AppInfo appInfo = null;
		R r = null;
		String cacheKey = this.getCacheKeyPre(type) + k;
		String content = appinfoMemCache.get(cacheKey);
		if (StringUtils.isNotEmpty(content)) {
			CacheObject<AppInfo> co = AppInfoUtil.jsonToAppInfo(content);
			if (co == null) {
				// 解析出错
			} else {
				appInfo = co.getK();
				boolean time = System.currentTimeMillis() - co.getCreateTime() < 7200000l;
				if (appInfo != null && time) {
					if ((appInfo.getIsours() == 1 || appInfo.getApplyTime().getTime()< (1369756800000l-1000l)) && type==Type.APP_KEY)
						appInfo.setIntraApilist(this.getPermission(appInfo));
					this.refreshLocalCache(cacheKey, type, r, appInfo, null);
					return;
				}
			}
		}
		// Reached when memcache is empty, unparseable, holds no record or is two hours old or
		// more.
		appInfo = this.getAppInfoFromDB(k, type);
		if (appInfo == null) {
			return;
		}
		if ((appInfo.getIsours() == 1 || appInfo.getApplyTime().getTime()< (1369756800000l-1000l))&& type==Type.APP_KEY)
			appInfo.setIntraApilist(this.getPermission(appInfo));
		this.refreshLocalCache(cacheKey, type, r, appInfo, null);
	}

	@Override
	public <K> void checkCachePool(K k, Type type,int style) {
		try {
			// Example: type APP_ID, style s and id 42 give "APP_ID" followed by s, then "42".
			String key = this.getQueueKey(k, type, style);
			// A non-null result means a task with this key is already queued or running, so
			// nothing new is scheduled.
			if (queueMap.putIfAbsent(key, 1) != null) {
				//任务池存在
			} else {
				try {
					executorGetAppp.execute(new ExecutorGetApp<K>(k, type, style));
				} catch (RuntimeException re) {
					// Removing the key after a rejected submission lets later calls try again; the
					// rethrown exception is logged by the outer catch and never reaches the
					// caller.
					queueMap.remove(key);
					throw re;
				}
			}
		} catch (Exception e) {
			ApiLogger.error(String.format("appinfo get pool error, k:%s,type:%s,error:%s", k, type, e.getMessage()));
		}
		
	}
	
	private class ExecutorGetApp<K> implements Runnable
	{
		private K k;
		
		private Type type;
		
		private int style;
		
		public ExecutorGetApp(K k,Type type,int style)
		{
			this.k = k;
			this.type = type;
			this.style = style;
			
		}
		
		@Override
		public void run() {
			try {
				// STYLE_CRASH_LC reloads through memcache or the database, STYLE_CRASH_MC reloads
				// from the database (which rewrites memcache), and STYLE_CRASH_PMC reloads
				// permissions for a long app key.
				if (style == AppInfoUtil.STYLE_CRASH_LC) {
					getRFromMemcache(k, type);
				} else if (style == AppInfoUtil.STYLE_CRASH_MC) {
					getAppInfoFromDB(k, type);
				} else if (style == AppInfoUtil.STYLE_CRASH_PMC) {
					getPermissionFromDB((Long)k);
				}
			} finally {
				// Clearing in finally releases the key even when the refresh throws; otherwise
				// that key could never be scheduled again.
				queueMap.remove(getQueueKey(k, type, style));
			}
		}
		
	}

	
	/**
	 * Key types cast k to String and id types cast it to Integer inside the try, so a key of
	 * another class is logged and yields null.
	 */
	private <K>  AppInfo getAppInfoFromDB(K k, Type type) {
		AppInfo appInfo = null;
		if (getdb_switcher.isClose()) {
			return appInfo;
		}
		try {
			if (type == Type.APP_KEY || type == Type.PS_KEY) {
				appInfo = appInfoDao.getAppInfoByAppKey((String) k);
			} else {
				appInfo = appInfoDao.getAppInfoByAppId((Integer) k);
			}
			if (appInfo != null) {
				ApiLogger.warn("get appinfo from db,k:"+k+",type:"+type+",value:"+appInfo);
				this.setAppInfoCache(appInfo);
				return appInfo;
			} else {
				String cacheKey = this.getCacheKeyPre(type) + k;
				// On a miss a deleted-status placeholder is stored only when memcache has no value
				// for this key.
				if (appinfoMemCache.get(cacheKey) == null) {
					appinfoMemCache.set(cacheKey, this.getDefaultAppInfo(), new Date(60 * 1000L));
					ApiLogger.warn("get appinfo from db is null,k:"+k+",type:"+type+",cacheKey:"+cacheKey);
				}
				ApiLogger.fire(new StringBuilder().append("appinfo ").append("ip ").append("get ").append(k).append(" from db is null"));
				ApiLogger.warn("appinfo get From DB is null, appid:"+k);
			}
		} catch (Exception e) {
			ApiLogger.fire(new StringBuilder().append("appinfo ").append("ip ").append("get ").append(k).append(" from db error"));
			ApiLogger.warn("appinfo get From DB error, appid:"+k);
		}
		return null;
	}

	/**
	 * Fills appkey62 with the Base62 form of the app key before serializing, then stores the same
	 * JSON under both memcache keys with no expiry argument and refreshes both post source
	 * entries.
	 */
	@Override
	public void setAppInfoCache(AppInfo appInfo) {
		if (appInfo == null) {
			return;
		}
		appInfo.setAppkey62(Base62Parse.encode(appInfo.getAppKey()));
		String json = AppInfoUtil.appInfoToJson(appInfo);
		appinfoMemCache.set("app.k." + appInfo.getAppKey(), json);
		appinfoMemCache.set("app.i." + appInfo.getAppId(), json);
		
		pslocalCache.put("app.k." + appInfo.getAppKey(), new CacheObject<PostSource>(appInfo.toPostSource()));
		pslocalCache.put("app.i." + appInfo.getAppId(), new CacheObject<PostSource>(appInfo.toPostSource()));
	}
	
	/**
	 * Deletes both record entries and the permission entry from memcache, then evicts this
	 * process's local entries.
	 */
	@Override
	public void refreshCache(long appkey,int appid){
		appinfoMemCache.delete("app.k." + appkey);
		appinfoMemCache.delete("app.i." + appid);
		appinfoMemCache.delete("app.ps." + appkey);
		refreshLocalCache(appkey, appid);
	}
	
	private void refreshLocalCache(long appkey,int appid){
		localCache.remove("app.k." + appkey);
		localCache.remove("app.i." + appid);
		pslocalCache.remove("app.k." + appkey);
		pslocalCache.remove("app.i." + appid);
	}
	
	/**
	 * Returns the converted value and caches it locally, or for a deleted app evicts its entries
	 * and returns defaultValue.
	 */
	private <R> R refreshLocalCache(String cacheKey, Type type, R r, AppInfo appInfo, R defaultValue) {
		if (appInfo == null) {
			return defaultValue;
		}
		if (appInfo.getAppStatus() != AppInfoUtil.APP_DEL_STATUS) {
			r = type.getR(appInfo);
			this.setLocalCache(cacheKey, type, r);
			return r;
		} else {
			refreshLocalCache(appInfo.getAppKey(), appInfo.getAppId());
			return defaultValue;
		}
	}

	/**
	 * Miss placeholder with app_id -1 and deleted status.
	 */
	private String getDefaultAppInfo(){
		JSONObject jb = new JSONObject();
		jb.put("app_id", -1);
		jb.put("app_status", AppInfoUtil.APP_DEL_STATUS);
		return jb.toString();
	}
	
	private <K> String getQueueKey(K k, Type type,int style){
		return ""+type.toString()+style+k;
	}
	
	/**
	 * Uses the parent key when it is non-zero, so child apps share the parent's list. A memcache
	 * hit is returned even when older than two hours, with a reload queued; on a miss it returns
	 * "[]" now and queues a load, so the first request sees an empty list.
	 */
	private String getPermission(AppInfo appInfo){
		if (get_permission_switcher.isClose())
			return "[]";
		long appkey = appInfo.getParentAppKey()==0?appInfo.getAppKey():appInfo.getParentAppKey();
		if(OFFICE_APPS.contains(appkey))
			return "[]";
		String cacheKey = "app.ps." + appkey;
		String content = appinfoMemCache.get(cacheKey);
		if (StringUtils.isNotEmpty(content)){
			Permission ps = AppInfoUtil.jsonToPermission(content);
			if (System.currentTimeMillis() - ps.getCreateTime() > 2 * 60 * 60 * 1000l)
				checkCachePool(appkey,Type.APP_KEY,AppInfoUtil.STYLE_CRASH_PMC);
			return ps.getIntraApilist();
		}else{
			checkCachePool(appkey,Type.APP_KEY,AppInfoUtil.STYLE_CRASH_PMC);
			return "[]";
		}
	}
	
	/**
	 * When the database has no list it falls back to HTTP, which stores its own results; otherwise
	 * it writes memcache and evicts the local record for this key so the next lookup rebuilds it
	 * with the list.
	 */
	private void getPermissionFromDB(long appkey){

		String urls = appInfoDao.getPermission(appkey);
		if (StringUtils.isEmpty(urls)){
			getPermissionByHttp(appkey);
		}else{
			String content = AppInfoUtil.permissionToJson(appkey, urls);
			appinfoMemCache.set("app.ps."+appkey, content);
			if (StringUtils.isNotEmpty(content)&&!"[]".equals(content)){
				localCache.remove("app.k." + appkey);
			}
		}
	}
	/**
	 * Fetches the app from the service (the call succeeds when errno is 1) and brings is_ours into
	 * line in the database and caches, inserting the app if unknown. It then either deletes stored
	 * permissions for apps that don't qualify or stores intra_apilist under the parent or own key.
	 * It returns the DAO result, or false on any exception.
	 */
	@Override
	public boolean getPermissionByHttp(long appkey){
		// The signature is Util.md5Digest over the app key followed by a fixed suffix.
		String sign = Util.md5Digest((appkey+"|<SIGN_SECRET>").getBytes());
		String url = APPINFO_OPENAPI_URL + "getappinfo.php?appkey="+appkey+"&is_intraapi=1&sign="+sign;
		String json = "";
		String urls = "";
		boolean result = true;
		try{
			json = httpclient.get(url);
    	    JsonWrapper jw = new JsonWrapper(json);
    	    if (StringUtils.isNotEmpty(json)&&jw.getInt("errno")==1){
    	    	int isOurs = jw.getInt("result.is_ours");
				Date applyTime = AppInfoUtil.parseDateTime(jw.getString("result.apply_time"));
				// Reads memcache and then the database, bypassing the switchers and the local
				// cache.
				AppInfo appInfo = getAppInfo(appkey);
				if(appInfo==null){
					appInfo = new AppInfo(jw.getInt("result.app_id"), appkey, 0L, jw.getString("result.app_name"), jw
							.getString("result.source_url"), jw.getString("result.app_secret"), jw
							.getInt("result.app_status"), jw.getString("result.appkey62"), jw
							.getInt("result.text_status"), jw.getInt("result.is_ours"), applyTime);
					result = appInfoDao.addAppInfo(appInfo);
					setAppInfoCache(appInfo);
				}else{
					// Only when is_ours changed: updates the app and its parent-key rows, and if
					// the parent update succeeds, recaches every child so they pick up the value.
					if (isOurs!=appInfo.getIsours()){
						appInfo.setIsours(isOurs);
                		StringBuilder sb = new StringBuilder();
                		sb.append("is_ours=").append(appInfo.getIsours());
                		result = appInfoDao.updateAppInfo(sb.toString(),appkey);
                		boolean par_result = appInfoDao.updateParentAppInfo(sb.toString(),appkey);
                		if(par_result){
                			//刷新子应用缓存
                			List<AppInfo> list = appInfoDao.getAppInfoListByParentKey(appkey);
                			for(AppInfo app:list){
                				setAppInfoCache(app);
                			}
                		}
                		setAppInfoCache(appInfo);
					}
				}

    	    	// Apps that aren't ours and applied at or after the cutoff minus one second lose
    	    	// their stored permissions and their memcache entry.
    	    	if (isOurs!=1&&appInfo.getApplyTime().getTime()>=(1369756800000l-1000l)){
    	    		appInfoDao.deletePermssion(appkey);
    	    		appinfoMemCache.delete("app.ps."+appkey);
    				return result;
    	    	}
    	    	
    	    	urls = jw.getJsonNode("result.intra_apilist").toString();
    	    	if (StringUtils.isEmpty(urls))
    	    		urls = "[]";
			// Stores under the parent key when one is set, the same key getPermission(AppInfo)
			// reads.
			long per_appkey = appInfo.getParentAppKey() == 0 ? appkey : appInfo.getParentAppKey();
    	    	String permission = this.getPermission(per_appkey);
    	    	// No existing list means insert; an identical list returns without writing; a
    	    	// different list is updated, then memcache is rewritten.
    	    	if (StringUtils.isEmpty(permission)){
    	    		result = appInfoDao.addPermission(per_appkey, urls);
    	    	}else{
					if (urls.equals(permission)) {
						return result;
					}
					result = appInfoDao.updatePermission(per_appkey, urls);
				}
    	    	String content = AppInfoUtil.permissionToJson(per_appkey, urls);
    	    	appinfoMemCache.set("app.ps."+per_appkey, content);
    	    }
		}catch(Exception e){
			result = false;
			// Logs at most the first 1000 characters of the response.
			String msg = json.length()>1000?json.substring(0, 1000):json;
			ApiLogger.error(String.format("appInfo getPermissionByHttp error, url:%s,json:%s,error:%s ", url, msg,e.getMessage()));
		}
		return result;
	}
	
	/**
	 * Record by key from memcache, else from the database, with no switcher checks and no local
	 * cache.
	 */
	private AppInfo getAppInfo(long appkey){
		AppInfo appInfo = null;
		String cacheKey = "app.k." + appkey;
		String content = appinfoMemCache.get(cacheKey);
		if (StringUtils.isNotEmpty(content)) {
			CacheObject<AppInfo> co = AppInfoUtil.jsonToAppInfo(content);
			if (co != null) {
				appInfo = co.getK();
				return appInfo;
			}
		}
		
		appInfo = appInfoDao.getAppInfoByAppKey(appkey+"");
		return appInfo;
	}
	
	/**
	 * Reads memcache and then the DAO; unlike the AppInfo overload it has no age check, switch or
	 * office-app check.
	 */
	private String getPermission(long appkey){
		String cacheKey = "app.ps." + appkey;
		String content = appinfoMemCache.get(cacheKey);
		if (StringUtils.isNotEmpty(content)){
			Permission ps = AppInfoUtil.jsonToPermission(content);
			if (ps!=null)
				return ps.getIntraApilist();
		}
		return appInfoDao.getPermission(appkey);
	}

	/**
	 * Diagnostic JSON showing one app as held in the local cache, as raw memcache text and as read
	 * from the database, with empty strings for absent values.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String getAppBack(long appkey) {
		JSONObject json = new JSONObject();
		String cacheKey="app.k."+appkey;
		CacheObject<AppInfo> co = localCache.get(cacheKey);//本地缓存
		if (co==null||co.getK()==null)
			json.put("localcache", "");
		else
			json.put("localcache", AppInfoUtil.appInfoToJson(co.getK()));
		
		String content = appinfoMemCache.get(cacheKey);//memcache
		json.put("memcache", content==null?"":content);
		
		AppInfo appInfo = appInfoDao.getAppInfoByAppKey(appkey+"");
		json.put("db", appInfo==null?"":AppInfoUtil.appInfoToJson(appInfo));
		return json.toString();
	}
	
	public static void main(String[] args) {
		// Prints the signature getPermissionByHttp would build for one fixed app key.
		String sign = Util.md5Digest("3439264077|<SIGN_SECRET>".getBytes());
		System.out.println(sign);
	}

	/**
	 * Resolves the app through memcache or the database to learn its id, then evicts its entries
	 * from both local caches; an unknown key or any failure is logged and returns false.
	 */
	@Override
	public boolean refreshLocalCache(long appKey) {
		try {
			AppInfo appinfo = getAppInfo(appKey);
			if (appinfo == null) {
				throw new WeiboApiException(ExcepFactor.E_PARAM_ERROR, "cannot find appinfo by appkey:" + appKey);
			}
			refreshLocalCache(appinfo.getAppKey(), appinfo.getAppId());
			return true;
		} catch (Exception e) {
			ApiLogger.error("fresh local cache fail,appkey:" + appKey, e);
		}
		return false;
	}
	
}

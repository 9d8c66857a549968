/*
 * Resolves application records, and the post-source view derived from them, by app key or numeric
 * id through three tiers: a per-process local cache, a shared memcache and the database behind
 * AppInfoDao. Reads go local, then memcache, then database. Local entries older than 30 minutes
 * and memcache entries older than 120 minutes are still served, but they also queue a background
 * reload through checkCachePool, which uses queueMap to keep one task per key and runs it on a
 * bounded pool. Database results are written back by setAppInfoCache under both an "app.k." and an
 * "app.i." key. Switchers gate the whole lookup, the database step and permission lists, and
 * permission rows can also be synced from a remote HTTP endpoint.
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

import com.weibo.api.appinfo.dao.AppInfoDao;
import com.weibo.api.appinfo.model.AppInfo;
import com.weibo.api.appinfo.model.CacheObject;
import com.weibo.api.appinfo.model.Permission;
import com.weibo.api.appinfo.model.PostSource;
import com.weibo.api.appinfo.util.AppInfoUtil;
import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.sql.Timestamp;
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

@Component
public class AppInfoServiceImpl implements AppInfoService {

	/**
	 * Holds at most 1000 pending refresh tasks. Once it is full and 20 threads are busy, execute
	 * throws, and checkCachePool handles that.
	 */
	private static ArrayBlockingQueue<Runnable> arrayGetAppQueue = new ArrayBlockingQueue<Runnable>(1000);
	/**
	 * Runs 5 core threads and at most 20. Under ThreadPoolExecutor rules, threads beyond the core
	 * 5 are started only when the queue is full, and idle extras stop after 15 seconds.
	 */
	private static ExecutorService executorGetAppp = new ThreadPoolExecutor(5, 20, 15, TimeUnit.SECONDS,
			arrayGetAppQueue); 
	/**
	 * Holds AppInfo results for APP_KEY and APP_ID lookups. pslocalCache holds PostSource results
	 * for PS_KEY and PS_ID, using the same key strings, so the key alone does not say which cache
	 * holds an entry.
	 */
	private static Cache<String,CacheObject<AppInfo>> localCache;
	private static Cache<String,CacheObject<PostSource>> pslocalCache;
	/**
	 * Maps a task key from getQueueKey to a marker. The key is present while a refresh for it is
	 * queued or running, and ExecutorGetApp removes it in its finally block.
	 */
	public static ConcurrentMap<String,Integer> queueMap=new ConcurrentHashMap<String,Integer>();
	/**
	 * For app keys in this set, getPermission(String) returns "[]" without any cache or database
	 * lookup.
	 */
	public static final Set<Long> OFFICE_APPS = new HashSet<Long>(){
		
		private static final long serialVersionUID = 4572252062391069099L;
		{
			this.add(3818214747L);
			this.add(4526198296L);
			this.add(3678880460L);
			this.add(668894541L);
			this.add(2157507297L);
			this.add(4009338982L);
			this.add(733880829L);
			this.add(2965647697L);
			this.add(627629590L);
			this.add(1836106430L);
			this.add(3064430508L);
			this.add(3439264077L);
			this.add(7501641714L);
			this.add(4741022927L);
			this.add(5786724301L);
			this.add(908033280L);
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

	static {
		localCache = CacheFactory.createCache("app_info_cache");
		pslocalCache = CacheFactory.createCache("post_source_cache");
		
		httpclient= new ApacheHttpClient(150,2000,2000,1048576);
	}
	/**
	 * Each switcher is registered as open by default.
	 */
	SwitcherManager swManager = SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();
	Switcher app_switcher=swManager.registerSwitcher("feature.appinfo.appbase_power", true);
	Switcher getdb_switcher=swManager.registerSwitcher("feature.appinfo.appbase_db_power", true);
	Switcher get_permission_switcher=swManager.registerSwitcher("feature.appinfo.permission", true);
	public static ApiHttpClient httpclient ;
	
	@Override
	public AppInfo getAppInfoByAppKey(String appkey) {
		AppInfo appInfo=getAppInfo(appkey,Type.APP_KEY,null);
		// Blanks the intra-API list when the permission switcher is closed or the app is not
		// flagged as ours. This way a list carried in a cached copy is never returned for such
		// apps.
		if(appInfo != null && (get_permission_switcher.isClose() || appInfo.getIsours()==0)) {
			appInfo.setIntraApilist("[]");
		}
		return appInfo;
	}

	@Override
	public PostSource getPostSource(int appid,PostSource defaultValue) {
		PostSource ps=defaultValue;
		// Ids 1 and 174 get the shared default post source before any cache is read. The batch
		// path makes the same exception.
		if(appid==1 || appid==174){
			return PostSource.defaultPostSource;
		}
		ps=getAppInfo(Integer.valueOf(appid),Type.PS_ID,defaultValue);
		return ps;
	}

	@Override
	public PostSource getPostSourceByAppkey(String appkey,PostSource defaultValue) {
		return getAppInfo(appkey,Type.PS_KEY,defaultValue);
	}


	@Override
	public Map<Integer, PostSource> getPostSourceBatch(Set<Integer> appids,PostSource defaultValue) {
		Map<Integer, PostSource> result=getAppInfos(appids,Type.PS_ID,defaultValue);
		return result;
	}

	@Override
	public Map<String, PostSource> getPostSourceByAppKeys(Set<String> appkeys,PostSource defaultValue) {
		Map<String, PostSource> map=getAppInfos(appkeys,Type.PS_KEY,defaultValue);
		return map;
	}

	/**
	 * Single-key lookup. K is either a String app key or an Integer id, and type picks the key
	 * prefix, the local cache and whether an AppInfo or a PostSource is returned. A memcache hit
	 * never falls through to the database, even when it cannot be parsed.
	 */
	private <K,R> R getAppInfo(K k,Type type,R defaultValue){
		AppInfo appInfo = null;
		if(app_switcher.isOpen()) {
             // Any key whose numeric value is below 1, such as "0" or "-5", returns the caller's
             // default without touching a cache.
             if(Util.convertLong(""+k)<1) {
            	 return defaultValue;
             }
             String cacheKey = getCacheKeyPre(type) + k;
             // A local hit older than 30 minutes is still returned, and a memcache reload is also
             // queued.
             R r = this.getRFromLocalCache(cacheKey,type,k); //本地缓存
             if(r!=null) {
            	return r;
             }
             String content = appinfoMemCache.get(cacheKey); //mc
 			 if(StringUtils.isNotEmpty(content)){
 				 CacheObject<AppInfo> co = AppInfoUtil.jsonToAppInfo(content); 
 				 if(co==null||co.getK()==null) {
 					return defaultValue;
 				 }
 				 // 1000*60*120 = 7,200,000 ms, which is two hours. An older entry is still served
 				 // below, and a database reload runs in the background.
 				 if(System.currentTimeMillis()-co.getCreateTime()>1000*60*120){
 					checkCachePool(k,type,AppInfoUtil.STYLE_CRASH_MC);
 				 }
 				appInfo = co.getK(); 				
 				// The permission list is attached only for APP_KEY lookups of apps flagged isours
 				// == 1. This happens before the local write, so the local copy carries the list.
 				if(appInfo.getIsours() == 1 && type == Type.APP_KEY) {
 					appInfo.setIntraApilist(getPermission(""+k));
 				 }
 		        // Converts through type.getR and stores the result locally. For a deleted app it
 		        // evicts the local entries and returns defaultValue instead.
 		        return refreshLocalCache(cacheKey,type,r,appInfo,defaultValue); 
 			 }else{
	            // On a memcache miss the database is read synchronously. getAppInfoFromDB writes
	            // the row back to memcache, or writes a one-minute placeholder when no row exists.
	            appInfo = getAppInfoFromDB(k,type); //db
				if(appInfo == null) {
					return defaultValue;
				}
				if(appInfo.getIsours() == 1 && type == Type.APP_KEY) {
					appInfo.setIntraApilist(getPermission(""+k));
				}
			    return refreshLocalCache(cacheKey,type,r,appInfo,defaultValue); 
 			 }
		} else {
			 // With the master switcher closed, the built-in default for the type is returned, not
			 // the caller's defaultValue.
			 return getDefaultR(type);
		 }
	}		

	/**
	 * Batch form of getAppInfo. It checks the local cache per key, makes one getMulti call for the
	 * misses and one DAO call with comma-joined keys for the rest. Keys that end up with no value
	 * are left out of the map when defaultValue is null.
	 */
	private <K,R> Map<K,R> getAppInfos(Set<K> set,Type type,R defaultValue){
		Map<K,R> map=new HashMap<K,R>();
		AppInfo appInfo=null;
		if(set==null || set.size()==0 ){
			return map;
		}
		if(app_switcher.isOpen()) {
			String cacheKey=getCacheKeyPre(type);
			R r=null;
			List<K> missLocalList=new ArrayList<K>();
			for(K k : set) {
				// Compares the string form, so the check works for Integer and String keys alike.
				if(type==Type.PS_ID && ("1".equals(k+"") || "174".equals(k+""))) {
					map.put(k, (R) PostSource.defaultPostSource);
					continue;
				}
				r = this.getRFromLocalCache (cacheKey+k,type,k);
				if(r!=null) {
					map.put(k,r );
				} else {
					missLocalList.add(k);
				}
			}
			
			int count=missLocalList.size();
			if(count==0)  {
				return map;
			}
			// For example, prefix "app.i." and misses 5 and 7 give the array ["app.i.5",
			// "app.i.7"].
			String[] noLocalArr = new String[count];//补充获取缓存数组
			for(int i=0;i<count;i++) {
				noLocalArr[i] = cacheKey + missLocalList.get(i);
			}

			Map<String,String> cacheMap=appinfoMemCache.getMulti(noLocalArr); //去mc拿剩下的request
			// A null result from getMulti is treated as every key missing.
			if(cacheMap==null) {
				cacheMap=new HashMap<String,String>();
			}
			
			StringBuilder noCache=new StringBuilder();
			String content="";
			List<K> dbList=new ArrayList<K>();
			for(K k : missLocalList) {
				content=cacheMap.get(cacheKey+k);
				if(StringUtils.isEmpty(content)){
					// For misses 5 and 7, noCache becomes "5,7,". The trailing comma is cut before
					// the DAO call.
					noCache.append(k).append(",");
					dbList.add(k);
					continue;
				}
				CacheObject<AppInfo> co = AppInfoUtil.jsonToAppInfo(content);
				if(co==null||co.getK()==null) {
					if(defaultValue!=null) map.put(k, defaultValue); 
					continue;
				}
				appInfo=co.getK();
				if(appInfo!=null) {
					// Returns defaultValue for a deleted app. When that default is null, the key
					// is skipped.
					r=refreshLocalCache(cacheKey+k,type,r,appInfo,defaultValue);
					if(r!=null) {
						map.put(k, r);
					}
				}
				
				if(System.currentTimeMillis()-co.getCreateTime()>1000*60*120) checkCachePool(k,type,AppInfoUtil.STYLE_CRASH_MC);
			}
			if(noCache.length()==0){
				return map;
			}
			String ids=noCache.substring(0, noCache.length()-1);
			Map<String,AppInfo> dbMap=new HashMap<String,AppInfo>(); //去db拿剩下的request
			boolean dbOk=false;
			// With the database switcher closed, dbMap stays empty. Each remaining key then gets
			// defaultValue, and no placeholder is written.
			if(this.getdb_switcher.isOpen()) {
				try{
					// Key-based types query by app key (true), and id-based types query by id
					// (false).
					if(type==Type.APP_KEY || type==Type.PS_KEY){
						dbMap=appInfoDao.getAppInfos(ids, true);
					}else{
						dbMap=appInfoDao.getAppInfos(ids, false);
					}
					dbOk=true;
				}catch(Exception e){
					ApiLogger.fire(new StringBuilder().append("appinfo ").append("ip ").append("get ").append(ids).append(" from db error"));
					ApiLogger.warn("appinfo get From DB error, appids:"+ids);
				}
			}
			
			for(K k : dbList) {
				// dbMap is keyed by the string form of each key, hence k+"".
				appInfo=dbMap.get(k+"");
				if(appInfo==null){
					if(defaultValue!=null){
						map.put(k, defaultValue);
					}
					// The placeholder is written only when the DAO call succeeded (dbOk), so a
					// failed query is not cached as "not found". It is also written only when
					// memcache holds nothing, so a real record is never overwritten.
					if(this.getdb_switcher.isOpen()) {
						ApiLogger.fire(new StringBuilder().append("appinfo ").append("ip ").append("get ").append(k).append(" from db is null"));
						ApiLogger.warn("appinfo get From DB is null, appid:"+k);
						//数据库中不存在时写入一分钟的默认值
						if(dbOk && appinfoMemCache.get(getCacheKeyPre(type)+k)==null) appinfoMemCache.set(getCacheKeyPre(type)+k, this.getDefaultAppInfo(),new Date(1*1000*60));
					}
					continue;
				}
				// A deleted app is still written to memcache, so later reads see its status. The
				// following eviction must come after setAppInfoCache, because it removes the
				// post-source entries that call has just added.
				if(appInfo.getAppStatus()==AppInfoUtil.APP_DEL_STATUS){
					setAppInfoCache(appInfo);//取出当默认
					refreshLocalCache(appInfo.getAppKey(),appInfo.getAppId());
					if(defaultValue!=null) {
						map.put(k, defaultValue);
					}
				} else {
					// Unlike the single-key path, no intra-API permission list is attached here,
					// and the AppInfo local cache is not filled.
					setAppInfoCache(appInfo);
					r=  type.getR(appInfo);
					map.put(k, r);
				}
			}
			
		} else {
			for(K k : set) {
				map.put(k, this.getDefaultR(type));
			}
		}
		return map;
	}
	
	/**
	 * Each constant picks the result shape: the key and id types return the AppInfo itself, and
	 * the PS types return appInfo.toPostSource(). The helpers below compare against these
	 * constants to choose the prefix, the local cache and the DAO method.
	 */
	public enum Type {
		APP_KEY(1) {
			public <R> R getR(AppInfo appInfo){
				return (R) appInfo;
			}
		},
		APP_ID(2) {
			public <R> R getR(AppInfo appInfo){
				return (R) appInfo;
			}
		},
		PS_KEY(3) {
			public <R> R getR(AppInfo appInfo){
				PostSource ps=appInfo.toPostSource();
				return (R) ps;
			}
		},
		PS_ID(4) {
			public <R> R getR(AppInfo appInfo){
				PostSource ps=appInfo.toPostSource();
				return (R) ps;
			}
		};
		public final int value;
		Type(int value){
			this.value=value;
		}
		public abstract <R> R getR(AppInfo appInfo);
	}
	private <R> R getDefaultR(Type type) {
		// APP_KEY and APP_ID fall back to AppInfo.defaultAppInfo, and both PS types fall back to
		// the default post source.
		if(type!=Type.PS_KEY && type!=Type.PS_ID) return (R) AppInfo.defaultAppInfo;
		return (R) PostSource.defaultPostSource;
	}
	private String getCacheKeyPre(Type type) {
		// Key types share "app.k." and id types share "app.i.". One memcache entry therefore
		// serves both the AppInfo and the PostSource lookups for the same app.
		if(type==Type.APP_KEY || type==Type.PS_KEY) {
			return "app.k.";
		} 
		return "app.i.";
	}
	
	/**
	 * Returns null on a miss. On a hit older than 1000*60*30 = 1,800,000 ms (30 minutes), it still
	 * returns the value and queues a memcache reload with STYLE_CRASH_LC.
	 */
	private <R,K> R getRFromLocalCache (String cacheKey,Type type,K k) {
		R r=null;
		boolean refresh=false;
		if(type==Type.APP_ID || type==Type.APP_KEY) {
			CacheObject<AppInfo> co = this.localCache.get(cacheKey); //本地缓存
			if(co==null||co.getK()==null) {
				return null;
			}
			
			 AppInfo appInfo = co.getK();
		  	 r = (R) appInfo;
		  	 refresh=System.currentTimeMillis()-co.getCreateTime()>1000*60*30;
		  	
		} else {
			CacheObject<PostSource> co = this.pslocalCache.get(cacheKey); //本地缓存
			if(co==null||co.getK()==null) {
				return null;
			}
			PostSource ps = co.getK();
			r = (R) ps;
		  	refresh=System.currentTimeMillis()-co.getCreateTime()>1000*60*30;
		  	
		}
	  	if(refresh){
	 		checkCachePool(k,type,AppInfoUtil.STYLE_CRASH_LC);
	 	 }
  		return r;
	}
	
	private <R> void setLocalCache(String cacheKey,Type type,R r) {
		if(type==Type.APP_KEY || type==Type.APP_ID) {
			localCache.put(cacheKey, new CacheObject<AppInfo>((AppInfo) r));
		} else {
			pslocalCache.put(cacheKey, new CacheObject<PostSource>((PostSource) r));	
		}
	}

	/**
	 * Background reload for a stale local entry. It returns nothing; its effect is the local cache
	 * write made by refreshLocalCache. A memcache entry is trusted only when it is younger than
	 * two hours.
	 */
	private <K,R> void getRFromMemcache (K k,Type type) {
		AppInfo appInfo=null;
		R r = null;
    	String cacheKey = getCacheKeyPre(type) + k;
		String content = appinfoMemCache.get(cacheKey); //mc
  	    if(StringUtils.isNotEmpty(content)){
			CacheObject<AppInfo> co = AppInfoUtil.jsonToAppInfo(content);
			boolean time = false;
			if(co!=null) {
				appInfo=co.getK();
				//缓存不过期
				time = System.currentTimeMillis()-co.getCreateTime()<1000*60*120;
			}
			// Entries that cannot be parsed or are expired fall through to the database read.
			if(appInfo!=null && time) {
				if(type == Type.APP_KEY && appInfo.getIsours() == 1){
				     appInfo.setIntraApilist(getPermission(""+k));
				 }
				 refreshLocalCache(cacheKey,type,r,appInfo,null);
				 return ;
			 } 
		}
    	appInfo = getAppInfoFromDB(k,type); //db
		if(appInfo == null) {
			return ;
		}
		if(type == Type.APP_KEY && appInfo.getIsours() == 1){
					appInfo.setIntraApilist(getPermission(""+k));
		}
		refreshLocalCache(cacheKey,type,r,appInfo,null);
	}

	@Override
	public <K> void checkCachePool(K k,Type type,int style) {
		try {
			String key=getQueueKey(k,type,style);
			if(queueMap.putIfAbsent(key,1)==null){
				try {
					executorGetAppp.execute(new ExecutorGetApp<K>(k,type,style));
				} catch (RuntimeException re) {
					queueMap.remove(key);
					throw re;
				}
			}
		} catch (Exception e) {
			ApiLogger.error(String.format("appinfo get pool error, k:%s,type:%s,error:%s",k,type,e.getMessage()));
		} 
	}
	/**
	 * Runs one refresh, chosen by style. The finally block always clears the dedupe key, even when
	 * the refresh throws.
	 */
	private class ExecutorGetApp<K> implements Runnable {
		
		private K k;
		private Type type;
		private int style;

		public ExecutorGetApp(K k,Type type,int style){
			this.k = k;
			this.type=type;
			this.style=style;
		}
		@Override
		public void run() {
			try {
			if(style==AppInfoUtil.STYLE_CRASH_LC) {
				getRFromMemcache(k,type);
			} else if (style==AppInfoUtil.STYLE_CRASH_MC){
				// Reloads from the database, which rewrites memcache. Local entries are not
				// touched here.
				getAppInfoFromDB(k,type);
			} else if (style==AppInfoUtil.STYLE_CRASH_PMC){
				// Tasks of this style are queued only by getPermission(String) with a long app
				// key, so the cast holds.
				getPermissionFromDB((Long)k);
			}
			} finally {
			queueMap.remove(getQueueKey(k,type,style));
			}
		}
	}
	/**
	 * Returns null when the database switcher is closed, when no row exists or when the DAO
	 * throws. Exceptions are logged, not propagated. The id-based types require k to be an
	 * Integer.
	 */
	private <K> AppInfo getAppInfoFromDB(K k,Type type) {
		if(this.getdb_switcher.isClose()) {
			return null;
		}
		AppInfo appInfo = null;
		try{
			if(type==Type.APP_KEY || type==Type.PS_KEY){
				appInfo = appInfoDao.getAppInfoByAppKey(((String)k));
			}else{
				appInfo =appInfoDao.getAppInfoByAppId((Integer)k);
			}
			if(appInfo != null ){
				ApiLogger.warn("get appinfo from db,k:"+k+",type:"+type+",value:"+appInfo);
				setAppInfoCache(appInfo);
				return appInfo;
			}else{
				String cacheKey = getCacheKeyPre(type) + k;
				// The placeholder has app_id -1 and the deleted status and uses the one-minute
				// expiry. While it lives, getAppInfo finds a memcache value and does not query the
				// database for this key.
				if(appinfoMemCache.get(cacheKey)==null) {
					appinfoMemCache.set(cacheKey, this.getDefaultAppInfo(),new Date(1*1000*60));
					ApiLogger.warn("get appinfo from db is null,k:"+k+",type:"+type+",cacheKey:"+cacheKey);
				}
				ApiLogger.fire(new StringBuilder().append("appinfo ").append("ip ").append("get ").append(k).append(" from db is null"));
				ApiLogger.warn("appinfo get From DB is null, appid:"+k);
			}
		}catch(Exception e){
			ApiLogger.fire(new StringBuilder().append("appinfo ").append("ip ").append("get ").append(k).append(" from db error"));
			ApiLogger.warn("appinfo get From DB error, appid:"+k);
		}
		return null;
    }
	@Override
	public void setAppInfoCache(AppInfo appInfo) {
		if(appInfo==null){
			return;
		}
		appInfo.setAppkey62(Base62Parse.encode(appInfo.getAppKey()));
		String json = AppInfoUtil.appInfoToJson(appInfo);
		appinfoMemCache.set("app.k."+appInfo.getAppKey(), json);
		appinfoMemCache.set("app.i."+appInfo.getAppId(), json);
		pslocalCache.put("app.k." + appInfo.getAppKey(), new CacheObject<PostSource>(appInfo.toPostSource()));
		pslocalCache.put("app.i." + appInfo.getAppId(), new CacheObject<PostSource>(appInfo.toPostSource()));
		
	}
	@Override
	public void refreshCache(long appkey,int appid) {
		appinfoMemCache.delete("app.k."+appkey);
		appinfoMemCache.delete("app.i."+appid);
		appinfoMemCache.delete("app.ps."+appkey);
		refreshLocalCache(appkey,appid);
	}
	private void refreshLocalCache(long appkey,int appid) {
		this.localCache.remove("app.k." + appkey);
		this.localCache.remove("app.i." + appid);
		this.pslocalCache.remove("app.k." + appkey);
		this.pslocalCache.remove("app.i." + appid);
	}
	/**
	 * Any r passed in is overwritten. A deleted record evicts all four local entries by its own
	 * key and id, so the entry under its other key is lost as well.
	 */
	private <R> R refreshLocalCache(String cacheKey,Type type, R r, AppInfo appInfo,R defaultValue) {
		if(appInfo==null ) {
			return defaultValue;
		}
         if(appInfo.getAppStatus()!=AppInfoUtil.APP_DEL_STATUS) {
			r=type.getR(appInfo); 
            setLocalCache(cacheKey,type,r);
            return r;
		 } else {
			refreshLocalCache(appInfo.getAppKey(),appInfo.getAppId());
           return defaultValue;
		 }
	}
	/**
	 * Produces the placeholder JSON with app_id -1 and app_status set to the deleted status.
	 */
	private String getDefaultAppInfo() {
		JSONObject jb = new JSONObject();
		jb.put("app_id", -1);
		jb.put("app_status", AppInfoUtil.APP_DEL_STATUS);
		return jb.toString();
	}
	private <K> String getQueueKey(K k,Type type,int style) {
		// Joins the type name, the style number and the key with no separators, so each (key,
		// type, style) triple has one pending task.
		return ""+type.toString()+style+k;
	}
	/**
	 * Never reads the database inline. On a miss it queues a background load and returns "[]", so
	 * the first call for an app yields an empty list. An entry older than two hours is returned
	 * and also refreshed.
	 */
	private String getPermission(String app){
		if(get_permission_switcher.isClose()) {
			return "[]";
		}
		long appkey=Util.convertLong(app);
		if(OFFICE_APPS.contains(appkey)) return "[]";
		String cacheKey = "app.ps." + appkey;
		String content = appinfoMemCache.get(cacheKey);
		if(StringUtils.isNotEmpty(content)){
			Permission ps = AppInfoUtil.jsonToPermission(content);
			boolean time = System.currentTimeMillis()-ps.getCreateTime() > 1000*60*120; 
			if(time) {
				checkCachePool(appkey,Type.APP_KEY,AppInfoUtil.STYLE_CRASH_PMC);
			}
			return ps.getIntraApilist();
		}
		checkCachePool(appkey,Type.APP_KEY,AppInfoUtil.STYLE_CRASH_PMC);
		return "[]";
	}
	/**
	 * When the database has no permission row, it falls back to the HTTP lookup, which writes the
	 * cache itself.
	 */
	private void getPermissionFromDB(long appkey){
		String urls=appInfoDao.getPermission(appkey);
		if(StringUtils.isEmpty(urls)) {
			this.getPermissionByHttp(appkey);
		} else{
			String content = AppInfoUtil.permissionToJson(appkey,urls);
			appinfoMemCache.set("app.ps." + appkey, content);
		}

	}
	@Override
	public boolean getPermissionByHttp(long appkey){
		String sign = Util.md5Digest((appkey + "|SIGN_SECRET_PLACEHOLDER").getBytes());
		String url = "http://openapi.example/openapi/getappinfo.php?appkey=" + appkey + "&is_intraapi=1&sign=" + sign;
		String json = "";
		String urls = "";
        boolean result = true;
		try {
			json = httpclient.get(url);
			JsonWrapper jw = new JsonWrapper(json);
			if(StringUtils.isNotEmpty(json)&&jw.getInt("errno")==1) {
				int isOurs=jw.getInt("result.is_ours");
				Date applyTime = AppInfoUtil.parseDateTime(jw.getString("result.apply_time"));
				AppInfo appInfo=getAppInfo(appkey);
				if(appInfo==null){
					appInfo=new AppInfo(jw.getInt("result.app_id"),appkey,0L,jw.getString("result.app_name"),jw.getString("result.source_url"),jw.getString("result.app_secret"),
							jw.getInt("result.app_status"),jw.getString("result.appkey62"),jw.getInt("result.text_status"),jw.getInt("result.is_ours"),applyTime);
					result=appInfoDao.addAppInfo(appInfo);
					setAppInfoCache(appInfo);
				}else{
					// The apply times are compared in milliseconds. A change in either field
					// triggers one update.
					if(isOurs!=appInfo.getIsours()||applyTime.getTime() != appInfo.getApplyTime().getTime()){
						appInfo.setApplyTime(applyTime);
						appInfo.setIsours(isOurs);
						StringBuilder sb = new StringBuilder();
						// Builds the update clause, for example
						// apply_time='<timestamp>',is_ours=1.
						sb.append("apply_time='").append(new Timestamp(appInfo.getApplyTime().getTime())).append("',");
						sb.append("is_ours=").append(appInfo.getIsours());
						result = appInfoDao.updateAppInfo(sb.toString(),appkey);
						setAppInfoCache(appInfo);
					}
				}
				if(isOurs==1){
					urls=jw.getJsonNode("result.intra_apilist").toString();
					// Calls the long overload, which reads memcache and then the database. It
					// never queues background tasks.
					String permission = getPermission(appkey);
					if(StringUtils.isEmpty(permission)){
						result = appInfoDao.addPermission(appkey,urls);	
					}else{
						if(!urls.equals(permission)){
							result = appInfoDao.updatePermission(appkey,urls);	
						}else{
							// An unchanged list returns before memcache is rewritten.
							return result;
						}
					}
					String content = AppInfoUtil.permissionToJson(appkey,urls);
					appinfoMemCache.set("app.ps." + appkey, content);
				} else{
					// An app no longer flagged as ours loses both its permission row and its
					// cached entry.
					appInfoDao.deletePermssion(appkey);
					appinfoMemCache.delete("app.ps." + appkey);
				}
			}
		} catch (Exception e) {
			result = false;
			// 响应中含有 app_secret，不写入日志
			ApiLogger.error(String.format("appInfo getPermissionByHttp error, url:%s,error:%s ",url,e.getMessage()));
		}
		return result;
	}
	/**
	 * Reads memcache, then the DAO. It uses no local cache, writes nothing back and checks no
	 * switcher.
	 */
	private AppInfo getAppInfo(long appkey){
		AppInfo appInfo = null;
		String cacheKey = "app.k." + appkey;
		String content = appinfoMemCache.get(cacheKey);
		if(StringUtils.isNotEmpty(content)){
			CacheObject<AppInfo> co = AppInfoUtil.jsonToAppInfo(content);
			if(co!=null){
				appInfo = co.getK();
				return appInfo;
			} 
		}
		appInfo = appInfoDao.getAppInfoByAppKey(appkey + "");
		return appInfo;
	}
	/**
	 * Falls back to the DAO value, which may be empty. The caller treats an empty value as "no
	 * row" and inserts one.
	 */
	private String getPermission(long appkey) {
		String cacheKey = "app.ps." + appkey;
		String content = appinfoMemCache.get(cacheKey);
		if(StringUtils.isNotEmpty(content)){
			Permission ps = AppInfoUtil.jsonToPermission(content);
			if(ps!=null) {
				return ps.getIntraApilist();
			}
		} 
		return appInfoDao.getPermission(appkey);
	}
}

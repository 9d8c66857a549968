/*
 * Resolves application authorization records (MblogAuth) by appkey or app id from layered sources:
 * a static map loaded at construction from ".appkey" files on the classpath, a short-lived
 * negative cache of unresolvable appkeys, a shared CacheDataSource, a remote HTTP app-info
 * endpoint, and AppInfoService as fallback. When the remote switch is open, intranet mode is on
 * and the caller allows it, lookups go straight to AppInfoService instead. Remote JSON becomes an
 * MblogAuth stamped with its build time. A cached record older than appCacheTime plus up to nine
 * seconds is still served while a background executor refreshes it. Batch, by-id and PostSource
 * methods all funnel through the single-appkey lookup, and scope definitions are fetched remotely
 * and kept in a local cache.
 */
package com.weibo.api.auth.provider;

import cn.galvevio.api.commons.cache.local.Cache;
import cn.galvevio.api.commons.cache.local.CacheFactory;
import cn.galvevio.api.commons.thead.StandardThreadExecutor;
import cn.galvevio.api.commons.util.ApiDateUtil;
import cn.galvevio.api.commons.util.ApiHttpClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonWrapper;

import com.weibo.api.ApiEnv;
import com.weibo.api.appinfo.model.AppInfo;
import com.weibo.api.appinfo.service.AppInfoService;
import com.weibo.api.auth.cache.CacheDataSource;
import com.weibo.api.core.service.MblogAuth;
import com.weibo.api.core.service.PostSource;
import com.weibo.api.core.service.ScopeAuth;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.annotation.Resource;

import com.weibo.platform.commons.conf.ConfigLoaderFactory;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.math.RandomUtils;
import org.codehaus.jackson.JsonNode;
import org.springframework.beans.factory.annotation.Required;

public class DefaultMblogAuthProvider implements MblogAuthProvider{
	
	/**
	 * Classpath folder scanned by initAppkeysFromFile; each file named "<appkey>.appkey" holds
	 * JSON in the same shape the remote endpoint returns.
	 */
	static final String APP_KEY_FILE_DIRS = "appkeys";
	/** 应用信息服务的地址（设置 appinfo.openapi.url） */
	static final String OPENAPI_URL = ConfigLoaderFactory.getConfigLoader().getProperty("appinfo.openapi.url");
	/**
	 * Suffix of the local scope cache key, used alone as the key.
	 */
	static final String SCOPE_KEY_BASE = ".NEW.V4.SCOPE";
	/**
	 * Shared cache key for a record is appkey plus this suffix, mapping to the MblogAuth.
	 */
	static final String APP_KEY_BASE = ".NEW.V4.APP";
	/**
	 * Shared cache key appid plus this suffix maps to the appkey string, which lets getAppKeyById
	 * skip the remote call.
	 */
	static final String APP_ID_BASE = ".NEW.V4.APPID";

	/**
	 * Default freshness window in milliseconds: 1800000 ms is 30 minutes.
	 */
	public static final long MAX_APP_CACHE_TIME = 1800000;

	/**
	 * Static and shared by every instance; each constructor call adds to it, entries never expire,
	 * and getMblogAuth checks it before any cache.
	 */
	private static Map<String, MblogAuth> staticMblogAuth = new HashMap<String, MblogAuth>();
	/**
	 * Values of the "come_from" property; getMblogAuth writes only records marked remote into the
	 * shared cache.
	 */
	private static final String COME_FROM_REMOTE = "remote";
	private static final String COME_FROM_SERVICE = "service";

	private long appCacheTime = MAX_APP_CACHE_TIME;
	/**
	 * Negative cache of appkeys whose remote JSON was rejected, so repeated lookups return null
	 * without a network call until the entry ages out.
	 */
	private Cache<String, Object> missAppKeyCache = CacheFactory
			.createCache("MISS_APPKEY_CACHE_v4");

	/**
	 * Holds the scope list under SCOPE_KEY_BASE.
	 */
	private Cache<String, Object> localScopeCache = CacheFactory
			.createCache("LOCAL_SCOPE_CACHE");

	private ApiHttpClient httpclient;
	private CacheDataSource cache;
	
	private AppInfoService appInfoService;


	/**
	 * Secret mixed into the md5 request signature in getRemoteMblogAuth and main.
	 */
	private static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";

	/**
	 * Property holding the millisecond time the record was built; a record without it reads as 0
	 * and so always counts as expired.
	 */
	private static final String CACHE_UPDATE_TIME_PROPERTY = "_cache_update_time";

	/**
	 * Runs UpdateMblogAuthTask refreshes; can be replaced through setAsyncUpdateExecutor.
	 */
	ExecutorService asyncUpdateExecutor = new StandardThreadExecutor(1, 5);

	/**
	 * Appkey that jsonToMblogAuth never puts into the negative cache.
	 */
	private static final String WEIBO_APPKEY = "WEIBO_APPKEY_PLACEHOLDER";
	/**
	 * Registered open by default; together with intranet mode it routes getMblogAuth(appkey) to
	 * AppInfoService.
	 */
	private static final Switcher MBLOG_AUTH_REMOTE_SWITCHER =
			   SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager()
			         .registerSwitcher("feature.auth.mblogauth", Boolean.TRUE);


	/**
	 * Runs before the setter injection, so the static file load happens while cache, httpclient
	 * and appInfoService are still unset.
	 */
	public DefaultMblogAuthProvider() {
		// 3 * 60 * 1000 = 180000 ms, so a missed appkey is retried after three minutes.
		missAppKeyCache.setMaxLifetime(3 * 60 * 1000);
		missAppKeyCache.setMaxCacheSize(2 * 1024 * 1024);
		// 12 * 60 * 60 * 1000 = 43200000 ms, twelve hours for the scope list.
		localScopeCache.setMaxLifetime(12 * 60 * 60 * 1000);
		initAppkeysFromFile();
	}
	
	/**
	 * Milliseconds; isExpire compares record age against it.
	 */
	public void setAppCacheTime(long appCacheTime) {
		this.appCacheTime = appCacheTime;
	}

	@Required
	@Resource(name = "fullAppInfoCacheDataSource")
	public void setCache(CacheDataSource cache) {
		this.cache = cache;
	}
	
	@Required
	@Resource(name = "authHttpClient")
	public void setHttpclient(ApiHttpClient httpclient) {
		this.httpclient = httpclient;
	}
	
	@Required
	@Resource(name = "appInfoService")
	public void setAppInfoService(AppInfoService appInfoService) {
		this.appInfoService = appInfoService;
	}
	
	public void setAsyncUpdateExecutor(ExecutorService asyncUpdateExecutor) {
		this.asyncUpdateExecutor = asyncUpdateExecutor;
	}
	
	/**
	 * Resolves the folder through the context class loader and reads it as a plain directory; if
	 * the URL does not map to a directory the method returns with nothing loaded, and any
	 * exception is only logged.
	 */
	private void initAppkeysFromFile(){
		try{
			URL url = Thread.currentThread().getContextClassLoader().getResource(APP_KEY_FILE_DIRS);
			if(url != null){
				File dir = new File(url.getFile());
				
				if(!dir.isDirectory()){
				
					return;
				}
				
				File[] files = dir.listFiles();
				for(File file:files){
					String name = file.getName();
					if(name.endsWith(".appkey")){
						// Strips the extension, e.g. "abc.appkey" gives the appkey "abc".
						String appkey = name.substring(0,name.lastIndexOf('.'));
						String json = readFile(file);
						if(StringUtils.isBlank(json)){
							ApiLogger.warn("Empty appkey file:"+file.getAbsolutePath());
							return;
						}
						
						MblogAuth mblogAuth = jsonToMblogAuth(appkey, json);
						ApiLogger.info("load appkey from file:"+file.getAbsolutePath());
						// jsonToMblogAuth returns null when the status check fails; that key then
						// also sits in the negative cache.
						if(mblogAuth!=null){
							staticMblogAuth.put(appkey, mblogAuth);
						}
					}
				}
			}else{
				ApiLogger.info("can not find static appkeys folder in class path.");
			}
		}catch(Exception e){
			ApiLogger.error(e);
		}
	}
	
	/**
	 * Lines are appended with no separator, so line breaks are dropped; on an IO error whatever
	 * was read so far is returned, possibly an empty string.
	 */
	private static String readFile(File file) {
		BufferedReader in = null;

		StringBuilder buf = new StringBuilder();
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(
					file),"UTF-8"));

			String line = in.readLine();
			while (line != null) {
		        buf.append(line);
		        line = in.readLine();
		    }
		} catch (IOException e) {
			ApiLogger.error(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
		}

		return buf.toString();
	}
	
	@Override
	public MblogAuth getMblogAuth(String appkey){
		return getMblogAuth(appkey,true);
	}

	@Override
	public Map<String, MblogAuth> getMultiMblogAuth(String[] appkeys) {
		Map<String,MblogAuth> mblogAuthMap = getMultiMblogAuthFromCache(appkeys);
		ApiLogger.debug("get multi mblogauth from cache size: " + mblogAuthMap.size());
		
		Set<String> restAppkeySet = new HashSet<String>();
		CollectionUtils.addAll(restAppkeySet, appkeys);
		restAppkeySet.removeAll(mblogAuthMap.keySet());
		for(String restAppkey : restAppkeySet) {
			MblogAuth mblogAuth = getMblogAuth(restAppkey);
			mblogAuthMap.put(restAppkey, mblogAuth);
		}
		
		return mblogAuthMap;
	}
	
	/**
	 * Cache keys are appkey plus APP_KEY_BASE; the reply is mapped back by cutting at the suffix,
	 * e.g. "abc.NEW.V4.APP" becomes "abc".
	 */
	private Map<String,MblogAuth> getMultiMblogAuthFromCache(String[] appkeys){
		List<String> appList = new ArrayList<String>();
		for(String appkey : appkeys){
			appList.add(appkey + APP_KEY_BASE);
		}
		Map<String, Object> cacheMap = cache.getMulti(appList.toArray(new String[0]));
		Map<String, MblogAuth> mblogAuthMap = new HashMap<String, MblogAuth>();
		for(String key : cacheMap.keySet()){
			mblogAuthMap.put(key.substring(0,key.indexOf(APP_KEY_BASE)), (MblogAuth)cacheMap.get(key));
		}
		return mblogAuthMap;
	}
	
	@Override
	public Map<String, MblogAuth> getMultiLightAppMblogAuth(String[] appkeys){
		Map<String,MblogAuth> lightAppMblogAuthMap = new HashMap<String, MblogAuth>();
		Map<String, MblogAuth> mblogAuthMap = getMultiMblogAuth(appkeys);
		for(String key : mblogAuthMap.keySet()){
			MblogAuth mblogAuth = mblogAuthMap.get(key);
			if(mblogAuth != null && mblogAuth.isLightApp()){
				lightAppMblogAuthMap.put(key, mblogAuth);
			}
		}
		return lightAppMblogAuthMap;
	}
	
	/**
	 * 
	 * 不走应用中心开关，依次从静态配置、缓存、远程接口获取
	 */
	@Override
	public MblogAuth getMblogAuthFromHttp(String appkey) {
		return getMblogAuth(appkey, false);
	}
	
	/**
	 * Checks in order: blank key, switch route, static map, negative cache, shared cache, then
	 * remote fetch under a per-key lock; a stale cache hit is returned at once and refreshed in
	 * the background.
	 */
	private MblogAuth getMblogAuth(String appkey,boolean fromAppInfo) {
		if (appkey == null || appkey.isEmpty())
			return null;
		
		// All three conditions must hold; getMblogAuthFromHttp passes false so it always uses the
		// layered path.
		if(MBLOG_AUTH_REMOTE_SWITCHER.isOpen() && ApiEnv.isIntranetMode() && fromAppInfo){
			return getAppInfo(appkey);
		}
		
		MblogAuth auth = staticMblogAuth.get(appkey);
		if(auth!=null) return auth;

		if (missAppKeyCache.get(appkey) != null) {
			ApiLogger.warn("kit missAppkeyCache " + appkey);
			return null;// hit miss cache;
		}

		String cacheKey = appkey + APP_KEY_BASE;
		auth = (MblogAuth) cache.get(cacheKey);

		if (auth == null) {
			// Locks on the interned appkey so concurrent misses for one key fetch it only once;
			// the cache is read again inside the lock because another thread may have filled it
			// while this one waited.
			synchronized (appkey.intern()) {
				auth = (MblogAuth) cache.get(cacheKey);
				if (auth == null) {
					try {
						auth = getRemoteMblogAuth(appkey);
					} catch (Exception e) {
						ApiLogger.warn("get auth exceprion:" + e + ",appkey:"
								+ appkey);
						// Remote failure falls back to AppInfoService; that record is marked
						// service and is not cached, so it is fetched again on the next call.
						auth =  getAppInfo(appkey);
					}
					if (auth != null && COME_FROM_REMOTE.equals(auth.getProperty("come_from"))) {
						setMblogAuthCache(auth);
					}
				}
			}
		} else { // auth已到期更新
			// The stale record is still returned; the refresh only affects later calls.
			if (isExpire(auth)) {
				try {
					asyncUpdate(auth.getApp_key());
				} catch (Exception e) {
					ApiLogger.error("sasync update failed!" + auth.getApp_key());
				}
			}
		}
		return auth;
	}
	
	/**
	 * Writes two entries, appkey to record and appid to appkey, so a later getAppKeyById for this
	 * app is answered from cache.
	 */
	private void setMblogAuthCache(MblogAuth auth){
		String  appkey = auth.getApp_key();
		String cacheKey = getMblogAuthCacheKey(appkey);
		cache.set(cacheKey, auth);
		
		String appidCacheKey = auth.getApp_id()+APP_ID_BASE;
		cache.set(appidCacheKey, appkey);
	}
	
	private String getMblogAuthCacheKey(String appkey){
		String cacheKey = appkey + APP_KEY_BASE;
		return cacheKey;
	}

	/**
	 * Re-reads the cache before fetching, so a duplicate queued task skips the network if an
	 * earlier one already stored a fresh record; a null fetch leaves the cache unchanged.
	 */
	private class UpdateMblogAuthTask implements Runnable {
		private String appkey;

		private UpdateMblogAuthTask(String appkey) {
			this.appkey = appkey;
		}

		@Override
		public void run() {
			try {
				String cacheKey = getMblogAuthCacheKey(appkey);
				MblogAuth auth = (MblogAuth) cache.get(cacheKey);
				if (auth == null || isExpire(auth)) {
					auth = getRemoteMblogAuth(appkey);
					if (auth != null) {
						setMblogAuthCache(auth);
					}
				}
			} catch (Exception e) {
				ApiLogger.error("Auth async update appinfo error.", e);
			}
		}
	}

	private void asyncUpdate(String appkey) {
		ApiLogger.info("Auth async update appinfo by key:" + appkey);
		asyncUpdateExecutor.submit(new UpdateMblogAuthTask(appkey));
	}

	/**
	 * Subtracts a random 0 to 9 seconds from the age so records stamped together do not all expire
	 * at once. With appCacheTime 1800000 and a draw of 7, giving 7000, a record is expired only
	 * once its age exceeds 1807000 ms.
	 */
	private boolean isExpire(MblogAuth mblogAuth) {
		long pre_update_time = RandomUtils.nextInt(10) * 1000;
		long cacheUpdateTime = mblogAuth.getPropertyAsLong(CACHE_UPDATE_TIME_PROPERTY, 0L);
		if (System.currentTimeMillis() - cacheUpdateTime
				- pre_update_time > appCacheTime) {
			return true;
		}
		return false;
	}
	
	/**
	 * Trims the key, then signs md5 of "appkey|SIGN_KEY" and requests app info with api lists,
	 * scopes and intra apis.
	 */
	private MblogAuth getRemoteMblogAuth(String app_key){
		if (StringUtils.isBlank(app_key)) return null;
		
		app_key = app_key.trim();

		String sign = DigestUtils.md5Hex(app_key + "|" + SIGN_KEY);
		String rt = httpclient.get(
				OPENAPI_URL + "getappinfo.php?" 
				+ "appkey="
				+ urlEncode(app_key)
				+ "&apilist=1&is_total=1&is_scope=1&is_intraapi=1&showv4api=1&sign="
				+ sign);
		
		// A blank reply returns null without touching the negative cache, so the next call tries
		// the remote again.
		if (StringUtils.isBlank(rt)) {
			ApiLogger.warn("get appinfo from remote null " + app_key);
			return null;
		}
	
		return jsonToMblogAuth(app_key, rt);
	}
	
	/**
	 * Answers from the appid cache entry, else the remote by-id endpoint, caching a found appkey;
	 * any exception gives null, which getMblogAuth turns into a null record.
	 */
	private String getAppKeyById(int appId){
		try {
			String cacheKey = appId + APP_ID_BASE;
			String appKey = (String) cache.get(cacheKey);
			if (appKey == null) {

				String rt = httpclient
						.get(OPENAPI_URL + "getappinfobyappid.php?appid="
								+ appId);

				JsonWrapper msg = new JsonWrapper(rt);
				appKey = msg.get("result.appkey");
				if (appKey != null) {
					cache.set(cacheKey, appKey);
				}
			}
			return appKey;
		} catch (Exception e) {
			ApiLogger.warn("Error: get appkey by id:" + appId,e);
		}
		return null;
	}

	/**
	 * Accepts the JSON only when result.app_key is present and result.app_status is the text "0".
	 * Every result field is first copied as a text property and then selected ones are overwritten
	 * with structured values. The record carries the app_key from the JSON, not the requested key.
	 * A parse exception falls back to AppInfoService; a rejected reply goes to the negative cache.
	 */
	private MblogAuth jsonToMblogAuth(String app_key,String json) {
		try {
			JsonWrapper msg = new JsonWrapper(json);
			String app_status = msg.get("result.app_status");
			if (msg.get("result.app_key") != null && app_status != null
					&& app_status.equals("0")) {
				String appkey = msg.get("result.app_key");
				int appid = msg.getInt("result.app_id", 0);
				MblogAuth mblogauth = new MblogAuth(appid, appkey);
				mblogauth.setApp_secret(msg.get("result.app_secret"));
				mblogauth.setDatatype(msg.getInt("result.popedom", 0));

				// Read as the record status and also used below to decide approval.
				int appStatus = msg.getInt("result.text_status");
				JsonNode result = msg.getJsonNode("result");
				Iterator<String> names = result.getFieldNames();
				while (names.hasNext()) {
					String name = names.next();
					// The text "null" is stored as an empty string.
					String value = result.get(name).getValueAsText();
					if ("null".equals(value)) {
						value = "";
					}
					mblogauth.setProperty(name, value);
				}
				mblogauth.setProperty("verified_pay",
						msg.get("result.verified"));
				mblogauth.setProperty("secret_code_pay",
						msg.get("result.secret_code"));
				mblogauth.setProperty("callback_pay",
						msg.get("result.callback_pay"));
				mblogauth.setProperty("apply_time",
						msg.get("result.apply_time"));
				mblogauth.setProperty("app_type", msg.get("result.app_type"));
				mblogauth.setProperty("app_urilist", getUrlList(msg));
				mblogauth.setProperty("openapi_limit_api", getLimitUrls(msg));
				mblogauth.setProperty("intra_apilist",
						getIntraApiList(msg));
				mblogauth.setProperty("openapi_resource_permissions",
						getPermissions(msg));
				mblogauth.setProperty("quick_auth", getQuickAuthPermission(msg));
				mblogauth.setProperty("orderid_pre",
						msg.get("result.orderid_pre"));
				mblogauth.setProperty("user_total",
						msg.get("result.user_total"));
				mblogauth.setProperty("app_desc", msg.get("result.app_desc"));
				mblogauth.setProperty("dev_name", msg.get("result.dev_name"));
				mblogauth.setProperty("app_uid", msg.get("result.app_uid"));
				mblogauth.setProperty("shared_group",
						msg.get("result.shared_group"));
				mblogauth.setProperty("message_url",
						msg.get("result.message_url"));
				mblogauth.setProperty("sysmsg_sendable",
						msg.get("result.sysmsg_sendable"));
				
				// 是否是xweibo登录应用
				if (msg.getInt("result.app_type", 0) == 10){
					mblogauth.setProperty("is_xweibo", 1);
				}
				
				JsonNode tuids = msg.getJsonNode("result.test_uid");
				if (tuids != null) {
					mblogauth.setProperty("test_uid", tuids.toString());
				}

				mblogauth.setProperty("openapi_test_user",
						getTestUids(msg));

				mblogauth.setDeveloper(msg.getLong("result.uid", 0L));
				mblogauth.setApp_status(appStatus);
				mblogauth.setApp_logo(msg.get("result.app_logo"));
				String isJs = msg.get("result.app_cate1");
				if(isJs!=null && isJs.equals("1")){//jscallback
					mblogauth.setProperty("domain", msg.get("result.callback_url"));
				}
				
				// Text status 1, 4 or 5 counts as approved and is normalised to 1. Any other
				// status keeps its value, gets a fixed display name and URL, and the real ones are
				// kept under "appname" and "appurl"; e.g. status 2 stays 2 with the fixed name.
				if (!(appStatus == 1 || appStatus == 4 || appStatus == 5)) {
					mblogauth.setApp_name("未通过审核应用");
					mblogauth.setApp_url("http://platform.example");
					mblogauth.setProperty("appname",msg.get("result.app_name"));
					mblogauth.setProperty("appurl",msg.get("result.source_url"));
				} else {
					mblogauth.setApp_status(1);
					mblogauth.setApp_name(msg.get("result.app_name"));
					mblogauth.setApp_url(msg.get("result.source_url"));
				}
				mblogauth.setProperty("iframe_src", msg.get("result.iframe_src"));
				mblogauth.setProperty("canvas_url", msg.get("result.canvas_url"));
				
				// Build time that isExpire compares against appCacheTime.
				mblogauth.setProperty(CACHE_UPDATE_TIME_PROPERTY, System.currentTimeMillis());
				mblogauth.setProperty("come_from", COME_FROM_REMOTE);
				return mblogauth;
			}
		} catch (Exception e) {
			// Any parsing error yields the AppInfoService record, marked service, so getMblogAuth
			// does not cache it.
			ApiLogger.error(app_key + " get app info error." + e.getMessage(), e);
			MblogAuth auth = getAppInfo(app_key);
			return auth;
		}
		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug("appkey_miss:" + app_key);
		}
		// Remembers the rejected key for the negative cache lifetime so it is not fetched remotely
		// again in that time.
		if(!WEIBO_APPKEY.equals(app_key)){
			missAppKeyCache.put(app_key, app_key);
			ApiLogger.warn(app_key + " put into misscache");
		}
		return null;
	}
	
	
	/**
	 * getIntraApiList:(从远程json中获取内网接口集). 
	 *
	 */
	private Object getIntraApiList(JsonWrapper msg) {
		// Reads the intra_apilist array under result and hands it to the JsonNode overload.
		JsonWrapper result = msg.getNode("result");

		JsonNode nodes = result.getJsonNode("intra_apilist");
		return getIntraApiList(nodes);
	}

	/**
	 * Collects each element's api_url with a leading slash, e.g. "a/b" becomes "/a/b"; the set
	 * drops duplicates and a null node gives an empty set.
	 */
	private Set<String> getIntraApiList(JsonNode nodes){
		Set<String> set = new HashSet<String>();
		if (nodes != null) {
			Iterator<JsonNode> jnodes = nodes.getElements();
			while (jnodes.hasNext()) {
				JsonNode node = jnodes.next();

				String url = node.get("api_url").getTextValue();
				if(!url.startsWith("/")){
					url = "/"+url;
				}
				
				set.add(url);
			}
		}
		return set;
	}

	@Override
	public MblogAuth getMblogAuthById(int app_id) {
		String appkey = getAppKeyById(app_id);
		return getMblogAuth(appkey);
	}

	/**
	 * On encoding failure the key is sent as an empty string.
	 */
	private static String urlEncode(String content) {
		try {
			return URLEncoder.encode(content, "utf-8");
		} catch (UnsupportedEncodingException e) {
			ApiLogger.error("Error: encode content false, content=" + content);
			return "";
		}

	}

	/**
	 * Same slash rule as getIntraApiList, but returns a list that keeps order and duplicates of
	 * the apilist array.
	 */
	private List<String> getUrlList(JsonWrapper msg) {
		List<String> list = new ArrayList<String>();

		JsonWrapper result = msg.getNode("result");

		JsonNode nodes = result.getJsonNode("apilist");
		if (nodes != null) {
			Iterator<JsonNode> jnodes = nodes.getElements();
			String url = null;
			while (jnodes.hasNext()) {
				JsonNode node = jnodes.next();
				url = node.get("api_url").getTextValue();
				
				if(!url.startsWith("/")){
					url = "/"+url;
				}
				
				list.add(url);
			}
		}
		return list;
	}

	/**
	 * Uses the v4_api array under result, deduplicated as a set.
	 */
	private Set<String> getLimitUrls(JsonWrapper msg) {
		Set<String> set = new HashSet<String>();

		JsonWrapper result = msg.getNode("result");

		JsonNode nodes = result.getJsonNode("v4_api");
		if (nodes != null) {
			Iterator<JsonNode> jnodes = nodes.getElements();
			String url = null;
			while (jnodes.hasNext()) {
				JsonNode node = jnodes.next();
				url = node.get("api_url").getTextValue();
				
				if(!url.startsWith("/")){
					url = "/"+url;
				}
				
				set.add(url);
			}
		}
		return set;
	}

	/**
	 * Parses each test_uid element as a long; non-numeric and non-positive values are skipped, and
	 * a non-array node gives an empty set.
	 */
	private Set<Long> getTestUids(JsonWrapper msg) {
		Set<Long> set = new HashSet<Long>();

		JsonWrapper result = msg.getNode("result");

		JsonNode nodes = result.getJsonNode("test_uid");
		if (nodes != null && nodes.isArray()) {
			Iterator<JsonNode> values = nodes.getElements();
			while (values.hasNext()) {
				JsonNode value = values.next();
				try {
					long uid = Long.parseLong(value.getValueAsText());
					if (uid > 0) {
						set.add(uid);
					}
				} catch (Exception e) {
					ApiLogger.debug("parse test uid error:" + e.getMessage());
				}
			}
		}
		return set;
	}

	/**
	 * Copies the pc and mobile fields as text; an absent quick_auth node gives an empty map.
	 */
	private Map<String, String> getQuickAuthPermission(JsonWrapper msg) {
		Map<String, String> quickAuth = new HashMap<String, String>();

		JsonWrapper result = msg.getNode("result");

		JsonNode node = result.getJsonNode("quick_auth");
		if (node != null) {
			quickAuth.put("pc", node.get("pc").getValueAsText());
			quickAuth.put("mobile", node.get("mobile").getValueAsText());
		}

		return quickAuth;
	}

	/**
	 * Maps each permission name to its level; a non-numeric level becomes 0, and a repeated name
	 * keeps the last level.
	 */
	private Map<String, Integer> getPermissions(JsonWrapper msg) {
		Map<String, Integer> permissions = new HashMap<String, Integer>();

		JsonWrapper result = msg.getNode("result");

		JsonNode nodes = result.getJsonNode("resource_permissions");
		if (nodes != null && nodes.isArray()) {
			Iterator<JsonNode> es = nodes.getElements();
			while (es.hasNext()) {
				JsonNode e = es.next();
				String permission = e.get("permission").getTextValue();

				int level = NumberUtils.toInt(e.get("level").getValueAsText(),
						0);
				permissions.put(permission, level);
			}
		}
		return permissions;
	}

	@Override
	public void clearMblogAuthCache(String appkey) {
		if (StringUtils.isBlank(appkey)) {
			return;
		}

		try {
			String cachekey = appkey + APP_KEY_BASE;
			ApiLogger.info("clearMblogAuthCache:" + cachekey);
			cache.delete(cachekey);
		} catch (Exception e) {
			ApiLogger.error("clearMblogAuthCache error", e);
		}
	}

	@Override
	public PostSource getPostSource(String appkey) {
		MblogAuth mblogAuth = getMblogAuth(appkey);
		if (null != mblogAuth) {
			return mblogAuth.toPostSource();
		}
		
		return null;
	}

	@Override
	public PostSource getPostSource(int app_id) {
		MblogAuth mblogAuth = getMblogAuthById(app_id);
		if (null != mblogAuth) {
			return mblogAuth.toPostSource();
		}
		
		return null;
	}

	@Override
	public Map<String, MblogAuth> getMblogAuthBatch(String... appkeys) {
		if(ArrayUtils.isEmpty(appkeys)){
			return Collections.emptyMap();
		}
		
		Map<String, MblogAuth> mblogAuths = new HashMap<String, MblogAuth>();
		
		for (String appkey : appkeys) {
			MblogAuth mblogAuth = getMblogAuth(appkey);
			if(null != mblogAuth){
				mblogAuths.put(appkey, mblogAuth);
			}
		}
		
		return mblogAuths;
	}

	@Override
	public Map<String, PostSource> getPostSourceBatch(String... appkeys) {
		Map<String, MblogAuth> mblogAuths = getMblogAuthBatch(appkeys);
		
		Map<String, PostSource> postSources = new HashMap<String, PostSource>(mblogAuths.size());
		
		for (Map.Entry<String, MblogAuth> e : mblogAuths.entrySet()) {
			postSources.put(e.getKey(), e.getValue().toPostSource());
		}
		
		return postSources;
	}

	@Override
	public Map<Integer, PostSource> getPostSourceBatch(int... app_ids) {
		if(ArrayUtils.isEmpty(app_ids)){
			return Collections.emptyMap();
		}
		
		Map<Integer, PostSource> postSources = new HashMap<Integer, PostSource>();
		
		for (int appId : app_ids) {
			PostSource postSource = getPostSource(appId);
			if(null != postSource){
				postSources.put(appId, postSource);
			}
		}
		
		return postSources;
	}

	@Override
	public Map<Integer, MblogAuth> getMblogAuthByIdBatch(int... app_ids) {
		if(ArrayUtils.isEmpty(app_ids)){
			return Collections.emptyMap();
		}
		
		Map<Integer, MblogAuth> mblogAuths = new HashMap<Integer, MblogAuth>();
		for (int appid : app_ids) {
			MblogAuth mblogAuth = getMblogAuthById(appid);
			if(null != mblogAuth){
				mblogAuths.put(appid, mblogAuth);
			}
		}
		
		return mblogAuths;
	}
	
	@Override
	public List<ScopeAuth> getScopeInfo() {
		List<ScopeAuth> scope = null;
		
		String cacheKey = SCOPE_KEY_BASE;
		
		 scope = (List<ScopeAuth>) localScopeCache.get(cacheKey);
		 
		 String from = "cache";
		 // cache 读不到去取
		 if (scope == null) {
			 scope = getRemoteScope();
			 if (scope != null) {
				 localScopeCache.put(cacheKey, scope);
				 from = "remote";
			 }
					
		 }
		 
		ApiLogger.debug("scopeInfo:" + scope + ",from:" + from);
		return scope;
	}
	
	private List<ScopeAuth> getRemoteScope() {
		String rt = httpclient
				.get(OPENAPI_URL + "getappscopelist.php");

		if(ApiLogger.isDebugEnabled()){
			ApiLogger.debug("get scope:" + rt);
		}
		
		if (StringUtils.isBlank(rt)) {
			return null;
		}

		return jsonToScope(rt);

	}
	
	/**
	 * Each top-level field of result is one scope with names, type and an api array whose entries
	 * get a leading slash. An exception stops parsing and returns the scopes built so far.
	 */
	private List<ScopeAuth> jsonToScope(String rt) {
		List<ScopeAuth> scope = new ArrayList<ScopeAuth>();
		try {

			JsonWrapper msg = new JsonWrapper(rt);

			JsonNode result = msg.getJsonNode("result");

			Iterator<String> names = result.getFieldNames();
			while (names.hasNext()) {
				String scopeName = names.next();
				JsonNode value = result.get(scopeName);

				ScopeAuth scopeElement = new ScopeAuth(scopeName);
				scopeElement.setZhName(value.get("zhName").getValueAsText());
				scopeElement.setEnName(value.get("enName").getTextValue());
				scopeElement.setType(value.get("type").getIntValue());

				JsonNode api = value.get("api");
				Iterator<JsonNode> jnodes = api.getElements();
				String url = null;

				List<String> apiList = new ArrayList<String>();
				while (jnodes.hasNext()) {

					url = jnodes.next().getTextValue();

					if (!url.startsWith("/")) {
						url = "/" + url;
					}
					apiList.add(url);
				}
				scopeElement.setApi(apiList);

				scope.add(scopeElement);

			}

		} catch (Exception e) {
			ApiLogger.warn("getScope error:" + e.getMessage());
		}
		return scope;
	}

	/**
	 * getAppInfo:(从应用中心获取应用信息). 
	 *
	 */
	private MblogAuth getAppInfo(String appkey) {
		AppInfo appinfo = appInfoService.getAppInfoByAppKey(appkey);
		MblogAuth mblogauth = null;
		if (appinfo != null) {
			mblogauth = new MblogAuth(appinfo.getAppId(), appkey);
			mblogauth.setApp_name(appinfo.getAppName());
			mblogauth.setApp_url(appinfo.getSourceUrl());
			mblogauth.setApp_secret(appinfo.getAppSecret());
			mblogauth.setApp_status(appinfo.getAppStatus());
			mblogauth.setDeveloper(1L);
			mblogauth.setApp_logo("");
			mblogauth.setProperty("app_urilist", Collections.<String>emptySet());
			mblogauth.setProperty("text_status", appinfo.getTextStatus());
			mblogauth.setProperty("openapi_resource_permissions", "1");
			mblogauth.setProperty("come_from",COME_FROM_SERVICE);
			
			mblogauth.setProperty("is_ours", String.valueOf(appinfo.getIsours()));
			mblogauth.setProperty("apply_time",ApiDateUtil.formateDateTime(appinfo.getApplyTime()));
			try {
				JsonWrapper wrapper = new JsonWrapper(appinfo.getIntraApilist());
				Set<String> list = getIntraApiList(wrapper.getRootNode());
				mblogauth.setProperty("intra_apilist",list);
			} catch (Exception e) {
				ApiLogger.warn("Failed to get intra api list for app: " 
							+ appkey, e);
			}
		}
		return mblogauth;
	}
	
	
	
	/**
	 * Prints the signed request URL for the literal key shown, built the same way
	 * getRemoteMblogAuth builds its request.
	 */
	public static void main(String[] args) {
		String sign = DigestUtils.md5Hex("APPKEY_PLACEHOLDER" + "|"
				+ SIGN_KEY);
		String rt = OPENAPI_URL + "getappinfo.php?" 
				+ "appkey="
				+ urlEncode("APPKEY_PLACEHOLDER")
				+ "&apilist=1&is_total=1&is_scope=1&is_intraapi=1&showv4api=1&sign="
				+ sign;
		System.out.println(rt);
	}

}

/*
 * Keeps app records in the database through AppInfoDao and in memcache, where setAppInfoCache
 * stores the same JSON under app.k.<appkey> and app.i.<appid>. Reads go through getAppInfo, which
 * tries the cache first and falls back to the database, re-caching what it finds. Add and update
 * use getAppInfo to check existence, write through the DAO, then re-cache the stored row, and type
 * 1 updates are pushed to child apps on a bounded background pool. checkAppInfo feeds appkeys to a
 * second pool that calls AppInfoService.getPermissionByHttp, while deletes and single refreshes
 * hand cache work to AppInfoService.refreshCache.
 */
package com.weibo.api.appinfo.service;

import cn.galvevio.api.commons.util.ApacheHttpClient;
import cn.galvevio.api.commons.util.ApiHttpClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Base62Parse;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.Util;

import com.weibo.api.appinfo.dao.AppInfoDao;
import com.weibo.api.appinfo.model.AppInfo;
import com.weibo.api.appinfo.model.CacheObject;
import com.weibo.api.appinfo.util.AppInfoUtil;
import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.platform.commons.conf.ConfigLoaderFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AppInfoOptServiceImpl implements AppInfoOptService {
	
	@Resource(name="appinfoMemCache")
	private CacheAble<String> appinfoMemCache;
	
	public void setAppinfoMemCache(CacheAble<String> appinfoMemCache) {
		this.appinfoMemCache = appinfoMemCache;
	}
	
	@Autowired
	private AppInfoDao appInfoDao;
	public void setAppInfoDao(AppInfoDao appInfoDao){
		this.appInfoDao = appInfoDao;
	}
	
	@Autowired
	private AppInfoService appInfoService;
	
	public void setAppInfoService(AppInfoService appInfoService){
		this.appInfoService = appInfoService;
	}
	
	/**
     * 添加AppInfo
     * @param appInfo AppInfo
     * @return {"result":true} 或 {"result":false,"error":"..."}
     */
    @Override
	public String addAppInfo(AppInfo appInfo) {
    	boolean result = false;
		try {
			// A duplicate appkey returns {"result":false,"error":"is exist"} and the database
			// insert is never attempted.
			AppInfo oldAppInfo = getAppInfo(appInfo.getAppKey());
			if(oldAppInfo != null){
				return resultToJson(false,"is exist");
			}
			
			result = appInfoDao.addAppInfo(appInfo);
			if(result){
				setAppInfoCache(appInfo);
				return resultToJson(true,"");
			}else{
				return resultToJson(false,"db error");
			}
		} catch (Exception e) {
			// A null appInfo fails at getAppKey above and lands here, where it is logged with
			// appkey null.
			ApiLogger.error(String
					.format("appInfo add error, appkey:%s,error:%s", (appInfo == null ? null : appInfo.getAppKey()), e
							.getMessage()));
			return resultToJson(false,"db error");
		}
		
	}
    
    /**
	 * 修改app信息
	 * @param sql
	 * @param appkey
	 * @param type
	 */
	@Override
	public String updateAppInfo(String sql,long appkey,int type) {
		boolean result = false;
		try {
			AppInfo oldAppInfo = getAppInfo(appkey);
			if(oldAppInfo == null){
				return resultToJson(false,"is not exist");
			}
			result = appInfoDao.updateAppInfo(sql, appkey);
			if(result){
				// Reloads the row from the database instead of reusing oldAppInfo, so the cache
				// holds the values as they are after the SQL ran.
				AppInfo app = appInfoDao.getAppInfoByAppKey(appkey+"");
				setAppInfoCache(app);
				if(type==1){
					try {
						// When both the 1000-slot queue and all 20 threads are busy, the pool
						// rejects the task; the warning is logged and the parent update still
						// reports success.
						executorPool.execute(new ExecutorUpApp(sql,appkey));
					} catch (Exception e) {
						ApiLogger.warn(String
								.format("executor parent_appkey pool error sql:%s,appkey:%s,error:%s", sql, appkey,
										e.getLocalizedMessage()));
					}
				}
			}
		} catch (Exception e) {
			ApiLogger.error(String.format(
					"appInfo update error, appkey:%s,value:%s,error:%s",
					appkey, sql, e.getMessage()));
			return resultToJson(false,"db error");
		}
		// A DAO update that returns false yields {"result":false,"error":""}.
		return resultToJson(result,"");
	}
	
	/**
	 * Background step for type 1 updates: it applies the same SQL to the apps under this parent
	 * key, then re-caches each child that getAppInfoListByParentKey returns.
	 */
	private class ExecutorUpApp implements Runnable {
		private String sql = "";
		private long appkey =0l;
		public ExecutorUpApp(String sql,long appkey){
			this.sql = sql;
			this.appkey = appkey;
		}
		@Override
		public void run() {
			boolean result = appInfoDao.updateParentAppInfo(sql, appkey);
			if(result){
				List<AppInfo> list = appInfoDao.getAppInfoListByParentKey(appkey);
				for(AppInfo appInfo:list){
					setAppInfoCache(appInfo);
				}
			}
		}
	}
	
	/**
	 * 删除appkey信息
	 * @param appkey
	 */
	@Override
	public String deleteAppInfo(long appkey) {
		// Reads the database directly, skipping the cache, so the appid passed to refreshCache
		// comes from the stored row. With no row, the delete is skipped, appid 0 is passed and the
		// result is false.
		AppInfo appInfo = appInfoDao.getAppInfoByAppKey(appkey+"");
		boolean result = false;
		if(appInfo != null){
			result = appInfoDao.deleteAppInfo(appkey);
			appInfoService.refreshCache(appInfo.getAppKey(), appInfo.getAppId());
		}else{
			appInfoService.refreshCache(appkey, 0);
		}
		return resultToJson(result,"");
	}
	
	@Override
	public String checkAppInfo(int appid,int count) {
		List<String> list = new ArrayList<String>();
		// An appid of 0 reads appkeys from a local file; any other appid takes them from the DAO
		// list for that appid.
		if(appid==0){
			list = checkAppInfo();
		}else{
			list = checkAppInfo1(appid);
		}
		long start = System.currentTimeMillis();
		
		String appkey = "";
		for(int i=0;i<list.size();i++){
			appkey = list.get(i);
			long ak = Util.convertLong(appkey);
			// A key that converts to 0 is logged but is still submitted.
			if(ak == 0l){
				ApiLogger.error(String.format("checkAppInfo error : appkey:%s",appkey));
			}
			try {
				executorCheckPool.execute(new ExecutorCheckApp(ak));
				// Sleeping count milliseconds after each submission throttles the pool; for
				// example, 3 keys with count 10 take at least 30 ms. Rejections and interrupts are
				// swallowed, so the loop goes on.
				Thread.sleep(count);
			} catch (Exception e) {
			}
		}
		long end = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();
		sb.append("size:").append(list.size());
		// The time covers only submitting and sleeping, not task completion, because the tasks run
		// on the pool.
		sb.append(",time:").append((end-start));
		return sb.toString();
	}
	
	private class ExecutorCheckApp implements Runnable {
		private long appkey =0l;
		public ExecutorCheckApp(long appkey){
			this.appkey = appkey;
		}
		@Override
		public void run() {
			try {
				boolean result = appInfoService.getPermissionByHttp(appkey);
				if(!result){
					ApiLogger.info("AppInfo refreshDB error appkey "+appkey); 
				}else{
					ApiLogger.info("AppInfo refreshDB success appkey "+appkey); 
				}
				// The 5 ms pause keeps the pool thread busy, which spaces out the HTTP calls made
				// by each thread.
				Thread.sleep(5);
			} catch (Exception e) {
				ApiLogger.info("AppInfo refreshDB error appkey "+appkey+" error "+e.getMessage()); 
			} 
		}
	}
	
	/**
	 * These fields are static, so all instances share the pools. With ThreadPoolExecutor, threads
	 * beyond the 5 core threads start only after the queue is full: up to 1000 update tasks wait
	 * before the pool grows toward 20, and idle extra threads stop after 15 seconds.
	 */
	private static ArrayBlockingQueue<Runnable> arrUpAppQueue = new ArrayBlockingQueue<Runnable>(1000);
	private static ExecutorService executorPool = new ThreadPoolExecutor(5, 20, 15, TimeUnit.SECONDS, arrUpAppQueue);
	
	/**
	 * Uses the same sizing for check tasks, but with a 10000-slot queue for bulk appkey lists.
	 */
	private static ArrayBlockingQueue<Runnable> arrCheckAppQueue = new ArrayBlockingQueue<Runnable>(10000);
	private static ExecutorService executorCheckPool = new ThreadPoolExecutor(5, 20, 15, TimeUnit.SECONDS, arrCheckAppQueue);
	
	public List<String> checkAppInfo1(int appid) {
		return appInfoDao.getAppInfoList(appid,0);
	}
	
	public static ApiHttpClient httpclient = new ApacheHttpClient(150,1000, 1000 ,1024*1024);
	
	
	/**
	 * getappinfo.php?appkey=xxx
	 */
	private AppInfo getRemoteAppInfo(long appkey) {
		// The sign is the MD5 digest of the appkey, a pipe and a fixed string, and it is sent
		// along with appkey and showv4api=1.
		String sign = Util.md5Digest((appkey + "|"
				+ "APPINFO_SECRET_PLACEHOLDER").getBytes());

		StringBuilder sb = new StringBuilder();
		sb.append(AppInfoServiceImpl.APPINFO_OPENAPI_URL);
		sb.append("getappinfo.php?");
		sb.append("appkey=").append(appkey);
		sb.append("&showv4api=1");
		sb.append("&sign=").append(sign);
		String url = sb.toString();
		String json = httpclient.get(url);
		try {
			JsonWrapper jw = new JsonWrapper(json);
			// 获取json字段
			if (StringUtils.isNotEmpty(json)
					&& jw.getInt("errno") == 1) {
				AppInfo appInfo = new AppInfo(jw.getInt("result.app_id"), appkey, 0, 
						jw.getString("result.app_name"),
						jw.getString("result.source_url"),
						jw.getString("result.app_secret"), 
						jw.getInt("result.app_status"), 
						jw.getString("result.appkey62"), 
						jw.getInt("result.text_status"),
						jw.getInt("result.is_ours"), 
						AppInfoUtil.parseDateTime(jw.getString("result.apply_time")));
				return appInfo;
			}
		} catch (Exception e) {
			String result = (json.length()>1000? json.substring(0,1000):json);
			ApiLogger.error(String.format(
					"appInfo getRemoteAppInfo error, url:%s,json:%s,error:%s ", url,
					result, e.getMessage()));
		}
		return null;

	}
	
	/**
	 * String fields are checked only when appInfo1 has them, and compareStr treats null as empty.
	 * So a null name in appInfo1 matches any name, while name "a" against null does not match.
	 * Fields outside the six listed are not compared.
	 */
	private boolean compareAppInfo(AppInfo appInfo1,AppInfo appInfo2){
		// 比较 app_id、app_name、app_secret、source_url、app_status、text_status
		if(appInfo1 == null ||appInfo2 == null){
			return false;
		}
		if(appInfo1.getAppId() != appInfo2.getAppId()){
			return false;
		}
		if(appInfo1.getAppName() != null){
			if(!compareStr(appInfo1.getAppName(), appInfo2.getAppName())){
				return false;
			}
		}
		if(appInfo1.getAppSecret() != null){
			if(!compareStr(appInfo1.getAppSecret(), appInfo2.getAppSecret())){
				return false;
			}
		}
		if(appInfo1.getSourceUrl() != null){
			if(!compareStr(appInfo1.getSourceUrl(), appInfo2.getSourceUrl())){
				return false;
			}
		}
		if(appInfo1.getAppStatus() != appInfo2.getAppStatus()){
			return false;
		}
		if(appInfo1.getTextStatus() != appInfo2.getTextStatus()){
			return false;
		}
	
		return true;
	}
	
	private boolean compareStr(String s1,String s2){
		s1 = (s1 ==null?"":s1);
		s2 = (s2 ==null?"":s2);
		if(s1.equals(s2)){
			return true;
		}else{
			return false;
		}
	}
	@Override
	public String refreshAppInfo(long appkey) {
		
		// A positive appkey refreshes just that key, passing appid 0 when the database has no row
		// for it. Zero or a negative value rewrites the cache for every database row, and both
		// paths report true.
		if(appkey > 0){
			AppInfo appInfo = appInfoDao.getAppInfoByAppKey(appkey+"");
			int appid = 0;
			if(appInfo != null){
				appid=appInfo.getAppId();
			}
			appInfoService.refreshCache(appkey, appid);
			return resultToJson(true,"");
		}else{
			//刷全部
			refreshAll();			
			return resultToJson(true,"");
		}
		
	}
	
	private void refreshAll(){
		List<AppInfo> list = appInfoDao.getAppInfoAll();
		for(AppInfo appInfo:list){
			setAppInfoCache(appInfo);
		}
	}
	
	
	
	/**
	 * (true, anything) gives {"result":true}; (false, "db error") gives
	 * {"result":false,"error":"db error"}.
	 */
	private String resultToJson(boolean result,String error){
		JSONObject jb = new JSONObject();
		if(result){
			jb.put("result", true);
		}else{
			jb.put("result", false);
			jb.put("error", error);
		}
		
		return jb.toString();
	}

	public static void main(String[] args) throws Exception {
		refreshMC(args.length > 0 ? args[0] : "/home/devuser/mc.txt");
	}
	/**
	 * Reads lines of the form prefix:appkey and posts each appkey as app_key to the configured
	 * appinfo.refresh.url. Lines that do not split into exactly two parts on ':' are skipped, and
	 * c counts only the posts that did not throw.
	 */
	public static void refreshMC(String file){
		ApiHttpClient httpclient = new ApacheHttpClient(150,1000, 1000 ,1024*1024);
		long start = System.currentTimeMillis();
		FileInputStream f;
		int c=0;
		try {
			f = new FileInputStream(file);
			InputStreamReader is = new InputStreamReader(f);
			BufferedReader br = new BufferedReader(is);
			String data = "";
			String url = ConfigLoaderFactory.getConfigLoader().getProperty("appinfo.refresh.url") + "?source=APP_KEY_PLACEHOLDER";
			Map<String,String> params = null;
			while ((data=br.readLine())!= null) {
				String[] arr = data.split(":");
				if(arr.length==2){
					params =new HashMap<String,String>();
					params.put("app_key",arr[1]);
					try {
						httpclient.post(url, params);
						c++;
					} catch (Exception e) {
						System.out.println("http error appkey:"+arr[1]+",error:"+e.getLocalizedMessage());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		long end = System.currentTimeMillis();
		System.out.println("len:"+c+",time:"+(end-start));
	}
	/**
	 * Uses the same prefix:appkey line format as refreshMC, read from a fixed path; on an I/O
	 * error, the keys read so far are returned.
	 */
	private List<String> checkAppInfo() {
		List<String> list = new ArrayList<String>();
		FileInputStream f;
		try {
			f = new FileInputStream("/data1/test.txt");
			InputStreamReader is = new InputStreamReader(f);
			BufferedReader br = new BufferedReader(is);
			String data = "";
			while ((data=br.readLine())!= null) {
				String[] arr = data.split(":");
				
				if(arr.length==2){
					list.add(arr[1]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public List<String> getAll() {
		List<String> list = appInfoDao.getAppInfoList(0,0);
		return list;
	}

	@Override
	public AppInfo getAppInfo(long appkey) {
		AppInfo appInfo = null;
		String cacheKey = "app.k."+appkey;	
		String content = appinfoMemCache.get(cacheKey);
		if(StringUtils.isNotEmpty(content)){
			CacheObject<AppInfo> co = AppInfoUtil.jsonToAppInfo(content);
			if(co!=null){
				appInfo = co.getK();
				// Even after 7200 * 1000 ms, the cached value is still returned once
				// checkCachePool has been asked to refresh it.
				if((System.currentTimeMillis()-co.getCreateTime())>7200*1000l){
					//缓存超过2小时，去刷新缓存
					appInfoService.checkCachePool(appkey+"", AppInfoServiceImpl.Type.APP_KEY,AppInfoUtil.STYLE_CRASH_MC);
				}
				return appInfo;
			}
		}
		// Reached on a cache miss or when the cached JSON does not parse. A database miss returns
		// null and caches nothing, so every later lookup of that key goes to the database again.
		appInfo = appInfoDao.getAppInfoByAppKey(appkey+"");
		if(appInfo != null){
			setAppInfoCache(appInfo);
		}
		
		return appInfo;
	}
	public void setAppInfoCache(AppInfo appInfo){
		if(appInfo == null){
			return ;
		}
		// Sets appkey62 on the passed object before serializing, so callers see it changed. Both
		// keys get the same JSON, and the app.i. entry holds whichever app with that appid was
		// cached last.
		appInfo.setAppkey62(Base62Parse.encode(appInfo.getAppKey()));
		String json = AppInfoUtil.appInfoToJson(appInfo);
		appinfoMemCache.set("app.k."+appInfo.getAppKey(), json);
		appinfoMemCache.set("app.i."+appInfo.getAppId(), json);
	}
}

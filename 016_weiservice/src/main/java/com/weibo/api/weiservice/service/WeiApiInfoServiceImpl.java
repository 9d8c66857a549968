/*
 * Serves API info records and, for each API name, its group mode, sending most reads and writes
 * straight to WeiApiInfoDao. The full API name list and each per-name group mode are also cached
 * in layers: a local in-process cache, then the shared weiApiInfoCache, then the database. A local
 * entry older than LOCAL_CACHE_TIME is still returned, while a task on the static pool reloads it
 * in the background. concurrentUpdateMap holds the keys being refreshed, so only one task per key
 * is queued at a time. Insert, delete and update write new values into weiApiInfoCache; the local
 * caches are not written by them.
 */
package com.weibo.api.weiservice.service;

import cn.galvevio.api.commons.cache.local.Cache;
import cn.galvevio.api.commons.cache.local.CacheFactory;
import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.appinfo.model.CacheObject;
import com.weibo.api.weiservice.cache.WeiApiInfoCache;
import com.weibo.api.weiservice.dao.WeiApiGroupDao;
import com.weibo.api.weiservice.dao.WeiApiInfoDao;
import com.weibo.api.weiservice.model.SearchParam;
import com.weibo.api.weiservice.model.WeiApiGroupInfo;
import com.weibo.api.weiservice.model.WeiApiGroupMode;
import com.weibo.api.weiservice.model.WeiApiInfo;
import com.weibo.api.weiservice.util.WeiserviceExcepFactor;
import com.weibo.api.weiservice.util.WeiserviceException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * weiApi信息服务层接口实现类
 */
@Component("weiApiInfoService")
public class WeiApiInfoServiceImpl implements WeiApiInfoService{
	
	protected WeiApiInfoDao weiApiInfoDao;
	protected WeiApiGroupDao weiApiGroupDao;
	protected WeiApiInfoCache weiApiInfoCache;

	/**
	 * Local cache of the full API name list, stored under the single key GET_API_LIST; each
	 * CacheObject records its creation time so readers can tell when it is stale.
	 */
	private Cache<String, CacheObject<List<String>>> localWeiApiListCache = CacheFactory.createCache("weiservice_apilist.v4");
	/**
	 * Local cache of group modes keyed by API name; entries are added or removed only by
	 * getWeiApiGroupModeFromMC.
	 */
	private Cache<String, CacheObject<WeiApiGroupMode>> localWeiApiModeCache = CacheFactory.createCache("weiservice_groupmode.v4");
	private static ArrayBlockingQueue<Runnable> arrayGetApiInfoQueue = new ArrayBlockingQueue<Runnable>(1000);
	/**
	 * Runs background refresh tasks with 5 core threads, up to 20 threads and a 15 second idle
	 * keep-alive. It has a 1000-slot queue, and with the default policy a full queue plus 20 busy
	 * threads makes execute throw, which checkCachePool catches.
	 */
	private static ExecutorService executorGetApiInfo = new ThreadPoolExecutor(5, 20, 15L, TimeUnit.SECONDS, arrayGetApiInfoQueue);
	/**
	 * Keys are GET_API_LIST or an API name; the value is ignored and only presence matters. The
	 * map is static, so it is shared by every instance of this class.
	 */
	public static ConcurrentMap<String, Integer> concurrentUpdateMap = new ConcurrentHashMap<String, Integer>();
	
	private static String GET_API_LIST = "get_api_list";
	private static String GET_API_GROUP_MODE = "get_api_group_mode";
	
	// 内存cache时间：过期的更新使用单独的线程后台更新
	private static final long LOCAL_CACHE_TIME = 300 * 1000;
	
	@Autowired
	public void setWeiApiInfoDao(WeiApiInfoDao weiApiInfoDao) {
		this.weiApiInfoDao = weiApiInfoDao;
	}
	
	@Autowired
	public void setWeiApiInfoCache(WeiApiInfoCache weiApiInfoCache) {
		this.weiApiInfoCache = weiApiInfoCache;
	}
	
	@Autowired
	public void setWeiApiGroupDao(WeiApiGroupDao weiApiGroupDao) {
		this.weiApiGroupDao = weiApiGroupDao;
	}

	@Override
	public WeiApiInfo getWeiApiInfo(int id) {
		return weiApiInfoDao.getWeiApiInfo(id);
	}

	@Override
	public List<WeiApiInfo> getBatchWeiApiInfoList(String idArr) {
		return weiApiInfoDao.getBatchWeiApiInfoList(idArr);
	}
	
	/**
	 * Reads only the local cache. On a miss it returns an empty list, and this method never fills
	 * the cache.
	 */
	@Override
	public List<String> getTotalWeiApiNameList() {
		List<String> totalWeiApiNameList = new ArrayList<String>();
			
		// cache中放入cacheObject
		CacheObject<List<String>> co = localWeiApiListCache.get(GET_API_LIST);
		boolean refresh = false;
		if (co != null && co.getK() != null) {
			// 从本地缓存中取
			if(ApiLogger.isDebugEnabled())
				ApiLogger.debug("get total weiapi name list from local cache");
			totalWeiApiNameList = co.getK();
			// For example, an entry created 301000 ms ago exceeds 300000, so a refresh is queued,
			// but this call still returns the old list.
			refresh = ((System.currentTimeMillis() - co.getCreateTime()) > LOCAL_CACHE_TIME);
			if(refresh){
				// pool执行异步操作
				checkCachePool(GET_API_LIST, GET_API_LIST);
			}
		}

		return totalWeiApiNameList;
	}

	@Override
	public List<String> getTotalWeiApiNameListFromMC() {
		List<String> totalWeiApiNameList = new ArrayList<String>();
		try {
			totalWeiApiNameList = getTotalWeiApiNameListFromMC(GET_API_LIST);
		} catch (Exception e) {
			ApiLogger.warn("get total weiApi name list from mc or db error");
		}
		return totalWeiApiNameList;
	}
	
	/**
	 * Runs both from the public wrapper and from the background task. It fills the local cache
	 * with whatever list it finds, so later getTotalWeiApiNameList calls hit.
	 */
	private List<String> getTotalWeiApiNameListFromMC(String key){
		
		List<String> totalWeiApiNameList = new ArrayList<String>();
		// 从mc和db中取值
		totalWeiApiNameList = weiApiInfoCache.getTotalWeiApiNameList();
		// An empty list in the shared cache counts as a miss, the same as null.
		if (totalWeiApiNameList == null || totalWeiApiNameList.size() == 0){
			// 如果从MC中取不到，从db中取，不为空时放入mc和local中
			totalWeiApiNameList = weiApiInfoDao.getTotalWeiApiNameList();
			// If the database list is empty or null, nothing is cached and any older local entry
			// stays as it was.
			if(totalWeiApiNameList != null && totalWeiApiNameList.size() != 0){
				weiApiInfoCache.setTotalWeiApiNameList(totalWeiApiNameList);
				localWeiApiListCache.put(key, new CacheObject<List<String>>(totalWeiApiNameList));
			}
		}else{
			localWeiApiListCache.put(key, new CacheObject<List<String>>(totalWeiApiNameList));
		}
		return totalWeiApiNameList;
	}

	@Override
	public List<WeiApiInfo> getTotalWeiApiInfoList(SearchParam searchParam) {
		return weiApiInfoDao.getTotalWeiApiInfoList(searchParam);
	}

	@Override
	public int getTotalWeiApiInfoListCount() {
		return weiApiInfoDao.getTotalWeiApiInfoListCount();
	}

	@Override
	public List<WeiApiInfo> getWeiApiInfoList(int groupId, SearchParam searchParam) {
		return weiApiInfoDao.getWeiApiInfoList(groupId, searchParam);
	}

	@Override
	public int getWeiApiInfoListCount(int groupId) {
		return weiApiInfoDao.getWeiApiInfoListCount(groupId);
	}

	/**
	 * 添加weiApi时，需对如下进行检查：
	 * （1）apiName需保持唯一性
	 * （2）group_id应当存在
	 * （3）WeiApiGroupMode缓存信息更新
	 * （4）apiNameList列表信息更新
	 */
	@Override
	public boolean insertWeiApiInfo(WeiApiInfo weiApiInfo) {
		String apiName = weiApiInfo.getApiName();
		// The duplicate check compares against the full list from the database, ignoring case. For
		// example, adding "User_Show" is rejected when "user_show" already exists.
		List<String> apiNameList = weiApiInfoDao.getTotalWeiApiNameList();
		for(String an : apiNameList){
			if(an.equalsIgnoreCase(apiName)){
				ApiLogger.error("add wei api info error, apiName is existed, apiName = " + apiName);
				throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR, "add wei api info error, apiName is existed");
			}
		}
		
		// 检查分组是否存在，不存在要报错
		int groupId = weiApiInfo.getGroupId();
		// The group is read before the insert because its name and mode id are needed later to
		// build the cached WeiApiGroupMode.
		WeiApiGroupInfo weiApiGroupInfo = weiApiGroupDao.getWeiApiGroup(groupId);
		if(weiApiGroupInfo == null){
			ApiLogger.error("add wei api info error, groupId is not exsited, apiName = " + apiName);
			throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR, "add wei api info error, groupId is not existed");
		}
		
		boolean result = weiApiInfoDao.insertWeiApiInfo(weiApiInfo);
		if(result){
			// apiName列表，mc需更新
			List<String> totalWeiApiNameList = weiApiInfoDao.getTotalWeiApiNameList();
			if(totalWeiApiNameList != null && totalWeiApiNameList.size() != 0){
				weiApiInfoCache.setTotalWeiApiNameList(totalWeiApiNameList);
			}else{
				weiApiInfoCache.deleteTotalWeiApiNameList();
			}
			
			// 更新mc中的WeiApiGroupMode
			WeiApiGroupMode weiApiGroupMode = new WeiApiGroupMode();
			weiApiGroupMode.setApiName(apiName);
			weiApiGroupMode.setGroupName(weiApiGroupInfo.getGroupName());
			weiApiGroupMode.setModeId(weiApiGroupInfo.getModeId());
			weiApiInfoCache.setWeiApiGroupMode(weiApiGroupMode);
		}
		return result;
	}

	/**
	 * 删除weiApi时需注意：
	 * （1）因weiApi与WeiApiGroupMode息息相关，所以删除mc中相关weiApi_groupMode信息
	 * （2）更新mc中的apiName列表
	 */
	@Override
	public boolean deleteWeiApiInfo(int id) {
		boolean result = false;
		
		// 因数据库删除了ID，所以得先根据ID找到apiname，之后在mc删除WeiApiGroupMode信息
		WeiApiInfo weiApiInfo = weiApiInfoDao.getWeiApiInfo(id);
		// An unknown id returns false and touches no cache.
		if(weiApiInfo != null){
			String apiName = weiApiInfo.getApiName();
			result = weiApiInfoDao.deleteWeiApiInfo(id);
			if(result){
				// 删除mc中相关信息
				weiApiInfoCache.deleteWeiApiGroupMode(apiName);
				
				// As with insert, the name list is reloaded from the database rather than edited
				// in place.
				List<String> totalWeiApiNameList = weiApiInfoDao.getTotalWeiApiNameList();
				// list不为空更新mc，否则清空mc相关全量数据
				if(totalWeiApiNameList != null && totalWeiApiNameList.size() != 0){
					weiApiInfoCache.setTotalWeiApiNameList(totalWeiApiNameList);
				}else{
					weiApiInfoCache.deleteTotalWeiApiNameList();
				}
			}
		}
		return result;
	}

	/**
	 * 更新weiApi info时需注意：
	 * （1）因在MC中存在该weiApi，所以需更新
	 * （2）分组不存在时，删除mc中该APIName的WeiApiGroupMode
	 */
	@Override
	public boolean updateWeiApiInfo(WeiApiInfo weiApiInfo) {
		// The database is updated first; caches change only when that update returns true.
		boolean result = weiApiInfoDao.updateWeiApiInfo(weiApiInfo);
		if(result && weiApiInfo.getApiName() == null){
			// 更新请求不带apiName（不可修改），缓存的key取库中该id的apiName
			WeiApiInfo stored = weiApiInfoDao.getWeiApiInfo(weiApiInfo.getId());
			// The row vanished after the update, so there is no name to key the cache by; true is
			// returned without touching the cache.
			if(stored == null){
				return result;
			}
			weiApiInfo.setApiName(stored.getApiName());
		}
		if(result){
			// 从数据库中读取分组
			WeiApiGroupInfo weiApiGroupInfo = weiApiGroupDao.getWeiApiGroup(weiApiInfo.getGroupId());
			if(weiApiGroupInfo != null){
				WeiApiGroupMode weiApiGroupMode = new WeiApiGroupMode();
				weiApiGroupMode.setApiName(weiApiInfo.getApiName());
				weiApiGroupMode.setGroupName(weiApiGroupInfo.getGroupName());
				weiApiGroupMode.setModeId(weiApiGroupInfo.getModeId());
				// 更新mc
				weiApiInfoCache.setWeiApiGroupMode(weiApiGroupMode);
			}else{
				// 分组不存在时删除mc中的mode信息
				weiApiInfoCache.deleteWeiApiGroupMode(weiApiInfo.getApiName());
			}
		}
		return result;
	}

	/**
	 * 由APIName得到mode信息时，需注意：
	 * 缓存中没有，需去数据库中查询，若没有，返回空即可
	 */
	@Override
	public WeiApiGroupMode getWeiApiGroupMode(String apiName) {
		
		// Null or empty names return null without any cache lookup.
		WeiApiGroupMode weiApiGroupMode = null;
		if(apiName == null || apiName.length() == 0){
			return null;
		}
		boolean refresh = false;
		CacheObject<WeiApiGroupMode> co = localWeiApiModeCache.get(apiName);
		if (co != null && co.getK() != null) {
			// 从本地缓存中取
			if(ApiLogger.isDebugEnabled())
				ApiLogger.debug("get weiapi group mode from local cache, apiName = " + apiName);
			weiApiGroupMode = co.getK();
			// A stale local hit is returned as is, and a background refresh is queued under the
			// API name. A local miss loads synchronously, with no refresh queued.
			refresh = ((System.currentTimeMillis() - co.getCreateTime()) > LOCAL_CACHE_TIME);
		}else{
			// 没取到就从mc和db中取值
			weiApiGroupMode = getWeiApiGroupModeFromMC(apiName);
		}
		
		if(refresh){
			checkCachePool(apiName, GET_API_GROUP_MODE);
		}

		return weiApiGroupMode;
	}
	
	/**
	 * Any exception is logged and null is returned, so callers cannot tell a failure apart from an
	 * unknown name.
	 */
	private WeiApiGroupMode getWeiApiGroupModeFromMC(String apiName){
		WeiApiGroupMode weiApiGroupMode = null;
		// 从mc和db中取值
		try{
			weiApiGroupMode = weiApiInfoCache.getWeiApiGroupMode(apiName);
			// 从MC中取到放入local中，否则从db中取出，不为空时放入mc和local中
			if(weiApiGroupMode != null){
				localWeiApiModeCache.put(apiName, new CacheObject<WeiApiGroupMode>(weiApiGroupMode));
			}else{
				weiApiGroupMode = weiApiInfoDao.getWeiApiGroupMode(apiName);
				if(weiApiGroupMode != null){
					// 放入mc
					weiApiInfoCache.setWeiApiGroupMode(weiApiGroupMode);
					localWeiApiModeCache.put(apiName, new CacheObject<WeiApiGroupMode>(weiApiGroupMode));
				}else{
					// When the database has no mode, the local entry is dropped, so an earlier
					// cached mode is not served again.
					localWeiApiModeCache.remove(apiName);
				}
			}
			return weiApiGroupMode;
		}catch (Exception e) {
			ApiLogger.error("get weiapi mode info by api name error, api name = " + apiName, e);
			return null;
		}
		
	}
	
	/**
	 * Pool task that reloads one key; type picks which loader runs, and an unknown type does
	 * nothing.
	 */
	private class ExecutorGetApiInfo implements Runnable{
		private String key;
		private String type;
		  public ExecutorGetApiInfo(String key, String type){
			  this.key = key;
			  this.type = type;
		  }
		  @Override
		  public void run(){
			  try{
				  if(GET_API_LIST.equals(type)){
					  getTotalWeiApiNameListFromMC(key);
				  }else if(GET_API_GROUP_MODE.equals(type)){
					  // The loader catches its own exceptions, so this branch does not throw.
					  getWeiApiGroupModeFromMC(key);
				  }
			  }finally{
				  // 处理完成
				  concurrentUpdateMap.remove(key);
			  }
		  }
	}
	
	// 同一key正在后台刷新时不再重复提交任务
	private void checkCachePool(String key, String type) {
		
		try {
			// Read-only callers reach here only with stale data, so skipping a key that is already
			// queued just serves the old value a little longer.
			if (!concurrentUpdateMap.containsKey(key)) {
				concurrentUpdateMap.put(key, 1);
				executorGetApiInfo.execute(new ExecutorGetApiInfo(key, type));
			}
		} catch (Exception e) {
			// If the pool rejects the task, the key is released here; otherwise it would stay
			// marked and block every later refresh for that key.
			concurrentUpdateMap.remove(key);
			ApiLogger.error(String.format("api info get pool error, k:%s,error:%s", key,e.getMessage()));
		}
	}

}

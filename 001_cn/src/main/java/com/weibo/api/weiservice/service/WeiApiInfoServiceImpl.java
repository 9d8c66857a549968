/*
 * Serves lookups of API records, the full list of API names and each API's group and mode, and
 * keeps the shared weiApiInfoCache in step when APIs are added, updated or deleted. Name-list and
 * group-mode reads go through a process-local cache, then weiApiInfoCache, then the DAO, and each
 * hit is written back to the faster layers. A local entry older than five minutes is still
 * returned, but it also queues a background reload on a static thread pool. concurrentUpdateMap
 * lets only one reload per key run at a time. Writes go to the DAO first and then refresh or
 * delete the shared cache entries; the local caches are changed only by the loaders.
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

@Component("weiApiInfoService")
public class WeiApiInfoServiceImpl implements WeiApiInfoService {
    
    /**
     * The DAOs and the shared cache are injected through the setters below and must be set before
     * any other method runs.
     */
    protected WeiApiInfoDao weiApiInfoDao;
    
    protected WeiApiGroupDao weiApiGroupDao;
    
    protected WeiApiInfoCache weiApiInfoCache;
    
    /**
     * Holds only the entry under GET_API_LIST; CacheObject keeps the list together with its
     * creation time, which the five-minute staleness check reads.
     */
    private Cache<String, CacheObject<List<String>>> localWeiApiListCache = CacheFactory.createCache("weiservice_apilist.v4");
    
    /**
     * Keyed by API name; entries are added or removed by getWeiApiGroupModeFromMC.
     */
    private Cache<String, CacheObject<WeiApiGroupMode>> localWeiApiModeCache = CacheFactory.createCache("weiservice_groupmode.v4");
    
    /**
     * Static and bounded, so the queue and pool are shared by every instance of this class.
     */
    private static ArrayBlockingQueue<Runnable> arrayGetApiInfoQueue = new ArrayBlockingQueue<Runnable>(1000);
    
    /**
     * At most 20 threads with 1000 queued reloads; once both are full, execute throws and
     * checkCachePool logs it and removes the key. Threads above the 5 core threads exit after 15
     * seconds idle.
     */
    private static ExecutorService executorGetApiInfo = new ThreadPoolExecutor(5, 20, 15, TimeUnit.SECONDS, arrayGetApiInfoQueue);
    
    /**
     * Marks keys whose reload is queued or running; only key presence matters, so the value is
     * always 1.
     */
    public static ConcurrentMap<String, Integer> concurrentUpdateMap = new ConcurrentHashMap<String, Integer>();
    
    /**
     * Serves both as the only key of the list cache and as the task type that selects the list
     * loader.
     */
    private static String GET_API_LIST = "get_api_list";
    
    private static String GET_API_GROUP_MODE = "get_api_group_mode";
    
    /**
     * Five minutes in milliseconds (300,000). Past this age a local entry is reloaded in the
     * background, but this code never evicts it for age.
     */
    private static final long LOCAL_CACHE_TIME = 5 * 60 * 1000;

    /**
     * @param weiApiInfoDao the weiApiInfoDao to set
     */
    @Autowired
    public void setWeiApiInfoDao(WeiApiInfoDao weiApiInfoDao) {
        this.weiApiInfoDao = weiApiInfoDao;
    }

    /**
     * @param weiApiInfoCache the weiApiInfoCache to set
     */
    @Autowired
    public void setWeiApiInfoCache(WeiApiInfoCache weiApiInfoCache) {
        this.weiApiInfoCache = weiApiInfoCache;
    }

    /**
     * @param weiApiGroupDao the weiApiGroupDao to set
     */
    @Autowired
    public void setWeiApiGroupDao(WeiApiGroupDao weiApiGroupDao) {
        this.weiApiGroupDao = weiApiGroupDao;
    }

    /**
     * 根据weiApi的id获取weiApi的详细信息
     * @param id
     * @return
     */
    @Override
    public WeiApiInfo getWeiApiInfo(int id) {
        
        return weiApiInfoDao.getWeiApiInfo(id);
    }
    
    /**
     * 根据一组weiApi的id获取一组weiApi的详细信息
     * @param idArr
     * @return
     */
    @Override
    public List<WeiApiInfo> getBatchWeiApiInfoList(String idArr) {
        
        // idArr goes to the DAO unparsed, so its format is set by the DAO query.
        return weiApiInfoDao.getBatchWeiApiInfoList(idArr);
    }
    
    /**
     * 获取微服务开放平台提供的全部接口的接口标识
     * @return
     */
    @Override
    public List<String> getTotalWeiApiNameList() {
        
        // Stays empty when the local cache has no entry, because this method never loads on a
        // miss.
        List<String> totalWeiApiNameList = new ArrayList<String>();
        
        CacheObject<List<String>> co = localWeiApiListCache.get(GET_API_LIST);
        boolean refresh = false;
        
        if(co != null && co.getK() != null) {
            if (ApiLogger.isDebugEnabled()) {
                ApiLogger.debug("get total weiapi name list from local cache");
            }
            
            totalWeiApiNameList = co.getK();
            
            // Example: an entry created at t and read at t + 300,001 ms gives refresh = true; this
            // call still returns the old list and the reload happens in the background.
            refresh = (System.currentTimeMillis() - co.getCreateTime()) > LOCAL_CACHE_TIME;
            
            //缓存过期，更新cache pool
            if(refresh) { this.checkCachePool(GET_API_LIST,GET_API_LIST); }
        } else {
            // A local miss returns an empty list. The entry is filled only by
            // getTotalWeiApiNameListFromMC, called by the public no-argument method or by the
            // reload task.
            return totalWeiApiNameList; 
        } 
        
        return totalWeiApiNameList;
    }
    
    @Override
    public List<String> getTotalWeiApiNameListFromMC() {
        
        List<String> totalWeiApiNameList = new ArrayList<String>();
        
        try {
            // Any exception from the shared cache or the DAO is logged as a warning, and the
            // caller gets an empty list.
            totalWeiApiNameList = getTotalWeiApiNameListFromMC(GET_API_LIST);
        } catch (Exception e) {
            ApiLogger.warn("get total weiApi name list from mc or db error");
        }
        
        return totalWeiApiNameList;
        
    }
    
    
    
    private List<String> getTotalWeiApiNameListFromMC(String key) {
        
        List<String> totalWeiApiNameList = new ArrayList<String>();
        
        // A null or empty list from the shared cache counts as a miss and falls through to the
        // DAO.
        totalWeiApiNameList = weiApiInfoCache.getTotalWeiApiNameList();
        if(null == totalWeiApiNameList || totalWeiApiNameList.size() == 0){
            totalWeiApiNameList = weiApiInfoDao.getTotalWeiApiNameList();
            // An empty DAO result updates neither cache, so an existing local entry keeps its old
            // list and old createTime.
            if(null != totalWeiApiNameList && totalWeiApiNameList.size() != 0) {
                weiApiInfoCache.setTotalWeiApiNameList(totalWeiApiNameList);
                //add local cache
                localWeiApiListCache.put(key, new CacheObject<List<String>>(totalWeiApiNameList));
            }
        } else {
            //add local cache
            localWeiApiListCache.put(key, new CacheObject<List<String>>(totalWeiApiNameList));
        }
        
        return totalWeiApiNameList;
    }
    
    /**
     * 获取所有接口
     * @param searchParam
     * @return
     */
    @Override
    public List<WeiApiInfo> getTotalWeiApiInfoList(SearchParam searchParam) {
        
        return weiApiInfoDao.getTotalWeiApiInfoList(searchParam);
    }
    
    /**
     * 获取接口总数
     * @return
     */
    @Override
    public int getTotalWeiApiInfoListCount() {
        
        return weiApiInfoDao.getTotalWeiApiInfoListCount();
    }
    
    /**
     * 根据接口组id,获取weiApi的信息列表
     * @param groupId
     * @param searchParam
     * @return
     */
    @Override
    public List<WeiApiInfo> getWeiApiInfoList(int groupId, SearchParam searchParam) {
        
        return weiApiInfoDao.getWeiApiInfoList(groupId, searchParam);
    }
    
    /**
     * 根据接口组id，获取该接口组下的接口总数
     * @param groupId
     * @return
     */
    @Override
    public int getWeiApiInfoListCount(int groupId) {
        
        return weiApiInfoDao.getWeiApiInfoListCount(groupId);
    }

    /**
     * 增加微服务开放平台的接口
     * @param weiApiInfo
     * @return
     */
    @Override
    public boolean insertWeiApiInfo(WeiApiInfo weiApiInfo) {
        
        // Duplicates are checked against every name in the DAO, ignoring case, so "getUser" is
        // rejected when "GETUSER" exists.
        String apiName = weiApiInfo.getApiName();
        List<String> apiNameList = weiApiInfoDao.getTotalWeiApiNameList();
        for(String an : apiNameList) {
            if(an.equalsIgnoreCase(apiName)) {
                ApiLogger.error("add wei api info error, apiName is existed, apiName = " + apiName);
                throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR, "add wei api info error, apiName is existed");
            }
        }
        
        //如果分组id不存在，抛异常
        int groupId = weiApiInfo.getGroupId();
        // The group is checked before the insert, so no row is written for a group id that does
        // not exist.
        WeiApiGroupInfo weiApiGroupInfo = weiApiGroupDao.getWeiApiGroup(groupId);
        if(weiApiGroupInfo == null) {
            ApiLogger.error("add wei api info error, groupId is not exsited, apiName = " + apiName);
            throw new WeiserviceException(WeiserviceExcepFactor.API_ADD_ERROR, "add wei api info error, groupId is not existed");
        }
        
        boolean result = weiApiInfoDao.insertWeiApiInfo(weiApiInfo);
        if(result) {
            // The name list is read again from the DAO rather than appended to, so the shared
            // cache matches the table; if the table is empty the shared entry is deleted.
            List<String> totalWeiApiNameList = weiApiInfoDao.getTotalWeiApiNameList();
            if(null != totalWeiApiNameList && totalWeiApiNameList.size() != 0) {
                weiApiInfoCache.setTotalWeiApiNameList(totalWeiApiNameList);
            } else {
                weiApiInfoCache.deleteTotalWeiApiNameList();
            }
            
            
            // The group-mode entry is built from the group fetched before the insert, so the new
            // API resolves from the shared cache without a DAO query.
            WeiApiGroupMode weiApiGroupMode = new WeiApiGroupMode();
            weiApiGroupMode.setApiName(apiName);
            weiApiGroupMode.setGroupName(weiApiGroupInfo.getGroupName());
            weiApiGroupMode.setModeId(weiApiGroupInfo.getModeId());
            weiApiInfoCache.setWeiApiGroupMode(weiApiGroupMode);
        }
        return result;
    }

    /**
     * 根据id删除weiApi的信息
     * @param id
     * @return
     */
    @Override
    public boolean deleteWeiApiInfo(int id) {
        
        boolean result = false;
        
        // The record is read first because its apiName is needed to delete the group-mode entry
        // after the row is gone; an unknown id returns false without a delete.
        WeiApiInfo weiApiInfo = weiApiInfoDao.getWeiApiInfo(id);
        
        if(weiApiInfo != null) {
            String apiName = weiApiInfo.getApiName();
            result = weiApiInfoDao.deleteWeiApiInfo(id);
            if(result) {
                weiApiInfoCache.deleteWeiApiGroupMode(apiName);
                List<String> totalWeiApiNameList = weiApiInfoDao.getTotalWeiApiNameList();
                if(null != totalWeiApiNameList && totalWeiApiNameList.size() != 0) {
                    weiApiInfoCache.setTotalWeiApiNameList(totalWeiApiNameList);
                } else {
                    weiApiInfoCache.deleteTotalWeiApiNameList();
                }

            }
        }
        
        return result;
    }

    /**
     * 更新weiApi详细信息
     * @param weiApiInfo
     * @return
     */
    @Override
    public boolean updateWeiApiInfo(WeiApiInfo weiApiInfo) {

        // The shared cache is touched only when the DAO reports success; a failed update leaves it
        // as it was.
        boolean result = weiApiInfoDao.updateWeiApiInfo(weiApiInfo);
        if(result) {
            // The group-mode entry is rebuilt from the current groupId; if that group no longer
            // exists, the entry for this apiName is deleted.
            WeiApiGroupInfo weiApiGroupInfo = weiApiGroupDao.getWeiApiGroup(weiApiInfo.getGroupId());
            if(null != weiApiGroupInfo) {
                WeiApiGroupMode weiApiGroupMode = new WeiApiGroupMode();
                weiApiGroupMode.setApiName(weiApiInfo.getApiName());
                weiApiGroupMode.setGroupName(weiApiGroupInfo.getGroupName());
                weiApiGroupMode.setModeId(weiApiGroupInfo.getModeId());
                weiApiInfoCache.setWeiApiGroupMode(weiApiGroupMode);
            } else {
                weiApiInfoCache.deleteWeiApiGroupMode(weiApiInfo.getApiName());
            }
        }
        return result;
    }
    
    /**
     * 根据微服务开放平台的接口名称，获取该接口所属的接口分组和所在的接口模式名称
     * @param apiName - weiApi名称
     * @return
     */
    @Override
    public WeiApiGroupMode getWeiApiGroupMode(String apiName) {
        
        // A null or empty name returns null and touches no cache.
        if(apiName == null || apiName.length() == 0) {
            return null;
        }
        WeiApiGroupMode weiApiGroupMode = null;
        boolean refresh = false;
        
        CacheObject<WeiApiGroupMode> co = localWeiApiModeCache.get(apiName);
        
        if(co != null && co.getK() != null) {
            if (ApiLogger.isDebugEnabled()) {
                ApiLogger.debug("get weiapi group mode from local cache, apiName = " + apiName);
            }
            weiApiGroupMode = co.getK();
            // Same five-minute test as for the name list; a stale value is still returned this
            // time.
            refresh = (System.currentTimeMillis() - co.getCreateTime()) > LOCAL_CACHE_TIME;
        } else {
            // On a local miss the lookup runs synchronously in the calling thread.
            weiApiGroupMode = this.getWeiApiGroupModeFromMC(apiName);
        }
        
        //缓存过期，更新cache pool
        if(refresh) { this.checkCachePool(apiName, GET_API_GROUP_MODE); } 
        return weiApiGroupMode;
    }
    
    private WeiApiGroupMode getWeiApiGroupModeFromMC(String apiName) { 
        WeiApiGroupMode weiApiGroupMode = null;
        try {
            // A hit in the shared cache is copied into the local cache with a new creation time.
            weiApiGroupMode = weiApiInfoCache.getWeiApiGroupMode(apiName);
            if(weiApiGroupMode != null) {
                //add weiapi group mode into local cache
                localWeiApiModeCache.put(apiName, new CacheObject<WeiApiGroupMode>(weiApiGroupMode));
            } else {
                // Only on a shared-cache miss is the DAO queried; its result is written to both
                // caches.
                weiApiGroupMode = weiApiInfoDao.getWeiApiGroupMode(apiName);
                if(weiApiGroupMode != null) {
                    weiApiInfoCache.setWeiApiGroupMode(weiApiGroupMode);
                    //add weiapi group mode into local cache
                    localWeiApiModeCache.put(apiName, new CacheObject<WeiApiGroupMode>(weiApiGroupMode));
                } else {
                    // A name found in neither cache nor the DAO has its local entry removed, so
                    // every later call for it goes to the shared cache and the DAO.
                    localWeiApiModeCache.remove(apiName);
                }
            }
        } catch(Exception e) {
            // Errors are logged and give null; the local cache keeps whatever it held before.
            ApiLogger.error("get weiapi mode info by api name error, api name = " + apiName, e);
            return null;
        }
        return weiApiGroupMode;
    }
    
    /**
     * Non-static inner class, so a task can call this instance's private loaders and caches.
     */
    private class ExecutorGetApiInfo implements Runnable{
        
        private String key; //api name 或者GET_API_LIST
        
        private String type;//区别是缓存weiapi mode还是weiapi list
        
        public ExecutorGetApiInfo(String key,String type){
            this.key = key;
            this.type = type;
        }
        
        @Override
        public void run() {
            // The finally block clears the key even when a loader throws, so a later stale read
            // can queue a new reload; a type that matches neither constant loads nothing but still
            // clears the key.
            try {
                if (GET_API_LIST.equals(type)) {
                    // The key passed here is GET_API_LIST, which becomes the local cache key.
                    getTotalWeiApiNameListFromMC(key);
                }else if(GET_API_GROUP_MODE.equals(type)){
                    // The key passed here is the API name.
                    getWeiApiGroupModeFromMC(key);
                }
            } finally {
                //remove key
                concurrentUpdateMap.remove(key);
            }
        }
    }
    
    /**
     * Runs at most one background reload per key: the key is marked in concurrentUpdateMap before
     * the task is queued, and the task removes it when done. The containsKey/put pair is not
     * atomic, so two callers racing on the same key can both queue a reload; that only costs a
     * duplicate load. If execute throws, the key is removed again.
     */
    private void checkCachePool(String key,String type){
        try{
            if(!concurrentUpdateMap.containsKey(key)){
                concurrentUpdateMap.put(key, 1);
                // The key is marked before execute, so a task that finishes at once still removes
                // its own mark.
                executorGetApiInfo.execute(new ExecutorGetApiInfo(key,type));
            }
         }catch (Exception e){
             concurrentUpdateMap.remove(key);
             ApiLogger.error(String.format("api info get pool error, k:%s,error:%s",key,e.getMessage()));
         }
    }
    
    

}

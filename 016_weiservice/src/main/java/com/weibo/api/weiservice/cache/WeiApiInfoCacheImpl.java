/*
 * Stores each API's group name and mode id as a "group,modeId" string under the key apiName +
 * ".API_MODE_INFO", and stores the full API name list as a single object, all through the injected
 * CacheDataSource. Writes run inside synchronized blocks on the interned key and pass MAX_TIME as
 * the expiry. On any exception during a read or write the entry is deleted, so a bad or
 * half-written value is dropped instead of being served again.
 */
package com.weibo.api.weiservice.cache;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.weiservice.cache.datasource.CacheDataSource;
import com.weibo.api.weiservice.model.WeiApiGroupMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Component;

@Component(value = "weiApiInfoCache")
public class WeiApiInfoCacheImpl implements WeiApiInfoCache {
    protected CacheDataSource weiApiInfoCache;

    private final static String API_MODE_INFO = ".API_MODE_INFO";

    private final static String API_NAME_LIST_KEY = "WEISERVIE.API_NAME_LIST";
    
    /**
     * Expiry date handed to the data source on every set in this class.
     */
    static Date MAX_TIME = new Date(86400000L);
    
    /**
     * 设置公用weiService cache
     * @param weiApiInfoCache
     */
    @Required
    @Resource(name = "defaultWeiserviceCacheDataSource")
    public void setDefaultAuthCache(CacheDataSource weiApiInfoCache) {
        this.weiApiInfoCache = weiApiInfoCache;
    }

    @Override
    public void setWeiApiGroupMode(WeiApiGroupMode weiApiGroupMode) {
        String key = buildApiModeKey(weiApiGroupMode.getApiName());

        try {
            String value = buildApiModeValue(weiApiGroupMode);
            
            // Interning makes equal key strings share one monitor, so concurrent writers for the
            // same API within this JVM are serialized.
            synchronized (key.intern()) {
                weiApiInfoCache.set(key, value, MAX_TIME);
            }
            if (ApiLogger.isDebugEnabled()) {
                ApiLogger.debug("set weiApi mode info in cache, apiName: " + weiApiGroupMode.getApiName());
            }
        } catch (Exception e) {
            // Dropping the key on failure keeps an earlier, now outdated mode from being read
            // back.
            weiApiInfoCache.delete(key);
        }
    }

    @Override
    public WeiApiGroupMode getWeiApiGroupMode(String apiName) {
        WeiApiGroupMode weiApiGroupMode = new WeiApiGroupMode();
        weiApiGroupMode.setApiName(apiName);

        String key = buildApiModeKey(apiName);

        try {
            String value = (String) weiApiInfoCache.get(key);
            // A blank or missing value counts as a miss and returns null.
            if (!StringUtils.isNotBlank(value)) {
                return null;
            }
            if (ApiLogger.isDebugEnabled()) {
                ApiLogger.debug("get weiApi mode info in cache, apiName: " + apiName);
            }
            

            String[] valueArr = value.split(",");
            // Example: "g1,3" splits into group g1 and mode 3. A group name that contains a comma
            // yields more than two parts and is treated as a miss.
            if(valueArr.length != 2) {
                return null;
            }
            String groupName = valueArr[0];
            int modeId = Integer.valueOf(valueArr[1]);
            weiApiGroupMode.setGroupName(groupName);
            weiApiGroupMode.setModeId(modeId);
            return weiApiGroupMode;
        } catch (Exception e) {
            // A non-String value, or a non-numeric mode such as "g1,x", ends up here: the entry is
            // removed and null is returned.
            weiApiInfoCache.delete(key);
        }

        return null;
    }

    @Override
    public void deleteWeiApiGroupMode(String apiName) {
        String key = buildApiModeKey(apiName);
        
        weiApiInfoCache.delete(key);
    }

    private String buildApiModeKey(String apiName) {
        StringBuilder key = new StringBuilder();
        key.append(apiName).append(API_MODE_INFO);
        return key.toString();
    }
    
    private String buildApiModeValue(WeiApiGroupMode weiApiGroupMode) {
        StringBuilder value = new StringBuilder();
        value.append(weiApiGroupMode.getGroupName()).append(",").append(weiApiGroupMode.getModeId());
        return value.toString();
    }

    @Override
    public void setTotalWeiApiNameList(List<String> weiApiNameList) {
        try {
            synchronized (API_NAME_LIST_KEY.intern()) {
                weiApiInfoCache.set(API_NAME_LIST_KEY, weiApiNameList, MAX_TIME);
            }
            if (ApiLogger.isDebugEnabled()) {
                ApiLogger.debug("set total weiapinamelist in cache");
            }
        } catch (Exception e) {
            weiApiInfoCache.delete(API_NAME_LIST_KEY);
        }
    }

    @Override
    public List<String> getTotalWeiApiNameList() {
        // If the stored object is not a List, the cast throws, the key is deleted, and this empty
        // list is returned instead of null.
        List<String> weiApiNameList = new ArrayList<String>();

        try {
            Object obj = weiApiInfoCache.get(API_NAME_LIST_KEY);
            if (ApiLogger.isDebugEnabled()) {
                ApiLogger.debug("get weiApi name list from cache");
            }
            if (obj == null) {
                return null;
            }
            weiApiNameList = (List<String>) obj;
        } catch (Exception e) {
            weiApiInfoCache.delete(API_NAME_LIST_KEY);
        }

        return weiApiNameList;
    }

    @Override
    public void deleteTotalWeiApiNameList() {
        weiApiInfoCache.delete(API_NAME_LIST_KEY);
    }

}

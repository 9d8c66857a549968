/*
 * Shared base for white lists that are fetched over HTTP and kept in memory. At startup each
 * instance schedules a task that, while isEnable is true, fetches getUrl with one static client,
 * hands the body to the subclass's parseWhiteListFromResponse, and swaps in the result. Readers
 * get the current map from getWhiteList, or null while the switch is closed.
 */
package com.weibo.api.status.service.impl;

import cn.galvevio.api.commons.util.ApacheHttpClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.HttpManager;

import com.weibo.api.status.service.StatusDarwinTagWhiteListService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.apache.commons.collections.MapUtils;
import org.springframework.stereotype.Service;

@Service
public abstract class StatusDarwinTagWhiteListServiceImpl<E> implements StatusDarwinTagWhiteListService<E> {
        
    protected static final int MAX_CONN_PER_HOST = 10;

    protected static final int SO_TIMEOUT = 30000;

    protected static final int CONN_TIMEOUT = 30000;

    protected static final int MAX_THREAD = 10;

    protected static final int MIN_THREAD = 1;

    protected static final int MAX_READ_BYTE = 1024 * 1024;

    
    /**
     * One static client shared by every subclass instance, built from the constants above.
     */
    private static ApacheHttpClient HTTP_CLIENT = new ApacheHttpClient(
            MAX_CONN_PER_HOST, SO_TIMEOUT, CONN_TIMEOUT, MAX_READ_BYTE,
            MIN_THREAD, MAX_THREAD);

    /**
     * One scheduler thread per instance, so each subclass's list refreshes independently.
     */
    private ScheduledExecutorService whiteListScheduleService = Executors
            .newSingleThreadScheduledExecutor();

    /**
     * Volatile and replaced whole, never mutated, so a reader sees either the old map or the new
     * one; it stays empty until the first non-empty fetch.
     */
    protected volatile Map<String, E> WHITE_LIST_MAP = new HashMap<String, E>();
        
    @PostConstruct
    private void initWhiteList() {
        HttpManager.addHttpResources(getUrl());
        // 启动10秒后开始, 每10分钟从接口刷新一次白名单
        whiteListScheduleService.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                if(isEnable()){
                    Map<String, E> whiteListMap = getWhiteListByHttp();
                    // A null or empty result, whether from a failed fetch or an empty list, keeps
                    // the previous map instead of clearing it.
                    if (MapUtils.isNotEmpty(whiteListMap)) {
                        WHITE_LIST_MAP = whiteListMap;
                        ApiLogger.info("[StatusDarwinTagWhiteListService]->initWhiteList:"+ WHITE_LIST_MAP);
                    }
                }else{
                    ApiLogger.warn("[StatusDarwinTagWhiteListService]->initWhiteList: swither is closed.");
                }
            }

        }, 10, 10 * 60, TimeUnit.SECONDS);
    }

    @Override
    public Map<String, E> getWhiteList() {
       // Returns null, not an empty map, while the switch is closed, so callers must handle null.
       if(isEnable()){
           return WHITE_LIST_MAP;
       }
       return null;
    }
    
    protected Map<String, E> getWhiteListByHttp(){
        try {
            // Any exception from the request or the parser is logged and becomes null, which the
            // refresh task ignores.
            String response = HTTP_CLIENT.get(getUrl());
            return parseWhiteListFromResponse(response);
        } catch (Exception e) {
            ApiLogger.error(
                    "[StatusDarwinTagWhiteListService]->getWhiteList error, please check the url:"
                            + getUrl() + " is ok.", e);
            return null;
        }
    }
    protected abstract Map<String, E> parseWhiteListFromResponse(String response);
    
    protected abstract String getUrl();
    
    protected abstract boolean isEnable();
}
